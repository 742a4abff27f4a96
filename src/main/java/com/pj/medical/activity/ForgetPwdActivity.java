/*
 * Resets a forgotten password for either a patient or a doctor account and then logs the user
 * straight in. The user picks a role, requests an SMS code for the phone number, and enters the
 * code and a new password. The submit button then posts them to the server on a background task.
 * On success, onPostExecute stores the returned token and user data in CustomApplcation and
 * through SaveToken, updates any remembered password, registers the push alias and opens the main
 * screen for that role. The role lives in the static type field: the role tabs change it, and the
 * task reads it in both its background and result steps.
 */
package com.pj.medical.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pj.medical.R;
import com.pj.medical.doctor.activity.DoctorMainActivity;
import com.pj.medical.doctor.bean.DoctorReprose;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.activity.PatientMainActivity;
import com.pj.medical.patient.activity.loginandregister.LoginActivity;
import com.pj.medical.patient.bean.Doctor;
import com.pj.medical.patient.bean.LoginUserRepose;
import com.pj.medical.patient.bean.User;
import com.pj.medical.patient.bean.UserProfile;
import com.pj.medical.bean.UserPro;
import android.text.TextUtils;
import com.pj.medical.tools.ACache;
import com.pj.medical.patient.bean.User_register;
import com.pj.medical.patient.chat.JPush.SetAlias;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.IsNetConnet;
import com.pj.medical.patient.tools.SaveToken;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("NewApi")
public class ForgetPwdActivity extends FragmentActivity implements
		OnClickListener {
	private EditText forget_pwd_phone_number;
	private EditText forget_pwd_pwd;
	private ImageView update_pwd_image;
	private EditText forget_pwd_verificationcode;
	private Button forget_pwd_verificationcode_bt;
	private Button forget_pwd_register_bt;

	private TextView forget_pwd_lm_patient;
	private TextView forget_pwd_lm_doctor;
	// 0 = patient, 1 = doctor
	private static int type = 0;

	private String register_verificationcode_str;
	private String phone_number;
	private ImageView forget_pwd_return_bt;
	/**
	 * Created anew on each submit; every branch of onPostExecute dismisses it before showing its
	 * outcome.
	 */
	private ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
		// type is static, so it would keep its value from an earlier instance; resetting it here
		// makes every new screen start with patient selected.
		type = 0;
		findview();
		setlistener();
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void findview() {
		forget_pwd_phone_number = (EditText) findViewById(R.id.forget_pwd_phone_number);
		forget_pwd_pwd = (EditText) findViewById(R.id.forget_pwd_pwd);
		forget_pwd_verificationcode = (EditText) findViewById(R.id.forget_pwd_verificationcode);
		forget_pwd_verificationcode_bt = (Button) findViewById(R.id.forget_pwd_verificationcode_bt);
		forget_pwd_register_bt = (Button) findViewById(R.id.forget_pwd_register_bt);
		update_pwd_image = (ImageView) findViewById(R.id.update_pwd_image);
		forget_pwd_return_bt = (ImageView) findViewById(R.id.forget_pwd_return_bt);
		forget_pwd_lm_patient = (TextView) findViewById(R.id.forget_pwd_lm_patient);
		forget_pwd_lm_doctor = (TextView) findViewById(R.id.forget_pwd_lm_doctor);

	}

	private void setlistener() {
		forget_pwd_verificationcode_bt.setOnClickListener(this);
		forget_pwd_register_bt.setOnClickListener(this);
		forget_pwd_return_bt.setOnClickListener(this);
		update_pwd_image.setOnClickListener(this);
		forget_pwd_lm_patient.setOnClickListener(this);
		forget_pwd_lm_doctor.setOnClickListener(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back goes to the login screen explicitly and finishes this one, instead of just
		// returning to the previous screen.
		case R.id.forget_pwd_return_bt:
			Intent intent = new Intent(getApplicationContext(),
					LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.forget_pwd_lm_patient:
			// Tapping the tab that is already selected does nothing. Otherwise the role switches,
			// and the two tabs swap their highlighted and plain backgrounds and their white and
			// black text.
			if (type != 0) {
				type = 0;
				forget_pwd_lm_patient.setBackgroundResource(R.drawable.tv_click);
				forget_pwd_lm_patient.setTextColor(Color.rgb(255, 255, 255));
				forget_pwd_lm_doctor
						.setBackgroundResource(R.drawable.tv_unclick);
				forget_pwd_lm_doctor.setTextColor(Color.rgb(0, 0, 0));
			}
			break;
		case R.id.forget_pwd_lm_doctor:
			if (type != 1) {
				type = 1;
				forget_pwd_lm_doctor.setBackgroundResource(R.drawable.tv_click);
				forget_pwd_lm_doctor.setTextColor(Color.rgb(255, 255, 255));
				forget_pwd_lm_patient
						.setBackgroundResource(R.drawable.tv_unclick);
				forget_pwd_lm_patient.setTextColor(Color.rgb(0, 0, 0));
			}
			break;
		case R.id.update_pwd_image:
			// toggles between showing and hiding the password
			if (forget_pwd_pwd.getTransformationMethod() == PasswordTransformationMethod
					.getInstance()) {
				forget_pwd_pwd
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
			} else {
				// Any transformation other than the shared password instance, including none at
				// all, ends up here and masks the text.
				forget_pwd_pwd
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
			}
			break;
		case R.id.forget_pwd_verificationcode_bt:
			// Without a network connection only a toast is shown and no code is requested.
			if (IsNetConnet.isNetworkConnected(getApplicationContext())) {
				phone_number = forget_pwd_phone_number.getText().toString()
						.trim();
				// The number is trimmed first, so input of only spaces counts as empty and no SMS
				// is requested.
				if (phone_number == null || "".equals(phone_number)) {
					Toast.makeText(
							getApplicationContext(),
							R.string.register_phone_empty,
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
				} else {
					String phone_country = getString(R.string.phone_country);
					// The button is made unclickable and shows the timer text before the SMS
					// request, and is then handed to bmobSms together with the phone number.
					forget_pwd_verificationcode_bt.setClickable(false);
					forget_pwd_verificationcode_bt
							.setText(R.string.smstimer);

					CustomApplcation customApplcation = CustomApplcation
							.getInstance();
					customApplcation.bmobSms(phone_number,forget_pwd_verificationcode_bt);
				}
			} else {
				Toast.makeText(getApplicationContext(), R.string.net_not_connect,
						Integer.parseInt(getString(R.string.toast_time)))
						.show();
			}
			break;
		case R.id.forget_pwd_register_bt:
			// The dialog cannot be closed by touching outside it, so it stays up until
			// onPostExecute dismisses it.
			progress = new ProgressDialog(this);
			progress.setMessage("正在登陆...");
			progress.setCanceledOnTouchOutside(false);
			progress.show();
			new UpdateAsyncTask().execute();
			break;

		default:
			break;
		}

	}

	/** 记住的密码换成新密码 */
	private void savePwd(boolean doctor) {
		// A password already remembered for the chosen role is replaced with the new one; no other
		// password is touched. Any cached UserPro is written back in every case, with a lifetime
		// of 2592000, which is 30 days counted in seconds. With no cached UserPro nothing is
		// written.
		ACache cache = ACache.get(getApplicationContext(), "userPro");
		UserPro userPro = (UserPro) cache.getAsObject("userPro");
		String pwd = forget_pwd_pwd.getText().toString().trim();
		if (userPro != null) {
			if (doctor && !TextUtils.isEmpty(userPro.getDocpwd())) {
				userPro.setDocpwd(pwd);
			} else if (!doctor && !TextUtils.isEmpty(userPro.getPwd())) {
				userPro.setPwd(pwd);
			}
			cache.put("userPro", userPro, 2592000);
		}
	}

	/**
	 * Posts the reset request on a background thread and turns the server's reply into either a
	 * logged-in session or an error toast.
	 */
	private class UpdateAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPostExecute(String result) {
			// The literal "error" result skips parsing and shows the generic reset failure toast.
			// Any other body is parsed as LoginUserRepose, first only to read its code.
			if (!"error".equals(result)) {
				Gson gson = new Gson();
				LoginUserRepose loginrepose = gson.fromJson(result,
						LoginUserRepose.class);

				if (loginrepose.getCode().equals("0")) {
					// For a doctor the same body is parsed again as DoctorReprose to get the
					// Doctor object. The application type is set to 0 for doctors and 1 for
					// patients, the reverse of this screen's type field, while the static role
					// string uses "1" for doctor.
					if (type == 1) {
						DoctorReprose repose = gson.fromJson(result,
								DoctorReprose.class);
						
						Doctor doctor = repose.getObject();
						
						CustomApplcation customApplcation = CustomApplcation.getInstance();
						
						customApplcation.setDoctor(doctor);
						customApplcation.setType(0);
						CustomApplcation.moblile = doctor.getLoginname();
						CustomApplcation.toaken = doctor.getInfo().getToken();
						CustomApplcation.role = "1";
						SaveToken.Save(ForgetPwdActivity.this.getApplicationContext(), "1", doctor.getLoginname(), doctor.getInfo().getToken());
						savePwd(true);
						progress.dismiss();
						SetAlias.set(ForgetPwdActivity.this.getApplicationContext(), doctor.getBombusername());
						Intent intent = new Intent(
								getApplicationContext(),
								DoctorMainActivity.class);
						intent.putExtra("which", 1);
						startActivity(intent);
						
						finish();
						Toast.makeText(
								getApplicationContext(),
								R.string.login_ok,
								Integer.parseInt(getString(R.string.toast_time))).show();
						finish();
					} else if (type == 0) {
						// Patient data comes from the first parse: the user, the profile and the
						// patient list are stored in CustomApplcation, and the user id is kept as
						// a string.
						User user =  loginrepose.getObject().getUser();
						UserProfile userprofile = loginrepose.getObject().getProfiler();
						
						CustomApplcation.userId = user.getId()+"";
						CustomApplcation.moblile = user.getLoginname();
						CustomApplcation.toaken = userprofile.getToken();
						CustomApplcation.role = "0";
						SaveToken.Save(getApplicationContext(), "0", user.getLoginname(), userprofile.getToken());
						savePwd(false);
						CustomApplcation customApplcation = CustomApplcation.getInstance();
						customApplcation.setType(1);
						customApplcation.setUser(user);
						customApplcation.setPatientInfos(loginrepose.getObject().getPatients());
						customApplcation.setUserProfile(userprofile);

						SetAlias.set(getApplicationContext(), user.getBombusername());
						progress.dismiss();
						Intent intent = new Intent(getApplicationContext(),
								PatientMainActivity.class);
						intent.putExtra("which", 1);
						startActivity(intent);
						Toast.makeText(
								getApplicationContext(),
								R.string.login_ok,
								Integer.parseInt(getString(R.string.toast_time))).show();
						finish();
					}

				} else if (loginrepose.getCode().equals("1000001")) {
					// Each recognised failure code dismisses the dialog and shows its own message;
					// any other code falls through to the generic login error.
					progress.dismiss();
					Toast.makeText(
							getApplicationContext(),
							R.string.login_eeror,
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
				} else if (loginrepose.getCode().equals("1000009")) {
					progress.dismiss();
					Toast.makeText(
							getApplicationContext(),
							R.string.login_noname,
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
				} else if (loginrepose.getCode().equals("1000010")) {
					progress.dismiss();
					Toast.makeText(
							getApplicationContext(),
							R.string.register_verificationcode_error,
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
				} else {
					progress.dismiss();
					Toast.makeText(
							getApplicationContext(),
							R.string.login_error,
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
				}
			} else {
				progress.dismiss();
				Toast.makeText(
						getApplicationContext(),
						"找回密码失败！",
						Integer.parseInt(getString(R.string.toast_time)))
						.show();
			}
			

			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			phone_number = forget_pwd_phone_number.getText().toString().trim();
			String passWord = forget_pwd_pwd.getText().toString().trim();
			register_verificationcode_str = forget_pwd_verificationcode
					.getText().toString().trim();

			String json_string = null;
			String path = null;

			// Both roles send the same User_register body, built from the phone, the code, the new
			// password and "1", and only the endpoint path differs. If type were neither 0 nor 1,
			// both json_string and path would reach HttpConnect as null.
			if (type == 0) {
				User_register user = new User_register(phone_number,
						register_verificationcode_str, passWord, "1");
				Gson gson = new Gson();
				json_string = gson.toJson(user);
				path = "api/user/sms";
				System.out.println("dddd");

			} else if (type == 1) {

				User_register user = new User_register(phone_number,
						register_verificationcode_str, passWord, "1");
				Gson gson = new Gson();
				json_string = gson.toJson(user);
				path = "api/doctor/sms";
				System.out.println("ffffff");
			}
			
			String result = HttpConnect.Connect(json_string, path);
			

			return result;
		}

	}
}
