/*
 * Builds a new medical record from a chief complaint, a symptom description and up to nine
 * attachments, then uploads it. Gallery picks, camera shots and reports chosen in
 * DialogFragmentChoseMedia come back through onActivityResult. Images are compressed and appended
 * to both listreports and bitmaps, while chosen reports are inserted into listreports with their
 * ids kept in reportIds. MyAdapter shows listreports, reading the first listsize entries as
 * reports and the rest as bitmaps. SetCaseAsyncTask checks the text, sends the bitmaps and the
 * comma-joined report ids, and onPostExecute turns the result into a toast, posting an EventBus
 * event and finishing on success.
 */
package com.pj.medical.patient.activity.paient;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pj.medical.R;
import com.pj.medical.activity.ActivityBigImage;
import com.pj.medical.patient.bean.AddMedicalrecordRepose;
import com.pj.medical.patient.bean.MedicineReport;
import com.pj.medical.patient.bean.PatientInfo;
import com.pj.medical.patient.fragment.main.DialogFragmentChoseMedia;
import com.pj.medical.patient.fragment.patient.AddCasePictureMethodDialogFragment;
import com.pj.medical.patient.listener.EditTextFocusChangeListene;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.ImageCompression;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.patient.view.HorizontalListView;
import com.pj.medical.tools.ImageLoaderUtils;
import com.pj.medical.tools.StreamUtils;
import com.umeng.analytics.MobclickAgent;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类的功能描述:添加病历
 */
