/*
 * Verifies a doctor's identity and then opens AccountPasswordActivity. On create it reads the
 * current Doctor from the CustomApplcation singleton and pre-fills the name field. onClick serves
 * three buttons. The return button closes the screen, and the code button asks the application to
 * send an SMS code to the doctor's mobile. The submit button validates four fields and runs Check
 * in the background. Check posts those fields to the verify endpoint. On reply code "0" it opens
 * AccountPasswordActivity and finishes this screen; otherwise it shows the server's message or a
 * generic failure.
 */
package com.pj.medical.doctor.activity.personal.balance;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pj.medical.R;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.bean.Doctor;
import com.pj.medical.patient.bean.MyReporse;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.IdcardUtils;
import com.pj.medical.patient.tools.IsNetConnet;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.tools.ShowProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint("NewApi") public class AuthenticationActivity extends
		FragmentActivity implements View.OnClickListener {
	/**
	 * Filled by getdata; setview reads its name and the SMS path reads its mobile, so getdata must
	 * run first.
	 */
	private Doctor doctor;
	private CustomApplcation customApplcation;
	private ImageView city_title_return_bt;
	private EditText idcard1;
	private EditText idcard2;
	private EditText verification;
	private Button verificationcode_bt;
	private Button register_bt;
	private ShowProgressDialog progress;
	private EditText name;
	/**
	 * These four fields are refreshed from the inputs on every submit click and then passed to
	 * Check as parameters.
	 */
	private String namestr;
	private String idcard1str;
	private String idcard2str;
	private String verificationstr;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_authentication);
		findview();
		// Must come before setview, which dereferences doctor.
		getdata();
		setview();
		setlistener();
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
		name = (EditText) findViewById(R.id.name);
		idcard1 = (EditText) findViewById(R.id.idcard1);
		idcard2 = (EditText) findViewById(R.id.idcard2);
		verification = (EditText) findViewById(R.id.verification);
		verificationcode_bt = (Button) findViewById(R.id.verificationcode_bt);
		register_bt = (Button) findViewById(R.id.register_bt);
		city_title_return_bt = (ImageView) findViewById(R.id.city_title_return_bt);
	}

	private void getdata() {
		customApplcation = CustomApplcation.getInstance();
		doctor = customApplcation.getDoctor();
	}

	private void setview() {
		// Only a starting value; the name that is submitted is whatever the field holds at click
		// time.
		name.setText(doctor.getName());
	}

	private void setlistener() {
		verificationcode_bt.setOnClickListener(this);
		register_bt.setOnClickListener(this);
		city_title_return_bt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.city_title_return_bt:
			this.finish();
			break;
		case R.id.register_bt:
			namestr = name.getText().toString().trim();
			idcard1str = idcard1.getText().toString().trim();
			idcard2str = idcard2.getText().toString().trim();
			verificationstr = verification.getText().toString().trim();
			// Checks run in a fixed order and stop at the first failure. For example, an empty
			// name together with a malformed ID number shows only the name toast. Toast durations
			// come from R.string.toast_time, which must parse as an integer.
			if (TextUtils.isEmpty(namestr)) {
				Toast.makeText(getApplicationContext(), "姓名不能为空",
						Integer.parseInt(getString(R.string.toast_time)))
						.show();
				return;
			} else if (TextUtils.isEmpty(idcard1str)) {
				Toast.makeText(getApplicationContext(), "身份证号码不能为空",
						Integer.parseInt(getString(R.string.toast_time)))
						.show();
				return;
			} else if (TextUtils.isEmpty(idcard2str)) {
				Toast.makeText(getApplicationContext(), "医师号码不能为空",
						Integer.parseInt(getString(R.string.toast_time)))
						.show();
				return;
			} else if (TextUtils.isEmpty(verificationstr)) {
				Toast.makeText(getApplicationContext(), "验证码不能为空",
						Integer.parseInt(getString(R.string.toast_time)))
						.show();
				return;
			} else if (!IdcardUtils.validateCard(idcard1str)) {
				Toast.makeText(getApplicationContext(), "身份证号码格式错误",
						Integer.parseInt(getString(R.string.toast_time)))
						.show();
				return;
			} else {
				progress = ShowProgressDialog.getInstance(this);
				progress.show();
				// Parameter order is name, ID number, doctor card number, code; doInBackground
				// reads them by the same positions.
				new Check().execute(namestr, idcard1str, idcard2str,
						verificationstr);
			}
			break;
		case R.id.verificationcode_bt:

			if (IsNetConnet.isNetworkConnected(getApplicationContext())) {
				final String phone_number = doctor.getMobile();
				// The button is disabled before the request and passed to bmobSms; nothing in this
				// class makes it clickable again.
				verificationcode_bt.setClickable(false); // 防止重复获取验证码
				verificationcode_bt.setText(R.string.smstimer);
				CustomApplcation customApplcation = CustomApplcation
						.getInstance();
				customApplcation.bmobSms(phone_number, verificationcode_bt);
				break;
			} else {
				// When offline, the button is left clickable and no SMS is requested.
				Toast.makeText(getApplicationContext(),
						R.string.net_not_connect,
						Integer.parseInt(getString(R.string.toast_time)))
						.show();
			}
			break;
		}
	}

	private class Check extends AsyncTask<String, String, String> {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			System.out.println(result);
			// A literal "error" result skips JSON parsing and is reported as a verification
			// failure.
			if ("error".equals(result)) {
				progress.dismiss();
				Toast.makeText(getApplicationContext(), "信息验证失败",
						Integer.parseInt(getString(R.string.toast_time)))
						.show();
				return;
			} else {
				Gson gson = new Gson();
				MyReporse myReporse = gson
						.fromJson(result, MyReporse.class);
				if ("0".equals(myReporse.getCode())) {
					// 成功
					progress.dismiss();
					Toast.makeText(getApplicationContext(), "信息验证成功",
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
					// On success the password screen opens and this activity finishes, so Back
					// from there does not return here.
					Intent intent = new Intent(getApplicationContext(),
							AccountPasswordActivity.class);
					AuthenticationActivity.this.startActivity(intent);
					AuthenticationActivity.this.finish();
				} else {
					// A non-empty server message is shown as is; an empty or missing one falls
					// back to the generic failure text.
					if (TextUtils.isEmpty(myReporse.getMsg())) {
						Toast.makeText(getApplicationContext(), "信息验证失败",
								Integer.parseInt(getString(R.string.toast_time)))
								.show();
					} else {
						Toast.makeText(getApplicationContext(),
								myReporse.getMsg(),
								Integer.parseInt(getString(R.string.toast_time)))
								.show();
					}
					progress.dismiss();
					return;
				}

			}
		}

		@Override
		protected String doInBackground(String... params) {
			String namestr = params[0];
			String idcard1str = params[1];
			String idcard2str = params[2];
			String verificationstr = params[3];
			// The server fields are name, idcard, doctorcard and msgcode, filled from params 0 to
			// 3.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			BasicNameValuePair name = new BasicNameValuePair("name", namestr);
			BasicNameValuePair idcard = new BasicNameValuePair("idcard",
					idcard1str);
			BasicNameValuePair doctorcard = new BasicNameValuePair("doctorcard",
					idcard2str);
			BasicNameValuePair msgcode = new BasicNameValuePair("msgcode",
					verificationstr);
			nameValuePairs.add(name);
			nameValuePairs.add(idcard);
			nameValuePairs.add(doctorcard);
			nameValuePairs.add(msgcode);
			String path = "api/doctoraccount/verify";
			// The request carries headers built from the application context, and the raw response
			// is handed unchanged to onPostExecute.
			String repose = HttpConnect.ConnectByNameValuePairSetHeader(
					nameValuePairs, path,
					SetHttpHeader.header(getApplicationContext()));
			return repose;
		}

	}

}
