/*
 * Shows the read-only profile of a single doctor passed in as the serializable "doctor" extra.
 * onCreate looks up the views, reads the extra and then fills in the views, in that order, because
 * Setview needs both. Each nested value is checked for null or emptiness before it is shown, so
 * any missing part leaves that view as the layout defines it.
 */
package com.pj.medical.patient.activity.main;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.pj.medical.R;
import com.pj.medical.patient.bean.Doctor;
import com.pj.medical.tools.ImageLoaderUtils;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("NewApi")
public class DoctorDetials2Activity extends FragmentActivity {
	
	private Doctor doctor;
	private TextView name;
	private TextView depart;
	private TextView title;
	private TextView hospital;
	private TextView hospital_title;
	private TextView doctor_good;
	private TextView doctor_introduction;
	private ImageView doctor_image;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_details1);
		findview();
		getData();
		Setview();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void findview()
	{
		name = (TextView) findViewById(R.id.name);
		depart = (TextView) findViewById(R.id.depart);
		title = (TextView) findViewById(R.id.title);
		hospital = (TextView) findViewById(R.id.hospital);
		hospital_title = (TextView) findViewById(R.id.hospital_title);
		doctor_good = (TextView) findViewById(R.id.doctor_good);
		doctor_introduction = (TextView) findViewById(R.id.doctor_introduction);
		doctor_image = (ImageView) findViewById(R.id.doctor_image);
	}
	
	private void getData()
	{
		doctor = (Doctor) getIntent().getSerializableExtra("doctor");
	}
	
	/**
	 * Does nothing if the extra was missing; each text is set only when non-empty so blank server
	 * values do not overwrite layout defaults.
	 */
	private void Setview()
	{
		if(doctor!=null)
		{
			
			if(!TextUtils.isEmpty(doctor.getAvatar()))
			{
				ImageLoaderUtils.getInstances().displayImage(doctor.getAvatar(), doctor_image, null, null);
			}
			
			if(!TextUtils.isEmpty(doctor.getName())) name.setText(doctor.getName());
			
			if(doctor.getDepartment()!=null)
			{
				if(!TextUtils.isEmpty(doctor.getDepartment().getName())) depart.setText(doctor.getDepartment().getName());
				// The hospital name and grade are only shown when the department carries a
				// hospital object.
				if(doctor.getDepartment().getHospital()!=null)
				{
					if(!TextUtils.isEmpty(doctor.getDepartment().getHospital().getName())) hospital.setText(doctor.getDepartment().getHospital().getName());
					// Only grade 1 gets a label; grades 0 and 2 to 9 set an empty string, and any
					// other grade leaves the text unchanged.
					switch (doctor.getDepartment().getHospital().getGrade()) {
					case 0:
						hospital_title.setText("");
						break;
					case 1:
						hospital_title.setText("三级甲等");
						break;
					case 2:
						hospital_title.setText("");
						break;
					case 3:
						hospital_title.setText("");
						break;
					case 4:
						hospital_title.setText("");
						break;
					case 5:
						hospital_title.setText("");
						break;	
					case 6:
						hospital_title.setText("");
						break;	
					case 7:
						hospital_title.setText("");
						break;	
					case 8:
						hospital_title.setText("");
						break;	
					case 9:
						hospital_title.setText("");
						break;	
					}
					
				}
				
				// This sits inside the department null check, so the doctor's title is only set
				// when a department is present.
				switch (doctor.getGrade()) {
				case 0:
					title.setText(getString(R.string.doctor_title0));
					break;
				case 1:
					title.setText(getString(R.string.doctor_title1));
					break;
				case 2:
					title.setText(getString(R.string.doctor_title2));
					break;
				case 3:
					title.setText(getString(R.string.doctor_title3));
					break;	
				}
			}
			
			// Expertise and resume come from the optional profiler object and are each shown only
			// when non-empty.
			if(doctor.getProfiler()!=null)
			{
				if(!TextUtils.isEmpty(doctor.getProfiler().getExpert())) doctor_good.setText(doctor.getProfiler().getExpert());
				
				if(!TextUtils.isEmpty(doctor.getProfiler().getResume())) doctor_introduction.setText(doctor.getProfiler().getResume());
			}
		}
	}
}