@SuppressLint("NewApi")
public class AddMedicalrecordActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Read from the intent in getdata and read again in SetCaseAsyncTask; passed to every
	 * DialogFragmentChoseMedia and to UpdateReportActivity.
	 */
	private PatientInfo patientInfo;
	/** 底部图片 */
	private ImageView add_case_bottom_image;
	/** 隐藏的布局 */
	private LinearLayout add_case_visibility;
	/** 添加图片 */
	private ImageView add_case_image;
	/** 病历主诉内容 */
	private EditText add_case_main;
	/** 病症详情内容 */
	private EditText add_case_details;
	/** ok */
	private Button add_case_ok;
	/** 选择 从病历夹中添加按钮 */
	private Button add_report_case1_bt;
	/**
	 * Opens the chooser built with an extra -1 argument, while add_report_case1_bt and
	 * add_case_image open the one-argument form.
	 */
	private Button add_report_case2_bt;
	private LinearLayout case_image;
	/** 返回 */
	private ImageView add_case_title_return_bt;
	/** 显示添加到病历的图片 */
	private HorizontalListView grid_update_image;
	/**
	 * Shown when OK is tapped; every branch of onPostExecute dismisses it.
	 */
	private ProgressDialog progressDialog = null;
	private MyAdapter myAdater;
	/**
	 * Mixed list that MyAdapter displays: MedicineReport objects are inserted at index
	 * reportIds.size(), and compressed Bitmaps are appended at the end; the adapter casts the
	 * first listsize entries to MedicineReport.
	 */
	private List<Object> listreports = new ArrayList<Object>();
	/**
	 * Ids of reports sent with the record; the adapter's checkboxes remove and re-add entries
	 * here.
	 */
	private List<Long> reportIds = new ArrayList<Long>();
	/**
	 * Only the compressed images, holding the same objects as the bitmap tail of listreports;
	 * uploaded as reportimage0, reportimage1 and so on.
	 */
	private List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	/**
	 * Static 0/1 toggle for the expandable panel; getdata resets it because a static value
	 * outlives the activity instance.
	 */
	private static int add = 0;
	/** Static; reset in getdata, as each new record starts without reports. */
	private static int listsize = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// findview must run before setonclicklistener and setadapter, which dereference the views
		// it assigns.
		setContentView(R.layout.activity_add_case);
		findview();
		getdata();
		setonclicklistener();
		setadapter();
	}

	private void setadapter() {
		// Created last; onActivityResult relies on myAdater being set when it calls
		// notifyDataSetChanged.
		myAdater = new MyAdapter();
		grid_update_image.setAdapter(myAdater);
	}

	@Override
	protected void onResume() {
		super.onResume();
	    // Paired with MobclickAgent.onPause in onPause so Umeng can time the visit to this screen.
	    MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	    MobclickAgent.onPause(this);
	}

	/** 实例化控件 */
	private void findview() {
		add_case_bottom_image = (ImageView) findViewById(R.id.add_case_bottom_image);
		add_case_visibility = (LinearLayout) findViewById(R.id.add_case_visibility);
		add_case_image = (ImageView) findViewById(R.id.add_case_image);
		add_case_main = (EditText) findViewById(R.id.add_case_main);
		add_case_details = (EditText) findViewById(R.id.add_case_details);
		add_case_ok = (Button) findViewById(R.id.add_case_ok);

		add_case_title_return_bt = (ImageView) findViewById(R.id.add_case_title_return_bt);
		add_report_case1_bt = (Button) findViewById(R.id.add_report_case1_bt);
		add_report_case2_bt = (Button) findViewById(R.id.add_report_case2_bt);
		grid_update_image = (HorizontalListView) findViewById(R.id.grid_update_image);
	}

	/** 获取数据 */
	private void getdata() {
		// getSerializableExtra returns null when the caller passed no "patientInfo" extra.
		patientInfo = (PatientInfo) getIntent().getSerializableExtra("patientInfo");
		listsize = 0;
		add = 0;
	}

	/** 设置监听器 */
	private void setonclicklistener() {
		add_case_bottom_image.setOnClickListener(this);
		add_case_image.setOnClickListener(this);
		add_case_ok.setOnClickListener(this);
		add_case_title_return_bt.setOnClickListener(this);
		add_report_case1_bt.setOnClickListener(this);
		add_report_case2_bt.setOnClickListener(this);
		// Each EditText gets its own listener instance, bound to that field.
		add_case_main.setOnFocusChangeListener(new EditTextFocusChangeListene(add_case_main));
		add_case_details.setOnFocusChangeListener(new EditTextFocusChangeListene(add_case_details));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_case_title_return_bt:// 返回
			// Clears the shared static pictures list of AddCasePictureMethodDialogFragment before
			// leaving; the back key in onKeyDown does the same.
			AddCasePictureMethodDialogFragment.pictures.clear();
		    finish();  
		    break;
		case R.id.add_case_ok:// ok
			// The dialog must exist before the task starts, because onPostExecute dismisses it
			// unconditionally.
			progressDialog = ProgressDialog.show(this, getString(R.string.load), getString(R.string.loading));
			new SetCaseAsyncTask().execute();
			break;
		case R.id.add_case_image:// 添加图片
			DialogFragmentChoseMedia dialogFragmentChoseMedia = new DialogFragmentChoseMedia(patientInfo);
			dialogFragmentChoseMedia.show(getSupportFragmentManager(), "dd");
			break;
		case R.id.add_report_case1_bt:// 从病历夹添加
			DialogFragmentChoseMedia dialogFragmentChoseMedia1 = new DialogFragmentChoseMedia(patientInfo);
			dialogFragmentChoseMedia1.show(getSupportFragmentManager(), "dd");
			break;
		case R.id.add_report_case2_bt:// 从相册添加
			// Uses the -1 constructor and a different fragment tag from the two cases above.
			DialogFragmentChoseMedia dialogFragment2 = new DialogFragmentChoseMedia(patientInfo, -1);
			dialogFragment2.show(getSupportFragmentManager(), "dialogFragment");
			break;
		case R.id.add_case_bottom_image:
			// Toggles the panel: with add at 0 a tap shows it, swaps the icon to reduction and
			// sets add to 1; the next tap hides it and sets add back to 0.
			if (add == 0) {
				add_case_visibility.setVisibility(View.VISIBLE);
				add_case_bottom_image.setImageResource(R.drawable.reduction);
				add = 1;
			} else {
				add_case_visibility.setVisibility(View.GONE);
				add_case_bottom_image.setImageResource(R.drawable.add_case_bottom_image);
				add = 0;
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes directly and returns false, so the back key never reaches super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {  
			AddCasePictureMethodDialogFragment.pictures.clear();
	        finish();  
	        return false;  
	    } else{
	    	 return super.onKeyDown(keyCode, event);  
	    }  
	}

	/** 回调 */
	@Override
	@SuppressLint("NewApi")
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode 3 is a gallery pick, 4 a camera shot with a thumbnail in the extras, and 6 a
		// report picked in the chooser; the camera case without a thumbnail is handled after this
		// block because data may be null there.
		if (data != null) {
			if (requestCode == 3) {
				if (resultCode == RESULT_OK) {
					Bitmap mybitmapcom;
					String path = "";
					Uri uri = null;
					Bitmap bitmap = null;

					uri = data.getData();
					// Document URIs carry an id such as "image:42"; the part after the colon,
					// "42", is looked up by _ID in the external images table.
					if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(this, uri)) {
						String wholeID = DocumentsContract.getDocumentId(uri);
						String id = wholeID.substring(wholeID.indexOf(':') + 1);
						String[] column = { MediaStore.Images.Media.DATA };
						String sel = MediaStore.Images.Media._ID + "=?";
						Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel, new String[] { id }, null);
						int columnIndex = cursor.getColumnIndex(column[0]);
						if (cursor.moveToFirst()) {
							path = cursor.getString(columnIndex);
						}
						cursor.close();
					} else if ("file".equalsIgnoreCase(uri.getScheme())) {
						System.out.println("uri.getPath()" + uri.getPath());
						path = uri.getPath();
					} else {
						// Other URIs are queried for their DATA column; path stays "" when the
						// column or row is missing.
						String[] projection = { MediaStore.Images.Media.DATA };
						Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
						if (cursor != null) {
							int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
							if (column_index >= 0 && cursor.moveToFirst()) {
								path = cursor.getString(column_index);
							}
							cursor.close();
						}
					}

					ContentResolver cr = this.getContentResolver();

					/** 读入图片这一步特别值得注意 */
					InputStream in = null;
					try {
						// path is read only for file URIs; every other scheme is opened through
						// the ContentResolver, so the lookups above matter only for that one case.
						if ("file".equalsIgnoreCase(uri.getScheme())) {
							in = new FileInputStream(new File(path));

						} else {
							in = cr.openInputStream(uri);
						}
						// An exception while opening or decoding is caught and leaves bitmap null;
						// the stream is closed either way.
						bitmap = BitmapFactory.decodeStream(in);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						StreamUtils.closeQuietly(in);
					}
					// The limit counts everything in listreports, reports included, so three
					// attached reports leave room for six images.
					if (listreports.size() >= 9) {
						Toast.makeText(getApplicationContext(), "图片张数不能超过9张！", 4000).show();
					} else {
						try {
							// The compressed copy is what gets stored; an exception from comp is
							// swallowed before anything is added to either list.
							mybitmapcom = ImageCompression.comp(bitmap);
							listreports.add(mybitmapcom);
							bitmaps.add(mybitmapcom);
							// The uncompressed bitmap is recycled only after the compressed copy
							// is stored and shown.
							ImageCompression.bimaprecycle(bitmap);
							myAdater.notifyDataSetChanged();
						} catch (Exception e) {
							;
						}
					}
				}
			} else if (requestCode == 4 && resultCode == RESULT_OK) {// 拍照
				Bitmap myBitmap = null;
				Bundle extras = data.getExtras();
				// The camera app put a small bitmap under the "data" extra; it goes through the
				// same limit, compression and recycling as a gallery image.
				if (extras != null && extras.get("data") != null) {
					myBitmap = (Bitmap) extras.get("data");
					if (listreports.size() >= 9) {
						Toast.makeText(getApplicationContext(), "图片张数不能超过9张！", 4000).show();
					} else {
						Bitmap mybitmapcom = ImageCompression.comp(myBitmap);
						listreports.add(mybitmapcom);
						bitmaps.add(mybitmapcom);
						ImageCompression.bimaprecycle(myBitmap);
						myAdater.notifyDataSetChanged();
					}
				}

			} else if (requestCode == 6) {// 返回选中的报告
				// A picked report is inserted at index reportIds.size() and listsize is raised, so
				// the adapter treats that position as a report; with two reports and three images
				// it goes to index 2 and the images shift to indexes 3 to 5. Reports are not
				// checked against the limit of nine.
				MedicineReport medicineReport = (MedicineReport) data.getExtras().get("medicineReport");
				if (medicineReport != null) {
					listreports.add(reportIds.size(), medicineReport);
					reportIds.add(medicineReport.getId());
					listsize++;
					myAdater.notifyDataSetChanged();
				}
			}
		}
		// Fallback for a camera app that saved the full image to DialogFragmentChoseMedia.photoUri
		// and returned no thumbnail, or no data at all.
		if (requestCode == 4 && resultCode == RESULT_OK && DialogFragmentChoseMedia.photoUri != null
				&& (data == null || data.getExtras() == null || data.getExtras().get("data") == null)) {
			String path = "";
			Uri uri = null;
			Bitmap bitmap = null;

			uri = DialogFragmentChoseMedia.photoUri;
			// Resolves photoUri to a path with the same three-way lookup used for gallery picks.
			if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(this, uri)) {
				String wholeID = DocumentsContract.getDocumentId(uri);
				String id = wholeID.split(":")[1];
				String[] column = { MediaStore.Images.Media.DATA };
				String sel = MediaStore.Images.Media._ID + "=?";
				Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel, new String[] { id }, null);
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
				Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
				if (cursor != null) {
					int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					if (column_index >= 0 && cursor.moveToFirst()) {
						path = cursor.getString(column_index);
					}
					cursor.close();
				}
			}

			ContentResolver cr = this.getContentResolver();

			/** 读入图片这一步特别值得注意 */
			InputStream in = null;
			try {
				if ("file".equalsIgnoreCase(uri.getScheme())) {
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
			// Nothing is added when decoding failed and bitmap is still null.
			if (bitmap != null) {
				ImageCompression.comp(bitmap);
				if (listreports.size() >= 9) {
					Toast.makeText(getApplicationContext(), "图片张数不能超过9张！", 4000).show();
				} else {
					try {
						Bitmap mybitmapcom = ImageCompression.comp(bitmap);
						listreports.add(mybitmapcom);
						bitmaps.add(mybitmapcom);
						ImageCompression.bimaprecycle(bitmap);
						myAdater.notifyDataSetChanged();
					} catch (Exception e) {
					}
				}
			}
		}
		// Called last, after this activity's own handling of the result.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** 填充报告适配器 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reports and images are counted together, in the order of listreports.
			return listreports.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated for every call and convertView is ignored, so each row's
			// listeners are bound to its current position only.
			View v = View.inflate(getApplicationContext(), R.layout.gridview_update_image, null);
			ImageView update_case_gridview_image = (ImageView) v.findViewById(R.id.update_case_gridview_image);
			CheckBox update_case_image_checkbox = (CheckBox) v.findViewById(R.id.update_case_image_checkbox);
			update_case_image_checkbox.setVisibility(View.VISIBLE);
			// 在病历夹里面的报告
			if (position < listsize) {
				try {
					MedicineReport medicineReport = (MedicineReport) listreports.get(position);
					ImageLoaderUtils.getInstances().displayImage(medicineReport.getReportThumbnailUrl(), update_case_gridview_image, null, null);
				} catch (Exception e) {

				}
				final int location = position;
				// Set before the listener is attached, so this initial state fires no callback; a
				// report whose id is still in reportIds shows unchecked.
				update_case_image_checkbox.setChecked(!reportIds.contains(((MedicineReport) listreports.get(position)).getId()));
				update_case_image_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// A checked box excludes the report by removing its id from reportIds;
						// unchecking puts the id back.
						if (isChecked) {
							reportIds.remove(((MedicineReport) listreports.get(location)).getId());
							System.out.println(reportIds);
						} else {
							reportIds.add(((MedicineReport) listreports.get(location)).getId());
							System.out.println(reportIds);
						}
					}
				});
				final int location1 = position;
				// Tapping a report opens UpdateReportActivity with the report, the patient and the
				// flag UpRpfr set to 1.
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MedicineReport medicineReport = (MedicineReport) listreports.get(location1);
						Intent intent = new Intent(AddMedicalrecordActivity.this, UpdateReportActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("medicineReport", medicineReport);
						bundle.putSerializable("patientInfo", patientInfo);
						intent.putExtra("UpRpfr", 1);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
			} else {
				// Positions at or after listsize hold Bitmaps; tapping one opens ActivityBigImage
				// with that bitmap as an extra.
				update_case_gridview_image.setImageBitmap((Bitmap) listreports.get(position));
				final int location = position;
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(AddMedicalrecordActivity.this, ActivityBigImage.class);
						intent.putExtra("bitmap", (Bitmap) listreports.get(location));
						startActivity(intent);
					}
				});
			}
			return v;
		}
	}

	/**
	 * 类的功能描述:添加病历
	 */
	private class SetCaseAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// Returns either a sentinel string for a validation failure or the server reply;
			// onPostExecute tells them apart by exact comparison.
			String repose = "";
			String addCaseMainStr = add_case_main.getText().toString().trim();
			String addCaseDetails = add_case_details.getText().toString().trim();
			// An empty complaint is reported before empty details, and overlong details before an
			// overlong complaint, so two 250-character fields yield "case_detials_more".
			if (!TextUtils.isEmpty(addCaseMainStr)) {
				if (!TextUtils.isEmpty(addCaseDetails)) {
					if (addCaseDetails.length() > 200) {
						repose = "case_detials_more";
					} else if (addCaseMainStr.length() > 200) {
						repose = "case_main_more";
					} else {
						String path = "api/medicalrecord/createwithreports";
						String reportIdsstr = "";
						// Each id is followed by a comma: ids 5 and 9 give "5,9,", and no ids give
						// an empty string.
						for (Long p : reportIds) {
							reportIdsstr += p + ",";
						}
						HashMap<String, Bitmap> map = new HashMap<>();
						for (int i = 0; i < bitmaps.size(); i++) {
							map.put(("reportimage" + i), bitmaps.get(i));
						}
						Intent intent = getIntent();
						// getIntExtra defaults to 0 when "patientId" is absent, and the int is
						// widened to long.
						long patientId = intent.getIntExtra("patientId", 0);
						// Overwrites the field with the intent's value again, from the background
						// thread.
						patientInfo = (PatientInfo) intent.getSerializableExtra("patientInfo");
						Map<String, String> mapParams = new HashMap<String, String>();
						mapParams.put("patientID", String.valueOf(patientId));
						mapParams.put("name", addCaseMainStr);
						mapParams.put("symptom", addCaseDetails);
						mapParams.put("conclusion", "0");
						mapParams.put("reportIds", reportIdsstr);
						// The multipart request carries the image map, the form fields and the
						// headers from SetHttpHeader.
						repose = HttpConnect.connectfilesome(path, map, mapParams, SetHttpHeader.header(getApplicationContext()));
						System.out.println(repose);
					}
				} else {
					repose = "case_detials_empty";
				}
			} else {
				repose = "case_main_empty";
			}
			return repose;
		}

		@Override
		protected void onPostExecute(String result) {
			System.out.println(result);
			// Each validation sentinel and "error" only dismiss the dialog and show a toast whose
			// duration is parsed from the toast_time string resource.
			if ("case_detials_empty".equals(result)) {
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(), R.string.case_detials_empty, Integer.parseInt(getString(R.string.toast_time))).show();
			} else if ("case_main_empty".equals(result)) {
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(), R.string.case_main_empty, Integer.parseInt(getString(R.string.toast_time))).show();
			} else if ("case_detials_more".equals(result)) {
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(), "疾病详情不能超过200字!", Integer.parseInt(getString(R.string.toast_time))).show();
			} else if ("case_main_more".equals(result)) {
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(), "疾病主诉不能超过200字!", Integer.parseInt(getString(R.string.toast_time))).show();
			} else if ("error".equals(result)) {
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(), R.string.addmedicalrecord_error, Integer.parseInt(getString(R.string.toast_time))).show();
			} else {
				// Any other result is parsed as JSON; code "0" means success, which posts
				// "AddMedicalrecordChange" on the default EventBus and closes the screen.
				Gson gson = new Gson();
				AddMedicalrecordRepose addMedicalrecordRepose = gson.fromJson(result, AddMedicalrecordRepose.class);
				if ("0".equals(addMedicalrecordRepose.getCode())) {
					progressDialog.dismiss();
					Toast.makeText(getApplicationContext(), R.string.addmedicalrecord_ok, Integer.parseInt(getString(R.string.toast_time))).show();
					EventBus.getDefault().post("AddMedicalrecordChange");
					finish();
				} else {
					progressDialog.dismiss();
					Toast.makeText(getApplicationContext(), R.string.addmedicalrecord_error, Integer.parseInt(getString(R.string.toast_time))).show();
				}
			}
			super.onPostExecute(result);
		}

	}
}
