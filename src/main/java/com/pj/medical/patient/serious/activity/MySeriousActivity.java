/*
 * Host screen for serious-disease records. It puts a MySeriousFragment into the fr1 container and
 * opens AddSeriousDiseaseActivity from the add button. It also offers a confirm dialog that hands
 * a number to the system dialer. The return button finishes the screen, and the analytics session
 * is opened in onResume and closed in onPause.
 */
package com.pj.medical.patient.serious.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pj.medical.R;
import com.pj.medical.patient.chat.view.dialog.DialogTips;
import com.pj.medical.patient.serious.fragment.MySeriousFragment;
import com.pj.medical.patient.view.CircleImageView;
import com.umeng.analytics.MobclickAgent;

/**
 * 重大疾病
 * 
 */
@SuppressLint("NewApi")
public class MySeriousActivity extends FragmentActivity implements
		View.OnClickListener {
	private TextView add;
	private ImageView all_patient_return_bt;
	private LinearLayout li1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seriousdisease);
		findview();
		setlistener();
		// Uses replace rather than add, so when the activity is recreated the fragment restored in
		// fr1 is swapped for a fresh one instead of a second one being stacked on top.
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		MySeriousFragment allMoviesFragment = new MySeriousFragment();
		transaction.replace(R.id.fr1, allMoviesFragment);
		transaction.commit();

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
		add = (TextView) findViewById(R.id.add);
		all_patient_return_bt = (ImageView) findViewById(R.id.all_patient_return_bt);
		li1 = (LinearLayout) findViewById(R.id.li1);
	}

	private void setlistener() {
		add.setOnClickListener(this);
		all_patient_return_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		li1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				final DialogTips dialog = new DialogTips(MySeriousActivity.this,
						"您确定要拨打：400-555-0100", "确定", "取消", "提示", true);
				// Only the confirm button leads to the dialer; cancel just closes the dialog.
				dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// ACTION_DIAL only fills in the number in the dialer, and the user still
						// places the call, so no call permission is needed.
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri
								.parse("tel:400-555-0100"));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);

					}
				});
				dialog.SetOnCancelListener(new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog1, int arg1) {
						dialog1.dismiss();
					}
				});
				dialog.show();
			}
		});
	}

	@Override
	public void onClick(View arg0) {
		// Only the add button is routed here; the return button and li1 have their own listeners.
		switch (arg0.getId()) {
		case R.id.add:
			Intent intent = new Intent(getApplicationContext(),
					AddSeriousDiseaseActivity.class);
			startActivity(intent);
			break;
		}
	}
	
	static class ViewHolder {
		CircleImageView patient_image;
		TextView sickness;
		TextView time;
		TextView statues;
	}


}
