/*
 * Shows one patient's avatar, name, sex, age and a QR code, and hosts a switching menu fragment
 * above a main content container, even though the class is an activity. onCreate runs a fixed
 * order: it binds the views, then reads the patient from the intent (and for app type 1 reloads it
 * from the local database), then picks the first content fragment, then fills the header. The menu
 * calls back into getcase to swap the content fragment. Back or the return button closes the whole
 * activity.
 */
package com.pj.medical.patient.activity.paient;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pj.medical.R;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.bean.PatientInfo;
import com.pj.medical.patient.db.MySQLiteOpenHelper;
import com.pj.medical.patient.db.dao.PatientDao;
import com.pj.medical.patient.fragment.patient.CaseManagementInfoMainFragment;
import com.pj.medical.patient.fragment.patient.CaseSwitchingFragment;
import com.pj.medical.patient.fragment.patient.MyReportFragment;
import com.pj.medical.patient.fragment.patient.PatientDoctorAdvice;
import com.pj.medical.patient.view.CircleImageView;
import com.pj.medical.tools.CreatQR;
import com.pj.medical.tools.DateUtils;
import com.pj.medical.tools.GetAge;
import com.pj.medical.tools.ImageLoaderUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/*
 * 病例管理界面：显示患者信息和二维码
 * 监听：切换按钮点击切换显示不同的fragment，返回按钮关闭界面
 */
