package com.pj.medical.patient.fragment.personal;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pj.medical.R;
import com.ypy.eventbus.EventBus;

/**
 * Two-tab menu of MyOrderActivity: consultation orders ("tv1") and serious-disease orders
 * ("tv2"). Each click highlights its tab and posts its string on the default EventBus.
 */
public class MyOrderMenuFragment extends Fragment implements View.OnClickListener {
	private TextView tv1, tv2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_my_order_menu, container, false);
		tv1 = (TextView) v.findViewById(R.id.tv1);
		tv2 = (TextView) v.findViewById(R.id.tv2);
		// tv1 starts selected, matching the orders list the activity shows first.
		select(tv1, tv2);
		tv1.setOnClickListener(this);
		tv2.setOnClickListener(this);
		return v;
	}

	private void select(TextView on, TextView off) {
		on.setTextColor(Color.WHITE);
		on.setBackgroundColor(Color.rgb(73, 203, 241));
		off.setTextColor(Color.BLACK);
		off.setBackgroundColor(Color.WHITE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv1:
			select(tv1, tv2);
			EventBus.getDefault().post("tv1");
			break;
		case R.id.tv2:
			select(tv2, tv1);
			EventBus.getDefault().post("tv2");
			break;
		}
	}
}
