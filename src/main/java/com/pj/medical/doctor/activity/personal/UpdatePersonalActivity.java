/*
 * An Android screen where the signed-in doctor edits a profile: name, phones, email, expertise,
 * resume, region, hospital, department, title and avatar. onCreate takes the doctor from the
 * CustomApplcation singleton, loads the doctor's region from the local SQLite table and fills the
 * views. Child screens are started for a result with request codes 0 (region), 1 (hospital), 2
 * (department) and 3 (image). onActivityResult stores each pick in fields, and the static fields
 * it sets are read by onResume and setview. Picking a hospital may run GetDoctorInfo to prefill
 * expertise and resume. Save runs SetAsyncTask, which sends the form to the server and, on code
 * "0", stores the returned doctor and opens DoctorCertificationActivity.
 */
package com.pj.medical.doctor.activity.personal;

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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pj.medical.R;
import com.pj.medical.doctor.bean.DoctorExper;
import com.pj.medical.doctor.bean.DoctorExperReporse;
import com.pj.medical.doctor.bean.DoctorReprose;
import com.pj.medical.doctor.fragment.personal.DoctorTitleDialogFragment;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.activity.main.CheckCityActivity;
import com.pj.medical.patient.bean.Doctor;
import com.pj.medical.patient.bean.DoctorProfiler;
import com.pj.medical.patient.bean.Hospital;
import com.pj.medical.patient.bean.HospitalDepart;
import com.pj.medical.patient.bean.MyReporse;
import com.pj.medical.patient.bean.Region;
import com.pj.medical.patient.db.MySQLiteOpenHelper;
import com.pj.medical.patient.db.dao.RegionDao;
import com.pj.medical.patient.listener.EditTextFocusChangeListene;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.ImageCompression;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.patient.view.CircleImageView;
import com.pj.medical.tools.ImageLoaderUtils;
import com.pj.medical.tools.ShowProgressDialog;
import com.pj.medical.tools.StringHasNum;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * 医生更新个人信息
 *
 */