@SuppressLint("NewApi")
public class CaseManagmentFragment extends FragmentActivity implements
		CaseSwitchingFragment.Oncaseswitch, View.OnClickListener {
	private CircleImageView case_managment_image;
	private TextView case_managment_patient_name;
	private TextView case_managment_patient_sex;
	private TextView case_managment_patient_age;
	private ImageView case_person_return_bt;
	private ImageView case_managment_patient_qr;
	/**
	 * Because this field is static, it outlives this instance and other classes can read it; each
	 * new creation of this activity overwrites it.
	 */
	public static PatientInfo patientInfo;
	/**
	 * Chooses the first content fragment. It keeps the field default 0 unless getdata reads it,
	 * and only the value 2 selects the report fragment.
	 */
	private int myreportfr;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_case_management);
		// getdata must run before setfragment and setview, because they read the myreportfr and
		// patientInfo values it fills.
		findview();
		getdata();
		setfragment();
		setview();
		setonclick();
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

	private void findview() {
		case_managment_image = (CircleImageView) findViewById(R.id.case_managment_image);
		case_managment_patient_name = (TextView) findViewById(R.id.case_managment_patient_name);
		case_managment_patient_sex = (TextView) findViewById(R.id.case_managment_patient_sex);
		case_managment_patient_age = (TextView) findViewById(R.id.case_managment_patient_age);
		case_person_return_bt = (ImageView) findViewById(R.id.case_person_return_bt);
		case_managment_patient_qr = (ImageView) findViewById(R.id.case_managment_patient_qr);
	}

	private void setview() {
		// The avatar is loaded only when a URL is present; otherwise the layout's default image
		// stays.
		if (patientInfo.getAvatar() != null)
			ImageLoaderUtils.getInstances().displayImage(
					patientInfo.getAvatar(), case_managment_image, null, null);
		case_managment_patient_name.setText(patientInfo.getName());

		System.out.println("patientInfo.getBirthday()"
				+ patientInfo.getBirthday());
		String birthday = patientInfo.getBirthday();
		System.out.println();
		// An empty birthday or the literal text "null" leaves the age view as laid out.
		if (!TextUtils.isEmpty(birthday) && !"null".equals(birthday)) {
			// Birthdays are expected in full date-time form, for example "2010-05-01 00:00:00".
			// Any other form throws ParseException, which is only printed, and date stays null.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = null;
			System.out.println(patientInfo.getBirthday());
			try {
				date = sdf.parse(patientInfo.getBirthday());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// A birthday that falls on today shows age 0 directly; any other date is passed to
			// GetAge to get the age.
			if (DateUtils.isSameDate(date, new Date())) {
				case_managment_patient_age.setText("0");
			} else {
				case_managment_patient_age.setText(GetAge
						.getAgeByBirthday(date) + "");
			}
		}

		// Sex code 0 shows the boy string and 1 shows the female string; any other code leaves the
		// view's text unchanged.
		if (patientInfo.getSex() == 0) {
			case_managment_patient_sex.setText(R.string.person_sex_boy);
		} else if (patientInfo.getSex() == 1) {
			case_managment_patient_sex.setText(R.string.person_sex_female);
		}
		int type;
		CustomApplcation customApplcation = CustomApplcation.getInstance();
		String http = customApplcation.getBarcodeDownloadUrl();
		// The QR type is the inverse of the app type: app type 0 encodes 2, and every other app
		// type encodes 1.
		if (customApplcation.getType() == 0)
			type = 2;
		else
			type = 1;

		/*
		 * 二维码内容：前缀?类型:4::病例的id
		 */
		String qr = http + "?" + type + ":" + 4 + "::" + patientInfo.getId();
		// For app type 0 and patient id 15, the encoded text is the download prefix followed by
		// "?2:4::15".
		Bitmap qRBitmap = CreatQR.createImage(qr);
		case_managment_patient_qr.setImageBitmap(qRBitmap);
	}

	private void setonclick() {
		case_person_return_bt.setOnClickListener(this);
	}

	private void getdata() {
		Intent intent = getIntent();
		patientInfo = (PatientInfo) intent.getSerializableExtra("patientInfo");
		// Only app type 1 replaces the intent's copy with the stored row that has the same id, and
		// only then is myreportfr read. If no row matches, get(0) throws
		// IndexOutOfBoundsException.
		if (CustomApplcation.getInstance().getType() == 1) {
			MySQLiteOpenHelper mySQLiteOpenHelper = new MySQLiteOpenHelper(
					getApplicationContext());
			SQLiteDatabase db = mySQLiteOpenHelper.getWritableDatabase();
			PatientDao patientDao = new PatientDao(db);
			patientInfo = (PatientInfo) patientDao.query(
					"id=?",
					new String[] { String.valueOf(patientInfo.getId()) }).get(0);
			// The helper is closed as soon as the row is read, so the database is not held open
			// past this method.
			mySQLiteOpenHelper.close();
			// A missing extra gives -1, which selects the default info fragment.
			myreportfr = intent.getIntExtra("myreportfr", -1);
		}
	}

	private void setfragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		CaseSwitchingFragment switchingFragment = new CaseSwitchingFragment();
		transaction.add(R.id.patient_info_menu, switchingFragment);
		// With no second user the menu fragment is still added; only its container is hidden.
		if (CustomApplcation.getInstance().getUser_2() == null) {
			((FrameLayout) findViewById(R.id.patient_info_menu)).setVisibility(View.GONE);
		}
		if (myreportfr == 2) {
			transaction.replace(R.id.case_management_info_main_frag,
					new MyReportFragment());
		} else {
			transaction.replace(R.id.case_management_info_main_frag,
					new CaseManagementInfoMainFragment());
		}

		// The first content fragment is also pushed on the back stack. onKeyDown finishes the
		// activity on Back, so the Back key never pops these entries.
		transaction.addToBackStack("tag");
		transaction.commit();
		// Registers this activity as the menu's listener, so its selections arrive in getcase.
		switchingFragment.setOncaseswitch(this);
	}

	@Override
	public void getcase(int i) {
		// Menu index 0 shows the case info, 1 the report list and 2 the doctor advice; any other
		// index is ignored. Each choice builds a new fragment instance in the same container and
		// pushes it on the back stack.
		switch (i) {
		case 0:
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			transaction.replace(R.id.case_management_info_main_frag,
					new CaseManagementInfoMainFragment());
			transaction.addToBackStack("tag");
			transaction.commit();
			break;
		case 1:
			FragmentManager fragmentManager1 = getSupportFragmentManager();
			FragmentTransaction transaction1 = fragmentManager1
					.beginTransaction();
			transaction1.replace(R.id.case_management_info_main_frag,
					new MyReportFragment());
			transaction1.addToBackStack("tag");
			transaction1.commit();
			break;
		case 2:
			FragmentManager fragmentManager2 = getSupportFragmentManager();
			FragmentTransaction transaction2 = fragmentManager2
					.beginTransaction();
			transaction2.replace(R.id.case_management_info_main_frag,
					new PatientDoctorAdvice());
			transaction2.addToBackStack("tag");
			transaction2.commit();
			break;
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.case_person_return_bt:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back always closes the whole activity instead of popping fragment transactions;
			// returning false reports the key as not handled.
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
