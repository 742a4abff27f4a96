/*
 * Shows a doctor's hospital, department, specialty and resume, read from the Doctor serialized
 * under the "doctor" extra of the host activity's intent. onCreateView binds the text views, loads
 * the doctor and then fills the texts. When the department, hospital or profiler is missing, those
 * fields keep their layout defaults.
 */
package com.pj.medical.patient.fragment.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pj.medical.R;
import com.pj.medical.patient.bean.Doctor;

public class DoctorInfoFragment extends Fragment {
	private TextView doctor_hospital_info;
	private TextView doctor_depart_info;
	private TextView doctor_good_info_detail;
	private TextView doctor_resume_info_detail;
	private Doctor doctor;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_doctor_resume, container, false);
		findview(view);
		getdata();
		setview();
		return view;
	}
	private void findview(View view){
		doctor_hospital_info = (TextView) view.findViewById(R.id.doctor_hospital_info);//医院名
		doctor_depart_info = (TextView) view.findViewById(R.id.doctor_depart_info);//科室名
		doctor_good_info_detail = (TextView) view.findViewById(R.id.doctor_good_info_detail);//擅长
		doctor_resume_info_detail = (TextView) view.findViewById(R.id.doctor_resume_info_detail);//简介
		
	}
	private void getdata(){
		// setview dereferences this value, so the activity must supply the "doctor" extra.
		doctor = (Doctor) getActivity().getIntent().getSerializableExtra("doctor");
	}
	private void setview(){
		// The hospital is reached through the department, so both must be non-null before its name
		// is read.
		if(doctor.getDepartment()!=null&&doctor.getDepartment().getHospital()!=null){
			doctor_hospital_info.setText(doctor.getDepartment().getHospital().getName());
		}
		if(doctor.getDepartment()!=null){
			doctor_depart_info.setText(doctor.getDepartment().getName());
		}
		// Specialty and resume both come from the profiler, so both are skipped together when it
		// is absent.
		if(doctor.getProfiler()!=null){
			doctor_good_info_detail.setText(doctor.getProfiler().getExpert());
			doctor_resume_info_detail.setText(doctor.getProfiler().getResume());
		}
	}
}
