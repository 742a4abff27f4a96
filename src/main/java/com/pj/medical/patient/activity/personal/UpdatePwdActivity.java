/*
 * Lets a signed-in patient or doctor change their password. The IsDoctor flag picks the account
 * kind at every stage: which stored profile fills the read-only phone field, which endpoint and
 * identifying parameter the request uses, and how the reply is parsed. Tapping submit checks the
 * three fields in order, shows a progress dialog and hands the values to a background task. Its
 * callback on the UI thread dismisses the dialog, and on success rewrites the cached password and
 * the saved token before closing the screen.
 */
package com.pj.medical.patient.activity.personal;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pj.medical.R;
import com.pj.medical.bean.UserPro;
import com.pj.medical.doctor.bean.DoctorReprose;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.bean.UpdatePwdReporse;
import com.pj.medical.patient.listener.EditTextFocusChangeListene;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.patient.tools.SaveToken;
import com.pj.medical.tools.ACache;
import com.pj.medical.tools.CheckPassWord;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Screen controller that also serves as the click listener for its own buttons and eye icons,
 * dispatching on the view id in onClick.
 */
@SuppressLint("NewApi")
public class UpdatePwdActivity extends FragmentActivity implements View.OnClickListener {
	
	private EditText update_pwd_phone_number;
	private EditText update_pwd_old_pwd;
	private EditText update_new_pwd_pwd;
	private ImageView update_new_pwd_in_personer;
	private ImageView update_old_pwd_in_personer;
	private Button update_pwd_bt;
	private ImageView update_pwd_return_bt;
	/**
	 * Created only after every input check passes and dismissed in each branch of onPostExecute,
	 * so it is non-null when the task result arrives.
	 */
	private ProgressDialog progressDialog=null;
	private String name;
	/**
	 * Kept as a field rather than a local so that onPostExecute, which runs after onClick has
	 * returned, can write the accepted new password into the cached profile.
	 */
	private String update_new_pwd_pwdstr;
	/**
	 * Static, so one value is shared by every instance and stays as last set. It must be set
	 * before this screen is created, because setview reads it during onCreate.
	 */
	public static boolean IsDoctor=false;//是否是医生
	/**
	 * findview must run first, because setlistener and setview dereference the view fields it
	 * assigns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_pwd);
		findview();
		setlistener();
		getdata();
		setview();
	}
	private void findview() {
		update_pwd_phone_number=(EditText) findViewById(R.id.update_pwd_phone_number);
		update_pwd_old_pwd=(EditText) findViewById(R.id.update_pwd_old_pwd);
		update_new_pwd_pwd=(EditText) findViewById(R.id.update_new_pwd_pwd);
		update_new_pwd_in_personer=(ImageView) findViewById(R.id.update_new_pwd_in_personer);
		update_old_pwd_in_personer=(ImageView) findViewById(R.id.update_old_pwd_in_personer);
		update_pwd_bt=(Button) findViewById(R.id.update_pwd_bt);
		update_pwd_return_bt=(ImageView) findViewById(R.id.update_pwd_return_bt);
		update_new_pwd_in_personer=(ImageView) findViewById(R.id.update_new_pwd_in_personer);
		update_old_pwd_in_personer=(ImageView) findViewById(R.id.update_old_pwd_in_personer);
		
	}
	
	private void getdata() {
		
	}
	/**
	 * Shows the account's mobile number from application state and makes the field non-focusable,
	 * so the submitted value is the stored one rather than typed input.
	 */
	private void setview() {
		String name;
		if(IsDoctor){
			name=CustomApplcation.getInstance().getDoctor().getMobile();
		}else{
			name=CustomApplcation.getInstance().getUser_2().getMobile();
		}
		update_pwd_phone_number.setText(name);
		update_pwd_phone_number.setFocusable(false);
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
	private void setlistener() {
		update_pwd_bt.setOnClickListener(this);
		update_new_pwd_in_personer.setOnClickListener(this);
		update_old_pwd_in_personer.setOnClickListener(this);
		update_pwd_return_bt.setOnClickListener(this);
		update_pwd_phone_number.setOnFocusChangeListener(new EditTextFocusChangeListene(update_pwd_phone_number));
		update_pwd_old_pwd.setOnFocusChangeListener(new EditTextFocusChangeListene(update_pwd_old_pwd));
		update_new_pwd_pwd.setOnFocusChangeListener(new EditTextFocusChangeListene(update_new_pwd_pwd));
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_pwd_return_bt:
			UpdatePwdActivity.this.finish();
			break;
		case R.id.update_old_pwd_in_personer:
			// This is an identity comparison against the shared singleton, so any other method
			// counts as unmasked. A masked field switches to showing its text, and any other state
			// switches back to masked.
			if (update_pwd_old_pwd.getTransformationMethod() ==PasswordTransformationMethod.getInstance()) {
				update_pwd_old_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			}else {
				update_pwd_old_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());	
			}
			break;
		case R.id.update_new_pwd_in_personer:
			if (update_new_pwd_pwd.getTransformationMethod() ==PasswordTransformationMethod.getInstance()) {
				update_new_pwd_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			}else {
				update_new_pwd_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());	
			}
			break;
		// Checks run in a fixed order, and the first failure shows its message and returns, so no
		// dialog appears and no request is sent. For example, an empty old password stops here
		// even if the new one is also too short.
		case R.id.update_pwd_bt:
			String update_pwd_phone_numberstr=update_pwd_phone_number.getText().toString().trim();
			String update_pwd_old_pwdstr=update_pwd_old_pwd.getText().toString().trim();
			update_new_pwd_pwdstr=update_new_pwd_pwd.getText().toString().trim();
			if (TextUtils.isEmpty(update_pwd_phone_numberstr)) {
				Toast.makeText(getApplicationContext(),R.string.login_username_empty,
						Integer.parseInt(getString(R.string.toast_time))).show();
				return ;
			}
			if (TextUtils.isEmpty(update_pwd_old_pwdstr)) {
				Toast.makeText(getApplicationContext(),R.string.old_pwd_empty,
						Integer.parseInt(getString(R.string.toast_time))).show();
				return ;
			}
			if (TextUtils.isEmpty(update_new_pwd_pwdstr)) {
				Toast.makeText(getApplicationContext(),R.string.new_pwd_empty,
						Integer.parseInt(getString(R.string.toast_time))).show();
				return ;
			}
			// Both CheckPassWord helpers signal a rejected new password by returning true; 6 is
			// passed as the length argument.
			if(CheckPassWord.checkLength(update_new_pwd_pwdstr, 6)){
				Toast.makeText(getApplicationContext(),R.string.new_pwd_length,
						Integer.parseInt(getString(R.string.toast_time))).show();
				return ;
			}
			if (CheckPassWord.checkLetter(update_new_pwd_pwdstr)) {
				Toast.makeText(getApplicationContext(),R.string.new_pwd_letter,
						Integer.parseInt(getString(R.string.toast_time))).show();
				return ;
			}
			// Values go to execute in the order phone, old password, new password, which
			// doInBackground reads as params[0] to params[2].
			progressDialog=ProgressDialog.show(UpdatePwdActivity.this, getString(R.string.load),getString(R.string.loading));
			UpdatePwdAsyncTask task=new UpdatePwdAsyncTask();
			task.execute(update_pwd_phone_numberstr,update_pwd_old_pwdstr,update_new_pwd_pwdstr);
			
