/*
 * Shows the user's wallet: cash balance, health points and their combined value in yuan. All
 * figures come from the UserProfile held by the application singleton, read once when the screen
 * is created; no request is made.
 */
package com.pj.medical.patient.activity.personal;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.pj.medical.R;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.bean.UserProfile;
import com.umeng.analytics.MobclickAgent;

// 健康钱包
@SuppressLint("NewApi")
public class HealthWalletActivity extends FragmentActivity {
	private TextView balance;// 余额
	private TextView health_currency;// 健康币
	private TextView renminbi;// 人民币
	private CustomApplcation customApplcation; // 声明程序组件对象
	private UserProfile userProfile;
	private double totalMoney;// 余额与健康币折算之和

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_wallet);
		findview();
		getdata();
		setview();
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
		balance = (TextView) findViewById(R.id.balance);
		health_currency = (TextView) findViewById(R.id.health_currency);
		renminbi = (TextView) findViewById(R.id.renminbi);
	}

	/**
	 * Relies on getdata having filled userProfile first, which is why onCreate calls getdata
	 * before setview.
	 */
	private void setview() {
		balance.setText(userProfile.getMoney() + "");
		health_currency.setText(userProfile.getUsablepoint() + "");
		// 1000 points make one yuan: money 5.0 with 2500 points gives 7.5.
		totalMoney = userProfile.getMoney() + userProfile.getUsablepoint() / 1000.0;
		renminbi.setText("￥"+totalMoney + "");
	}

	/**
	 * Reads the cached profile only, so the shown figures reflect the profile as last stored in
	 * the application.
	 */
	private void getdata() {
		customApplcation = CustomApplcation.getInstance();
		userProfile = customApplcation.getUserProfile();

	}

}
