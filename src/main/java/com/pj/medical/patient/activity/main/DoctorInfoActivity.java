/*
 * Hosts the doctor detail screen as two fragments, placing the detail fragment in the main
 * container and the menu fragment in the menu container within a single committed transaction. The
 * back key is handled here to finish this screen and then ask the application singleton to clean
 * up its tracked activities.
 */
package com.pj.medical.patient.activity.main;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.pj.medical.R;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.fragment.main.FragmentDoctorDetailsMain;
import com.pj.medical.patient.fragment.main.FragmentDoctorMenu;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("NewApi")
public class DoctorInfoActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_detials);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		FragmentDoctorDetailsMain fragment00 = new FragmentDoctorDetailsMain();
		fragmentTransaction.replace(R.id.main, fragment00);
		FragmentDoctorMenu fragment02 = new FragmentDoctorMenu();
		fragmentTransaction.replace(R.id.menu, fragment02);
		fragmentTransaction.commit();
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
		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back calls finish, then asks the application object to clean up its activities, and
		// returns false without passing the event to super; every other key goes to the default
		// handling.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
    		finish();
			CustomApplcation.getInstance().cleanActivitys();
            return false;  
		}else return super.onKeyDown(keyCode, event);
	}
}
