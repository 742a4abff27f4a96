/*
 * Displays the fixed balance agreement text from the raw resource balace, with a back button that
 * closes the screen. The text is read once in onCreate, after the views are looked up, and Umeng
 * analytics is notified on resume and pause.
 */
package com.pj.medical.doctor.activity.personal.balance;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pj.medical.R;
import com.pj.medical.tools.ReadWord;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;

public class BalanceAgrmentActivity extends Activity {
	
	private ImageView agrment_return_bt;
	private TextView my_agrment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_balance_agreement);
		
		agrment_return_bt = (ImageView) findViewById(R.id.agrment_return_bt);
		my_agrment = (TextView) findViewById(R.id.my_agrment);
		agrment_return_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getdata();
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
	private void getdata() {
		// The stream is closed after ReadWord.read returns; a failure while closing is only
		// printed, and the text is still shown.
		InputStream inputStream = getApplicationContext().getResources().openRawResource(R.raw.balace);
		String str = ReadWord.read(inputStream);
		try {
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		my_agrment.setText(str);
	}
}
