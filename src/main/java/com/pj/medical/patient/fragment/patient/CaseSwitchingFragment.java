/*
 * Shows three tab labels, highlights whichever was tapped, and reports its index to an
 * Oncaseswitch callback set by the host. The tab highlighted at first comes from the activity
 * intent's "myreportfr" extra, and every click recolours all three labels so only one stays blue.
 */
package com.pj.medical.patient.fragment.patient;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pj.medical.R;

public class CaseSwitchingFragment extends Fragment implements
		View.OnClickListener {
	private TextView healthcourse_bt, my_report_bt, treatment_online;
	private int myreportfr;
	/**
	 * Must be set through setOncaseswitch before any tab is tapped, since onClick calls it without
	 * a null check.
	 */
	private Oncaseswitch oncaseswitch;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_case_switching, container,
				false);
		findview(v);
		init();
		setonclic();
		return v;
	}

	public void setOncaseswitch(Oncaseswitch oncaseswitch) {
		this.oncaseswitch = oncaseswitch;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	private void findview(View v) {
		healthcourse_bt = (TextView) v.findViewById(R.id.healthcourse_bt);
		my_report_bt = (TextView) v.findViewById(R.id.my_report_bt);
		treatment_online = (TextView) v.findViewById(R.id.treatment_online);

	}

	/**
	 * 取出意图传的值来设置被点击的那一个
	 */
	private void init() {
		// Defaults to -1 when the extra is missing; only 2 highlights the report tab, and any
		// other value highlights the health course tab while the others keep their layout colour.
		myreportfr = getActivity().getIntent().getIntExtra("myreportfr", -1);
		if (myreportfr == 2) {
			my_report_bt.setTextColor(Color.rgb(73, 203, 241));
		} else {
			healthcourse_bt.setTextColor(Color.rgb(73, 203, 241));
		}
	}

	private void setonclic() {
		healthcourse_bt.setOnClickListener(this);
		my_report_bt.setOnClickListener(this);
		treatment_online.setOnClickListener(this);
	}

	/**
	 * 设置点击后的响应
	 */
	@Override
	public void onClick(View v) {
		// Each case sets all three colours so only the tapped tab is highlighted, then passes its
		// index: 0 for health course, 1 for report, 2 for online treatment.
		switch (v.getId()) {
		case R.id.healthcourse_bt:
			healthcourse_bt.setTextColor(Color.rgb(73, 203, 241));
			my_report_bt.setTextColor(Color.rgb(0, 0, 0));
			treatment_online.setTextColor(Color.rgb(0, 0, 0));
			oncaseswitch.getcase(0);
			break;
		case R.id.my_report_bt:
			healthcourse_bt.setTextColor(Color.rgb(0, 0, 0));
			my_report_bt.setTextColor(Color.rgb(73, 203, 241));
			treatment_online.setTextColor(Color.rgb(0, 0, 0));
			oncaseswitch.getcase(1);
			break;
		case R.id.treatment_online:
			healthcourse_bt.setTextColor(Color.rgb(0, 0, 0));
			my_report_bt.setTextColor(Color.rgb(0, 0, 0));
			treatment_online.setTextColor(Color.rgb(73, 203, 241));
			oncaseswitch.getcase(2);
			break;

		}
	}

	/**
	 * Implemented by the host to react to a tab change, with casenum being 0, 1 or 2 as sent by
	 * onClick.
	 */
	public interface Oncaseswitch {
		public void getcase(int casenum);
	}
}
