/*
 * Displays the agreement text from the raw resource agrment in a TextView, and closes when the
 * return image is tapped. onCreate binds the views before getdata fills in the text, while
 * onResume and onPause report to MobclickAgent in pairs.
 */
package com.pj.medical.patient.activity.loginandregister;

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

/**
 * @describe 用户协议页面
 */
public class AgrmentActivity extends Activity {
	private TextView my_agrment;

	private ImageView agrment_return_bt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);

		agrment_return_bt = (ImageView) findViewById(R.id.agrment_return_bt);
		my_agrment = (TextView) findViewById(R.id.my_agrment);
		agrment_return_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Must come after the findViewById calls, because getdata writes into my_agrment.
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

	/**
	 * Reads the whole resource synchronously on the UI thread through ReadWord.read, then sets the
	 * result as the text.
	 */
	private void getdata() {
		String result;
		InputStream inputStream = getApplicationContext().getResources()
				.openRawResource(R.raw.agrment);

		result = ReadWord.read(inputStream);

		try {
			// A failed close is only logged, so the text is still shown.
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		my_agrment.setText(result);
	}
}
