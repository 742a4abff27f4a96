/*
 * Shows one screen that hosts IntegralRuleFragment, closes when its back image is clicked, and
 * reports resume and pause to Umeng analytics.
 */
package com.pj.medical.patient.activity.personal;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.pj.medical.R;
import com.pj.medical.patient.fragment.personal.IntegralRuleFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * 我的积分
 */
public class JiFenActivity extends FragmentActivity implements View.OnClickListener {
	private ImageView jifen_title_return_bt; // 返回键

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jifen);
		jifen_title_return_bt = (ImageView) findViewById(R.id.jifen_title_return_bt);
		jifen_title_return_bt.setOnClickListener(this);
		// replace rather than add, so a recreated activity swaps in a fresh fragment instead of
		// stacking a second one over the restored one.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.jifen_main, new IntegralRuleFragment()).commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume and onPause are paired in the matching lifecycle calls so the analytics session
		// time is measured.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jifen_title_return_bt:
			finish();
			break;
		}
	}
}
