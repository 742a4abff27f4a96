/*
 * Shows a three-tab menu, highlights the tab that was tapped and tells a listener which one it
 * was. onCreateView inflates the layout and then calls findview, setview and setlistener in that
 * order. The order matters because setview and setlistener use the TextView fields that findview
 * fills. Each tap passes 1, 2 or 3 to the OnMyPatientsMenuClick given through
 * setOnMyPatientsMenuClick, then repaints all three tabs so that only the tapped one is
 * highlighted.
 */
package com.pj.medical.doctor.fragment.mypatients;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pj.medical.R;

/**
 * Doctor
 * MyPatientsMenuFragment 我的病人的fragment
 */
public class MyPatientsMenuFragment extends Fragment implements View.OnClickListener{

	/**
	 * Receives the tab number on each tap. onClick calls it without a check, so it must be set
	 * before the user can tap a tab.
	 */
	private OnMyPatientsMenuClick onMyPatientsMenuClick;
	
	// 我的病人
	private TextView mypatients_menu_mypatinets;
	// 病历
	private TextView mypatients_menu_history;
	// 评价
	private TextView mypatients_menu_assess;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(
				R.layout.fragment_doctor_mypatients_menu, container, false);
		// findview must come first: setview and setlistener use the three fields it assigns.
		findview(v);
		setview();
		setlistener();
		return v;
	}
	
	// 点击事件
	public void setOnMyPatientsMenuClick(OnMyPatientsMenuClick onMyPatientsMenuClick) {
		this.onMyPatientsMenuClick = onMyPatientsMenuClick;
	}

	private void findview(View v) {
		mypatients_menu_mypatinets =(TextView) v.findViewById(R.id.mypatients_menu_mypatinets);
		mypatients_menu_history =(TextView) v.findViewById(R.id.mypatients_menu_history);
		mypatients_menu_assess =(TextView) v.findViewById(R.id.mypatients_menu_assess);
	}

	/**
	 * Starting state: the first tab is highlighted (white text on the highlight colour) and the
	 * other two are black on white. These are the same colours onClick sets after a tap on tab 1.
	 */
	private void setview() {
		mypatients_menu_mypatinets.setTextColor(Color.rgb(255, 255, 255));
		mypatients_menu_mypatinets.setBackgroundColor(Color.rgb(73, 203, 241));
		mypatients_menu_history.setTextColor(Color.rgb(0, 0, 0));
		mypatients_menu_history.setBackgroundColor(Color.rgb(255, 255, 255));
		mypatients_menu_assess.setTextColor(Color.rgb(0, 0, 0));
		mypatients_menu_assess.setBackgroundColor(Color.rgb(255, 255, 255));
	}

	/**
	 * All three tabs share this fragment as their listener, so onClick tells them apart by view
	 * id.
	 */
	private void setlistener() {
		mypatients_menu_mypatinets.setOnClickListener(this);
		mypatients_menu_history.setOnClickListener(this);
		mypatients_menu_assess.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each case first reports the tab's number to the listener and then repaints all three
		// tabs. A tap on the history tab, for example, sends 2 and leaves only that tab with the
		// highlight colours. Clicks from any other view change nothing.
		switch (v.getId()) {
		// 我的病人
		case R.id.mypatients_menu_mypatinets:
			onMyPatientsMenuClick.myPatientsMenuClick(1);
			mypatients_menu_mypatinets.setTextColor(Color.rgb(255, 255, 255));
			mypatients_menu_mypatinets.setBackgroundColor(Color.rgb(73, 203, 241));
			mypatients_menu_history.setTextColor(Color.rgb(0, 0, 0));
			mypatients_menu_history.setBackgroundColor(Color.rgb(255, 255, 255));
			mypatients_menu_assess.setTextColor(Color.rgb(0, 0, 0));
			mypatients_menu_assess.setBackgroundColor(Color.rgb(255, 255, 255));
			break;
		// 病史
		case R.id.mypatients_menu_history:
			onMyPatientsMenuClick.myPatientsMenuClick(2);
			mypatients_menu_history.setTextColor(Color.rgb(255, 255, 255));
			mypatients_menu_history.setBackgroundColor(Color.rgb(73, 203, 241));
			mypatients_menu_mypatinets.setTextColor(Color.rgb(0, 0, 0));
			mypatients_menu_mypatinets.setBackgroundColor(Color.rgb(255, 255, 255));
			mypatients_menu_assess.setTextColor(Color.rgb(0, 0, 0));
			mypatients_menu_assess.setBackgroundColor(Color.rgb(255, 255, 255));
			break;
		// 评价
		case R.id.mypatients_menu_assess:
			onMyPatientsMenuClick.myPatientsMenuClick(3);
			mypatients_menu_assess.setTextColor(Color.rgb(255, 255, 255));
			mypatients_menu_assess.setBackgroundColor(Color.rgb(73, 203, 241));
			mypatients_menu_history.setTextColor(Color.rgb(0, 0, 0));
			mypatients_menu_history.setBackgroundColor(Color.rgb(255, 255, 255));
			mypatients_menu_mypatinets.setTextColor(Color.rgb(0, 0, 0));
			mypatients_menu_mypatinets.setBackgroundColor(Color.rgb(255, 255, 255));
			break;

		default:
			break;
		}
	}

	/**
	 * Implemented by the host to learn which tab was chosen. buttonNumber is 1, 2 or 3, counting
	 * the tabs in the order the cases in onClick handle them.
	 */
	public interface OnMyPatientsMenuClick
	{
		public void myPatientsMenuClick(int buttonNumber);
	}


}
