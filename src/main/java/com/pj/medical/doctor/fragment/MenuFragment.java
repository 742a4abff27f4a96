/*
 * Draws the doctor's five-tab bottom bar and reports taps to its host through OnDoctorMemuClick.
 * onCreateView inflates the layout, binds views in findview, registers this fragment as the click
 * listener, then applies the starting highlight from the launching intent's "which" extra. Each
 * tap passes an index (1 main, 2 workstation, 3 patients, 4 mi, 5 community) to the listener and
 * then repaints every tab: the chosen one gets its click drawable and blue text, the rest get
 * unclick drawables and black text. The listener field is used by setview and onClick with no null
 * check, so it must be set before any tap, and before onCreateView when which is 2.
 */
package com.pj.medical.doctor.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pj.medical.R;

public class MenuFragment extends Fragment implements View.OnClickListener {
	/**
	 * Tab containers; the view ids they are bound from drive the switch in onClick.
	 */
	private LinearLayout docotr_mian_menu, doctor_workstation_menu,
			my_patient_menu, doctor_mi_menu,community_menu1;
	/**
	 * Tab icons, swapped between click and unclick drawables to mark the selection.
	 */
	private ImageView doctor_main_menu_image, doctor_workstation_menu_image,
			my_patient_record_image, doctor_mi_image,community_image;
	/**
	 * Tab labels, colored blue when selected and black otherwise.
	 */
	private TextView doctor_main_menu_str, doctor_workstation_menu_str,
			my_patient_record_str, doctor_mi_str, community_str;
	/**
	 * Host callback that receives the tab index; it is invoked without a null check.
	 */
	private OnDoctorMemuClick onDoctorMemuClick;
	 @Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// attachToRoot is false because the fragment manager adds the returned view to the
			// container itself.
			View v = inflater.inflate(R.layout.fragment_doctor_menu, container, false);
			// Order matters: views must be bound before the listener setup and initial styling use
			// them, or those calls hit null fields.
			findview(v);
			setlistener();
			setview();
			return v;
		}

	/**
	 * Binds each field to its view in the inflated layout; a missing id would leave a field null
	 * and fail later in setlistener or setview.
	 */
	private void findview(View v) {
		docotr_mian_menu = (LinearLayout) v.findViewById(R.id.docotr_mian_menu);
		doctor_workstation_menu = (LinearLayout) v
				.findViewById(R.id.doctor_workstation_menu);
		my_patient_menu = (LinearLayout) v.findViewById(R.id.my_patient_menu);
		doctor_mi_menu = (LinearLayout) v.findViewById(R.id.doctor_mi_menu);
		doctor_main_menu_image = (ImageView) v
				.findViewById(R.id.doctor_main_menu_image);
		doctor_workstation_menu_image = (ImageView) v
				.findViewById(R.id.doctor_workstation_menu_image);
		my_patient_record_image = (ImageView) v
				.findViewById(R.id.my_patient_record_image);
		doctor_mi_image = (ImageView) v.findViewById(R.id.doctor_mi_image);
		doctor_main_menu_str = (TextView) v
				.findViewById(R.id.doctor_main_menu_str);
		doctor_workstation_menu_str = (TextView) v
				.findViewById(R.id.doctor_workstation_menu_str);
		my_patient_record_str = (TextView) v
				.findViewById(R.id.my_patient_record_str);
		doctor_mi_str = (TextView) v.findViewById(R.id.doctor_mi_str);
		community_menu1=(LinearLayout) v.findViewById(R.id.community_menu1);  
		community_image=(ImageView) v.findViewById(R.id.community_image);
		community_str=(TextView) v.findViewById(R.id.community_str);
	}

	private void setview() {
		// Reads the starting tab from the hosting activity's intent; the default is -1 when the
		// extra is absent, in which case neither branch runs and the layout's own drawables and
		// colors stay.
		int which = getActivity().getIntent().getIntExtra("which", -1);
		// Highlights the main tab without calling the listener; community_str keeps its layout
		// color in this branch.
		if (which == 1) {// 表示从MainAcitivity启动
			doctor_main_menu_image
					.setImageResource(R.drawable.doctor_main_menu_click);
			doctor_workstation_menu_image
					.setImageResource(R.drawable.doctor_workstation_menu_unclick);
			my_patient_record_image
					.setImageResource(R.drawable.my_patient_record_unclick1);
			doctor_mi_image.setImageResource(R.drawable.mi_unclick1);
			doctor_main_menu_str.setTextColor(Color.rgb(90, 183, 240));
			doctor_workstation_menu_str.setTextColor(Color.BLACK);
			community_image.setImageResource(R.drawable.community_unclick1);
			my_patient_record_str.setTextColor(Color.BLACK);
			doctor_mi_str.setTextColor(Color.BLACK);
		} else if (which == 2) {
			// Unlike the which == 1 branch, this one also notifies the host with index 2, so
			// onDoctorMemuClick must already be set when the view is created.
			onDoctorMemuClick.DoctorMemuClick(2);
			doctor_main_menu_image
					.setImageResource(R.drawable.doctor_main_menu_unclick);
			doctor_workstation_menu_image
					.setImageResource(R.drawable.doctor_workstation_menu_click);
			my_patient_record_image
					.setImageResource(R.drawable.my_patient_record_unclick1);
			doctor_mi_image.setImageResource(R.drawable.mi_unclick1);
			community_image.setImageResource(R.drawable.community_unclick1);
			doctor_main_menu_str.setTextColor(Color.BLACK);
			doctor_workstation_menu_str.setTextColor(Color.rgb(90, 183, 240));
			my_patient_record_str.setTextColor(Color.BLACK);
			doctor_mi_str.setTextColor(Color.BLACK);
		}
	}

	/**
	 * All five tabs share this fragment as their listener; onClick tells them apart by view id.
	 */
	private void setlistener() {
		docotr_mian_menu.setOnClickListener(this);
		doctor_workstation_menu.setOnClickListener(this);
		my_patient_menu.setOnClickListener(this);
		doctor_mi_menu.setOnClickListener(this);
		community_menu1.setOnClickListener(this);
	}

	/**
	 * Must be called before any tab tap, since onClick dereferences the listener directly.
	 */
	public void setOnDoctorMemuClick(OnDoctorMemuClick onDoctorMemuClick) {
		this.onDoctorMemuClick = onDoctorMemuClick;
	}

	@Override
	public void onClick(View v) {
		// Each case first reports its index, then resets all five icons and labels so that one tab
		// looks selected. Example: tapping doctor_mi_menu sends 4, sets mi_click1 and blue text on
		// that tab, and sets unclick drawables with black text on the other four.
		switch (v.getId()) {
		case R.id.docotr_mian_menu:
			onDoctorMemuClick.DoctorMemuClick(1);
			doctor_main_menu_image
					.setImageResource(R.drawable.doctor_main_menu_click);
			doctor_workstation_menu_image
					.setImageResource(R.drawable.doctor_workstation_menu_unclick);
			my_patient_record_image
					.setImageResource(R.drawable.my_patient_record_unclick1);
			doctor_mi_image.setImageResource(R.drawable.mi_unclick1);
			doctor_main_menu_str.setTextColor(Color.rgb(90, 183, 240));
			doctor_workstation_menu_str.setTextColor(Color.BLACK);
			my_patient_record_str.setTextColor(Color.BLACK);
			doctor_mi_str.setTextColor(Color.BLACK);
			community_image.setImageResource(R.drawable.community_unclick1);
			community_str.setTextColor(Color.BLACK);
			break;
		case R.id.doctor_workstation_menu:
			onDoctorMemuClick.DoctorMemuClick(2);
			doctor_main_menu_image
					.setImageResource(R.drawable.doctor_main_menu_unclick);
			doctor_workstation_menu_image
					.setImageResource(R.drawable.doctor_workstation_menu_click);
			my_patient_record_image
					.setImageResource(R.drawable.my_patient_record_unclick1);
			doctor_mi_image.setImageResource(R.drawable.mi_unclick1);
			doctor_main_menu_str.setTextColor(Color.BLACK);
			doctor_workstation_menu_str.setTextColor(Color.rgb(90, 183, 240));
			my_patient_record_str.setTextColor(Color.BLACK);
			doctor_mi_str.setTextColor(Color.BLACK);
			community_image.setImageResource(R.drawable.community_unclick1);
			community_str.setTextColor(Color.BLACK);
			break;
		case R.id.my_patient_menu:
			onDoctorMemuClick.DoctorMemuClick(3);
			doctor_main_menu_image
					.setImageResource(R.drawable.doctor_main_menu_unclick);
			doctor_workstation_menu_image
					.setImageResource(R.drawable.doctor_workstation_menu_unclick);
			my_patient_record_image
					.setImageResource(R.drawable.my_patient_record_click1);
			doctor_mi_image.setImageResource(R.drawable.mi_unclick1);
			doctor_main_menu_str.setTextColor(Color.BLACK);
			doctor_workstation_menu_str.setTextColor(Color.BLACK);
			my_patient_record_str.setTextColor(Color.rgb(90, 183, 240));
			doctor_mi_str.setTextColor(Color.BLACK);
			community_image.setImageResource(R.drawable.community_unclick1);
			community_str.setTextColor(Color.BLACK);
			break;
		// Community reports index 5 and colors its label RGB 73,203,241 instead of the 90,183,240
		// used by the other tabs.
		case R.id.community_menu1:
			onDoctorMemuClick.DoctorMemuClick(5);
			community_image.setImageResource(R.drawable.community_click1);
			community_str.setTextColor(Color.rgb(73, 203, 241));
			doctor_main_menu_image
					.setImageResource(R.drawable.doctor_main_menu_unclick);
			doctor_workstation_menu_image
					.setImageResource(R.drawable.doctor_workstation_menu_unclick);
			my_patient_record_image
					.setImageResource(R.drawable.my_patient_record_unclick1);
			doctor_mi_image.setImageResource(R.drawable.mi_unclick1);
			doctor_main_menu_str.setTextColor(Color.BLACK);
			doctor_workstation_menu_str.setTextColor(Color.BLACK);
			my_patient_record_str.setTextColor(Color.BLACK);
			doctor_mi_str.setTextColor(Color.BLACK);
			break;
		case R.id.doctor_mi_menu:
			onDoctorMemuClick.DoctorMemuClick(4);
			doctor_main_menu_image
					.setImageResource(R.drawable.doctor_main_menu_unclick);
			doctor_workstation_menu_image
					.setImageResource(R.drawable.doctor_workstation_menu_unclick);
			my_patient_record_image
					.setImageResource(R.drawable.my_patient_record_unclick1);
			doctor_mi_image.setImageResource(R.drawable.mi_click1);
			doctor_main_menu_str.setTextColor(Color.BLACK);
			doctor_workstation_menu_str.setTextColor(Color.BLACK);
			my_patient_record_str.setTextColor(Color.BLACK);
			doctor_mi_str.setTextColor(Color.rgb(90, 183, 240));
			community_image.setImageResource(R.drawable.community_unclick1);
			community_str.setTextColor(Color.BLACK);
			break;
		// Clicks from any other view are ignored.
		default:
			break;
		}
	}

	/**
	 * Implemented by the host to react to tab selection; onClick sends indexes 1 to 5, and setview
	 * sends 2 when the activity starts on the workstation tab.
	 */
	public interface OnDoctorMemuClick {

		public void DoctorMemuClick(int index);// 控件传值到主界面

	}
}
