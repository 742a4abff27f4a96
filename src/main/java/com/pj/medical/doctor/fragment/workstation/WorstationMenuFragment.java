/*
 * Shows three workstation menu tabs and highlights the selected one. Tapping a tab first reports
 * its page index (1 waiting, 2 historical inquiry, 3 hospital reservation) to the listener
 * registered through setOnDoctorWorstationMenuClick. It then gives that tab the highlight colors
 * and resets the other two to black text on white. The waiting tab starts highlighted when the
 * view is built, and the listener must be set before any tab is tapped.
 */
package com.pj.medical.doctor.fragment.workstation;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pj.medical.R;

public class WorstationMenuFragment extends Fragment implements View.OnClickListener {
	
	private TextView workstation_menu_waiting;
	private TextView workstation_menu_historical_inquiry;
	private TextView workstation_menu_hospital_reservation;
	private OnDoctorWorstationMenuClick onDoctorWorstationMenuClick;
	/**
	 * Callback for the host; pageindex is 1, 2 or 3 depending on the tapped tab.
	 */
	public interface OnDoctorWorstationMenuClick{
       public void doctorWorstationMenuClick(int pageindex);
	}
	public  View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_doctor_workstation_menu, container, false);
		findview(v);
		setview();
		setlistener();
	    return v;
	}
	/**
	 * Needed before the first tap, since onClick calls the listener without a null check.
	 */
	public void setOnDoctorWorstationMenuClick(OnDoctorWorstationMenuClick onDoctorWorstationMenuClick) {
		this.onDoctorWorstationMenuClick = onDoctorWorstationMenuClick;
	}
	private void findview(View v){
		workstation_menu_waiting=(TextView)v.findViewById(R.id.workstation_menu_waiting);
		workstation_menu_historical_inquiry=(TextView)v.findViewById(R.id.workstation_menu_historical_inquiry);
		workstation_menu_hospital_reservation=(TextView)v.findViewById(R.id.workstation_menu_hospital_reservation);
	}
	/**
	 * The initial state matches a tap on the waiting tab, but the listener is not called.
	 */
	private void setview(){
		workstation_menu_waiting.setTextColor(Color.rgb(255, 255, 255));
		workstation_menu_waiting.setBackgroundColor(Color.rgb(73, 203, 241));
		
		workstation_menu_historical_inquiry.setTextColor(Color.rgb(0, 0, 0));
		workstation_menu_historical_inquiry.setBackgroundColor(Color.rgb(255, 255, 255));
		
		workstation_menu_hospital_reservation.setTextColor(Color.rgb(0, 0, 0));
		workstation_menu_hospital_reservation.setBackgroundColor(Color.rgb(255, 255, 255));
	}
	private void setlistener(){
		// One handler serves all three tabs; onClick tells them apart by view id.
		workstation_menu_waiting.setOnClickListener(this);
		workstation_menu_historical_inquiry.setOnClickListener(this);
		workstation_menu_hospital_reservation.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.workstation_menu_waiting:

			// The listener is told first, then the colors change; the other two tabs follow the
			// same order.
			onDoctorWorstationMenuClick.doctorWorstationMenuClick(1);
			workstation_menu_waiting.setTextColor(Color.rgb(255, 255, 255));
			workstation_menu_waiting.setBackgroundColor(Color.rgb(73, 203, 241));
			
			workstation_menu_historical_inquiry.setTextColor(Color.rgb(0, 0, 0));
			workstation_menu_historical_inquiry.setBackgroundColor(Color.rgb(255, 255, 255));
			
			workstation_menu_hospital_reservation.setTextColor(Color.rgb(0, 0, 0));
			workstation_menu_hospital_reservation.setBackgroundColor(Color.rgb(255, 255, 255));
			break;
		case R.id.workstation_menu_historical_inquiry:
            
			onDoctorWorstationMenuClick.doctorWorstationMenuClick(2);
			workstation_menu_historical_inquiry.setTextColor(Color.rgb(255, 255, 255));
			workstation_menu_historical_inquiry.setBackgroundColor(Color.rgb(73, 203, 241));
			
			workstation_menu_waiting.setTextColor(Color.rgb(0, 0, 0));
			workstation_menu_waiting.setBackgroundColor(Color.rgb(255, 255, 255));
			
			workstation_menu_hospital_reservation.setTextColor(Color.rgb(0, 0, 0));
			workstation_menu_hospital_reservation.setBackgroundColor(Color.rgb(255, 255, 255));
			break;
		case R.id.workstation_menu_hospital_reservation:
		
			onDoctorWorstationMenuClick.doctorWorstationMenuClick(3);
			
			workstation_menu_hospital_reservation.setTextColor(Color.rgb(255, 255, 255));
			workstation_menu_hospital_reservation.setBackgroundColor(Color.rgb(73, 203, 241));
			
			workstation_menu_historical_inquiry.setTextColor(Color.rgb(0, 0, 0));
			workstation_menu_historical_inquiry.setBackgroundColor(Color.rgb(255, 255, 255));
			
			workstation_menu_waiting.setTextColor(Color.rgb(0, 0, 0));
			workstation_menu_waiting.setBackgroundColor(Color.rgb(255, 255, 255));
			break;
		// Clicks from any other view are ignored.
		default:
			break;
		}
	}
}
