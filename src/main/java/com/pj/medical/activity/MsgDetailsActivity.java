/*
 * Shows the title and body of the one SystemMessage passed in the intent under "systemMessage". It
 * reuses the doctor-advice layout and replaces its header text with "信息详情". getdata must run
 * before setview, which reads the message.
 */
package com.pj.medical.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pj.medical.R;
import com.pj.medical.bean.SystemMessage;
import com.umeng.analytics.MobclickAgent;

public class MsgDetailsActivity extends FragmentActivity {
	private TextView advice_title,advice_main;
	private TextView doctor_advice_tx;
	private ImageView doctor_advice_return_bt;
	private SystemMessage systemMessage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_advice);
		findview();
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
		doctor_advice_tx = (TextView) findViewById(R.id.doctor_advice_tx);
		advice_title = (TextView) findViewById(R.id.advice_title);
		advice_main = (TextView) findViewById(R.id.advice_main);
		doctor_advice_return_bt = (ImageView) findViewById(R.id.doctor_advice_return_bt);
	}
	private void setview() {
		doctor_advice_tx.setText("信息详情");
		advice_title.setText(systemMessage.getTitle());
		advice_main.setText(systemMessage.getMsg());
	}
	private void getdata() {
		Intent intent = getIntent();
		// The key must match the one MsgActivity uses when it puts the message into its bundle,
		// both after marking it read and when opening a message already read.
		systemMessage= (SystemMessage) intent.getSerializableExtra("systemMessage");
	}
	private void setlistener() {
		// The return button simply finishes the activity; no result is sent back.
		doctor_advice_return_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
