/*
 * Shows the app's "about" screen: the version text, a link to the agreement screen and a contact
 * row that opens the phone dialer. onCreate binds the views and fills the version before attaching
 * the click listeners, so setlistener must run after findview or the fields would still be null.
 * onResume and onPause report the screen to the MobclickAgent analytics library.
 */
package com.pj.medical.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pj.medical.R;
import com.pj.medical.patient.activity.loginandregister.AgrmentActivity;
import com.pj.medical.tools.GetVersionTool;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("NewApi")
public class AboutUsActivity extends FragmentActivity {
	
	private ImageView aboutus_return_bt;
	private TextView contact_us_agreement;
	private LinearLayout phone_li;
	private TextView virsion;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		
		findview();
		getdata();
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
		aboutus_return_bt = (ImageView) findViewById(R.id.aboutus_return_bt);
		contact_us_agreement = (TextView) findViewById(R.id.contact_us_agreement);
		phone_li = (LinearLayout) findViewById(R.id.phone_li);
		virsion = (TextView) findViewById(R.id.virsion);
		
		// The version label is only overwritten when GetVersionTool returns a non-empty string;
		// otherwise the text from the layout stays.
		if(!TextUtils.isEmpty(GetVersionTool.getVersion(getApplicationContext()))){
			virsion.setText(GetVersionTool.getVersion(getApplicationContext()));
		}
	}

	private void getdata() {
		
	}

	private void setlistener() {
		
		
		// The back arrow just finishes this activity, returning to whatever screen opened it.
		aboutus_return_bt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AboutUsActivity.this.finish();
			}
		});
		
		contact_us_agreement.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),AgrmentActivity.class);
				startActivity(intent);
			}
		});
		
		phone_li.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// opens the dialer with the contact number filled in
				Intent intent = new Intent(
						Intent.ACTION_DIAL,
						Uri.parse("tel:"+getString(R.string.contact_us_phone)));
				// ACTION_DIAL only fills in the number, so the user still has to place the call;
				// the new-task flag starts the dialer in its own task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
	}


}
