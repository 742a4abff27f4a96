/*
 * Dialog for editing three consultation prices: outpatient, bed order and out-call. It follows the
 * same flow as the private-doctor price dialog. Fields are prefilled from the current doctor's
 * profiler, and OK parses the non-empty ones into `map` and posts a DoctorProEvent with code 0.
 * Any unparsable entry aborts the post and keeps the dialog open.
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
 * 严肃问诊
 *
 */
public class SeriousPriceDialogFragment extends DialogFragment implements View.OnClickListener{
	private EditText specialed;
	private EditText beded;
	private EditText treatmented;
	private Button ok;
	private Button canll;
	/**
	 * Filled only with keys "specialstr", "bedstr" and "treatmentstr" for fields that are not
	 * empty, and handed to the posted event.
	 */
	private Map<String, Double> map = new HashMap<String, Double>();
	private Doctor doctor;
	private DoctorProfiler doctorProfiler;
	private String specialstr;
	private String bedstr;
	private String treatmentstr;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Requested before any content exists, since the window feature must precede it.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View v = inflater.inflate(R.layout.dialogfragment_serious_price, container, false);
		getdata();
		findview(v);
		// Relies on getdata and findview having run. When no profiler is available the three
		// fields start empty.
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
		specialed =(EditText) v.findViewById(R.id.specialed);
		beded =(EditText) v.findViewById(R.id.beded);
		treatmented =(EditText) v.findViewById(R.id.treatmented);
		ok =(Button) v.findViewById(R.id.ok);
		canll =(Button) v.findViewById(R.id.canll);
	}
	
	private void setview() {
		if(doctorProfiler != null){
			specialed.setText((String.valueOf(doctorProfiler.getSdOutpatientPrice())));
			beded.setText(String.valueOf(doctorProfiler.getSdBedOrderPrice()));
			treatmented.setText(String.valueOf(doctorProfiler.getSdOutCallPrice()));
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
			specialstr = specialed.getText().toString().trim();
			bedstr = beded.getText().toString().trim();
			treatmentstr = treatmented.getText().toString().trim();
			// A bad entry such as "3,5" makes Double.valueOf throw. The map is then cleared of any
			// prices already parsed and the method returns without posting or dismissing.
			try {
			if(!TextUtils.isEmpty(specialstr)){
				map.put("specialstr", Double.valueOf(specialstr));
			}
			if(!TextUtils.isEmpty(bedstr)){
				map.put("bedstr", Double.valueOf(bedstr));
			}
			if(!TextUtils.isEmpty(treatmentstr)){
				map.put("treatmentstr", Double.valueOf(treatmentstr));
			}
			} catch (NumberFormatException e) {
				map.clear();
				return;
			}
			// Code 0 tells the receiver these are the consultation prices rather than the VIP
			// tiers posted with code 1.
			DoctorProEvent doctorProEvent = new DoctorProEvent(0,map);
			EventBus.getDefault().post(doctorProEvent);
			dismiss();
			break;
		default:
			break;
		}
		
	}
	
	
	

}
