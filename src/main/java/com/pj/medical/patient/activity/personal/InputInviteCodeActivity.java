/*
 * Lets the signed-in account submit a referrer invite code and reports the server's answer. The
 * submit button reads and trims the text field, shows a progress dialog, and starts a SetCode
 * task. That task posts the code in the background, then parses the reply on the UI thread and
 * picks a message. The account type held by CustomApplcation picks the endpoint: type 0 sends "2"
 * (doctor route) and type 1 sends "1" (user route). Each result branch dismisses the dialog that
 * onClick stored in the progress field.
 */
package com.pj.medical.patient.activity.personal;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pj.medical.R;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.bean.MyReporse;
import com.pj.medical.patient.listener.EditTextFocusChangeListene;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.tools.ShowProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 输入邀请码的界面
 *
 */
@SuppressLint("NewApi")
public class InputInviteCodeActivity extends FragmentActivity implements View.OnClickListener{
	private ImageView mInputInviteTitleReturnButton;
	private Button mInputInviteCodeButton;
	private EditText mInputInviteCodeText;
	/**
	 * Refreshed from the input field on every submit tap, so a later tap always sends the current
	 * text.
	 */
	private String inviteCode;
	private ShowProgressDialog progress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_invite_code);
		findview();
		setListener();
		getData();
		setview();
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
		mInputInviteTitleReturnButton=(ImageView)findViewById(R.id.input_invite_title_return_bt1);
		mInputInviteCodeButton=(Button)findViewById(R.id.input_invite_code_bt);
		mInputInviteCodeText=(EditText)findViewById(R.id.input_invite_code);
	}

	private void setListener() {
		mInputInviteTitleReturnButton.setOnClickListener(this);
		mInputInviteCodeButton.setOnClickListener(this);
		mInputInviteCodeText.setOnFocusChangeListener(new EditTextFocusChangeListene(mInputInviteCodeText));
	}



	private void getData() {
		
		
	}

	private void setview() {
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.input_invite_title_return_bt1:
			this.finish();
			break;
		case R.id.input_invite_code_bt:
			// Surrounding spaces are dropped before sending, so " AB12 " is posted as "AB12".
			inviteCode=mInputInviteCodeText.getText().toString().trim();
			progress=ShowProgressDialog.getInstance(this);
			progress.show();
			// Maps the application-wide account type onto the task's route flag: 0 becomes "2" and
			// 1 becomes "1".
			if(CustomApplcation.getInstance().getType()==0){
				new SetCode().execute(inviteCode,"2");
			}else if(CustomApplcation.getInstance().getType()==1){
				new SetCode().execute(inviteCode,"1");
			}
			
			break;

		default:
			break;
		}
		
	}
	
	private class SetCode extends AsyncTask<String, String, String>{
		@Override
		protected void onPostExecute(String result) {
			System.out.println(result);
			// The literal "error" marks a failed request; any other text is parsed as JSON into
			// MyReporse.
			if("error".equals(result)){
				progress.dismiss();
				// The toast duration is parsed from the toast_time string resource, so that
				// resource must hold digits or parseInt throws NumberFormatException.
				Toast.makeText(getApplicationContext(), R.string.validation_failure, Integer.parseInt(getString(R.string.toast_time))).show();
			}else{
				Gson gson=new Gson();
				MyReporse reporse=gson.fromJson(result, MyReporse.class);
				// Server codes: "1000016" means a code was already filled in and closes the
				// screen, "1000015" means the code was rejected, and "0" means success and also
				// closes the screen; anything else shows the generic failure.
				if("1000016".equals(reporse.getCode())){
					progress.dismiss();
					// The screen closes before the toast is shown, which still works because the
					// toast uses the application context.
					InputInviteCodeActivity.this.finish();
					Toast.makeText(getApplicationContext(), R.string.invitationcode_error_hasfilled, Integer.parseInt(getString(R.string.toast_time))).show();
					
				}else if("1000015".equals(reporse.getCode())){
					progress.dismiss();
					Toast.makeText(getApplicationContext(), R.string.invitationcode_valid_faild, Integer.parseInt(getString(R.string.toast_time))).show();
				}else if("0".equals(reporse.getCode())){
					progress.dismiss();
					InputInviteCodeActivity.this.finish();
					Toast.makeText(getApplicationContext(), R.string.invitationcode_ok, Integer.parseInt(getString(R.string.toast_time))).show();
				}else{
					progress.dismiss();
					Toast.makeText(getApplicationContext(), R.string.validation_failure, Integer.parseInt(getString(R.string.toast_time))).show();
				}
			}			
			super.onPostExecute(result);
		}
		@Override
		protected String doInBackground(String... params) {
			String code=params[0];
			String type=params[1];
			List<NameValuePair> nameValuePairs=new ArrayList<NameValuePair>();
			// The code travels as the single form field "referrercode".
			nameValuePairs.add(new BasicNameValuePair("referrercode", code));
			String path=null;
			// Flag "1" selects the userfill route and "2" the doctorfill route.
			if("1".equals(type)){
				path="api/invitation/userfill";
			}else if("2".equals(type)){
				path="api/invitation/doctorfill";
			}
			// Request headers come from SetHttpHeader, and the raw response text is returned
			// unchanged to onPostExecute.
			String reporse=HttpConnect.ConnectByNameValuePairSetHeader(nameValuePairs, path, SetHttpHeader.header(getApplicationContext()));
			return reporse;
		}
		
	}
	
}
