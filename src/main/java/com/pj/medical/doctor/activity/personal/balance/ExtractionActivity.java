/*
 * Withdrawal form for one account picked on BalanceActivity. It shows the account, its name and
 * the doctor's avatar, and takes an amount and a note. onCreate runs findview, getdata, setview
 * and then setlistener in that order, because setview needs both the views and the account extra.
 * When Next is pressed, an amount no higher than the cached balance is packed into a Cashout and
 * sent on to InputPassWordActivity.
 */
package com.pj.medical.doctor.activity.personal.balance;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pj.medical.R;
import com.pj.medical.doctor.bean.Cashout;
import com.pj.medical.doctor.bean.DoctorBankInfo;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.view.CircleImageView;
import com.pj.medical.tools.ImageLoaderUtils;
import com.umeng.analytics.MobclickAgent;

public class ExtractionActivity extends FragmentActivity implements
		View.OnClickListener {

	private CircleImageView doctor_image;
	private TextView name;
	private TextView account;
	private TextView title_tv;
	private EditText money;
	private EditText comments;
	private Button next;
	private ImageView update_patient_return_bt;
	private DoctorBankInfo doctorBankInfo;
	private String moneystr;
	private String commentsstr;
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_extraction_money);
		findview();
		getdata();
		setview();
		setlistener();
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
	 * 获取数据
	 */
	private void getdata() {
		// Expects the extra that BalanceActivity's row click puts in; setview dereferences it, so
		// this screen needs that extra.
		doctorBankInfo = (DoctorBankInfo) getIntent().getSerializableExtra(
				"doctorBankInfo");
	}

	/**
	 * 获取控件
	 */
	private void findview() {
		doctor_image = (CircleImageView) findViewById(R.id.doctor_image);
		name = (TextView) findViewById(R.id.name);
		account = (TextView) findViewById(R.id.account);
		title_tv = (TextView) findViewById(R.id.title_tv);
		money = (EditText) findViewById(R.id.money);
		comments = (EditText) findViewById(R.id.comments);
		next = (Button) findViewById(R.id.next);
		update_patient_return_bt = (ImageView) findViewById(R.id.update_patient_return_bt);
	}

	/**
	 * 设置界面显示
	 */
	private void setview() {
		// For type 0 the card number comes first and the bank name follows in parentheses, the
		// reverse of the list row. Any other type leaves the title and account text as they are in
		// the layout.
		if (doctorBankInfo.getType() == 1) {
			title_tv.setText("支付宝支付");
			account.setText(doctorBankInfo.getAlipayAccount());
		} else if (doctorBankInfo.getType() == 0) {
			title_tv.setText("银行卡支付");
			account.setText(doctorBankInfo.getCardNo()+"\b\b"+"("+doctorBankInfo.getBankName()+")");
		}
		name.setText(doctorBankInfo.getName());
		// The avatar is loaded only when the doctor has a non-empty avatar path; otherwise the
		// layout's image stays.
		if (!TextUtils.isEmpty(CustomApplcation.getInstance().getDoctor()
				.getAvatar())) {
			ImageLoaderUtils
					.getInstances()
					.displayImage(
							CustomApplcation.getInstance().getDoctor()
									.getAvatar(), doctor_image, null, null);
		}
	}

	/**
	 * 设置监听
	 */
	private void setlistener() {
		next.setOnClickListener(this);
		update_patient_return_bt.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.update_patient_return_bt:
			finish();
			break;
		case R.id.next:
			// Trimmed, so an amount made only of spaces counts as empty.
			moneystr = money.getText().toString().trim();
			commentsstr = comments.getText().toString().trim();
			if (TextUtils.isEmpty(moneystr)) {
				Toast.makeText(getApplicationContext(), "请输入金额", 2000).show();
			} else {
				// The amount is compared with the balance cached by BalanceActivity, not a fresh
				// server value. An amount equal to the balance is allowed. Non-numeric text is
				// treated like an empty amount.
				double amount;
				try {
					amount = Double.parseDouble(moneystr);
				} catch (NumberFormatException e) {
					Toast.makeText(getApplicationContext(), "请输入金额", 2000).show();
					break;
				}
				// e.g. with a cached balance of 100.0, an entry of 100 passes and 100.01 is
				// rejected with a toast that repeats the entered amount.
				if (amount > CustomApplcation
						.getInstance().getDoctor().getInfo().getMoney()) {
					Toast.makeText(getApplicationContext(), "您的余额不足"+moneystr+"元",
							2000).show();
				} else {
					Cashout cashout = new Cashout();
					// Parsed again from the same string, so it equals the amount that was just
					// checked.
					cashout.setAmount(Double.parseDouble(moneystr));
					cashout.setComments(commentsstr);
					cashout.setDoctorBankInfo(doctorBankInfo);
					CustomApplcation.getInstance().addActivity(this);
					Intent intent = new Intent(getApplicationContext(),
							InputPassWordActivity.class);
					Bundle bundle = new Bundle();
					// The Cashout carries the amount, the note and the whole account, and is
					// passed as a Serializable extra under "cashout".
					bundle.putSerializable("cashout", cashout);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
			break;
		}
	}

}
