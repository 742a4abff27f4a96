/*
 * Shows one web page inside this screen, chosen by the integer "type" extra. The fixed pages are
 * built from the application's server URL, and type 3 loads whatever URL the caller passes in the
 * "url" extra. onCreate reads the extra first, then binds the views and configures the WebView
 * through InitWebview, and only then loads a page, so the settings are in place before the first
 * load.
 */
package com.pj.medical.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pj.medical.R;
import com.pj.medical.community.tool.InitWebview;
import com.pj.medical.patient.CustomApplcation;
import com.umeng.analytics.MobclickAgent;

public class ActivityWebView extends FragmentActivity {

	private WebView webview;
	private TextView title;
	private ImageView return_bt;
	/**
	 * Page selector read from the intent; it is -1 when the caller sent none.
	 */
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		getdata();
		findview();
		setview();
		setwebview();
	}

	private void findview() {
		webview = (WebView) findViewById(R.id.webview);
		title = (TextView) findViewById(R.id.title);
		return_bt = (ImageView) findViewById(R.id.free_consu_return_bt);

		return_bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityWebView.this.finish();
			}
		});
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void setview() {
		InitWebview.Init(webview);

	}

	private void getdata() {
		Intent intent = getIntent();
		type = intent.getIntExtra("type", -1);
	}

	// picks the page title and URL by the "type" extra
	private void setwebview() {

		switch (type) {
		case 1:
			title.setText("新手必读");
			webview.loadUrl(CustomApplcation.getInstance().getServerUrl() + "pj/guide.html");
			break;
		case 2:
			title.setText("奖励规则");
			// Application type 0 is treated as doctor here, so doctors get the doctor reward page
			// and everyone else gets the user version.
			if (CustomApplcation.getInstance().getType() == 0) {
				webview.loadUrl(CustomApplcation.getInstance().getServerUrl() + "pj/DoctorRecommendAward.html");
			} else {
				webview.loadUrl(CustomApplcation.getInstance().getServerUrl() + "pj/UserRecommendAward.html");
			}
			break;
		case 3:
			title.setText("详情");
			String url = getIntent().getStringExtra("url");
			webview.loadUrl(url);
			break;
		case 4:
			title.setText("薪资规则");
			String url1 = CustomApplcation.getInstance().getServerUrl() + "pj/salary.html";
			webview.loadUrl(url1);
			break;

		// An unknown or missing type, such as the default -1, sets no title and loads nothing.
		default:
			break;
		}

	}
}
