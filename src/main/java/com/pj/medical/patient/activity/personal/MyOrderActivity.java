/*
 * Hosts a menu fragment and a content area for the user's orders. Menu taps reach it as String
 * events over EventBus: "tv1" shows MyOrderFragment and "tv2" shows MySeriousFragment. The menu
 * field records the visible tab, so a repeated event does not replace the fragment again. The
 * activity registers with EventBus in onCreate and unregisters in onDestroy.
 */
package com.pj.medical.patient.activity.personal;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.pj.medical.R;
import com.pj.medical.patient.fragment.personal.MyOrderFragment;
import com.pj.medical.patient.fragment.personal.MyOrderMenuFragment;
import com.pj.medical.patient.serious.fragment.MySeriousFragment;
import com.umeng.analytics.MobclickAgent;
import com.ypy.eventbus.EventBus;

/**
 * 我的订单
 */
@SuppressLint("NewApi")
public class MyOrderActivity extends FragmentActivity implements OnClickListener {
	private ImageView my_order_title_return_bt; // 返回键
	/**
	 * Starts as "tv1" because onCreate places MyOrderFragment in the content area.
	 */
	private String menu = "tv1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);
		findview();
		setListener();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.menu, new MyOrderMenuFragment());
		transaction.replace(R.id.mian, new MyOrderFragment());
		transaction.commit();
		// Registered after the first fragments are committed. onDestroy unregisters it.
		EventBus.getDefault().register(this);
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Receives String events posted on the default EventBus. Strings other than "tv1" and "tv2"
	 * are ignored, as are events for the tab already shown.
	 */
	public void onEvent(String tab) {
		if (tab.equals("tv1")) {
			if (!"tv1".equals(menu)) {
				menu = "tv1";
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction transaction = fragmentManager
						.beginTransaction();
				transaction.replace(R.id.mian, new MyOrderFragment());
				transaction.commit();
			}
		} else if (tab.equals("tv2")) {
			if (!"tv2".equals(menu)) {
				menu = "tv2";
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction transaction = fragmentManager
						.beginTransaction();
				transaction.replace(R.id.mian, new MySeriousFragment());
				transaction.commit();
			}

		}
	}

	private void findview() {
		my_order_title_return_bt = (ImageView) findViewById(R.id.my_order_title_return_bt);
	}

	private void setListener() {
		my_order_title_return_bt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_order_title_return_bt:
			finish();
			break;
		}
	}
}
