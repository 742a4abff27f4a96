/*
 * Collects feedback text and a contact number and POSTs them as JSON to api/feedback. setview
 * prefills the phone field from the logged-in doctor (application type 0) or user (type 1). The
 * submit click builds a Feedback from that same account, serializes it with Gson and hands it to
 * SetOpinion. SetOpinion's onPostExecute reports the outcome and closes the screen on success.
 */
package com.pj.medical.activity;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pj.medical.R;
import com.pj.medical.bean.Feedback;
import com.pj.medical.community.bean.UserType;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.bean.Doctor;
import com.pj.medical.patient.bean.MyReporse;
import com.pj.medical.patient.bean.User;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.tools.GetVersionTool;
import com.pj.medical.tools.ShowProgressDialog;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("NewApi")
public class OpinionActivity extends FragmentActivity {
private Button update_report_bt;
private EditText opinion_ed;
private EditText phone;
/**
 * Trimmed copies of the two fields, taken again on each click.
 */
private String opinion,phoneNumber;
/**
 * Obtained just before each submission, so onPostExecute can dismiss it.
 */
private ShowProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_opinion);
		findview();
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
		opinion_ed = (EditText) findViewById(R.id.opinion_ed);
		update_report_bt = (Button) findViewById(R.id.update_report_bt);
		phone=(EditText) findViewById(R.id.phone);
	}
	private void setview(){
		String number=null;
		CustomApplcation customApplcation=CustomApplcation.getInstance();
		// Any other application type leaves number null, so the field keeps whatever the layout
		// gives it.
		if(customApplcation.getType()==0)
		{
			number=customApplcation.getDoctor().getMobile();
		}else if(customApplcation.getType()==1){
			number=customApplcation.getUser_2().getMobile();
		}
		if(!TextUtils.isEmpty(number)){
			phone.setText(number);
		}
	}
	private void setlistener(){
		update_report_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				opinion=opinion_ed.getText().toString().trim();
				phoneNumber=phone.getText().toString().trim();
				// Only the opinion is required; an empty phone number is still sent as an empty
				// string.
				if(TextUtils.isEmpty(opinion)){
					Toast.makeText(getApplicationContext(), "建议内容不能为空", 2000).show();
				}else{
					Feedback feedback=new Feedback();
					// The application type picks the account. Type 0 takes the doctor with
					// UserType.valueOf(1), and type 1 takes the user with UserType.valueOf(0). Any
					// other type sends nothing.
					if(CustomApplcation.getInstance().getType()==0){
						Doctor doctor=CustomApplcation.getInstance().getDoctor();
						// If the account is null these fields stay unset, yet the Feedback is
						// still serialized and sent.
						if(doctor!=null){
							feedback.setAuthorId(doctor.getId());
							feedback.setAuthorName(doctor.getName());
							feedback.setContactInfo(phoneNumber);
							feedback.setVersionName(GetVersionTool.getVersion(getApplicationContext()));
							feedback.setContent(opinion);
							// Platform is sent as the string "1" for both account types.
							feedback.setPlatform("1");
							feedback.setAuthorType(UserType.valueOf(1));
						}
						Gson gson=new Gson();
						String	json=gson.toJson(feedback);
						progressDialog=ShowProgressDialog.getInstance(OpinionActivity.this);
						// The JSON string is the task's only parameter.
						new SetOpinion().execute(json);
					}else if(CustomApplcation.getInstance().getType()==1){
						User user=CustomApplcation.getInstance().getUser_2();
						if(user!=null){
							feedback.setAuthorId(user.getId());
							feedback.setAuthorName(user.getName());
							feedback.setContactInfo(phoneNumber);
							feedback.setVersionName(GetVersionTool.getVersion(getApplicationContext()));
							feedback.setContent(opinion);
							feedback.setPlatform("1");
							feedback.setAuthorType(UserType.valueOf(0));
						}
						Gson gson=new Gson();
						String	json=gson.toJson(feedback);
						progressDialog=ShowProgressDialog.getInstance(OpinionActivity.this);
						new SetOpinion().execute(json);
					}
				}
			}
		});
	}
	
	private class SetOpinion extends AsyncTask<String, String, String>{
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			System.out.println(result);
			// The literal "error" marks a failed request and is checked before any parsing.
			if("error".equals(result)){
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(), "意见提交失败！", 2000).show();
			}else{
				Gson gson=new Gson();
				MyReporse reporse=gson.fromJson(result, MyReporse.class);
				// Code "0" means the feedback was accepted; the screen closes after the toast.
				if("0".equals(reporse.getCode())){
					progressDialog.dismiss();
					Toast.makeText(getApplicationContext(), "意见提交成功！", 2000).show();
					finish();
				}else{
					progressDialog.dismiss();
					// On any other code, the server's msg is shown when present, else a generic
					// failure message.
					if(TextUtils.isEmpty(reporse.getMsg())){
						Toast.makeText(getApplicationContext(), "意见提交失败！", 2000).show();
					}else{
						Toast.makeText(getApplicationContext(), reporse.getMsg(), 2000).show();
					}
				}
			}
		}
		@Override
		protected String doInBackground(String... arg0) {
			String json=arg0[0];
			String path="api/feedback";
			// Posts the JSON body with the headers built by SetHttpHeader; the result string goes
			// to onPostExecute.
			String reporse=HttpConnect.ConnectJsonSetHeader(json, path, SetHttpHeader.header(getApplicationContext()));
			return reporse;
		}
		
	}
}
