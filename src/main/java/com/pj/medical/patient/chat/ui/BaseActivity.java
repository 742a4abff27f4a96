/*
 * Activity base class that adds only a short toast built from a string resource id.
 */
package com.pj.medical.patient.chat.ui;

import android.app.Activity;
import android.widget.Toast;

/** 基础 Activity：提供 ShowToast */
public class BaseActivity extends Activity {

	public void ShowToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}
}
