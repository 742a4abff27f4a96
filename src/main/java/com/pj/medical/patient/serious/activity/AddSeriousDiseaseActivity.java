/*
 * Screen for creating a serious-disease order from a description, a phone number, optional
 * comments and a strip of attached images. Images arrive through onActivityResult from a gallery
 * pick (request 3), a camera thumbnail or the chooser's photoUri (request 4), or a medicine report
 * loaded by URL (request 6). All of them are held as bitmaps in lists, which MyAdapter shows in
 * the horizontal strip. On submit, Set uploads the form fields together with every bitmap. When
 * the reply has code "0", the created order is posted on EventBus and the screen closes.
 */
package com.pj.medical.patient.serious.activity;

import android.annotation.SuppressLint;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pj.medical.R;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.bean.MedicineReport;
import com.pj.medical.patient.bean.MyReporse;
import com.pj.medical.patient.bean.PatientInfo;
import com.pj.medical.patient.fragment.main.DialogFragmentChoseMedia;
import com.pj.medical.patient.serious.bean.SeriousDiseaseOrderReporse;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.ImageCompression;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.patient.view.HorizontalListView;
import com.pj.medical.tools.DateUtils;
import com.pj.medical.tools.ShowProgressDialog;
import com.pj.medical.tools.StreamUtils;
import com.umeng.analytics.MobclickAgent;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 创建重大疾病
 * 
 */
