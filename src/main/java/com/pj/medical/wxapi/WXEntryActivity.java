package com.pj.medical.wxapi;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the WeChat sign-in SDK entry: the sign-in service can't be had, so it reports a
 * cancel at once; like the QQ path's onCancel, nothing else happens and the login screen stays.
 */
public class WXEntryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
