/*
 * Shows an existing medical record passed in the launching Intent (its name, symptom text and
 * attached reports) and lets the user edit it and send it back to the server. getdata copies the
 * record's reports into listreports and reportIds; newly picked gallery, camera or report-picker
 * images are appended through onActivityResult, with listsize marking where report entries end and
 * Bitmap entries begin. The save button's label doubles as the mode: the first press unlocks the
 * fields and shows the row checkboxes, and the next press builds the upload maps.
 * UpdateCaseAsyncTask posts those maps and, on a reply code of "0", opens the case list and
 * finishes. listreports, bitmaps, reportIds and listsize are shared by the adapter, the click
 * handlers and the result handler, so every addition must update them together.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pj.medical.R;
import com.pj.medical.activity.ActivityBigImage;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.bean.MedicalRecord1;
import com.pj.medical.patient.bean.MedicalRecordSingleRepose;
import com.pj.medical.patient.bean.MedicineReport;
import com.pj.medical.patient.bean.PatientInfo;
import com.pj.medical.patient.fragment.main.DialogFragmentChoseMedia;
import com.pj.medical.patient.listener.EditTextFocusChangeListene;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.ImageCompression;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.patient.view.HorizontalListView;
import com.pj.medical.tools.ImageLoaderUtils;
import com.pj.medical.tools.StreamUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 修改病例
 * 
 * @ClassName UpdateCaseActivity
 */
