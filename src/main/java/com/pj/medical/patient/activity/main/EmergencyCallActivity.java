/*
 * Shows the emergency call summary for the signed-in user, with avatar, name and mobile number,
 * how many emergency contacts exist and the emergency message text. All of it is read from the
 * CustomApplcation singleton in onStart rather than onCreate, so returning from the contact,
 * setting or message screens this one opens shows the updated values. The activity itself is the
 * click listener for the back button and the three setting rows.
 */
package com.pj.medical.patient.activity.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pj.medical.R;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.bean.EmergencyContact;
import com.pj.medical.patient.bean.User;
import com.pj.medical.patient.bean.UserSettings;
import com.pj.medical.patient.view.CircleImageView;
import com.pj.medical.tools.ImageLoaderUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

@SuppressLint("NewApi")
public class EmergencyCallActivity extends FragmentActivity implements View.OnClickListener{
	
	private TextView emergency_call_user_name;
	private TextView emergency_call_user_phone;
	private TextView emergency_call_num;
	private TextView emergency_call_detail;
	private CircleImageView emergency_call_user_image;
	private ImageView emergency_call_title_return_bt;
	
	private RelativeLayout emergency_call_rl;
	private RelativeLayout emergency_call_situation_re;
	private RelativeLayout emergency_call_detail_rl;
	
	private List<EmergencyContact> emergencyContacts;
	private CustomApplcation customApplcation;
	private User user;
	private UserSettings settings;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_emergency_call);
		findview();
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
	
	/**
	 * getdata must run before setview, since setview reads the fields it fills; running both here
	 * refreshes the screen every time it becomes visible again.
	 */
	@Override
	protected void onStart() {
		getdata();
		setview();
		super.onStart();
	}
	
	private void getdata()
	{
		// The user, contacts and settings all come from the shared application object, so any
		// change made on the child screens shows up on the next onStart.
		customApplcation = CustomApplcation.getInstance();
		user = customApplcation.getUser_2();
		emergencyContacts = customApplcation.getEmergencyContacts();
		settings = customApplcation.getUserSettings();
	}
	
	private void findview()
	{
		emergency_call_user_name = (TextView) findViewById(R.id.emergency_call_user_name);
		emergency_call_user_phone = (TextView) findViewById(R.id.emergency_call_user_phone);
		emergency_call_num = (TextView) findViewById(R.id.emergency_call_num);
		emergency_call_detail = (TextView) findViewById(R.id.emergency_call_detail);
		emergency_call_user_image = (CircleImageView) findViewById(R.id.emergency_call_user_image);
		emergency_call_title_return_bt = (ImageView) findViewById(R.id.emergency_call_title_return_bt);
		
		emergency_call_rl = (RelativeLayout) findViewById(R.id.emergency_call_rl);
		emergency_call_situation_re = (RelativeLayout) findViewById(R.id.emergency_call_situation_re);
		emergency_call_detail_rl = (RelativeLayout) findViewById(R.id.emergency_call_detail_rl);
		
	}
	
	private void setview()
	{
		// The user object from the application must be non-null here, because its avatar, name and
		// mobile are read without a check.
		if(user.getAvatar()!=null)
		{
			ImageLoaderUtils.getInstances().displayImage(user.getAvatar(),emergency_call_user_image, null, null);
		}
		
		emergency_call_user_name.setText(user.getName());
		emergency_call_user_phone.setText(user.getMobile());
		
		// With no contact list the count view keeps its layout text instead of showing 0.
		if(emergencyContacts!=null)
		{
			emergency_call_num.setText(String.valueOf(emergencyContacts.size()));
		}
		
		// The saved emergency message replaces the layout text only when settings exist and the
		// content is non-empty.
		if(settings!=null&&!TextUtils.isEmpty(settings.getEmergencymsgcontent())) 
		{
			emergency_call_detail.setText(settings.getEmergencymsgcontent());
		}
		
	    // Shows a long toast asking the user to set their own phone number whenever the current
	    // user's mobile is empty; it appears again on each onStart while the number stays unset.
	    if(TextUtils.isEmpty(CustomApplcation.getInstance().getUser_2().getMobile()))
	    {
	    	 Toast.makeText(getApplicationContext(), "为了您正常使用SOS功能，请到个人中心设置本人电话", Toast.LENGTH_LONG).show();
	    }
		
	}
	
	private void setlistener()
	{
		emergency_call_title_return_bt.setOnClickListener(this);
		emergency_call_rl.setOnClickListener(this);
		emergency_call_situation_re.setOnClickListener(this);
		emergency_call_detail_rl.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Dispatches by view id across the four views registered in setlistener; any other id does
		// nothing.
		switch (v.getId()) {
		case R.id.emergency_call_title_return_bt:
			finish();
			break;
		case R.id.emergency_call_rl:
			Intent intent = new Intent(getApplicationContext(), EmergencyContactActivity.class);
			startActivity(intent);
			break;
		case R.id.emergency_call_situation_re:
			Intent intent2 = new Intent(getApplicationContext(), EmerySettingActivity.class);
			startActivity(intent2);
			break;	
		case R.id.emergency_call_detail_rl:
			Intent intent3 = new Intent(getApplicationContext(), SmsContantActivity.class);
			startActivity(intent3);
			break;		
		}
	}
}
