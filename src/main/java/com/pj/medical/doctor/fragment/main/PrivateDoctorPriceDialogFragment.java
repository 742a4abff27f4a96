/*
 * Dialog for editing five VIP price tiers: weekly, monthly, quarterly, half-year and yearly.
 * onCreateView loads the current doctor's profiler from the application object, binds the fields,
 * prefills them from it and wires the buttons. OK parses every non-empty field into `map` and
 * posts a DoctorProEvent with code 1 before closing. Any unparsable field clears the map and
 * leaves the dialog open without posting.
 */
package com.pj.medical.doctor.fragment.main;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.pj.medical.R;
import com.pj.medical.doctor.bean.DoctorProEvent;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.bean.Doctor;
import com.pj.medical.patient.bean.DoctorProfiler;
import com.ypy.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 私人医生
 *
 */
public class PrivateDoctorPriceDialogFragment extends DialogFragment implements View.OnClickListener{
	private EditText weeked;
	private EditText monthed;
	private EditText quartered;
	private EditText halfyeared;
	private EditText yeared;
	private Button ok;
	private Button canll;
	/**
	 * Keys are the field names such as "weekstr", present only for fields that were filled in, so
	 * the receiver of the event sees only the prices the user entered.
	 */
	private Map<String, Double> map = new HashMap<String, Double>();
	private Doctor doctor;
	private DoctorProfiler doctorProfiler;
	private String weekstr;
	private String monthstr;
	private String quarterstr;
	private String halfyearstr;
	private String yearstr;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Requested before the view is returned, since the window feature has to be set before the
		// dialog receives its content.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View v = inflater.inflate(R.layout.dialogfragment_private_price, container, false);
		// Must run before setview, which reads doctorProfiler. With no doctor the profiler stays
		// null and the fields start empty.
		getdata();
		findview(v);
		setview();
		setlistener();
		return v;
	}

	private void getdata() {
		doctor = CustomApplcation.getInstance().getDoctor();
		if(doctor != null){
			doctorProfiler = doctor.getProfiler();	
		}
	}

	private void findview(View v) {
		weeked =(EditText) v.findViewById(R.id.weeked);
		monthed =(EditText) v.findViewById(R.id.monthed);
		quartered =(EditText) v.findViewById(R.id.quartered);
		halfyeared =(EditText) v.findViewById(R.id.halfyeared);
		yeared =(EditText) v.findViewById(R.id.yeared);
		ok =(Button) v.findViewById(R.id.ok);
		canll =(Button) v.findViewById(R.id.canll);
	}
	
	private void setview() {
		if(doctorProfiler != null){
			weeked.setText(String.valueOf(doctorProfiler.getVipWeeklyPrice()));
			monthed.setText(String.valueOf(doctorProfiler.getVipMonthlyPrice()));
			quartered.setText(String.valueOf(doctorProfiler.getVipQuarterlyPrice()));
			halfyeared.setText(String.valueOf(doctorProfiler.getVipHalfYearPrice()));
			yeared.setText(String.valueOf(doctorProfiler.getVipYearPrice()));
		}
	}

	private void setlistener() {
		ok.setOnClickListener(this);
		canll.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.canll:
			dismiss();
			break;
		case R.id.ok:
			weekstr = weeked.getText().toString().trim();
			monthstr = monthed.getText().toString().trim();
			quarterstr = quartered.getText().toString().trim();
			halfyearstr = halfyeared.getText().toString().trim();
			yearstr = yeared.getText().toString().trim();
			// Double.valueOf accepts text like "12.5" and throws on text like "12a". The catch
			// clears entries already added from earlier fields and returns, so no event is posted
			// and the dialog stays open.
			try {
			if(!TextUtils.isEmpty(weekstr)){
				map.put("weekstr", Double.valueOf(weekstr));
			}
			if(!TextUtils.isEmpty(monthstr)){
				map.put("monthstr", Double.valueOf(monthstr));
			}
			if(!TextUtils.isEmpty(quarterstr)){
				map.put("quarterstr", Double.valueOf(quarterstr));
			}
			if(!TextUtils.isEmpty(halfyearstr)){
				map.put("halfyearstr", Double.valueOf(halfyearstr));
			}
			if(!TextUtils.isEmpty(yearstr)){
				map.put("yearstr", Double.valueOf(yearstr));
			}
			} catch (NumberFormatException e) {
				map.clear();
				return;
			}
			// Code 1 marks this set of prices; the serious-consultation dialog posts the same
			// event type with code 0.
			DoctorProEvent doctorProEvent = new DoctorProEvent(1,map);
			EventBus.getDefault().post(doctorProEvent);
			dismiss();
			break;
		default:
			break;
		}
		
	}
	
	
	

}
