/*
 * Books a consultation with the doctor passed in the launching Intent, either free (type 0) or
 * paid (any other type). onCreate binds the views, reads the type and doctor, fills the header,
 * and wires the image strip and click handlers. The user picks a patient through request code 1
 * and attaches up to nine images through request codes 3, 4 and 6; these are kept in `lists`,
 * which both the strip adapter and the upload tasks read. Submitting uploads the images and form
 * fields with CreateFree or Createpaidorder. On success, SetGroupid stores a group id on the
 * order, then finishes, opens PayActivity or stops. GetCharge fills the static `charjson` and
 * launches payment under request code 5, whose success runs GetPayStatues, which needs both
 * `charjson` and `order`.
 */
package com.pj.medical.patient.activity.main;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.im.bean.BmobChatUser;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pj.medical.R;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.bean.Doctor;
import com.pj.medical.patient.bean.MedicineReport;
import com.pj.medical.patient.bean.MyReporse;
import com.pj.medical.patient.bean.Order;
import com.pj.medical.patient.bean.OrderReporse;
import com.pj.medical.patient.bean.PatientInfo;
import com.pj.medical.patient.chat.BmobChatManager;
import com.pj.medical.patient.fragment.main.DialogFragmentChoseMedia;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.ImageCompression;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.patient.view.CircleImageView;
import com.pj.medical.patient.view.HorizontalListView;
import com.pj.medical.tools.DateUtils;
import com.pj.medical.tools.ImageLoaderUtils;
import com.pj.medical.tools.ShowProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/*
 * 预约会诊
 */
