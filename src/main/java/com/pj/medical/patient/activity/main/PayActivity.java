/*
 * Shows a checkout screen for the order passed in the launching intent. It lets the user offset
 * the price with reward points and account balance, pick Alipay or WeChat, and, for private-doctor
 * orders, pick a service period. Every toggle or period change recomputes the amount due through
 * payMoney, which also stores in fields the points and balance to be spent. Pressing pay runs
 * GetCharge, which posts those fields to the server; a positive amount due opens the payment
 * screen with request code 1, and a successful result or a zero amount leads GetPayStatues to
 * verify the charge with the server. The charge JSON is kept in a static field that both tasks
 * read.
 */
package com.pj.medical.patient.activity.main;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pj.medical.R;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.bean.Doctor;
import com.pj.medical.patient.bean.MyReporse;
import com.pj.medical.patient.bean.Order;
import com.pj.medical.patient.bean.UserProfile;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.pj.medical.tools.ImageLoaderUtils;
import com.pj.medical.tools.ShowProgressDialog;
import com.umeng.analytics.MobclickAgent;
import com.zcw.togglebutton.ToggleButton;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class PayActivity extends FragmentActivity {
	private ImageView all_patient_return_bt;
	private ImageView doctor_image;
	private TextView doctor_name;
	private TextView type;
	private TextView price;
	private TextView integral_num;
	private TextView integral_price;
	private RelativeLayout integral_rl;
	private ToggleButton voucher_check;
	private ImageView check_alipay;
	private ImageView check_WeChat;
	private RelativeLayout alipay_rl;
	private RelativeLayout wechat_rl;
	private TextView pay_price;
	private TextView tv2;
	private ToggleButton balance_check;
	/**
	 * Payment channel: 1 sends "alipay" and 2 sends "wx" in GetCharge; the click handlers only
	 * ever switch between these two values.
	 */
	private int paytype = 1;
	private Order order;
	private Doctor doctor;
	private UserProfile userProfile;
	/**
	 * Whole money units covered by the user's points, at 1000 points per unit.
	 */
	private int integralPrice;
	/**
	 * Points left over after the whole units, kept as a float so that dividing by 1000 gives a
	 * fraction rather than integer zero.
	 */
	private float integralRemainder;
	/**
	 * Money value of the points in use, rounded to two decimals, or 0 when the points toggle is
	 * off.
	 */
	private double integralPay;
	/**
	 * Balance offered toward the price, or 0 when the balance toggle is off.
	 */
	private double money;
	/**
	 * Amount still due, as a two-decimal string; GetCharge sends it and parses it to decide
	 * whether a payment screen is needed.
	 */
	private String payPrice;
	private ShowProgressDialog progress;
	/**
	 * JSON of the charge object from the last successful pay request; GetCharge writes it and
	 * GetPayStatues reads its "id".
	 */
	private static String charjson;
	/**
	 * Balance actually consumed, set by payMoney as a side effect and sent as "discountmoney".
	 */
	private double balanceUsed;
	private Button ok_pay;
	/**
	 * Points actually consumed, set by payMoney and sent as "discountpoint"; never more than the
	 * user's total.
	 */
	private int integral;
	private LinearLayout li7;
	private Button weekpay;
	private Button monthpay;
	private Button quarterpay;
	private Button halfyearpay;
	private Button yearpay;
	/**
	 * Selected private-doctor period, 1 to 5 for week, month, quarter, half year and year,
	 * matching the switch cases in the toggle listeners.
	 */
	private int vipServiceType = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views are bound before init touches the toggles, and the order is loaded before setview
		// reads it; listeners are attached last, after the first price has been computed.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		finview();
		init();
		getdata();
		setview();
		setlistener();

	}
	

	private void getdata(){
		// The intent must carry a serializable "order" extra; without it the next line fails
		// because the order is dereferenced at once.
		order = (Order) getIntent().getSerializableExtra("order");
		doctor = order.getDoctor();
		userProfile = CustomApplcation.getInstance().getUserProfile();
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

	private void finview() {
		doctor_image = (ImageView) findViewById(R.id.doctor_image);
		doctor_name = (TextView) findViewById(R.id.doctor_name);
		type = (TextView) findViewById(R.id.type);
		price = (TextView) findViewById(R.id.price);
		integral_num = (TextView) findViewById(R.id.integral_num);
		integral_price = (TextView) findViewById(R.id.integral_price);
		integral_rl = (RelativeLayout) findViewById(R.id.integral_rl);
		check_alipay = (ImageView) findViewById(R.id.check_alipay);
		alipay_rl = (RelativeLayout) findViewById(R.id.alipay_rl);
		pay_price = (TextView) findViewById(R.id.pay_price);
		ok_pay = (Button) findViewById(R.id.ok_pay);
		tv2 = (TextView) findViewById(R.id.tv2);

		voucher_check = (ToggleButton) findViewById(R.id.voucher_check);
		balance_check = (ToggleButton) findViewById(R.id.balance_check);
		all_patient_return_bt = (ImageView) findViewById(R.id.all_patient_return_bt);
		li7 = (LinearLayout) findViewById(R.id.li7);
		check_WeChat = (ImageView) findViewById(R.id.check_WeChat);
		weekpay = (Button) findViewById(R.id.weekpay);
		monthpay = (Button) findViewById(R.id.monthpay);
		quarterpay = (Button) findViewById(R.id.quarterpay);
		halfyearpay = (Button) findViewById(R.id.halfyearpay);
		yearpay = (Button) findViewById(R.id.yearpay);
		wechat_rl = (RelativeLayout) findViewById(R.id.wechat_rl);

	}
	
	private void init(){
		// Both discount toggles start on, which matches setview, where points and balance are
		// always applied in full.
		voucher_check.toggle();
		voucher_check.toggle(true);
		voucher_check.setToggleOn();
		balance_check.toggle();
		balance_check.toggle(true);
		balance_check.setToggleOn();
	}

	private void setlistener() {
		voucher_check.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

			@Override
			public void onToggle(boolean on) {
				if (on) {
					// Example: 2500 points gives integralPrice 2 and integralRemainder 500, so
					// integralPay becomes 2 + 0.5 = 2.50.
					integralPrice = userProfile.getTotalpoint() / 1000;
					integralRemainder = userProfile.getTotalpoint() % 1000;
					// Locale.US forces '.' as the decimal separator, so the formatted text parses
					// back with Double.parseDouble whatever the device locale is.
					DecimalFormat df = new DecimalFormat("######0.00", new DecimalFormatSymbols(Locale.US));
					integralPay = Double.parseDouble(df.format(integralPrice
							+ (integralRemainder / 1000)));

				} else {
					integralPay = 0;
				}

				// Private-doctor orders (type 2) take the price of the selected period; any other
				// type uses the order's own price. If the doctor or profiler is missing, payPrice
				// keeps its previous value.
				DecimalFormat df = new DecimalFormat("######0.00", new DecimalFormatSymbols(Locale.US));
				if (order.getOrdertype() == 2) {
					if (order.getDoctor() != null
							&& order.getDoctor().getProfiler() != null) {
						switch (vipServiceType) {
						case 1:
							payPrice = df.format(payMoney(integralPay, money,
									order.getDoctor().getProfiler()
											.getVipWeeklyPrice()));
							break;
						case 2:
							payPrice = df.format(payMoney(integralPay, money,
									order.getDoctor().getProfiler()
											.getVipMonthlyPrice()));
							break;
						case 3:
							payPrice = df.format(payMoney(integralPay, money,
									order.getDoctor().getProfiler()
											.getVipQuarterlyPrice()));
							break;
						case 4:
							payPrice = df.format(payMoney(integralPay, money,
									order.getDoctor().getProfiler()
											.getVipHalfYearPrice()));
							break;
						case 5:
							payPrice = df.format(payMoney(integralPay, money,
									order.getDoctor().getProfiler()
											.getVipYearPrice()));
							break;
						}
					}
				} else {
					payPrice = df.format(payMoney(integralPay, money,
							order.getPrice()));
				}

				// payMoney has also updated integral and balanceUsed, so the next pay request
				// reflects this toggle.
				pay_price.setText(payPrice);
			}

		});
		balance_check.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

			@Override
			public void onToggle(boolean on) {
				if (on) {
					// The balance is applied in full here; payMoney limits how much of it is
					// actually used.
					money = userProfile.getMoney();

				} else {
					money = 0;
				}
				DecimalFormat df = new DecimalFormat("######0.00", new DecimalFormatSymbols(Locale.US));
				// Same price selection as the points listener, now with the new balance value.
				if (order.getOrdertype() == 2) {
					if (order.getDoctor() != null
							&& order.getDoctor().getProfiler() != null) {
						switch (vipServiceType) {
						case 1:
							payPrice = df.format(payMoney(integralPay, money,
									order.getDoctor().getProfiler()
											.getVipWeeklyPrice()));
							break;
						case 2:
							payPrice = df.format(payMoney(integralPay, money,
									order.getDoctor().getProfiler()
											.getVipMonthlyPrice()));
							break;
						case 3:
							payPrice = df.format(payMoney(integralPay, money,
									order.getDoctor().getProfiler()
											.getVipQuarterlyPrice()));
							break;
						case 4:
							payPrice = df.format(payMoney(integralPay, money,
									order.getDoctor().getProfiler()
											.getVipHalfYearPrice()));
							break;
						case 5:
							payPrice = df.format(payMoney(integralPay, money,
									order.getDoctor().getProfiler()
											.getVipYearPrice()));
							break;
						}
					}
				} else {
					payPrice = df.format(payMoney(integralPay, money,
							order.getPrice()));
				}

				pay_price.setText(payPrice);
			}
		});
		ok_pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is dismissed in GetCharge.onPostExecute, or earlier when the payment
				// screen is opened.
				progress = ShowProgressDialog.getInstance(PayActivity.this);
				// The order id is passed as a Long, which doInBackground unboxes.
				new GetCharge().execute(order.getId());
			}
		});

		all_patient_return_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		check_WeChat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only acts when switching from Alipay, so repeated taps change nothing.
				if (paytype == 1) {
					check_WeChat.setImageResource(R.drawable.checkbox_ok);
					check_alipay.setImageResource(R.drawable.checkbox_no);
					paytype = 2;

				}
			}
		});
		wechat_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (paytype == 1) {
					check_WeChat.setImageResource(R.drawable.checkbox_ok);
					check_alipay.setImageResource(R.drawable.checkbox_no);
					paytype = 2;

				}

			}
		});
		// Row and checkbox for Alipay behave the same, each switching back from WeChat only.
		alipay_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (paytype == 2) {
					check_WeChat.setImageResource(R.drawable.checkbox_no);
					check_alipay.setImageResource(R.drawable.checkbox_ok);
					paytype = 1;

				}

			}
		});
		check_alipay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (paytype == 2) {
					check_WeChat.setImageResource(R.drawable.checkbox_no);
					check_alipay.setImageResource(R.drawable.checkbox_ok);
					paytype = 1;

				}

			}
		});
		weekpay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Highlights this period in blue and resets the other four to white with black
				// text, then reprices with the weekly price.
				vipServiceType = 1;
				weekpay.setBackgroundColor(Color.rgb(73, 203, 241));
				monthpay.setBackgroundColor(Color.WHITE);
				quarterpay.setBackgroundColor(Color.WHITE);
				halfyearpay.setBackgroundColor(Color.WHITE);
				yearpay.setBackgroundColor(Color.WHITE);

				weekpay.setTextColor(Color.WHITE);
				monthpay.setTextColor(Color.BLACK);
				quarterpay.setTextColor(Color.BLACK);
				halfyearpay.setTextColor(Color.BLACK);
				yearpay.setTextColor(Color.BLACK);
				if (order.getDoctor() != null
						&& order.getDoctor().getProfiler() != null) {
					setview2(order.getDoctor().getProfiler()
							.getVipWeeklyPrice());
				}
			}
		});
		monthpay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Monthly period, same highlight pattern as the weekly button.
				vipServiceType = 2;
				weekpay.setBackgroundColor(Color.WHITE);
				monthpay.setBackgroundColor(Color.rgb(73, 203, 241));
				quarterpay.setBackgroundColor(Color.WHITE);
				halfyearpay.setBackgroundColor(Color.WHITE);
				yearpay.setBackgroundColor(Color.WHITE);
				weekpay.setTextColor(Color.BLACK);
				monthpay.setTextColor(Color.WHITE);
				quarterpay.setTextColor(Color.BLACK);
				halfyearpay.setTextColor(Color.BLACK);
				yearpay.setTextColor(Color.BLACK);
				if (order.getDoctor() != null
						&& order.getDoctor().getProfiler() != null) {
					setview2(order.getDoctor().getProfiler()
							.getVipMonthlyPrice());
				}
			}
		});
		quarterpay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Quarterly period, same highlight pattern.
				vipServiceType = 3;
				weekpay.setBackgroundColor(Color.WHITE);
				quarterpay.setBackgroundColor(Color.rgb(73, 203, 241));
				monthpay.setBackgroundColor(Color.WHITE);
				halfyearpay.setBackgroundColor(Color.WHITE);
				yearpay.setBackgroundColor(Color.WHITE);
				weekpay.setTextColor(Color.BLACK);
				monthpay.setTextColor(Color.BLACK);
				quarterpay.setTextColor(Color.WHITE);
				halfyearpay.setTextColor(Color.BLACK);
				yearpay.setTextColor(Color.BLACK);
				if (order.getDoctor() != null
						&& order.getDoctor().getProfiler() != null) {
					setview2(order.getDoctor().getProfiler()
							.getVipQuarterlyPrice());
				}
			}
		});
		halfyearpay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Half-year period, same highlight pattern.
				vipServiceType = 4;
				weekpay.setBackgroundColor(Color.WHITE);
				halfyearpay.setBackgroundColor(Color.rgb(73, 203, 241));
				monthpay.setBackgroundColor(Color.WHITE);
				quarterpay.setBackgroundColor(Color.WHITE);
				yearpay.setBackgroundColor(Color.WHITE);
				weekpay.setTextColor(Color.BLACK);
				monthpay.setTextColor(Color.BLACK);
				quarterpay.setTextColor(Color.BLACK);
				halfyearpay.setTextColor(Color.WHITE);
				yearpay.setTextColor(Color.BLACK);
				if (order.getDoctor() != null
						&& order.getDoctor().getProfiler() != null) {
					setview2(order.getDoctor().getProfiler()
							.getVipHalfYearPrice());
				}
			}
		});
		yearpay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Yearly period, same highlight pattern.
				vipServiceType = 5;
				weekpay.setBackgroundColor(Color.WHITE);
				yearpay.setBackgroundColor(Color.rgb(73, 203, 241));
				monthpay.setBackgroundColor(Color.WHITE);
				quarterpay.setBackgroundColor(Color.WHITE);
				halfyearpay.setBackgroundColor(Color.WHITE);
				weekpay.setTextColor(Color.BLACK);
				monthpay.setTextColor(Color.BLACK);
				quarterpay.setTextColor(Color.BLACK);
				halfyearpay.setTextColor(Color.BLACK);
				yearpay.setTextColor(Color.WHITE);
				if (order.getDoctor() != null
						&& order.getDoctor().getProfiler() != null) {
					setview2(order.getDoctor().getProfiler()
							.getVipYearPrice());
				}
			}
		});

	}

	/**
	 * Reprices the screen for a chosen period price: it redraws the doctor header and order label,
	 * then recomputes points and balance from the profile as if both discounts were on.
	 */
	private void setview2(double vipPrice) {
		// Both toggles are shown as on because the values computed below apply all points and the
		// full balance.
		voucher_check.setToggleOn();
		integral_rl.setVisibility(View.VISIBLE);
		balance_check.setToggleOn();
		if (doctor != null) {
			if (!TextUtils.isEmpty(doctor.getAvatar())) {
				ImageLoaderUtils.getInstances().displayImage(doctor.getAvatar(),
						doctor_image, null, null);
			}
			doctor_name.setText(doctor.getName());

		}
		switch (order.getOrdertype()) {
		case 0:
			type.setText("(免费咨询)");
			break;
		case 1:
			type.setText("(图文咨询)");
			break;
		case 2: {
			type.setText("(私人医生)");
			li7.setVisibility(View.VISIBLE);
			break;
		}

		default:
			break;
		}
		if (order.getDoctor() != null
				&& order.getDoctor().getProfiler() != null) {
			// The listed price shows the chosen period price with the yuan suffix.
			price.setText(vipPrice + "元");
		}
		integral_num.setText(userProfile.getTotalpoint() + "");
		// Same points-to-money conversion as the points toggle, e.g. 1234 points gives 1 +
		// 234/1000 = 1.23.
		integralPrice = userProfile.getTotalpoint() / 1000;
		System.out.println("integralPrice" + integralPrice);
		integralRemainder = userProfile.getTotalpoint() % 1000;
		DecimalFormat df = new DecimalFormat("######0.00", new DecimalFormatSymbols(Locale.US));
		integralPay = Double.parseDouble(df.format(integralPrice
				+ (integralRemainder / 1000)));
		money = userProfile.getMoney();
		integral_price.setText(integralPay + "");
		if (order.getDoctor() != null
				&& order.getDoctor().getProfiler() != null) {
			// payMoney refreshes integral and balanceUsed for the chosen period; without a
			// profiler, payPrice is left as it was.
			payPrice = df.format(payMoney(integralPay, money, vipPrice));
		}

		pay_price.setText(payPrice);
		// Shows the full account balance next to the balance toggle.
		tv2.setText("(余额：" + userProfile.getMoney() + ")");
	}

	private void setview() {
		// The weekly period is the default selection, so the initial price for private-doctor
		// orders is the weekly price.
		vipServiceType = 1;
		weekpay.setBackgroundColor(Color.rgb(73, 203, 241));
		monthpay.setBackgroundColor(Color.WHITE);
		quarterpay.setBackgroundColor(Color.WHITE);
		halfyearpay.setBackgroundColor(Color.WHITE);
		yearpay.setBackgroundColor(Color.WHITE);

		weekpay.setTextColor(Color.WHITE);
		monthpay.setTextColor(Color.BLACK);
		quarterpay.setTextColor(Color.BLACK);
		halfyearpay.setTextColor(Color.BLACK);
		yearpay.setTextColor(Color.BLACK);
		if (doctor != null) {
			if (!TextUtils.isEmpty(doctor.getAvatar())) {
				ImageLoaderUtils.getInstances().displayImage(doctor.getAvatar(),
						doctor_image, null, null);
			}
			doctor_name.setText(doctor.getName());

		}
		// Order types 0, 1 and 2 get their own labels; only type 2 reveals li7.
		switch (order.getOrdertype()) {
		case 0:
			type.setText("(免费咨询)");
			break;
		case 1:
			type.setText("(图文咨询)");
			break;
		case 2: {
			type.setText("(私人医生)");
			li7.setVisibility(View.VISIBLE);
			break;
		}

		default:
			break;
		}
		// Type 2 lists the weekly price; other types list the order price.
		if (order.getOrdertype() == 2) {
			if (order.getDoctor() != null
					&& order.getDoctor().getProfiler() != null) {
				price.setText(order.getDoctor().getProfiler()
						.getVipWeeklyPrice()
						+ "元");
			}
		} else {
			price.setText(order.getPrice() + "元");
		}

		integral_num.setText(userProfile.getTotalpoint() + "");
		integralPrice = userProfile.getTotalpoint() / 1000;
		System.out.println("integralPrice" + integralPrice);
		integralRemainder = userProfile.getTotalpoint() % 1000;
		DecimalFormat df = new DecimalFormat("######0.00", new DecimalFormatSymbols(Locale.US));
		integralPay = Double.parseDouble(df.format(integralPrice
				+ (integralRemainder / 1000)));
		money = userProfile.getMoney();
		integral_price.setText(integralPay + "");
		// First computation of the amount due; it also sets integral and balanceUsed, so pressing
		// pay without touching anything sends full discounts.
		if (order.getOrdertype() == 2) {
			if (order.getDoctor() != null
					&& order.getDoctor().getProfiler() != null) {
				payPrice = df.format(payMoney(integralPay, money, order
						.getDoctor().getProfiler().getVipWeeklyPrice()));
			}
		} else {
			payPrice = df.format(payMoney(integralPay, money,
					order.getPrice()));
		}

		pay_price.setText(payPrice);
		tv2.setText("(余额：" + userProfile.getMoney() + ")");
	}

	/**
	 * Applies points first, then balance, and returns what is still due, never below 0. Example
	 * with price 100 and points worth 2.5: a balance of 30 gives 97.5 − 30 = 67.5 due, balanceUsed
	 * 30 and 2500 points; a balance of 120 gives −22.5, so balanceUsed = −22.5 + 120 = 97.5 and
	 * nothing is due.
	 */
	private double payMoney(double integralMoney, double money, double price) {
		System.out.println("" + integralMoney + money + price);
		double pay = 0;
		pay = price - integralMoney;
		// Points alone do not cover the price, so the balance is drawn next.
		if (pay > 0) {
			pay = pay - money;
			System.out.println(pay);
			if (pay < 0) {
				// The negative remainder plus the balance gives just the part of the balance
				// needed to reach zero.
				balanceUsed = pay + money;
				System.out.println(balanceUsed);
				pay = 0;
				// Ceiling turns the money value back into whole points; the cap keeps rounding
				// from asking for more points than the user has.
				integral = (int) Math.ceil(integralMoney * 1000);
				if (integral > userProfile.getTotalpoint()) {
					integral = userProfile.getTotalpoint();
				}
			} else {
				balanceUsed = money;
				integral = (int) Math.ceil(integralMoney * 1000);
				if (integral > userProfile.getTotalpoint()) {
					integral = userProfile.getTotalpoint();
				}
			}
		} else {
			pay = 0;
			// Points cover the whole price, so only the price's worth of points is spent, e.g.
			// price 2 with points worth 2.5 uses 2000 points and no balance.
			integral = (int) Math.ceil(price * 1000);
			if (integral > userProfile.getTotalpoint()) {
				integral = userProfile.getTotalpoint();
			}
			balanceUsed = 0;
		}
		return pay;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the payment screen started by GetCharge, which returns "pay_result" in
		// its extras.
		if (data != null) {
			switch (requestCode) {

			case 1:
				String result = data.getExtras().getString("pay_result");
				data.getExtras().getString("error_msg");
				data.getExtras().getString("extra_msg");
				System.out.println("dddddddddddddddddd" + result);
				// Only a "success" result is checked with the server; any other result shows the
				// payment error toast.
				if ("success".equals(result)) {
					new GetPayStatues().execute();
				} else {
					Toast.makeText(
							getApplicationContext(),
							R.string.pay_error,
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
				}
				break;

			}
		}
	}

	/**
	 * Asks the server to create a charge for the order, then either opens the payment screen or
	 * goes straight to verification.
	 */
	private class GetCharge extends AsyncTask<Object, Object, Object> {
		@Override
		protected void onPostExecute(Object result) {
			System.out.println("result" + result);
			// The "error" string from the HTTP helper skips parsing, and only the dialog is
			// dismissed.
			if (!"error".equals(result)) {
				Gson gson = new Gson();
				MyReporse myReporse = gson.fromJson(result.toString(),
						MyReporse.class);
				// Code "0" means a charge was created; "101" means the order is already paid;
				// other codes show the server's message.
				if ("0".equals(myReporse.getCode())) {
					// The charge object is serialized back to JSON for the payment screen and for
					// the verify request.
					charjson = gson.toJson(myReporse.getObject());
					System.out.println(charjson);
					// A positive amount due opens WXPayEntryActivity in this app's package, with
					// the charge JSON under the extra key it reads.
					if (Double.parseDouble(payPrice) > 0) {
						progress.dismiss();
						Intent intent = new Intent();
						String packageName = getPackageName();
						ComponentName componentName = new ComponentName(
								packageName, packageName
										+ ".wxapi.WXPayEntryActivity");
						intent.setComponent(componentName);
						intent.putExtra(
								"com.pingplusplus.android.PaymentActivity.CHARGE",
								charjson);
						startActivityForResult(intent, 1);
					} else if ("null".equals(charjson)) {
						Toast.makeText(getApplicationContext(), "付款成功", 2000)
								.show();
						finish();
					} else {
						new GetPayStatues().execute();
					}

				} else if ("101".equals(myReporse.getCode())) {
					Toast.makeText(getApplicationContext(), "该订单已经付款", 2000)
							.show();
				} else {
					Toast.makeText(getApplicationContext(), myReporse.getMsg(),
							2000).show();
				}

			}
			progress.dismiss();

			super.onPostExecute(result);
		}

		@Override
		protected Object doInBackground(Object... arg0) {
			String objectString = null;
			// Builds the pay request from the fields set by payMoney and the selected channel.
			long orderId = (Long) arg0[0];
			System.out.println(orderId);

			System.out.println("money" + balanceUsed);
			String Url = "api/pxx/pay";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			NameValuePair id1 = new BasicNameValuePair("orderid",
					String.valueOf(orderId));
			NameValuePair channel = null;
			if (paytype == 1) {
				channel = new BasicNameValuePair("channel", "alipay");
			} else if (paytype == 2) {
				channel = new BasicNameValuePair("channel", "wx");
			}
			System.out.println("integral" + integral);
			NameValuePair discountpoint = new BasicNameValuePair("discountpoint",
					integral + "");
			NameValuePair discountmoney = new BasicNameValuePair("discountmoney",
					balanceUsed + "");
			NameValuePair price = new BasicNameValuePair("price",
					String.valueOf(payPrice));
			// The period is sent only for private-doctor orders.
			if (order.getOrdertype() == 2) {
				params.add(new BasicNameValuePair("vipServiceType",
						vipServiceType + ""));
			}
			System.out.println(payPrice);
			params.add(id1);
			params.add(channel);
			params.add(discountpoint);
			params.add(discountmoney);
			params.add(price);
			objectString = HttpConnect.ConnectByNameValuePairSetHeader(params,
					Url,
					SetHttpHeader.header(getApplicationContext()));
			return objectString;
		}
	}

	/**
	 * Asks the server to verify the charge for this order, using the id stored in charjson, and
	 * closes the screen when it reports code "0".
	 */
	private class GetPayStatues extends AsyncTask<String, String, String> {
		@Override
		protected void onPostExecute(String result) {

			System.out.println(result);
			if ("error".equals(result)) {
				Toast.makeText(
						getApplicationContext(),
						R.string.pay_error,
						Integer.parseInt(getString(R.string.toast_time)))
						.show();
			} else {
				Gson gson = new Gson();
				MyReporse myReporse = gson
						.fromJson(result, MyReporse.class);
				if ("0".equals(myReporse.getCode())) {
					Toast.makeText(
							getApplicationContext(),
							R.string.pay_ok,
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
					finish();
				} else {
					Toast.makeText(getApplicationContext(),
							myReporse.getMsg(),
							Integer.parseInt(getString(R.string.toast_time)))
							.show();
				}
			}

			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			String Url = null;
			try {
				// The verify URL uses the order id and the charge's "id"; a parse failure is
				// printed and leaves the URL null.
				JSONObject json = new JSONObject(charjson);
				Url = "api/pxx/verify?orderid=" + order.getId()
						+ "&chargeid=" + json.get("id");
			} catch (Exception e) {
				e.printStackTrace();
			}

			String reporse = HttpConnect.ConnectByGet(Url,
					SetHttpHeader.header(getApplicationContext()));
			return reporse;
		}

	}

}
