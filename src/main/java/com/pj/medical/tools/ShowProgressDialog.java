/*
 * Builds a small untitled dialog in code, with a spinner and text in a horizontal row. getInstance
 * returns a new dialog on each call, and the caller shows and dismisses it.
 */
package com.pj.medical.tools;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** 小的加载中对话框：转圈加“加载中...”，不可取消 */
public class ShowProgressDialog extends Dialog {

	private ShowProgressDialog(Activity activity) {
		super(activity);
		// Must run before setContentView, or requesting the window feature fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 16 dp in pixels, for example 48 px at density 3.
		int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(pad, pad, pad, pad);
		layout.addView(new ProgressBar(activity));
		TextView text = new TextView(activity);
		text.setText("加载中...");
		text.setPadding(pad, 0, 0, 0);
		layout.addView(text);
		setContentView(layout);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	public static ShowProgressDialog getInstance(Activity activity) {
		return new ShowProgressDialog(activity);
	}
}