@SuppressLint("NewApi")
public class ReseConsuActivity extends FragmentActivity implements
		View.OnClickListener {
	private CircleImageView rese_consu_doctor_image;
	private TextView rese_consu_doctor_name;
	private TextView rese_consu_doctor_Title;
	private TextView rese_consu_doctor_hospital;
	private TextView rese_consu_doctor_department;
	private TextView resu_type;
	private TextView rese_consu_renming;
	private TextView free_consu_patient;
	private TextView time;
	private ImageView resu_consu_add_image;
	private HorizontalListView resu_consu_image_li;
	private EditText rese_consu_case_de;
	private Button set_rese_bt;
	private ImageView rese_consu_return_bt;
	private LinearLayout free_consu_patient_li;
	private ShowProgressDialog progress;
	private PatientInfo patient;
	private Doctor doctor;
	/**
	 * Holds the attached images in the order they were added. MyAdapter shows them, and both order
	 * tasks upload them under the keys "file0", "file1", and so on. Each add path checks for a
	 * size of 9 or more first, so the list never grows past nine entries.
	 */
	private List<Bitmap> lists = new ArrayList<Bitmap>();
	private MyAdapter myAdapter;
	/**
	 * getData stores -1 when the extra is absent. In that case setview leaves the type and price
	 * labels unchanged, and submitting takes the paid path, because only 0 selects the free one.
	 */
	private int type;// 0免费咨询，1专家会诊，2VIP会诊
	private String sickness = "";
	private Order order;
	/**
	 * Written by GetCharge.onPostExecute with the payment object re-serialized as JSON, then read
	 * by GetPayStatues to take its "id". Being static, it is shared by every instance of this
	 * activity and keeps its value after this one finishes.
	 */
	private static String charjson;
	/**
	 * Used only by the request-code-6 load. RGB_565 stores 2 bytes per pixel instead of the 4 of
	 * ARGB_8888, and EXACTLY scales the image to the target size.
	 */
	DisplayImageOptions options;// 加载显示图片参数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rese_consu);
		// The order matters here. View fields must be bound before setview and setlistener use
		// them, and getData must fill doctor and type before setview reads them.
		findview();
		getData();
		setview();
		setadapter();
		setlistener();
		// 加载显示图片参数
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher)
				.resetViewBeforeLoading(true).cacheOnDisc(true)
				.cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the call in onPause so the analytics agent can time the visit to this
		// screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
        MobclickAgent.onPause(this);
	}

	/*
	 * 获得初始数据：类型和预约的医生
	 */
	private void getData() {
		Intent intent = getIntent();
		// A missing doctor extra leaves `doctor` null, and setview then fills nothing but the time
		// label.
		type = intent.getIntExtra("type", -1);
		doctor = (Doctor) intent.getSerializableExtra("doctor");
	}

	private void findview() {
		rese_consu_doctor_image = (CircleImageView) findViewById(R.id.rese_consu_doctor_image);
		rese_consu_doctor_name = (TextView) findViewById(R.id.rese_consu_doctor_name);
		rese_consu_doctor_Title = (TextView) findViewById(R.id.rese_consu_doctor_Title);
		rese_consu_doctor_hospital = (TextView) findViewById(R.id.rese_consu_doctor_hospital);
		rese_consu_doctor_department = (TextView) findViewById(R.id.rese_consu_doctor_department1);
		resu_type = (TextView) findViewById(R.id.resu_type);
		rese_consu_renming = (TextView) findViewById(R.id.rese_consu_renming);
		free_consu_patient = (TextView) findViewById(R.id.free_consu_patient);
		time = (TextView) findViewById(R.id.time);
		resu_consu_add_image = (ImageView) findViewById(R.id.resu_consu_add_image);
		resu_consu_image_li = (HorizontalListView) findViewById(R.id.resu_consu_image_li);
		rese_consu_case_de = (EditText) findViewById(R.id.rese_consu_case_de);
		set_rese_bt = (Button) findViewById(R.id.set_rese_bt);
		rese_consu_return_bt = (ImageView) findViewById(R.id.rese_consu_return_bt);
		free_consu_patient_li = (LinearLayout) findViewById(R.id.free_consu_patient_li);
	}

	private void setview() {
		// Shows the current time in the "yyyy/MM/dd HH:mm" pattern rather than a time chosen by
		// the user.
		time.setText(DateUtils.GetNowTime("yyyy/MM/dd HH:mm"));
		if (doctor != null) {
			if (doctor.getAvatar() != null) {
				// The null options and listener mean the image loader's defaults are used.
				ImageLoaderUtils.getInstances().displayImage(
						doctor.getAvatar(), rese_consu_doctor_image, null,
						null);
			}
			if (!TextUtils.isEmpty(doctor.getName())) {
				// Names longer than four characters are cut to the first four plus "...". "ABCDE"
				// shows as "ABCD...", and "ABCD" shows as it is.
				if (doctor.getName().length() > 4) {
					rese_consu_doctor_name.setText(doctor.getName().substring(
							0, 4)
							+ "...");
				} else {
					rese_consu_doctor_name.setText(doctor.getName());
				}
			}
			// Grades 0 to 3 pick one of four title strings. Any other grade keeps whatever text
			// the layout gives the title view.
			switch (doctor.getGrade()) {
			case 0:
				rese_consu_doctor_Title
						.setText(getString(R.string.doctor_title0));
				break;
			case 1:
				rese_consu_doctor_Title
						.setText(getString(R.string.doctor_title1));
				break;
			case 2:
				rese_consu_doctor_Title
						.setText(getString(R.string.doctor_title2));
				break;
			case 3:
				rese_consu_doctor_Title
						.setText(getString(R.string.doctor_title3));
				break;
			default:
				break;
			}
			if (doctor.getDepartment() != null) {
				rese_consu_doctor_department.setText(doctor.getDepartment()
						.getName());
				if (doctor.getDepartment().getHospital() != null) {
					rese_consu_doctor_hospital.setText(doctor.getDepartment()
							.getHospital().getName());
				}
			}
			// The shown price is truncated by the int cast, so a price of 99.9 appears as "99".
			// Types 1 and 2 read the doctor's profiler, so it must be non-null for those types.
			switch (type) {
			case 0:
				resu_type.setText(R.string.free_consultation);
				rese_consu_renming.setText("0");
				break;
			case 1:
				resu_type.setText(R.string.doctor_interrogation_expert);
				rese_consu_renming.setText(String.valueOf((int)doctor.getProfiler().getSpecialistServicePrice()));
				break;
			case 2:
				resu_type.setText(R.string.doctor_interrogation_vip);
				rese_consu_renming.setText(String.valueOf((int)doctor.getProfiler().getVipServicePrice()));
				break;

			default:
				break;
			}
		}

	}

	private void setlistener() {
		resu_consu_add_image.setOnClickListener(this);
		free_consu_patient_li.setOnClickListener(this);
		set_rese_bt.setOnClickListener(this);
		rese_consu_return_bt.setOnClickListener(this);
	}

	private void setadapter() {
		myAdapter = new MyAdapter();
		resu_consu_image_li.setAdapter(myAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.resu_consu_add_image:// 添加图片
			// The dialog gets the currently chosen patient, which is null if none has been picked
			// yet. onActivityResult handles request codes 3, 4 and 6 as image sources.
			DialogFragmentChoseMedia dialogFragmentChoseMedia = new DialogFragmentChoseMedia(
					patient);
			dialogFragmentChoseMedia.show(getSupportFragmentManager(), "dd");
			break;
		case R.id.free_consu_patient_li:
			Intent intent2 = new Intent(getApplicationContext(),
					AllPatientActivity.class);
			// The extra value 3 goes to AllPatientActivity. Request code 1 routes its result to
			// the patient branch of onActivityResult, which stores the picked patient.
			intent2.putExtra("type", 3);
			startActivityForResult(intent2, 1);
			break;
		case R.id.rese_consu_return_bt:
			// Releases every attached bitmap before leaving, since the list is discarded with the
			// activity.
			for (int i = 0; i < lists.size(); i++) {
				ImageCompression.bimaprecycle(lists.get(i));
			}
			finish();
			break;
		case R.id.set_rese_bt:
			// Trimming makes input made only of spaces count as empty, which triggers the
			// disease_empty toast.
			sickness = rese_consu_case_de.getText().toString().trim();
			if (TextUtils.isEmpty(sickness)) {
				// The toast duration comes from a string resource parsed as an int, so that
				// resource must hold plain digits or parseInt throws.
				Toast.makeText(getApplicationContext(), R.string.disease_empty,
						Integer.parseInt(getString(R.string.toast_time)))
						.show();
			} else if (patient == null) {
				Toast.makeText(getApplicationContext(), R.string.patient_empty,
						Integer.parseInt(getString(R.string.toast_time)))
						.show();
			} else {
				// Only type 0 uses the free endpoint. Types 1 and 2, and -1 from a missing extra,
				// all go to Createpaidorder. Both tasks receive the trimmed text as params[0].
				if (type == 0) {
					progress = ShowProgressDialog.getInstance(this);
					progress.show();
					new CreateFree().execute(sickness);
				} else {
					progress = ShowProgressDialog.getInstance(this);
					progress.show();
					new Createpaidorder().execute(sickness);
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key recycles the images and finishes the activity, like the return button.
		// Every key, back included, returns false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			for (int i = 0; i < lists.size(); i++) {
				ImageCompression.bimaprecycle(lists.get(i));
			}
			finish();
			return false;
		}

		return false;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When `data` is null the switch is skipped, but the camera-URI block after it still runs
		// for request code 4.
		if (data != null) {
			switch (requestCode) {
			case 1:
				patient = (PatientInfo) data.getSerializableExtra("patient");
				if (patient != null) {
					free_consu_patient.setText(patient.getName());
				}
				break;
			case 3:
				// -1 is Activity.RESULT_OK. Any other result for request code 3 adds nothing.
				if (resultCode == -1) {
					String path = "";
					Uri uri = data.getData();
					// The file path is resolved in three ways. For a document URI, the part of the
					// document id after the first ':' is the media row id, so "image:42" gives
					// "42", and with no ':' indexOf returns -1 and the whole id is used. A "file"
					// URI gives its path directly. For any other URI, its own DATA column is
					// queried.
					if (Build.VERSION.SDK_INT >= 19
							&& DocumentsContract.isDocumentUri(this, uri)) {// api >= 19
						// 如果是document类型的uri，则通过document id 处理
						String wholeID = DocumentsContract
								.getDocumentId(uri);
						String id = wholeID.substring(wholeID.indexOf(':') + 1);
						String[] column = { MediaStore.Images.Media.DATA };
						String sel = MediaStore.Images.Media._ID + "=?";

						Cursor cursor = getContentResolver().query(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								column, sel, new String[] { id }, null);
						int columnIndex = cursor
								.getColumnIndex(column[0]);
						if (cursor.moveToFirst()) {
							path = cursor.getString(columnIndex);
						}
						cursor.close();
					} else if ("file".equalsIgnoreCase(uri.getScheme())) {
						System.out.println("uri.getPath()" + uri.getPath());
						path = uri.getPath();
					} else {
						String[] projection = { MediaStore.Images.Media.DATA };
						Cursor cursor = getContentResolver().query(uri,
								projection, null, null, null);
						if (cursor != null) {
							int column_index = cursor
									.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							cursor.moveToFirst();
							path = cursor.getString(column_index);
							cursor.close();
						}
					}
					ContentResolver cr = this.getContentResolver();
					Bitmap bitmap = null;
					try {
						// The resolved path is only used for "file" URIs. Other URIs are read
						// directly through the ContentResolver, so a failed path lookup does not
						// stop them from decoding.
						if ("file".equalsIgnoreCase(uri.getScheme())) {
							FileInputStream fis = new FileInputStream(new File(
									path));
							bitmap = BitmapFactory.decodeStream(fis);
							fis.close();
						} else {
							InputStream is = cr.openInputStream(uri);
							bitmap = BitmapFactory.decodeStream(is);
							is.close();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					// The compressed copy is what gets stored. The decoded original is recycled
					// only after the copy has been added.
					Bitmap mybitmapcom = ImageCompression.comp(bitmap);
					// At nine images the new one is dropped with a toast, so the list stays at its
					// cap.
					if (lists.size() >= 9) {
						Toast.makeText(getApplicationContext(),
								"最多只能上传9张图片！", 4000).show();
					} else {
						try {
							lists.add(mybitmapcom);
							ImageCompression.bimaprecycle(bitmap);
							myAdapter.notifyDataSetChanged();
						} catch (Exception e) {

						}
					}

				}

				break;
			case 4:
				// Reads a Bitmap stored under the "data" extra. The camera URI handled after the
				// switch can also supply an image for this same request code.
				Bundle extras = data.getExtras();

				if (extras != null) {
					Bitmap myBitmap = (Bitmap) extras.get("data");
					Bitmap mybitmapcom = ImageCompression.comp(myBitmap);
					if (lists.size() >= 9) {
						Toast.makeText(getApplicationContext(),
								"最多只能上传9张图片！", 4000).show();
					} else {
						lists.add(mybitmapcom);
						ImageCompression.bimaprecycle(myBitmap);
						myAdapter.notifyDataSetChanged();
					}

				}
				break;
			case 5:
				// Request code 5 is the payment result launched by GetCharge. Only the exact
				// string "success" leads to server verification through GetPayStatues; any other
				// value shows pay_error.
				String result = data.getExtras().getString("pay_result");
				String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
				String extraMsg = data.getExtras().getString("extra_msg"); // 附加信息
				System.out.println("dddddddddddddddddd" + result);
				System.out.println(errorMsg);
				System.out.println(extraMsg);
				if ("success".equals(result)) {
					new GetPayStatues().execute();
				} else {
					Toast.makeText(getApplicationContext(), R.string.pay_error,
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
				}
				break;
			case 6:
				MedicineReport medicineReport = (MedicineReport) data
						.getSerializableExtra("medicineReport");
				// The report image is fetched by URL with `options`, and the progress dialog stays
				// up until the loader reports an end.
				String url = medicineReport.getReportUrl();
				progress = ShowProgressDialog.getInstance(this);
				progress.show();
				// Each of the three loader callbacks that end a load dismisses the dialog, so no
				// outcome of the load leaves it open.
				ImageLoader.getInstance().loadImage(url, options,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								progress.dismiss();
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								progress.dismiss();
								// The loaded bitmap is added as delivered, without the compression
								// the other sources apply, and still subject to the nine-image
								// cap.
								if (lists.size() >= 9) {
									Toast.makeText(getApplicationContext(),
											"最多只能上传9张图片！", 4000).show();
								} else {
									lists.add(loadedImage);
									myAdapter.notifyDataSetChanged();
								}
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
								progress.dismiss();
							}
						});
				break;
			default:
				break;
			}
		}

		// Checked after the switch whatever `data` and `resultCode` are. It uses the static URI
		// stored by the media dialog, resolves and decodes it the same way as request code 3, and
		// adds an image only when decoding produced a bitmap.
		if (requestCode == 4 && DialogFragmentChoseMedia.photoUri != null) {
			String path = "";
			Uri uri = DialogFragmentChoseMedia.photoUri;
			if (Build.VERSION.SDK_INT >= 19
					&& DocumentsContract.isDocumentUri(this, uri)) {// api >= 19
				// 如果是document类型的uri，则通过document id 处理
				String wholeID = DocumentsContract.getDocumentId(uri);
				String id = wholeID.substring(wholeID.indexOf(':') + 1);
				String[] column = { MediaStore.Images.Media.DATA };
				String sel = MediaStore.Images.Media._ID + "=?";

				Cursor cursor = getContentResolver().query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						column, sel, new String[] { id }, null);
				int columnIndex = cursor.getColumnIndex(column[0]);
				if (cursor.moveToFirst()) {
					path = cursor.getString(columnIndex);
				}
				cursor.close();
			} else if ("file".equalsIgnoreCase(uri.getScheme())) {
				System.out.println("uri.getPath()" + uri.getPath());
				path = uri.getPath();
			} else {
				String[] projection = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(uri, projection,
						null, null, null);
				if (cursor != null) {
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					path = cursor.getString(column_index);
					cursor.close();
				}
			}
			ContentResolver cr = this.getContentResolver();
			Bitmap bitmap = null;
			try {
				if ("file".equalsIgnoreCase(uri.getScheme())) {
					FileInputStream fis = new FileInputStream(new File(path));
					bitmap = BitmapFactory.decodeStream(fis);
					fis.close();
				} else {
					InputStream is = cr.openInputStream(uri);
					bitmap = BitmapFactory.decodeStream(is);
					is.close();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			if (bitmap != null) {
				Bitmap mybitmapcom = ImageCompression.comp(bitmap);
				if (lists.size() >= 9) {
					Toast.makeText(getApplicationContext(), "最多只能上传9张图片！",
							4000).show();
				} else {
					try {
						lists.add(mybitmapcom);
						ImageCompression.bimaprecycle(bitmap);
						myAdapter.notifyDataSetChanged();
					} catch (Exception e) {

					}
				}
			}

		}
	}

	// 创建免费咨询订单
	private class CreateFree extends AsyncTask<String, String, String> {

		/**
		 * The "error" result gives a generic failure. Otherwise the body is parsed once as
		 * MyReporse to read the code, and again as OrderReporse on code "0". Codes 3000005,
		 * 4000001 and 3000007 show the server's own message, and any other code shows set_error.
		 * Every branch dismisses the progress dialog.
		 */
		@Override
		protected void onPostExecute(String result) {
			System.out.println(result);
			System.out.println(order);
			if ("error".equals(result)) {
				progress.dismiss();
				Toast.makeText(getApplicationContext(), R.string.set_error,
						Integer.parseInt(getString(R.string.toast_time)))
						.show();
			} else {
				Gson gson = new Gson();
				MyReporse myReporse = gson.fromJson(result, MyReporse.class);
				if ("0".equals(myReporse.getCode())) {
					OrderReporse orderReporse = gson.fromJson(result,
							OrderReporse.class);
					order = orderReporse.getObject();
					// SetGroupid runs by itself after this activity finishes. Its onPostExecute
					// also dismisses the dialog and finishes the activity, and for free orders it
					// shows set_ok a second time.
					new SetGroupid(order).execute(String.valueOf(order.getId()));
					progress.dismiss();
					finish();
					Toast.makeText(getApplicationContext(), R.string.set_ok,
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
				} else if ("3000005".equals(myReporse.getCode())) {
					progress.dismiss();
					Toast.makeText(getApplicationContext(), myReporse.getMsg(),
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
				} else if ("4000001".equals(myReporse.getCode())) {
					progress.dismiss();
					Toast.makeText(getApplicationContext(), myReporse.getMsg(),
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
				} else if ("3000007".equals(myReporse.getCode())) {
					progress.dismiss();
					Toast.makeText(getApplicationContext(), myReporse.getMsg(),
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
				} else {
					progress.dismiss();
					Toast.makeText(getApplicationContext(), R.string.set_error,
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
				}

			}

			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			// Any exception in the upload is printed, and the task then returns null instead of a
			// response body.
			String reporse = null;
			try {
				String sickness = params[0];
				String path = "api/order/createorder4Android";
				Map<String, Bitmap> imagemap = new HashMap<String, Bitmap>();
				for (int i = 0; i < lists.size(); i++) {
					// Each image is one multipart entry keyed by its list position, so three
					// images upload as file0, file1 and file2.
					imagemap.put("file" + i, lists.get(i));
				}
				Map<String, String> mapParams = new HashMap<String, String>();
				mapParams.put("sickness", sickness);
				mapParams.put("patientId", String.valueOf(patient.getId()));
				mapParams.put("doctorId", String.valueOf(doctor.getId()));
				// The order type is fixed to "0" here. The paid task sends the actual `type`
				// instead.
				mapParams.put("orderType", "0");
				reporse = HttpConnect.connectfilesome2(path, imagemap,
						mapParams, SetHttpHeader.header(getApplicationContext()));
				return reporse;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return reporse;

		}

	}

	// 创建付费会诊订单
	private class Createpaidorder extends AsyncTask<String, String, String> {

		@Override
		protected void onPostExecute(String result) {
			System.out.println(result);
			if ("error".equals(result)) {
				progress.dismiss();
				Toast.makeText(getApplicationContext(), R.string.set_error,
						Integer.parseInt(getString(R.string.toast_time)))
						.show();
			} else {
				Gson gson = new Gson();
				MyReporse myReporse = gson.fromJson(result, MyReporse.class);
				// On code "0" the bitmaps are recycled right away because the upload is finished.
				// The progress dialog is left showing, and SetGroupid later dismisses it and
				// decides whether to open PayActivity.
				if ("0".equals(myReporse.getCode())) {
					for (int i = 0; i < lists.size(); i++) {
						ImageCompression.bimaprecycle(lists.get(i));
					}
					OrderReporse repors = gson.fromJson(result,
							OrderReporse.class);
					order = repors.getObject();
					new SetGroupid(order).execute(String.valueOf(order.getId()));
					Toast.makeText(getApplicationContext(),"请支付诊疗费用！",
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
				} else {
					progress.dismiss();
					// When the server gives no message, the generic set_error text is shown
					// instead of an empty toast.
					if (TextUtils.isEmpty(myReporse.getMsg())) {
						Toast.makeText(getApplicationContext(),
								R.string.set_error,
								Integer.parseInt(getString(R.string.toast_time)))
								.show();
					} else {
						Toast.makeText(getApplicationContext(),
								myReporse.getMsg(), Integer.parseInt(getString(R.string.toast_time)))
								.show();
					}

				}

			}

			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			String sickness = params[0];
			// Uses a different endpoint and upload helper from the free order, with "files" passed
			// as an extra argument, and has no exception handling of its own.
			String path = "api/order/createorder";
			Map<String, Bitmap> imagemap = new HashMap<String, Bitmap>();
			for (int i = 0; i < lists.size(); i++) {
				imagemap.put("file" + i, lists.get(i));
			}
			Map<String, String> mapParams = new HashMap<String, String>();
			mapParams.put("sickness", sickness);
			mapParams.put("patientId", String.valueOf(patient.getId()));
			mapParams.put("doctorId", String.valueOf(doctor.getId()));
			mapParams.put("orderType", String.valueOf(type));
			String reporse = HttpConnect.connectfilesome3(path, imagemap,
					mapParams, SetHttpHeader.header(getApplicationContext()),
					"files");

			return reporse;
		}

	}

	// 获取支付参数
	private class GetCharge extends AsyncTask<Object, Object, Object> {

		@Override
		protected void onPostExecute(Object result) {
			System.out.println("result" + result);
			// An "error" result does nothing, so no payment screen opens and no message is shown.
			if ("error".equals(result)) {

			} else {
				Gson gson = new Gson();
				MyReporse myReporse = gson.fromJson(result.toString(),
						MyReporse.class);
				// The response's object is turned back into JSON so it can travel as a string
				// extra and be read later by GetPayStatues.
				charjson = gson.toJson(myReporse.getObject());
				System.out.println(charjson);
				Intent intent = new Intent();
				String packageName = getPackageName();
				// The payment screen is named by class inside this app's own package, and its
				// result returns through request code 5.
				ComponentName componentName = new ComponentName(packageName,
						packageName + ".wxapi.WXPayEntryActivity");
				intent.setComponent(componentName);
				intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charjson);
				startActivityForResult(intent, 5);
			}
			super.onPostExecute(result);
		}

		@Override
		protected Object doInBackground(Object... params) {
			// params[0] must be a boxed Long; any other type fails the cast. The order id and the
			// channel are posted as form fields.
			long id = (Long) params[0];
			System.out.println(id);
			String path = "api/pxx/pay";
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			BasicNameValuePair basicNameValuePair = new BasicNameValuePair(
					"orderid", String.valueOf(id));
			BasicNameValuePair basicNameValuePair2 = new BasicNameValuePair(
					"channel", "33333");
			nameValuePairs.add(basicNameValuePair);
			nameValuePairs.add(basicNameValuePair2);
			Object object = HttpConnect.ConnectByNameValuePairSetHeader(
					nameValuePairs, path,
					SetHttpHeader.header(getApplicationContext()));
			return object;
		}

	}

	// 获取支付成功状态
	private class GetPayStatues extends AsyncTask<String, String, String> {

		@Override
		protected void onPostExecute(String result) {
			if ("error".equals(result)) {
				Toast.makeText(getApplicationContext(), R.string.pay_error,
						Integer.parseInt(getString(R.string.toast_time)))
						.show();
			} else {
				Gson gson = new Gson();
				MyReporse myReporse = gson.fromJson(result, MyReporse.class);
				// Code "0" shows pay_ok and any other code shows pay_error, and both finish the
				// activity. Only an "error" result keeps the activity open.
				if ("0".equals(myReporse.getCode())) {
					Toast.makeText(getApplicationContext(), R.string.pay_ok,
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
					finish();
				} else {
					Toast.makeText(getApplicationContext(), R.string.pay_error,
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
					finish();
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			String path = null;
			try {
				// The charge id comes from the stored JSON. If parsing fails, `path` stays null
				// and is passed to ConnectByGet as it is.
				JSONObject object = new JSONObject(charjson);
				path = "api/pxx/verify?orderid=" + order.getId() + "&chargeid="
						+ object.get("id");

			} catch (Exception e) {
				e.printStackTrace();
			}
			String reporse = HttpConnect.ConnectByGet(path,
					SetHttpHeader.header(getApplicationContext()));
			return reporse;
		}

	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The strip reads `lists` directly, so notifyDataSetChanged must follow every change
			// to it.
			return lists.size();
		}

		@Override
		public Object getItem(int position) {
			// No item object or stable id is supplied. getView indexes `lists` by position
			// instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A layout is inflated only when there is no recycled view. Otherwise the holder saved
			// in the view's tag supplies the ImageView, which avoids looking it up again.
			if (convertView == null) {
				convertView = LayoutInflater.from(ReseConsuActivity.this)
						.inflate(R.layout.listview_imageview, null);
				holder = new ViewHolder();
				holder.imv = (ImageView) convertView.findViewById(R.id.imv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.imv.setImageBitmap(lists.get(position));
			return convertView;
		}

	}

	/**
	 * Caches the single ImageView of a strip item so getView can skip findViewById on recycled
	 * views.
	 */
	static class ViewHolder {
		ImageView imv;
	}

	/*
	 * 设置会话id
	 */
	private class SetGroupid extends AsyncTask<String, String, String> {
		/**
		 * This task's own copy of the order, which hides the activity's `order` field inside the
		 * task.
		 */
		private Order order;

		public SetGroupid(Order order) {
			super();
			this.order = order;
		}

		@Override
		protected String doInBackground(String... params) {
			String orderid = params[0];
			// The group id joins the current user's chat name, the doctor's chat name and the
			// order id. For example, "u1", "d2" and "17" give "u1d217".
			String groupid = CustomApplcation.getInstance().getUser_2()
					.getBombusername()
					+ doctor.getBombusername()
					+ orderid;
			String path = "api/order/" + orderid + "/groupid?groupid="
					+ groupid;
			System.out.println(path);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			BasicNameValuePair basicNameValuePair = new BasicNameValuePair(
					"groupid", groupid);
			nameValuePairs.add(basicNameValuePair);
			// The group id goes in the query string, and an empty body is sent with the PUT.
			String reporse = HttpConnect.connectByput2("", path,
					SetHttpHeader.header(getApplicationContext()), null);
			return reporse;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!"error".equals(result)) {
				Gson gson = new Gson();
				OrderReporse orderReporse = gson.fromJson(result,
						OrderReporse.class);
				// This is the order the server returns after the update, and it decides the next
				// screen: free orders finish, unpaid orders open PayActivity, and the rest just
				// finish.
				Order order = orderReporse.getObject();
				if (order.getOrdertype() == 0) {
					BmobChatManager.getInstance(getApplicationContext());
					BmobChatUser use = new BmobChatUser();
					String sss = CustomApplcation.getInstance().getUser_2()
							.getBombusername();
					use.setNick(doctor.getName());
					System.out.println(doctor.getBombUser() == null);
					use.setUsername(doctor.getBombusername());
					String targetId = doctor.getBombusername();
					String conversationId = order.getGroupid();
					// When the server returns no group id, one is built with the name that sorts
					// first placed first. For example, a target "b", a user "a" and order 5 give
					// "ab5".
					if (TextUtils.isEmpty(conversationId)) {
						// 设置群聊id
						if (targetId.compareTo(sss) < 0) {
							conversationId = targetId + sss + order.getId();
						} else {
							conversationId = sss + targetId + order.getId();
						}
					}
					progress.dismiss();
					finish();
					Toast.makeText(getApplicationContext(), R.string.set_ok,
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
				} else if (order.getPayment() == 0) {
					// 跳转到支付页面
					Intent intent = new Intent(getApplicationContext(),
							PayActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("order", order);
					intent.putExtras(bundle);
					startActivity(intent);
					progress.dismiss();
					finish();
				} else {
					progress.dismiss();
					finish();
				}
			} else {
				// A failed update still finishes the activity, even though the order was already
				// created.
				progress.dismiss();
				Toast.makeText(getApplicationContext(), R.string.set_error,
						Integer.parseInt(getString(R.string.toast_time)))
						.show();
				finish();
			}
			System.out.println(result);
		}
	}
}
