/*
 * Lets the doctor set a withdrawal password. The button's click handler requires at least six
 * characters after trimming, shows the shared progress dialog and starts SetPassword. SetPassword
 * posts the password in the background, then parses the reply with Gson on the UI thread. Each of
 * its three outcomes dismisses the dialog held in progress, and only a reply code of "0" closes
 * the activity.
 */
package com.pj.medical.doctor.activity.personal.balance;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pj.medical.R;
import com.pj.medical.patient.bean.MyReporse;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.tools.ShowProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint("NewApi") public class AccountPasswordActivity extends
		FragmentActivity {
	private Button register_bt;
	/**
	 * Assigned just before SetPassword starts, so onPostExecute can dismiss the same dialog
	 * instance.
	 */
	private ShowProgressDialog progress;
	private EditText password;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_account_password);
		findview();
		setlistener();

	}

	private void findview() {
		register_bt = (Button) findViewById(R.id.register_bt);
		password = (EditText) findViewById(R.id.password);
	}

	 /**
	  * Umeng session tracking; each onResume call is paired with the onPause call below.
	  */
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
	 
	private void setlistener() {
		register_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String passwordstr = password.getText().toString().trim();

				// Length is measured after trimming, so "  12345 " counts as 5 and is rejected;
				// there is no upper bound.
				if (passwordstr.length() < 6) {
					Toast.makeText(getApplicationContext(), "提现密码必须大于等于六位",
							2000).show();

				} else {
					progress = ShowProgressDialog.getInstance(AccountPasswordActivity.this);
					progress.show();
					// The trimmed text becomes params[0] in doInBackground.
					new SetPassword().execute(passwordstr);
				}

			}

		});
	}

	/**
	 * Sends the password and turns the server reply into a toast, closing the activity on success.
	 */
	private class SetPassword extends AsyncTask<String, String, String> {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			System.out.println(result);
			// A literal "error" result is treated as failure without parsing; any other string is
			// parsed as JSON into MyReporse.
			if ("error".equals(result)) {
				progress.dismiss();
				Toast.makeText(getApplicationContext(), "设置提现密码失败", 2000)
						.show();
				return;
			} else {
				Gson gson = new Gson();
				MyReporse myReporse = gson
						.fromJson(result, MyReporse.class);
				if ("0".equals(myReporse.getCode())) {
					// 成功
					progress.dismiss();
					Toast.makeText(getApplicationContext(), "设置提现密码成功", 2000)
							.show();
					AccountPasswordActivity.this.finish();
				} else {
					progress.dismiss();
					Toast.makeText(getApplicationContext(), "设置提现密码失败", 2000)
							.show();
					return;
				}
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String password = params[0];
			String path="api/doctoraccount/setpassword";
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("password",password));
			// Sends the single "password" pair with headers built by SetHttpHeader and hands the
			// raw response string to onPostExecute.
			String reporse =HttpConnect.ConnectByNameValuePairSetHeader(nameValuePairs,path,
					SetHttpHeader.header(getApplicationContext()));			
			return reporse;
		}

	}

}
