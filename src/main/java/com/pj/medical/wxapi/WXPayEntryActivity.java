package com.pj.medical.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the payment SDK's result screen (reached by PayActivity through its class name,
 * with the charge JSON): the payment service can't be had, so it answers at once that the payment
 * was not made, in the extras PayActivity reads.
 */
public class WXPayEntryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtra("pay_result", "fail");
		data.putExtra("error_msg", "pay_unavailable");
		data.putExtra("extra_msg", "支付服务不可用");
		setResult(RESULT_CANCELED, data);
		finish();
	}
}
