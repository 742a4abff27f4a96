/*
 * Shows a three-tab menu (resume, interrogation, experience) for the doctor details screen. A tap
 * reports the tab index 0, 1 or 2 to the registered DoctorInfoMenuOnClickListener, then recolors
 * the tabs so the selected one is light blue and the others are black. The host must call
 * setDoctorInfoMenuOnClickListener before any tap, because onClick calls the listener directly.
 */
package com.pj.medical.patient.fragment.main;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pj.medical.R;

public class DoctorInfoMenuFragment extends Fragment implements OnClickListener {
	private TextView doctor_resume_menu;
	private TextView doctor_interrogation_menu;
	private TextView doctor_experience_menu;

	/**
	 * Set by the host through the setter below. onClick needs it to be non-null.
	 */
	private DoctorInfoMenuOnClickListener doctorInfoMenuOnClickListener;
	
	public void setDoctorInfoMenuOnClickListener(
			DoctorInfoMenuOnClickListener doctorInfoMenuOnClickListener) {
		this.doctorInfoMenuOnClickListener = doctorInfoMenuOnClickListener;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.feagment_doctor_info_menu,
				container, false);
		findview(view);
		setonclick();
		// In both branches the initial highlight is on the interrogation tab, index 1.
		if(getActivity().getIntent().getIntExtra("doctorinfowhere", -1)==1){
			doctor_resume_menu.setTextColor(Color.BLACK);
			// RGB 90, 183, 240 is the light blue used throughout to mark the selected tab.
			doctor_interrogation_menu.setTextColor(Color.rgb(90, 183, 240));
			doctor_experience_menu.setTextColor(Color.BLACK);
		}else{
			doctor_resume_menu.setTextColor(Color.BLACK);
			doctor_interrogation_menu.setTextColor(Color.rgb(90, 183, 240));
			doctor_experience_menu.setTextColor(Color.BLACK);
		}
		return view;
	}

	
	private void findview(View view) {
		doctor_resume_menu = (TextView) view.findViewById(R.id.doctor_resume_menu);
		doctor_interrogation_menu = (TextView) view
				.findViewById(R.id.doctor_interrogation_menu);
		doctor_experience_menu = (TextView) view
				.findViewById(R.id.doctor_experience_menu);
	}

	private void setonclick() {
		doctor_resume_menu.setOnClickListener(this);
		doctor_interrogation_menu.setOnClickListener(this);
		doctor_experience_menu.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.doctor_resume_menu:
			// The listener is notified first, then the colors move the highlight to this tab,
			// which is position 0.
			doctorInfoMenuOnClickListener.onClick(0);
			doctor_resume_menu.setTextColor(Color.rgb(90, 183, 240));
			doctor_interrogation_menu.setTextColor(Color.BLACK);
			doctor_experience_menu.setTextColor(Color.BLACK);
			break;
		case R.id.doctor_interrogation_menu:
			doctorInfoMenuOnClickListener.onClick(1);
			doctor_resume_menu.setTextColor(Color.BLACK);
			doctor_interrogation_menu.setTextColor(Color.rgb(90, 183, 240));
			doctor_experience_menu.setTextColor(Color.BLACK);
			break;
		case R.id.doctor_experience_menu:
			doctorInfoMenuOnClickListener.onClick(2);
			doctor_resume_menu.setTextColor(Color.BLACK);
			doctor_interrogation_menu.setTextColor(Color.BLACK);
			doctor_experience_menu.setTextColor(Color.rgb(90, 183, 240));
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * 
	 * 菜单点击回调，向Activity传递选中的菜单位置
	 * 
	 */
	public interface DoctorInfoMenuOnClickListener {
		/**
		 * Receives 0 for resume, 1 for interrogation and 2 for experience, matching the tab
		 * tapped.
		 */
		void onClick(int position);
	}

}
