// Stand-in for the camera barcode scanner: returns as SCAN_RESULT the text given in the extra "scan_text" (or the "config" preference "scan_text").
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String text = getIntent().getStringExtra("scan_text");
		if (text == null) {
			text = getSharedPreferences("config", 0).getString("scan_text", null);
		}
		if (text != null) {
			setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
		}
		finish();
	}
}