@SuppressLint("NewApi")
public class UpdatePersonalActivity extends FragmentActivity implements
		View.OnClickListener {
	private CircleImageView doctor_update_personal_info_image;
	private EditText doctor_personal_update_name, doctor_personal_update_mobile,
			doctor_personal_update_fixed_line, doctor_personal_update_email,
			doctor_personal_update_good_at, doctor_personal_update_resume;
	private TextView doctor_info_check_doctor_area,
			doctor_info_check_doctor_hospital, doctor_info_check_doctor_tital,
			doctor_info_check_doctor_depart;
	private ImageView  docotor_personal_info_title_return_bt;
	private Button update_doctor_personal_info;
	private CustomApplcation customApplcation = CustomApplcation.getInstance();
	/**
	 * Static, so it is shared by every instance of this screen; getdata reloads it from the
	 * application on each onCreate, and a successful save replaces it with the server's copy.
	 */
	private static Doctor doctor;
	/**
	 * Starts as the stored department's hospital, is replaced by the hospital picked under request
	 * 1, and is what DepartmentActivity receives.
	 */
	private Hospital hospital;
	private HospitalDepart hospitalDepart;
	private DoctorProfiler doctorProfiler = new DoctorProfiler();
	private ShowProgressDialog progress;
	/**
	 * Region name picked in CheckCityActivity; onResume shows it when it is not null. onCreate
	 * resets it, so a later visit does not show an earlier visit's pick.
	 */
	private static String hospitalname = null;
	/**
	 * Name of the hospital picked in this visit; an empty string means none was picked, and
	 * setview() then shows the stored hospital name. onCreate resets it.
	 */
	private static String hospital1 = "";
	/**
	 * Loaded in onCreate from the local region table or replaced by the CheckCityActivity pick;
	 * its name feeds the area label and the hospital-match lookup, and the object itself goes to
	 * AllHospitalActivity.
	 */
	private Region region;
	private LinearLayout doctor_info_check_doctor_area_li,
			doctor_info_check_doctor_hospital_li,
			doctor_info_check_doctor_tital_li,
			doctor_info_check_doctor_depart_li;
	/**
	 * Stays empty until a picture is chosen; SetAsyncTask sends it as the file path for the
	 * "avatar" part.
	 */
	private String imagepath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_personal_info);
		findview();
		// getdata must run first because the region lookup below and setview both read the doctor
		// it loads.
		getdata();
		// The statics are reset after getdata and before setview, so an empty hospital1 lets
		// setview show the stored hospital name.
		hospitalname = null;
		hospital1 = "";
		setlistener();
		if (doctor.getDepartment() != null
				&& doctor.getDepartment().getHospital() != null) {
			// Runs only when the doctor has a department with a hospital; the first row whose id
			// equals the hospital's region id becomes region, and the helper is closed once the
			// row is read.
			long reid = doctor.getDepartment().getHospital().getRegionID();
			MySQLiteOpenHelper helper = new MySQLiteOpenHelper(
					getApplicationContext());
			RegionDao regionDao = new RegionDao(helper.getReadableDatabase());
			region = (Region) regionDao.selectAll("id=?",
					new String[] { String.valueOf(reid) }).get(0);
			helper.close();
		}
		setview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 统计时长
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		// onActivityResult runs before onResume when a child screen returns, so a region picked
		// under request 0 is already in hospitalname here.
		if (hospitalname != null) {
			doctor_info_check_doctor_area.setText(hospitalname);
		}
		super.onResume();
		// 统计时长
		MobclickAgent.onResume(this);
	}

	/**
	 * 找到控件
	 */
	private void findview() {
		doctor_update_personal_info_image = (CircleImageView) findViewById(R.id.doctor_update_personal_info_image);
		doctor_personal_update_name = (EditText) findViewById(R.id.doctor_personal_update_name);
		doctor_personal_update_mobile = (EditText) findViewById(R.id.doctor_personal_update_mobile);
		doctor_personal_update_fixed_line = (EditText) findViewById(R.id.doctor_personal_update_fixed_line);
		doctor_personal_update_email = (EditText) findViewById(R.id.doctor_personal_update_email);
		doctor_info_check_doctor_area_li = (LinearLayout) findViewById(R.id.doctor_info_check_doctor_area_li);
		doctor_info_check_doctor_hospital_li = (LinearLayout) findViewById(R.id.doctor_info_check_doctor_hospital_li);
		doctor_info_check_doctor_tital_li = (LinearLayout) findViewById(R.id.doctor_info_check_doctor_tital_li);
		doctor_info_check_doctor_depart_li = (LinearLayout) findViewById(R.id.doctor_info_check_doctor_depart_li);
		doctor_info_check_doctor_area = (TextView) findViewById(R.id.doctor_info_check_doctor_area);
		doctor_info_check_doctor_hospital = (TextView) findViewById(R.id.doctor_info_check_doctor_hospital);
		doctor_info_check_doctor_tital = (TextView) findViewById(R.id.doctor_info_check_doctor_tital);
		doctor_info_check_doctor_depart = (TextView) findViewById(R.id.doctor_info_check_doctor_depart);
		doctor_personal_update_good_at = (EditText) findViewById(R.id.doctor_personal_update_good_at);
		doctor_personal_update_resume = (EditText) findViewById(R.id.doctor_personal_update_resume);
		update_doctor_personal_info = (Button) findViewById(R.id.update_doctor_personal_info);
		docotor_personal_info_title_return_bt = (ImageView) findViewById(R.id.docotor_personal_info_title_return_bt);
	}

	/**
	 * 设置监听
	 */
	@SuppressLint("NewApi")
	private void setlistener() {
		doctor_personal_update_name
				.setOnFocusChangeListener(new EditTextFocusChangeListene(
						doctor_personal_update_name));
		doctor_personal_update_fixed_line
				.setOnFocusChangeListener(new EditTextFocusChangeListene(
						doctor_personal_update_fixed_line));
		doctor_personal_update_email
				.setOnFocusChangeListener(new EditTextFocusChangeListene(
						doctor_personal_update_email));
		doctor_info_check_doctor_area_li.setOnClickListener(this);
		doctor_info_check_doctor_hospital_li.setOnClickListener(this);
		doctor_info_check_doctor_tital_li.setOnClickListener(this);
		doctor_info_check_doctor_depart_li.setOnClickListener(this);
		update_doctor_personal_info.setOnClickListener(this);
		docotor_personal_info_title_return_bt.setOnClickListener(this);
		doctor_update_personal_info_image.setOnClickListener(this);
	}

	/**
	 * 获取数据
	 */
	private void getdata() {
		doctor = customApplcation.getDoctor();
		if (doctor.getDepartment() != null) {
			hospitalDepart = doctor.getDepartment();
			hospital = hospitalDepart.getHospital();
			doctorProfiler = doctor.getProfiler();
		}
	}

	/**
	 * 填充数据
	 */
	private void setview() {
		if (doctor.getAvatar() != null) {
			ImageLoaderUtils.getInstances().displayImage(doctor.getAvatar(),
					doctor_update_personal_info_image, null, null);
		}
		// The stored name is put in the field only when StringHasNum.hasNum returns false for it;
		// otherwise the field keeps its layout text.
		if (!StringHasNum.hasNum(doctor.getName())) {
			doctor_personal_update_name.setText(doctor.getName());
		}
		doctor_personal_update_mobile.setText(doctor.getMobile());
		doctor_personal_update_fixed_line.setText(doctor.getPhone());
		doctor_personal_update_email.setText(doctor.getEmail());
		if (doctor.getDepartment() != null) {
			// The area label takes the local region's name, and only when the hospital also has a
			// non-empty city name.
			if (doctor.getDepartment().getHospital() != null
					&& !TextUtils.isEmpty(doctor.getDepartment().getHospital()
					.getCityName())
					&& !TextUtils.isEmpty(region.getName())) {
				doctor_info_check_doctor_area.setText(region.getName());
			}
			// An empty hospital1 means no hospital was picked in this visit, so the stored name is
			// shown; a pick sets the label itself in onActivityResult.
			if (doctor.getDepartment().getHospital() != null
					&& !TextUtils.isEmpty(doctor.getDepartment().getHospital()
					.getName()) && "".equals(hospital1)) {
				doctor_info_check_doctor_hospital.setText(doctor
						.getDepartment().getHospital().getName());
			}
			if (!TextUtils.isEmpty(doctor.getDepartment().getName())) {
				doctor_info_check_doctor_depart.setText(doctor.getDepartment()
						.getName());
			}
		}
		// Grades 0 to 3 map to the four title strings; any other grade leaves the label with its
		// layout text, which the save check then treats as no title chosen. doInBackground
		// reverses this mapping.
		switch (doctor.getGrade()) {
		case 0:
			doctor_info_check_doctor_tital
					.setText(getString(R.string.doctor_title0));
			break;
		case 1:
			doctor_info_check_doctor_tital
					.setText(getString(R.string.doctor_title1));
			break;
		case 2:
			doctor_info_check_doctor_tital
					.setText(getString(R.string.doctor_title2));
			break;
		case 3:
			doctor_info_check_doctor_tital
					.setText(getString(R.string.doctor_title3));
			break;
		default:
			break;
		}
		if (doctor.getProfiler() != null) {
			doctor_personal_update_good_at.setText(doctor.getProfiler()
					.getExpert());
			doctor_personal_update_resume.setText(doctor.getProfiler()
					.getResume());
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.docotor_personal_info_title_return_bt:
			finish();
			break;
		case R.id.update_doctor_personal_info:
			// Saving needs a department, because doInBackground reads the department id from it.
			if (doctor.getDepartment() == null) {
				Toast.makeText(getApplicationContext(),
						"请完善医院及科室信息！", 4000)
						.show();
				return;
			}
			// The label still showing the placeholder text means no title has been chosen.
			if (doctor_info_check_doctor_tital.getText().toString().trim()
					.equals(getString(R.string.check_doctor_tital))) {
				Toast.makeText(getApplicationContext(),
						"请完善职称信息！", 4000)
						.show();
				return;
			}
			// Mobile is optional: an empty value passes, but any other value must be exactly 11
			// characters after trimming, so a 10-character entry is rejected.
			if (!TextUtils.isEmpty(doctor_personal_update_mobile.getText()
					.toString().trim())
					&& doctor_personal_update_mobile.getText().toString().trim()
							.length() != 11) {
				Toast.makeText(
						getApplicationContext(),
						"手机号码格式不正确！",
						Integer.parseInt(getString(R.string.toast_time)))
						.show();
				return;
			}
			// The dialog is dismissed in SetAsyncTask.onPostExecute on every path.
			progress = ShowProgressDialog.getInstance(this);
			progress.show();
			new SetAsyncTask().execute();
			break;
		case R.id.doctor_update_personal_info_image:
			Intent imageIntent = new Intent();
			imageIntent.setType("image/*");// 选择图片
			imageIntent.setAction(Intent.ACTION_GET_CONTENT);
			// 选择图片后会在onActivityResult中获取选择的图片
			startActivityForResult(Intent.createChooser(imageIntent,
					"Select Picture"), 3);
			break;
		case R.id.doctor_info_check_doctor_area_li:
			Intent intent = new Intent(this, CheckCityActivity.class);
			intent.putExtra("citywhich", 1);
			intent.putExtra("citywww", 2);
			// Request code 0 makes onActivityResult store the chosen region.
			startActivityForResult(intent, 0);
			break;
		case R.id.doctor_info_check_doctor_hospital_li:
			// A hospital can be chosen only after the area label no longer shows its placeholder;
			// region goes to AllHospitalActivity as "doctorregion", and code 1 brings the choice
			// back.
			if (doctor_info_check_doctor_area.getText().toString()
					.equals(getString(R.string.check_doctor_area))) {
				Toast.makeText(
						getApplicationContext(),
						R.string.check_doctor_area_error,
						Integer.parseInt(getString(R.string.toast_time)))
						.show();
				return;
			}
			Intent hospitalIntent = new Intent(getApplicationContext(),
					AllHospitalActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("doctorregion", region);
			hospitalIntent.putExtras(bundle);
			startActivityForResult(hospitalIntent, 1);
			break;
		case R.id.doctor_info_check_doctor_tital_li:
			DoctorTitleDialogFragment dialogFragment = new DoctorTitleDialogFragment();
			// On save, the title is read back from the title label, so whatever text that label
			// holds decides the grade sent.
			dialogFragment.show(getSupportFragmentManager(), "dialogFragment");
			break;
		case R.id.doctor_info_check_doctor_depart_li:
			// A department can be chosen only once a hospital is shown; the current hospital
			// object is passed and code 2 brings the department back.
			if (doctor_info_check_doctor_hospital.getText().toString()
					.equals(getString(R.string.check_doctor_hospital))) {
				Toast.makeText(
						getApplicationContext(),
						R.string.check_doctor_hospital_error,
						Integer.parseInt(getString(R.string.toast_time)))
						.show();
				return;
			}
			Intent departIntent = new Intent(getApplicationContext(),
					DepartmentActivity.class);
			Bundle bundle2 = new Bundle();
			bundle2.putSerializable("hospital", hospital);
			departIntent.putExtras(bundle2);
			startActivityForResult(departIntent, 2);
			break;
		default:
			break;
		}
	}

	/**
	 * 设置个人信息
	 *
	 */
	private class SetAsyncTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPostExecute(String result) {
			// "error" is the failure value returned by the HttpConnect call; both it and any
			// non-"0" code show the same get_error toast.
			if ("error".equals(result)) {
				if (progress != null) progress.dismiss();
				Toast.makeText(getApplicationContext(), R.string.get_error,
						Integer.parseInt(getString(R.string.toast_time)))
						.show();

			} else {
				Gson gson = new Gson();
				DoctorReprose reporses = gson.fromJson(result,
						DoctorReprose.class);
				if ("0".equals(reporses.getCode())) { // 成功
					if (progress != null) progress.dismiss();
					Toast.makeText(
							getApplicationContext(),
							R.string.update_patient_info_ok,
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
					// The server's doctor replaces both this screen's static copy and the
					// application's copy before moving on to DoctorCertificationActivity.
					doctor = reporses.getObject();
					CustomApplcation customApplcation = CustomApplcation
							.getInstance();
					customApplcation.setDoctor(doctor);
					Intent certificationIntent = new Intent(
							getApplicationContext(),
							DoctorCertificationActivity.class);
					startActivity(certificationIntent);
					finish();
				} else {
					if (progress != null) progress.dismiss();
					Toast.makeText(getApplicationContext(),
							R.string.get_error,
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
				}
			}
			super.onPostExecute(result);
			super.onPostExecute(result);
		}

		/**
		 * Builds the form from the views: title text is matched against the four title strings to
		 * give grade "0" to "3", and grade stays null when none match. For a doctor with id 42 the
		 * path is "api/doctor/42".
		 */
		@Override
		protected String doInBackground(String... params) {
			// 获取数据
			String name = doctor_personal_update_name.getText().toString()
					.trim();// 姓名
			String email = doctor_personal_update_email.getText().toString()
					.trim();// 邮箱
			String phone = doctor_personal_update_fixed_line.getText()
					.toString().trim();// 固定电话
			String grade = null;
			if (!doctor_info_check_doctor_tital.getText().toString().trim()
					.equals(getString(R.string.check_doctor_tital))) {
				// 当选择了职称
				String title = doctor_info_check_doctor_tital.getText()
						.toString().trim();
				if (title.equals(getString(R.string.doctor_title0))) {
					grade = "0";
				} else if (title.equals(getString(R.string.doctor_title1))) {
					grade = "1";
				} else if (title.equals(getString(R.string.doctor_title2))) {
					grade = "2";
				} else if (title.equals(getString(R.string.doctor_title3))) {
					grade = "3";
				}
			}
			String expert = doctor_personal_update_good_at.getText()
					.toString().trim();// 擅长
			String resume = doctor_personal_update_resume.getText().toString()
					.trim(); // 简介
			// The department set by onActivityResult case 2 is on doctor, so a department picked
			// in this visit is the one sent.
			String departmentId = String.valueOf(doctor.getDepartment().getId()); // 科室ID
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("name", name);
			hashMap.put("email", email);
			hashMap.put("phone", phone);
			hashMap.put("grade", grade);
			hashMap.put("mobile", doctor_personal_update_mobile.getText()
					.toString().trim());
			hashMap.put("expert", expert);
			hashMap.put("resume", resume);
			hashMap.put("departmentId", departmentId);
			System.out.println(hashMap);
			String path = "api/doctor/" + doctor.getId();
			// imagepath is empty when no picture was picked in this visit.
			String reporse = HttpConnect.connectfile2(path, imagepath, null,
					"avatar", hashMap,
					SetHttpHeader.header(getApplicationContext()));// 建立连接，上传数据
			return reporse;
		}

	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null intent, as on a cancelled pick, skips every case; resultCode is not checked.
		if (data != null) {
			switch (requestCode) {
			case 0:
				region = (Region) data.getSerializableExtra("region");
				// Kept in a static field for onResume, which shows it on the area label.
				hospitalname = region.getName();
				System.out.println(hospitalname);
				break;
			case 1:
				hospital = (Hospital) data.getSerializableExtra("hospital");
				// A non-empty hospital1 keeps setview from putting the stored hospital name back
				// on the label.
				hospital1 = hospital.getName();
				doctor_info_check_doctor_hospital.setText(hospital1);
				doctor_info_check_doctor_area.setText(region.getName());
				// The lookup runs when a name is entered and at least one of expertise and resume
				// is empty; with expertise filled, resume empty and a name set it runs, but with
				// both filled it is skipped.
				if (!(!TextUtils.isEmpty(doctor_personal_update_good_at.getText().toString().trim())
						&& !TextUtils.isEmpty(doctor_personal_update_resume
						.getText().toString().trim()))&&!TextUtils.isEmpty(doctor_personal_update_name
						.getText().toString().trim())) {
					progress = ShowProgressDialog.getInstance(this);
					progress.show();
					// GetDoctorInfo reads these by position: name, region name, hospital name.
					new GetDoctorInfo()
							.execute(doctor_personal_update_name.getText()
									.toString().trim(), region.getName(),
									hospital.getName());
				}
				break;
			case 2:
				hospitalDepart = (HospitalDepart) data
						.getSerializableExtra("depart");
				// Set on doctor itself, so the save check and the department id sent both use this
				// pick.
				doctor.setDepartment(hospitalDepart);
				doctor_info_check_doctor_hospital.setText(hospital.getName());
				doctor_info_check_doctor_area.setText(region.getName());
				doctor_info_check_doctor_depart.setText(hospitalDepart.getName());
				break;
			case 3:
				try {
					String path = "";
					Bitmap bitmap = null;
					Uri uri = data.getData();
					// On API 19 and later, a document URI's id is split at its first ':' and the
					// rest is used as a MediaStore image _ID to read the DATA path; if there is no
					// colon, indexOf gives -1 and the whole id is used.
					if (Build.VERSION.SDK_INT >= 19
							&& DocumentsContract.isDocumentUri(
									UpdatePersonalActivity.this, uri)) {

						// For example, a document id of "image:57" gives the id "57".
						String wholeID = DocumentsContract.getDocumentId(uri);

						// Split at colon, use second item in the array
						String id = wholeID.substring(wholeID.indexOf(':') + 1);

						String[] column = { MediaStore.Images.Media.DATA };

						// where id is equal to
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
						// A file URI already holds the path.
						path = uri.getPath();
					} else {
						// Other URIs are queried directly for the DATA column; a null cursor
						// leaves path empty.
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
					// Stored before decoding, so a path found here is uploaded even if the preview
					// below fails.
					imagepath = path;
					try {
						// File URIs are read from the path, others through the ContentResolver;
						// each stream is closed in a finally block. A decode failure is printed
						// and leaves bitmap null.
						if ("file".equalsIgnoreCase(uri.getScheme())) {
							FileInputStream fis = new FileInputStream(new File(
									path));
							try {
								bitmap = BitmapFactory.decodeStream(fis);
							} finally {
								fis.close();
							}
						} else {
							InputStream is = cr.openInputStream(uri);
							try {
								bitmap = BitmapFactory.decodeStream(is);
							} finally {
								if (is != null) is.close();
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					// Only the preview uses this compressed bitmap; the upload sends the file at
					// imagepath.
					Bitmap compros = ImageCompression.comp(bitmap);

					doctor_update_personal_info_image
							.setImageBitmap(compros);
				} catch (Exception e) {
				}
				break;
			default:
				break;
			}
		}

	}

	/**
	 * URL-encodes a query value as UTF-8, so "A B" becomes "A+B"; if UTF-8 is reported
	 * unsupported, the raw string is returned.
	 */
	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	@Override
	protected void onDestroy() {
		// hospital1 is reset only when a progress dialog was created during this visit.
		if (progress != null) {
			progress = null;
			hospital1 = "";
		}
		super.onDestroy();
	}

	/**
	 * Asks the server for a doctor record matching name, region and hospital, and copies its
	 * expertise and resume into the form. The reply is parsed twice: as MyReporse to check for
	 * code "0" and a non-empty object, then as DoctorExperReporse to read the fields. Only fields
	 * that are still empty are filled, so text the user typed is kept. The progress dialog is
	 * dismissed on every path.
	 */
	private class GetDoctorInfo extends AsyncTask<String, String, String> {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!"error".equals(result)) {
				Gson gson = new Gson();
				MyReporse reporse = gson
						.fromJson(result, MyReporse.class);
				if ("0".equals(reporse.getCode())
						&& reporse.getObject() != null
						&& !"".equals(reporse.getObject())) {
					DoctorExperReporse reporse2 = gson.fromJson(result,
							DoctorExperReporse.class);
					DoctorExper doctorExper = reporse2.getObject();
					if (!TextUtils.isEmpty(doctorExper.getExpert())
							&& TextUtils
									.isEmpty(doctor_personal_update_good_at
											.getText().toString().trim())) {
						doctor_personal_update_good_at.setText(doctorExper
								.getExpert());// 擅长
					}
					if (!TextUtils.isEmpty(doctorExper.getResume())
							&& TextUtils.isEmpty(doctor_personal_update_resume
									.getText().toString().trim())) {
						doctor_personal_update_resume.setText(doctorExper
								.getResume());// 简介
					}
				}
			}
			if (progress != null) progress.dismiss();
			System.out.println(result);
		}

		@Override
		protected String doInBackground(String... params) {
			// 获取医生信息
			String doctorName = params[0];
			String regionName = params[1];
			// Only the hospital name is trimmed here; the caller already trims the doctor name.
			String hospitalName = params[2].trim();
			// Each value is encoded, so a doctor named "A B" is sent as "doctorName=A+B".
			String path = "api/doctor/doctormatch?doctorName=" + encode(doctorName)
					+ "&regionName=" + encode(regionName) + "&hospitalName="
					+ encode(hospitalName);
			System.out.println(path);
			String reporse = HttpConnect.ConnectByGet(path,
					SetHttpHeader.header(getApplicationContext())); // 获取返回值
			return reporse;
		}

	}
}