@SuppressLint("NewApi")
public class AddSeriousDiseaseActivity extends FragmentActivity implements
		View.OnClickListener {
	/**
	 * Bitmaps in attach order; the strip displays them and Set uploads them, with index i sent
	 * under the key files<i>.
	 */
	private List<Bitmap> lists = new ArrayList<Bitmap>();
	private ImageView free_consu_add_image;
	private HorizontalListView free_consu_image_li;
	private MyAdapter myAdapter;
	private EditText free_consu_case_de, phone, comments;
	private TextView time, set;
	private ShowProgressDialog showprogressDialog;
	private String sickness, mobile, mcomments;
	private ImageView all_patient_return_bt;
	private LinearLayout li4;
	/**
	 * First patient in the application's list whose type is 0, or null if there is none; it
	 * supplies the default phone and the patientId field.
	 */
	PatientInfo patient = null;
	private List<Long> reportids = new ArrayList<Long>();

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_createseriousdisease);
		findview();
		getdata();
		setadapter();
		setlistener();
		// Display options for the request 6 report images; they are built in onCreate, ahead of
		// any activity result that uses them.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher)
				.resetViewBeforeLoading(true).cacheOnDisc(true)
				.cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();// 构建完成
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Stops at the first patient of type 0. The phone is pre-filled only when that patient has a
	 * non-empty mobile. The time label is set even when there is no patient list.
	 */
	private void getdata() {
		List<PatientInfo> infos=CustomApplcation.getInstance().getPatientInfos();
		if (infos!=null) {
			for (PatientInfo patientInfo : infos) {
				if (patientInfo.getType()==0) {
					patient=patientInfo;
					break;
				}
			}
			if (patient != null && !TextUtils.isEmpty(patient.getMobile())) {
				phone.setText(patient.getMobile());
			}
		}
		// The current time is shown as year/month/day hour:minute.
		time.setText(DateUtils.GetNowTime("yyyy/MM/dd HH:mm"));
	}

	private void findview() {
		free_consu_add_image = (ImageView) findViewById(R.id.free_consu_add_image);
		free_consu_image_li = (HorizontalListView) findViewById(R.id.free_consu_image_li);
		free_consu_case_de = (EditText) findViewById(R.id.free_consu_case_de);
		phone = (EditText) findViewById(R.id.phone);
		comments = (EditText) findViewById(R.id.comments);
		time = (TextView) findViewById(R.id.time);
		set = (TextView) findViewById(R.id.set);
		all_patient_return_bt = (ImageView) findViewById(R.id.free_consu_return_bt);
		li4 = (LinearLayout) findViewById(R.id.li4);
	}

	private void setlistener() {
		free_consu_add_image.setOnClickListener(this);
		set.setOnClickListener(this);
		all_patient_return_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		li4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(getApplicationContext(), SeriousDoctorActivity.class);
				startActivity(intent);
			}
		});
	}

	private void setadapter() {
		myAdapter = new MyAdapter();
		free_consu_image_li.setAdapter(myAdapter);
	}

	/**
	 * On submit, the description is checked before the phone and the first empty one stops with a
	 * toast. The values are trimmed, so input that is only whitespace counts as empty.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.set:
			sickness = free_consu_case_de.getText().toString().trim();
			mobile = phone.getText().toString().trim();
			mcomments = comments.getText().toString().trim();

			if (TextUtils.isEmpty(sickness)) {
				Toast.makeText(getApplicationContext(), "重大疾病描述不能为空",
						3000).show();
				break;
			}
			if (TextUtils.isEmpty(mobile)) {
				Toast.makeText(getApplicationContext(), "电话号码不能为空", 3000)
						.show();
				break;
			}

			// Form fields for the upload. patientId is added only when a patient was found and
			// comments only when non-empty, so missing values are left out instead of sent as
			// blanks.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("sickness", sickness);
			map.put("mobile", mobile);
			if (patient!=null) {
				map.put("patientId", String.valueOf(patient.getId()));
			}

			if (!TextUtils.isEmpty(mcomments)) {
				map.put("comments", mcomments);
			}
			// The dialog is taken before the task starts, and each reply branch of
			// Set.onPostExecute dismisses it.
			showprogressDialog = ShowProgressDialog
					.getInstance(AddSeriousDiseaseActivity.this);
			new Set().execute(map);
			break;
		case R.id.free_consu_add_image:
			// The media chooser receives the selected patient, which may be null.
			DialogFragmentChoseMedia dialogFragmentChoseMedia=new DialogFragmentChoseMedia(patient);
			dialogFragmentChoseMedia.show(getSupportFragmentManager(), "dd");
			break;

		default:
			break;
		}

	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The gallery, thumbnail and report branches need a result Intent; the full-size camera
		// branch after this block does not.
		if (data != null) {
			switch (requestCode) {
			// A picked image's URI becomes a path in one of three ways: on API 19+, a document
			// URI's id is looked up in MediaStore; a file: URI gives its own path; any other URI
			// is queried directly for the DATA column.
			case 3:
				if (resultCode == RESULT_OK) {
					String uri_path = "";
					Uri uri = data.getData();
					if (Build.VERSION.SDK_INT >= 19
							&& DocumentsContract.isDocumentUri(this, uri)) {
						// For a document id such as image:42, the substring step gives 42, the
						// MediaStore _ID to match.
						String wholeID = DocumentsContract.getDocumentId(uri);
						// Use the part after the colon, or the whole id when there is none
						String id = wholeID.substring(wholeID.indexOf(":") + 1);
						String[] column = { MediaStore.Images.Media.DATA };
						// where id is equal to
						String sel = MediaStore.Images.Media._ID + "=?";
						Cursor cursor = getContentResolver().query(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								column, sel, new String[] { id }, null);
						int columnIndex = cursor.getColumnIndex(column[0]);
						if (cursor.moveToFirst()) {
							uri_path = cursor.getString(columnIndex);
						}
						cursor.close();

					} else if ("file".equalsIgnoreCase(uri.getScheme())) {
						System.out.println("uri.getPath()" + uri.getPath());
						uri_path = uri.getPath();
					} else {
						String[] proj = { MediaStore.Images.Media.DATA };
						Cursor cursor = getContentResolver().query(uri, proj,
								null, null, null);
						if (cursor != null) {
							int column_index = cursor
									.getColumnIndex(MediaStore.Images.Media.DATA);
							// A missing DATA column gives index -1, and then uri_path stays empty.
							if (column_index >= 0 && cursor.moveToFirst()) {
								uri_path = cursor.getString(column_index);
							}
							cursor.close();
						}
					}

					ContentResolver cr = this.getContentResolver();
					Bitmap bitmap = null;
					InputStream is = null;
					try {
						// Only file: URIs are read from the resolved path; other schemes open the
						// URI itself through the content resolver.
						if ("file".equalsIgnoreCase(uri.getScheme())) {
							is = new FileInputStream(new File(uri_path));
						} else {
							is = cr.openInputStream(uri);
						}
						bitmap = BitmapFactory.decodeStream(is);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Runs in finally, so the stream is closed whether decoding succeeded or
						// threw.
						StreamUtils.closeQuietly(is);
					}
					Bitmap mybitmapcom = ImageCompression.comp(bitmap);
					// The count is checked after compression. With 9 images already attached, the
					// new one is dropped with a toast; counts 0 to 8 still accept one more.
					if (lists.size() >= 9) {
						Toast.makeText(getApplicationContext(),
								"图片张数不能超过9张！", 4000).show();
					} else {
						lists.add(mybitmapcom);
						// The uncompressed source is recycled only after its compressed copy has
						// been kept.
						ImageCompression.bimaprecycle(bitmap);
						myAdapter.notifyDataSetChanged();
					}
				}
				break;
			case 4:
				// Request 4 with an Intent: the camera returns a thumbnail bitmap in the "data"
				// extra.
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap myBitmap = (Bitmap) extras.get("data");
					Bitmap mybitmapcom = ImageCompression.comp(myBitmap);
					if (lists.size() >= 9) {
						Toast.makeText(getApplicationContext(),
								"图片张数不能超过9张！", 4000).show();
					} else {
						lists.add(mybitmapcom);
						ImageCompression.bimaprecycle(myBitmap);
						myAdapter.notifyDataSetChanged();
					}
				}
				break;
			case 6:
				// Request 6: a chosen medicine report. Its id is recorded and its image is fetched
				// by URL in the background. The bitmap is appended only when loading completes; a
				// failed or cancelled load leaves the strip unchanged.
				MedicineReport medicineReport = (MedicineReport) data.getSerializableExtra("medicineReport");
				String url=medicineReport.getReportUrl();
				reportids.add(Long.valueOf(medicineReport.getId()));
				ImageLoader.getInstance().loadImage(url, options, new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String arg0, View arg1) {
					}
					
					@Override
					public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
					}
					
					@Override
					public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
						lists.add(arg2);
						myAdapter.notifyDataSetChanged();
					}
					
					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
					}
				});
				
				break;
			default:
				break;
			}

		}
		// Full-size camera photo. This runs whenever the chooser's static photoUri is set for
		// request 4, whether or not an Intent came back.
		if (requestCode == 4
				&& DialogFragmentChoseMedia.photoUri != null) {
			String uri_path = "";
			Uri uri = DialogFragmentChoseMedia.photoUri;

			if (Build.VERSION.SDK_INT >= 19
					&& DocumentsContract.isDocumentUri(this, uri)) {
				// A document id such as image:42 splits into image and 42, and the second part is
				// the _ID matched below.
				String wholeID = DocumentsContract.getDocumentId(uri);
				// Split at colon, use second item in the array
				String id = wholeID.split(":")[1];
				String[] column = { MediaStore.Images.Media.DATA };
				// where id is equal to
				String sel = MediaStore.Images.Media._ID + "=?";
				Cursor cursor = getContentResolver().query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column,
						sel, new String[] { id }, null);
				int columnIndex = cursor.getColumnIndex(column[0]);
				if (cursor.moveToFirst()) {
					uri_path = cursor.getString(columnIndex);
				}
				cursor.close();

			} else if ("file".equalsIgnoreCase(uri.getScheme())) {

				System.out.println("uri.getPath()" + uri.getPath());
				uri_path = uri.getPath();
			} else {
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(uri, proj, null,
						null, null);
				if (cursor != null) {
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					uri_path = cursor.getString(column_index);
					cursor.close();
				}
			}

			ContentResolver cr = this.getContentResolver();
			Bitmap bitmap = null;
			InputStream is = null;
			try {
				// As in request 3, only file: URIs are read from the path, and other schemes open
				// the URI through the resolver.
				if ("file".equalsIgnoreCase(uri.getScheme())) {
					is = new FileInputStream(new File(uri_path));
				} else {
					is = cr.openInputStream(uri);
				}
				bitmap = BitmapFactory.decodeStream(is);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				StreamUtils.closeQuietly(is);
			}
			// An image that could not be read or decoded is skipped without a message.
			if (bitmap != null) {
				Bitmap mybitmapcom = ImageCompression.comp(bitmap);
				if (lists.size() >= 9) {
					Toast.makeText(getApplicationContext(), "图片张数不能超过9张！",
							4000).show();
				} else {
					lists.add(mybitmapcom);
					ImageCompression.bimaprecycle(bitmap);
					myAdapter.notifyDataSetChanged();
				}
			}
		}
		
	}

	/**
	 * Backs the horizontal strip with lists. getView binds the bitmap at each position; getItem
	 * and getItemId return fixed values.
	 */
	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A row is inflated only when there is no view to reuse, and its ImageView is cached
			// in the tag so later rebinds skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(
						AddSeriousDiseaseActivity.this).inflate(
						R.layout.listview_imageview, null);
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

	static class ViewHolder {
		ImageView imv;
	}

	/**
	 * Sends the form map and the attached bitmaps as one file upload to api/seriousdiseaseorder,
	 * then handles the JSON reply on the UI thread.
	 */
	private class Set extends
			AsyncTask<HashMap<String, String>, String, String> {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			System.out.println(result);
			// A literal "error" reply is treated as a failed submission.
			if ("error".equals(result)) {
				showprogressDialog.dismiss();
				Toast.makeText(getApplicationContext(), "数据提交失败", 3000)
						.show();
			} else {
				// The reply is parsed twice: first as MyReporse to read code and msg, then, for
				// code "0", as SeriousDiseaseOrderReporse to reach the created order. Both parses
				// use the yyyy-MM-dd HH:mm:ss date format.
				MyReporse myReporse = new GsonBuilder().setDateFormat(
						"yyyy-MM-dd HH:mm:ss").create().fromJson(result,
						MyReporse.class);
				if ("0".equals(myReporse.getCode())) {
					SeriousDiseaseOrderReporse seriousDiseaseOrderReporse = new GsonBuilder()
							.setDateFormat("yyyy-MM-dd HH:mm:ss").create()
							.fromJson(result,
									SeriousDiseaseOrderReporse.class);
					Toast.makeText(getApplicationContext(), "数据提交成功", 3000)
							.show();
					// The created order is published on the default EventBus before the screen
					// finishes, so subscribers for its type receive it.
					EventBus.getDefault().post(
							seriousDiseaseOrderReporse.getObject());
					showprogressDialog.dismiss();
					finish();
				} else {
					showprogressDialog.dismiss();
					// Falls back to the generic failure text when the server gives no message.
					if (TextUtils.isEmpty(myReporse.getMsg())) {
						Toast.makeText(getApplicationContext(), "数据提交失败", 3000)
								.show();
					} else {
						Toast.makeText(getApplicationContext(),
								myReporse.getMsg(), 3000).show();
					}
				}
			}
		}

		@Override
		protected String doInBackground(HashMap<String, String>... params) {
			String path = "api/seriousdiseaseorder";
			HashMap<String, String> map = params[0];
			HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
			// Three images give the keys files0, files1 and files2. A HashMap keeps no order, so
			// the keys, not the iteration order, carry each image's position.
			for (int i = 0; i < lists.size(); i++) {
				bitmaps.put("files" + i, lists.get(i));
			}
			String reporse = HttpConnect.connectfilesome3(path, bitmaps, map,
					SetHttpHeader.header(getApplicationContext()), "files");
			return reporse;
		}

	}
	DisplayImageOptions options;

}
