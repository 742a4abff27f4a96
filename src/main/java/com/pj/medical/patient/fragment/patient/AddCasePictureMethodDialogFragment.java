/*
 * Offers three ways to attach an image to a case: pick a picture on the device, take a photo with
 * the camera, or choose an existing report in CheckAddMyReportAllActivity. onClick starts the
 * matching activity with request code 1, 0 or 2, and onActivityResult handles each reply by that
 * code. Gallery and camera images go through ImageCompression.comp and are appended to the static
 * pictures list, up to 9 entries; a chosen report appends its id to the static reportIds list.
 * Both lists are static, so every instance shares them, and nothing here clears them.
 */
package com.pj.medical.patient.fragment.patient;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.pj.medical.R;
import com.pj.medical.patient.activity.paient.CheckAddMyReportAllActivity;
import com.pj.medical.patient.bean.MedicineReport;
import com.pj.medical.patient.bean.PatientInfo;
import com.pj.medical.patient.tools.ImageCompression;
import com.pj.medical.tools.ImageLoaderUtils;
import com.pj.medical.tools.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AddCasePictureMethodDialogFragment extends DialogFragment
		implements View.OnClickListener {
	private Button add_case_picture_by_local;
	private Button add_case_picture_by_photograph;
	private Button add_case_picture_by_had;

	private PatientInfo patientInfo;

	/**
	 * Public and static so other classes can read the accumulated report ids and bitmaps; this
	 * class only appends to them.
	 */
	public static List<Long> reportIds = new ArrayList<Long>();
	public static List<Bitmap> pictures = new ArrayList<Bitmap>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Called before the dialog's content view is set up, which is when a window feature must
		// be requested.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View v = inflater.inflate(
				R.layout.dialogfragment_add_case_picture_method, container,
				false);
		findview(v);
		setonclicklistener();
		return v;
	}

	private void findview(View v) {
		add_case_picture_by_local = (Button) v
				.findViewById(R.id.add_case_picture_by_local);
		add_case_picture_by_photograph = (Button) v
				.findViewById(R.id.add_case_picture_by_photograph);
		add_case_picture_by_had = (Button) v
				.findViewById(R.id.add_case_picture_by_had);
	}

	private void setonclicklistener() {
		add_case_picture_by_local.setOnClickListener(this);
		add_case_picture_by_photograph.setOnClickListener(this);
		add_case_picture_by_had.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_case_picture_by_local:
			Intent intent = new Intent();
			/*
			 * 开启Pictures画面Type设定为image
			 */intent.setType("image/*");
			/* 使用Intent.ACTION_GET_CONTENT这个Action */
			intent.setAction(Intent.ACTION_GET_CONTENT);
			/* 取得相片后返回本画面 */
			startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
			break;
		case R.id.add_case_picture_by_photograph:
			Intent getImageByCamera = new Intent(
					"android.media.action.IMAGE_CAPTURE");
			startActivityForResult(getImageByCamera, 0);
			break;
		case R.id.add_case_picture_by_had:
			// The patient is read from the host activity's intent on each click and forwarded to
			// the report picker under the same "patientInfo" key.
			patientInfo = (PatientInfo) getActivity().getIntent()
					.getSerializableExtra("patientInfo");
			Intent intent1 = new Intent(getActivity(),
					CheckAddMyReportAllActivity.class);
			intent1.putExtra("patientInfo", patientInfo);
			startActivityForResult(intent1, 2);
			break;
		default:
			break;
		}
	}

	/**
	 * Holds the path of the last gallery image that passed the JPEG check; it is set only in the
	 * request code 1 branch.
	 */
	private String picPath = "";

	@Override
	@SuppressLint("NewApi")
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null intent skips all three branches; only the gallery branch also checks resultCode.
		if (data != null) {
			if (requestCode == 1) {
				if (this.getActivity().RESULT_OK == resultCode) {
					String path = "";
					Uri uri = data.getData();
					System.out.println("uri" + uri);
					// On API 19+ a media document URI's id has the form "type:id"; the part after
					// the colon is the MediaStore _ID, e.g. "image:42" gives "42".
					if (Build.VERSION.SDK_INT >= 19
							&& DocumentsContract.isDocumentUri(getActivity(),
									uri)
							&& "com.android.providers.media.documents".equals(uri.getAuthority())) {
						// Media-provider document URIs are resolved by querying external images
						// for the DATA column of that _ID. If no row matches, path stays empty and
						// the JPEG check below rejects it.
						String wholeID = DocumentsContract.getDocumentId(uri);
						String id = wholeID.split(":")[1];
						String[] column = { MediaStore.Images.Media.DATA };
						String sel = MediaStore.Images.Media._ID + "=?";
						Cursor cursor = getActivity().getContentResolver()
								.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										column, sel, new String[] { id }, null);
						int columnIndex = cursor.getColumnIndex(column[0]);
						if (cursor.moveToFirst()) {
							path = cursor.getString(columnIndex);
						}
						cursor.close();
					} else if ("file".equalsIgnoreCase(uri.getScheme())) {
						System.out.println("uri.getPath()" + uri.getPath());
						// A file: URI already carries the filesystem path.
						path = uri.getPath();
					} else {
						// Any other URI, such as a content: URI from another gallery app, is
						// queried directly for its DATA column; getColumnIndexOrThrow throws if
						// the provider has no such column.
						String[] projection = { MediaStore.Images.Media.DATA };

						Cursor cursor = getActivity().getContentResolver()
								.query(uri, projection, null, null, null);
						int column_index = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						path = cursor.getString(column_index);
						cursor.close();
					}
					System.out.println("path" + path);
					ContentResolver cr = getActivity().getContentResolver();
					// Only paths ending in "jpg" are accepted. For example, "/sdcard/a.jpg"
					// passes, while "a.png" or "a.jpeg" shows the format-error toast; endsWith is
					// case sensitive, so "A.JPG" is also rejected.
					if (path != null && path.endsWith("jpg")) {
						picPath = path;
						Bitmap bitmap = null;
						InputStream in = null;
						try {
							// The bitmap is read from the file for file: URIs and through the
							// content resolver otherwise. A failure is printed and leaves bitmap
							// null, and the stream is closed in either case.
							if ("file".equalsIgnoreCase(uri.getScheme()))
							// 读取uri所在的图片
							{
								in = new FileInputStream(new File(path));
							} else {
								in = cr.openInputStream(uri);
							}
							bitmap = BitmapFactory.decodeStream(in);
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							StreamUtils.closeQuietly(in);
						}
						ImageView imageView = new ImageView(getActivity());
						imageView.setLayoutParams(new ViewGroup.LayoutParams(150, 150));
						Bitmap mybitmapcom = ImageCompression.comp(bitmap);
						// The cap is checked after compression: with 9 bitmaps already stored, a
						// tenth image shows the toast and is not added.
						if (pictures.size() >= 9) {
							Toast.makeText(getActivity(), "图片的张数不能大于9张！", 4000)
									.show();
						} else {
							imageView.setImageBitmap(mybitmapcom);
							pictures.add(mybitmapcom);
						}
					} else {
						Toast.makeText(getActivity(),
								R.string.picture_format_error, Integer.parseInt(getString(R.string.toast_time))).show();
					}
				}
			} else if (requestCode == 0) {
				// The camera result carries its bitmap under the "data" extra; if there are no
				// extras, nothing is added.
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap myBitmap = (Bitmap) extras.get("data");
					ImageView imageView = new ImageView(getActivity());
					imageView.setLayoutParams(new ViewGroup.LayoutParams(150, 150));
					Bitmap mybitmapcom = ImageCompression.comp(myBitmap);
					if (pictures.size() >= 9) {
						Toast.makeText(getActivity(), "图片的张数不能大于9张！", 4000)
								.show();
					} else {
						imageView.setImageBitmap(mybitmapcom);
						pictures.add(mybitmapcom);
						// The uncompressed camera bitmap is passed to
						// ImageCompression.bimaprecycle only after the compressed copy is stored;
						// at the cap it is left as is.
						ImageCompression.bimaprecycle(myBitmap);
					}
				}
			} else if (requestCode == 2) {
				// The report picker returns a MedicineReport under the "medicineReport" extra. Its
				// id is appended with no duplicate check, so picking the same report twice stores
				// the id twice.
				MedicineReport medicineReport = (MedicineReport) data
						.getExtras().get("medicineReport");
				ImageView imageView = new ImageView(getActivity());
				ImageLoaderUtils.getInstances().displayImage(
						medicineReport.getReportThumbnailUrl(), imageView, null, null);
				reportIds.add(medicineReport.getId());
			}
		}
		// The superclass call runs for every result, including one with null data.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