@SuppressLint("NewApi")
public class UpdateCaseActivity extends FragmentActivity implements
		View.OnClickListener {

	private EditText update_case_details;
	private EditText update_case_main;
	private HorizontalListView grid_update_image;
	private Button update_case_ok;
	private RelativeLayout edit_case_bommon;
	private ImageView update_case_bottom_image;
	private LinearLayout update_case_visibility;
	private Button update_report_case1_bt;
	private Button update__report_case2_bt;
	private Button update__report_case3_bt;
	private ImageView update_case_title_return_bt;
	/**
	 * Mixed list driving the grid: MedicineReport objects sit at indices below listsize and Bitmap
	 * objects from listsize onward, and MyAdapter casts each entry according to that split.
	 */
	private List<Object> listreports = new ArrayList<Object>();
	private Set<MedicineReport> reports;
	private MedicalRecord1 medicalRecord1;
	private PatientInfo patientInfo;
	private ProgressDialog progressDialog;
	private MyAdapter myAdater;
	/**
	 * Ids sent as the "reportIds" field on submit. It starts with every report of the record; row
	 * checkboxes remove or restore ids, and the report picker appends new ones.
	 */
	private List<Long> reportIds = new ArrayList<Long>();
	/**
	 * Controls row checkbox visibility in MyAdapter; it starts at 0 (checkboxes keep their layout
	 * default) and is set to 1 only when edit mode is entered.
	 */
	private int checkboxgone = 0;
	/**
	 * Toggle for the collapsible add-report panel: 0 means collapsed, 1 means expanded; each tap
	 * on the bottom image flips it.
	 */
	private int update = 0;
	/**
	 * This is the boundary index in listreports between report entries and Bitmap entries. It
	 * belongs to this instance of the activity.
	 */
	private int listsize = 0;
	private Button u_tape_tape_bt;
	private ImageView free_consu_add_image;
	/**
	 * Only the images added in this session, in the order they were added; on submit each is keyed
	 * "reportimage" plus its index, and they mirror the Bitmap tail of listreports.
	 */
	private List<Bitmap> bitmaps = new ArrayList<Bitmap>();

	/**
	 * The call order matters: views must be found before setview and setlistener touch them, and
	 * getdata must fill medicalRecord1 and listreports before setview and setadapter read them.
	 */
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_update_case);
		findView();
		getdata();
		setview();
		setadapter();
		setlistener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below so the analytics library can track the time this
		// screen is in the foreground.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Both text fields start unfocusable, so the record is read-only until the save button
	 * switches to edit mode.
	 */
	private void findView() {
		update_case_details = (EditText) findViewById(R.id.update_case_details);
		// 设置editText失去焦点
		update_case_details.setFocusable(false);
		update_case_main = (EditText) findViewById(R.id.update_case_main);
		update_case_main.setFocusable(false);
		grid_update_image = (HorizontalListView) findViewById(R.id.grid_update_image);
		update_case_ok = (Button) findViewById(R.id.update_case_ok);
		edit_case_bommon = (RelativeLayout) findViewById(R.id.edit_case_bommon);
		update_case_bottom_image = (ImageView) findViewById(R.id.update_case_bottom_image);
		update_case_visibility = (LinearLayout) findViewById(R.id.update_case_visibility);
		update_report_case1_bt = (Button) findViewById(R.id.update_report_case1_bt);
		update__report_case2_bt = (Button) findViewById(R.id.update__report_case2_bt);
		update__report_case3_bt = (Button) findViewById(R.id.update__report_case3_bt);
		update_case_title_return_bt = (ImageView) findViewById(R.id.update_case_title_return_bt);
		u_tape_tape_bt = (Button) findViewById(R.id.u_tape_tape_bt);
		free_consu_add_image = (ImageView) findViewById(R.id.free_consu_add_image);

		//判断是否为空 不为空则设置为修改否则显示为不能修改，只能查看
		if(CustomApplcation.getInstance().getUser_2()==null){
			// INVISIBLE rather than GONE keeps the button's space in the layout while removing the
			// only way into edit mode.
			update_case_ok.setVisibility(View.INVISIBLE);
		}
	}

	private void setlistener() {
		update_case_ok.setOnClickListener(this);
		update_case_bottom_image.setOnClickListener(this);
		update_report_case1_bt.setOnClickListener(this);
		update__report_case2_bt.setOnClickListener(this);
		update__report_case3_bt.setOnClickListener(this);
		update_case_title_return_bt.setOnClickListener(this);
		update_case_details
				.setOnFocusChangeListener(new EditTextFocusChangeListene(
						update_case_details));
		update_case_main
				.setOnFocusChangeListener(new EditTextFocusChangeListene(
						update_case_main));
		free_consu_add_image.setOnClickListener(this);
		u_tape_tape_bt.setOnClickListener(this);
	}

	/**
	 * Reads the record and patient from the launching Intent and splits the reports into the two
	 * parallel lists. Grid order follows the set's iteration order; for example, a record with
	 * three reports gives three listreports entries, three ids and listsize 3.
	 */
	private void getdata() {
		Intent intent = getIntent();
		medicalRecord1 = (MedicalRecord1) intent
				.getSerializableExtra("medicalRecord1");
		patientInfo = (PatientInfo) intent.getSerializableExtra("patientInfo");
		reports = medicalRecord1.getReports();
		Iterator<MedicineReport> iterator = reports.iterator();
		while (iterator.hasNext()) {
			MedicineReport report = iterator.next();
			listreports.add(report);
			reportIds.add(report.getId());
		}
		listsize = reportIds.size();
		System.out.println();
	}

	private void setview() {
		update_case_main.setText(medicalRecord1.getName());
		update_case_details.setText(medicalRecord1.getSymptom());
	}

	private void setadapter() {
		myAdater = new MyAdapter();
		grid_update_image.setAdapter(myAdater);
	}

	/**
	 * Builds each grid cell by inflating a new row on every call without reusing convertView;
	 * getItem and getItemId are not used for lookups, since cells read listreports directly by
	 * position.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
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

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View v = View.inflate(getApplicationContext(),
					R.layout.gridview_update_image, null);
			ImageView update_case_gridview_image = (ImageView) v
					.findViewById(R.id.update_case_gridview_image);
			CheckBox update_case_image_checkbox = (CheckBox) v
					.findViewById(R.id.update_case_image_checkbox);
			// Checkboxes show only after edit mode is entered; otherwise the layout's own
			// visibility applies.
			if (checkboxgone == 1) {
				update_case_image_checkbox.setVisibility(View.VISIBLE);
			}
			// The listsize boundary decides the cell type. With three reports and two added
			// images, getCount is 5, positions 0 to 2 load report thumbnails by URL, and positions
			// 3 and 4 show Bitmaps.
			if (position < listsize) {
				try {
					// Any failure while loading the thumbnail is swallowed, leaving the cell's
					// image empty.
					ImageLoaderUtils.getInstances().displayImage(
							((MedicineReport) listreports.get(position))
									.getReportThumbnailUrl(),
							update_case_gridview_image, null, null);
				} catch (Exception e) {
				}
				final int location = position;
				update_case_image_checkbox
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								// Checked means the report is dropped from the upload list;
								// unchecking puts its id back.
								if (isChecked) {
									reportIds.remove(((MedicineReport) listreports.get(location)).getId());
									System.out.println(reportIds);
								} else {
									reportIds.add(
											((MedicineReport) listreports
													.get(location)).getId());
									System.out.println(reportIds);
								}
							}
						});
				final int location1 = position;
				// Tapping a report cell opens UpdateReportActivity with the report, the patient
				// and the flag UpRpfr set to 1.
				v.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MedicineReport medicineReport = (MedicineReport) listreports
								.get(location1);
						Intent intent = new Intent(UpdateCaseActivity.this,
								UpdateReportActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("medicineReport", medicineReport);
						bundle.putSerializable("patientInfo", patientInfo);
						intent.putExtra("UpRpfr", 1);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
			} else {
				// Added images are shown from memory. Tapping one passes the Bitmap itself as an
				// Intent extra to ActivityBigImage.
				update_case_gridview_image
						.setImageBitmap((Bitmap) listreports.get(position));
				final int location = position;
				v.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(UpdateCaseActivity.this,
								ActivityBigImage.class);
						intent.putExtra("bitmap",
								(Bitmap) listreports.get(location));
						startActivity(intent);
					}
				});
			}
			return v;
		}

	}

	@Override
	public void onClick(View v) {
		// Dispatches every click registered in setlistener by view id; ids not listed fall through
		// to default and do nothing.
		switch (v.getId()) {
		// 键盘上的添加图片
		case R.id.free_consu_add_image:

			// Opens the media chooser dialog. A photo taken through it comes back as request code
			// 4 and is read from DialogFragmentChoseMedia.photoUri in onActivityResult.
			DialogFragmentChoseMedia dialogFragmentChoseMedia = new DialogFragmentChoseMedia(
					patientInfo);
			dialogFragmentChoseMedia.show(getSupportFragmentManager(), "dd");

			break;
		case R.id.update_case_title_return_bt:
			finish();
			break;
		// The button's current label decides what a press does, so the two label strings must stay
		// distinct.
		case R.id.update_case_ok:
			if (update_case_ok.getText().toString()
					.equals(getString(R.string.edit))) {
				free_consu_add_image.setVisibility(View.VISIBLE);
				update_case_details.setFocusable(true);
				update_case_main.setFocusable(true);
				update_case_details.setFocusableInTouchMode(true);
				update_case_details.requestFocus();
				update_case_details.findFocus();
				update_case_main.setFocusableInTouchMode(true);
				// main is asked for focus after details, so it ends up holding the focus.
				update_case_main.requestFocus();
				update_case_main.findFocus();
				update_case_ok.setText(R.string.update_ok);
				checkboxgone = 1;
				// Redraws every cell so the checkboxes become visible now that checkboxgone is 1.
				myAdater.notifyDataSetChanged();
				// Returning here is required: the label was just changed to update_ok, so falling
				// through to the next check would submit immediately.
				return;
			}
			if (update_case_ok.getText().toString()
					.equals(getString(R.string.update_ok))) {

				progressDialog = ProgressDialog.show(this,
						getString(R.string.load), getString(R.string.loading));
				// Ids are joined with a trailing comma. For example, ids 12 and 15 give "12,15,",
				// and an empty list gives an empty string.
				String reportIdsstr = "";
				for (Long p : reportIds) {
					reportIdsstr += p + ",";
				}
				HashMap<String, Bitmap> map = new HashMap<String, Bitmap>();
				for (int i = 0; i < bitmaps.size(); i++) {
					map.put("reportimage" + i, bitmaps.get(i));
				}
				HashMap<String, String> strmap = new HashMap<String, String>();
				strmap.put("recordId", medicalRecord1.getId() + "");
				strmap.put("name", update_case_main.getText().toString().trim());
				strmap.put("symptom", update_case_details.getText().toString()
						.trim());
				strmap.put("patientID", medicalRecord1.getPatientID() + "");
				strmap.put("reportIds", reportIdsstr);
				System.out.println(reportIdsstr);
				System.out.println(map.size());
				// The bitmap map must come first and the string map second, because doInBackground
				// casts params[0] and params[1] in that order.
				new UpdateCaseAsyncTask().execute(map, strmap);
			}
			break;
		case R.id.update_case_bottom_image:
			// Expands or collapses the panel holding the three add-report buttons and swaps the
			// toggle icon to match.
			if (update == 0) {
				update_case_visibility.setVisibility(View.VISIBLE);
				update_case_bottom_image.setImageResource(R.drawable.reduction);
				update = 1;
			} else {
				update_case_visibility.setVisibility(View.GONE);
				update_case_bottom_image
						.setImageResource(R.drawable.add_case_bottom_image);
				update = 0;
			}
			break;
		case R.id.update_report_case1_bt:
			Intent intent1 = new Intent(getApplicationContext(),
					CheckMyReportAllActivity.class);
			intent1.putExtra("patientInfo", patientInfo);
			// Request code 6 picks an existing report; onActivityResult inserts it among the
			// report entries.
			startActivityForResult(intent1, 6);
			break;
		case R.id.update__report_case2_bt:
			Intent intent2 = new Intent();
			intent2.setType("image/*");
			intent2.setAction(Intent.ACTION_GET_CONTENT);
			// Request code 3 picks an image from any app that handles ACTION_GET_CONTENT for
			// images.
			startActivityForResult(Intent.createChooser(intent2, "Select Picture"),
					3);
			break;
		case R.id.update__report_case3_bt:
			Intent getImageByCamera = new Intent(
					"android.media.action.IMAGE_CAPTURE");
			// Request code 4 captures a photo; with no output URI given, the camera returns a
			// thumbnail in the "data" extra.
			startActivityForResult(getImageByCamera,4);
			break;
			// Builds and sends the same payload as the save button, but without requiring edit
			// mode first.
			case R.id.u_tape_tape_bt:

			progressDialog = ProgressDialog.show(this,
					getString(R.string.load), getString(R.string.loading));
			String reportIdsstr = "";
			for (Long p : reportIds) {
				reportIdsstr += p + ",";
			}
			HashMap<String, Bitmap> map = new HashMap<String, Bitmap>();
			for (int i = 0; i < bitmaps.size(); i++) {
				map.put("reportimage" + i, bitmaps.get(i));
			}
			HashMap<String, String> strmap = new HashMap<String, String>();
			strmap.put("recordId", medicalRecord1.getId() + "");
			strmap.put("name", update_case_main.getText().toString().trim());
			strmap.put("symptom", update_case_details.getText().toString()
					.trim());
			strmap.put("patientID", medicalRecord1.getPatientID() + "");
			strmap.put("reportIds", reportIdsstr);
			System.out.println(reportIdsstr);
			System.out.println(map.size());
			new UpdateCaseAsyncTask().execute(map, strmap);

			break;
		default:
			break;
		}
	}

	@Override
	@SuppressLint("NewApi")
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			if (requestCode == 3) {
				if (resultCode == RESULT_OK) {
					Bitmap bitmap;
					String path = "";
					Uri uri = data.getData();
					// For document URIs, the MediaStore id is the part after the colon; for
					// example, "image:42" gives "42", which is then looked up in external images
					// to get the file path.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(this, uri)) {  
			            String wholeID = DocumentsContract.getDocumentId(uri);  
			            String id = wholeID.substring(wholeID.indexOf(':') + 1);
			      
			            String[] column = { MediaStore.Images.Media.DATA };     
			            String sel = MediaStore.Images.Media._ID + "=?";  
			      
			            Cursor cursor = getContentResolver().  
			                          query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,   
			                          column, sel, new String[]{ id }, null);  
			            int columnIndex = cursor.getColumnIndex(column[0]);  
			      
			            if (cursor.moveToFirst()) {  
			                path = cursor.getString(columnIndex);  
			            }  
			            cursor.close();  
			        }  else if ("file".equalsIgnoreCase(uri.getScheme())){
						System.out.println("uri.getPath()"+uri.getPath());
						path = uri.getPath();
					} else {  
					    // Other content URIs are queried directly for their DATA column.
					    String[] projection = { MediaStore.Images.Media.DATA };  
			            Cursor cursor = getContentResolver().query(uri, projection, null, null, null);  
			            if (cursor != null) {  
			                 int column_index = cursor  
			                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  
			                cursor.moveToFirst();  
			                path = cursor.getString(column_index);  
			                cursor.close();
			            }  
			        }
						ContentResolver cr = this.getContentResolver();
						bitmap = null;
						InputStream in = null;
						// file: URIs are decoded from the resolved path and everything else
						// through the ContentResolver stream. Any failure leaves bitmap null, and
						// the stream is closed in every case.
						try {
							if ("file".equalsIgnoreCase(uri.getScheme())){
							    in = new FileInputStream(new File(path));
							}else{
							    in = cr.openInputStream(uri);
							}
							bitmap = BitmapFactory.decodeStream(in);
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							StreamUtils.closeQuietly(in);
						}

						// The cap counts reports and images together, so a record that already has
						// nine reports accepts no new picture.
						if (listreports.size() >= 9) {
							Toast.makeText(getApplicationContext(),
									"图片张数不能超过9张！", 4000).show();
						} else {
							try {
								// The compressed copy goes into both lists so the grid and the
								// upload stay in step, and the uncompressed original is recycled.
								// Any exception here means nothing is added.
								Bitmap mybitmapcom = ImageCompression.comp(bitmap);
								listreports.add(mybitmapcom);
								bitmaps.add(mybitmapcom);
								ImageCompression.bimaprecycle(bitmap);
								myAdater.notifyDataSetChanged();
							} catch (Exception e) {
							}
						}

				}
			} else if (requestCode == 4) {
				Bundle extras = data.getExtras();
				// The camera thumbnail in the "data" extra is used only when extras exist, and the
				// same nine-entry cap applies.
				if (extras != null && listreports.size() >= 9) {
					Toast.makeText(getApplicationContext(),
							"图片张数不能超过9张！", 4000).show();
				} else if (extras != null) {
					Bitmap bitmap = (Bitmap) extras.get("data");

					Bitmap mybitmapcom = ImageCompression.comp(bitmap);
					listreports.add(mybitmapcom);
					bitmaps.add(mybitmapcom);
					ImageCompression.bimaprecycle(bitmap);
					myAdater.notifyDataSetChanged();
				}
			} else if (requestCode == 6) {
				// Result of the report picker (code 6).
				Bundle extras = data.getExtras();
				MedicineReport medicineReport = (MedicineReport) extras
						.get("medicineReport");
				if (medicineReport != null) {
					// The report is inserted at index reportIds.size(), and listsize is raised so
					// the adapter treats it as a report. With three ids and two images, it lands
					// at index 3 and the images shift to 4 and 5.
					listreports.add(reportIds.size(), medicineReport);
					reportIds.add((long) medicineReport.getId());
					listsize++;
					myAdater.notifyDataSetChanged();
				}
			}
		}
		//添加图片回显
		if (requestCode == 4 && DialogFragmentChoseMedia.photoUri != null) {
			String path = "";
			Uri uri = DialogFragmentChoseMedia.photoUri;
			Bitmap bitmap = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(this, uri)) {  
	            String wholeID = DocumentsContract.getDocumentId(uri);  
	      
	            // Same colon split as above, done here with split; this branch reads element 1 of
	            // the result.
	            String id = wholeID.split(":")[1];  
	      
	            String[] column = { MediaStore.Images.Media.DATA };  
	      
	            String sel = MediaStore.Images.Media._ID + "=?";  
	      
	            Cursor cursor = getContentResolver().  
	                          query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,   
	                          column, sel, new String[]{ id }, null);  
	      
	            int columnIndex = cursor.getColumnIndex(column[0]);  
	      
	            if (cursor.moveToFirst()) {  
	          
	                path = cursor.getString(columnIndex);  
	            }  
	            cursor.close();  
	        }  else if ("file".equalsIgnoreCase(uri.getScheme())){
				System.out.println("uri.getPath()"+uri.getPath());
				path = uri.getPath();
			} else {  
			    String[] projection = { MediaStore.Images.Media.DATA };  
	            Cursor cursor = getContentResolver().query(uri, projection, null, null, null);  
	            if (cursor != null) {  
	                 int column_index = cursor  
	                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  
	                cursor.moveToFirst();  
	                path = cursor.getString(column_index);  
	                cursor.close();
	            }
	      
	        }  
			ContentResolver cr = this.getContentResolver();
			bitmap = null;
			InputStream in = null;
			try {
				if ("file".equalsIgnoreCase(uri.getScheme())){
				    in = new FileInputStream(new File(path));
				}else{
				    in = cr.openInputStream(uri);
				}
				bitmap = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				StreamUtils.closeQuietly(in);
			}
			
			// Nothing is added when decoding failed and bitmap stayed null.
			if (bitmap != null) {
				Bitmap mybitmapcom = ImageCompression.comp(bitmap);
				

				if (listreports.size() >= 9) {
					Toast.makeText(getApplicationContext(),
							"图片张数不能超过9张！", 4000).show();
				} else {
					try {
						mybitmapcom = ImageCompression.comp(bitmap);
						listreports.add(mybitmapcom);
						bitmaps.add(mybitmapcom);
						ImageCompression.bimaprecycle(bitmap);
						myAdater.notifyDataSetChanged();
					} catch (Exception e) {
					}
				}

			}

		}
		// The base class is called last, after the local lists have been updated.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sends the edited record off the main thread. The inputs are the bitmap map and the string
	 * field map; the result is the raw response text, or "error".
	 */
	private class UpdateCaseAsyncTask extends AsyncTask<Object, String, String> {

		@Override
		protected void onPostExecute(String result) {

			// The dialog opened by onClick is dismissed on every branch below.
			if ("error".equals(result)) {
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(), R.string.update_case_error,
						Integer.parseInt(getString(R.string.toast_time))).show();
			} else {
				Gson gson = new Gson();
				// The reply is parsed as JSON, and a code of "0" means the update succeeded.
				MedicalRecordSingleRepose singleRepose = gson.fromJson(result,
						MedicalRecordSingleRepose.class);
				if ("0".equals(singleRepose.getCode())) {
					progressDialog.dismiss();
					Toast.makeText(getApplicationContext(), R.string.update_case_ok,
							Integer.parseInt(getString(R.string.toast_time))).show();
					// On success, the case list is opened with the same patient and this screen is
					// finished, so back navigation does not return to the edit form.
					Intent intent = new Intent(getApplicationContext(),
							CaseManagmentFragment.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("patientInfo", patientInfo);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				} else {
					// Any code other than "0" is reported with the same toast as a transport
					// error.
					progressDialog.dismiss();
					Toast.makeText(getApplicationContext(), R.string.update_case_error,
							Integer.parseInt(getString(R.string.toast_time))).show();
				}
			}

			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(Object... params) {
			HashMap<String, Bitmap> maps = (HashMap<String, Bitmap>) params[0];
			HashMap<String, String> mapsstr = (HashMap<String, String>) params[1];
			// A relative endpoint path; HttpConnect.connectfilesome sends the images and text
			// fields together, with headers built by SetHttpHeader.
			String path = "api/medicalrecord/updatewithreports";
			String repose = HttpConnect.connectfilesome(path, maps, mapsstr,
					SetHttpHeader.header(getApplicationContext()));
			return repose;
		}

	}
}