			break;

		default:
			break;
		}
		
	}
	private class UpdatePwdAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPostExecute(String result) {
			// The literal "error" marks a failed request; any other result is parsed as JSON whose
			// shape depends on IsDoctor.
			if ("error".equals(result)) {
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(),R.string.update_pwd_error,
						Integer.parseInt(getString(R.string.toast_time))).show();
			}else {
				Gson gson=new Gson();
				if(IsDoctor){
					DoctorReprose reporse= gson.fromJson(result, DoctorReprose.class);
					// Code "0" is success and "1000001" means the old password was rejected. Any
					// other code falls through to the generic failure message.
					if ("0".equals(reporse.getCode())) {
						ACache mCache = ACache.get(getApplicationContext(), "userPro");
						UserPro userPro=(UserPro) mCache.getAsObject("userPro");
						// The cached profile is updated only when it already holds a saved doctor
						// password, so a profile without one stays without it.
						if (userPro != null && !TextUtils.isEmpty(userPro.getDocpwd())) {
							userPro.setDocpwd(update_new_pwd_pwdstr);
							// kept for 30 days (in seconds)
							mCache.put("userPro", userPro,2592000);
						}
						// The reply carries a fresh token, which replaces the in-memory one and is
						// persisted with account type "1" and the login name from the reply.
						CustomApplcation.toaken=reporse.getObject().getInfo().getToken();
						SaveToken.Save(getApplicationContext(), "1", reporse.getObject().getLoginname(), CustomApplcation.toaken);
						progressDialog.dismiss();
						// The toast uses the application context, so it still shows after finish
						// closes this screen.
						UpdatePwdActivity.this.finish();
						Toast.makeText(getApplicationContext(),R.string.update_pwd_ok,
								Integer.parseInt(getString(R.string.toast_time))).show();
					}else if("1000001".equals(reporse.getCode())){
						progressDialog.dismiss();
						Toast.makeText(getApplicationContext(),R.string.old_pwd_error,
								Integer.parseInt(getString(R.string.toast_time))).show();
					}else{
						progressDialog.dismiss();
						Toast.makeText(getApplicationContext(),R.string.update_pwd_error,
								Integer.parseInt(getString(R.string.toast_time))).show();
					}
				}else{
					UpdatePwdReporse reporse= gson.fromJson(result, UpdatePwdReporse.class);
					if ("0".equals(reporse.getCode())) {
						ACache mCache = ACache.get(getApplicationContext(), "userPro");
						UserPro userPro=(UserPro) mCache.getAsObject("userPro");
						// Same rule as the doctor path, applied to the patient password field.
						if (userPro != null && !TextUtils.isEmpty(userPro.getPwd())) {
							userPro.setPwd(update_new_pwd_pwdstr);
							// kept for 30 days (in seconds)
							mCache.put("userPro", userPro,2592000);
						}
						CustomApplcation.toaken=reporse.getObject().getToken();
						// Patient tokens are saved with account type "0" and the login name of the
						// stored user.
						SaveToken.Save(getApplicationContext(), "0", CustomApplcation.getInstance().getUser_2().getLoginname(), CustomApplcation.toaken);
						progressDialog.dismiss();
						UpdatePwdActivity.this.finish();
						Toast.makeText(getApplicationContext(),R.string.update_pwd_ok,
								Integer.parseInt(getString(R.string.toast_time))).show();
					}else if("1000001".equals(reporse.getCode())){
						progressDialog.dismiss();
						Toast.makeText(getApplicationContext(),R.string.old_pwd_error,
								Integer.parseInt(getString(R.string.toast_time))).show();
					}else{
						progressDialog.dismiss();
						Toast.makeText(getApplicationContext(),R.string.update_pwd_error,
								Integer.parseInt(getString(R.string.toast_time))).show();
					}
				}
				
			}
			
			
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			String address=params[0];
			String oldpwd=params[1];
			String newpwd=params[2];
			// Defaults to the patient endpoint, and the doctor branch replaces it. The account is
			// identified by the doctor's mobile number or by the patient's id, both read from
			// application state.
			String url="api/user/updatepassword";
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			if(IsDoctor){
				url="api/doctor/updatepassword";
				param.add(new BasicNameValuePair("username", CustomApplcation.getInstance().getDoctor().getMobile()+""));
			}else{
				param.add(new BasicNameValuePair("userid", CustomApplcation.getInstance().getUser_2().getId()+""));
			}
			param.add(new BasicNameValuePair("oldpassword", oldpwd));
			param.add(new BasicNameValuePair("newpassword", newpwd));
			// Runs on the worker thread and returns the raw reply string; all parsing happens back
			// on the UI thread in onPostExecute.
			String repose=HttpConnect.ConnectByNameValuePairSetHeader(param, 
					url, 
					SetHttpHeader.header(getApplicationContext()));
			return repose;
		}
		
	}
}
