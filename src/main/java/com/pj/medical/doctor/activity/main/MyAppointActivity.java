/*
 * Hosts WorkstationOutpatientFragment in the my_appoint_main container under a title bar whose
 * back button finishes the activity. It also reports resume and pause to MobclickAgent.
 */
package com.pj.medical.doctor.activity.main;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.pj.medical.R;
import com.pj.medical.doctor.fragment.workstation.WorkstationOutpatientFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * 随访管理: the doctor's outpatient appointments, shown by the workstation's outpatient list.
 */
public class MyAppointActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * This is the only view the activity wires itself; the list belongs to the fragment.
	 */
	private ImageView my_appoint_title_return_bt; // 返回键

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_my_appoint);
		my_appoint_title_return_bt = (ImageView) findViewById(R.id.my_appoint_title_return_bt);
		my_appoint_title_return_bt.setOnClickListener(this);
		// replace runs on every onCreate, including a re-creation after a configuration change, so
		// a new fragment takes the container's place instead of any restored one.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.my_appoint_main, new WorkstationOutpatientFragment()).commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call below, so each visible period of this screen is reported.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener, so no other id reaches this
		// switch.
		switch (v.getId()) {
		case R.id.my_appoint_title_return_bt:
			finish();
			break;
		}
	}
}
