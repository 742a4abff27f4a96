/*
 * Shows the booking menu on a doctor's page: picture-and-text consultation (li1), private doctor
 * (li4), an unopened entry (li2) and outpatient booking (li3). The doctor comes from the activity
 * intent and can be replaced by Doctor events on EventBus. The fragment registers in onCreate and
 * unregisters in onDestroy. Each click checks the profiler's service flags, and for li1 and li4
 * also the doctor's status. It then starts ReseConsuActivity with type 1 or 2, or starts
 * DoctorAppointmentActivity for a result.
 */
package com.pj.medical.patient.fragment.main;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pj.medical.R;
import com.pj.medical.patient.CustomApplcation;
import com.pj.medical.patient.activity.main.DoctorAppointmentActivity;
import com.pj.medical.patient.activity.main.ReseConsuActivity;
import com.pj.medical.patient.bean.Doctor;
import com.pj.medical.patient.bean.DoctorDetailsObject;
import com.pj.medical.patient.bean.DoctorDetailsReporse;
import com.pj.medical.patient.bean.PatientInfo;
import com.pj.medical.patient.tools.HttpConnect;
import com.pj.medical.patient.tools.SetHttpHeader;
import com.ypy.eventbus.EventBus;

import java.util.List;

/**
 * 预约菜单
 *
 */
public class FragmentDoctorMenu extends Fragment implements View.OnClickListener {

	/**
	 * paytext shows the expert service price. The four rows map to picture-and-text (li1), the
	 * unopened entry (li2), outpatient (li3) and private doctor (li4).
	 */
	private LinearLayout li1;
	private TextView  paytext;
	private LinearLayout li4;
	private TextView tv4;
	private ImageView phoneimage;
	private LinearLayout li2;
	/**
	 * Each doctor screen's own doctor. getdata, onEvent, GetPatientcmtAsyncTask and the details
	 * fragment beside it each overwrite it, and the last write wins.
	 */
	public Doctor doctor;
	private LinearLayout li3;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering in onCreate rather than onCreateView lets Doctor events arrive before the
		// view exists. Registration lasts until onDestroy, across any view recreation.
		EventBus.getDefault().register(this);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.doctor_details_menu, container,
				false);
		findview(v);
		getdata();
		setview();
		setlistenner();
		// The fragment posts itself on the bus, so subscribers for this type get a reference to
		// it.
		EventBus.getDefault().post(this);
		return v;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	private void setlistenner() {
		li1.setOnClickListener(this);
		li4.setOnClickListener(this);
		li2.setOnClickListener(this);
		li3.setOnClickListener(this);
	}
	private void findview(View v) {
		li1 = (LinearLayout) v.findViewById(R.id.li1);
		paytext=(TextView) v.findViewById(R.id.paytext);
		li4 = (LinearLayout) v.findViewById(R.id.li4);
		tv4 = (TextView) v.findViewById(R.id.tv4);
		phoneimage = (ImageView) v.findViewById(R.id.phoneimage);
		li2 = (LinearLayout) v.findViewById(R.id.li2);
		li3=(LinearLayout) v.findViewById(R.id.li3);
	}
	private void getdata() {
		doctor=(Doctor) getActivity().getIntent().getSerializableExtra("doctor");
	}
	private void setview() {
		if(doctor!=null&&doctor.getProfiler()!=null){
			// Example: a specialist price of 50 shows as "￥50/次".
			paytext.setText("￥"+String.valueOf(doctor.getProfiler().getSpecialistServicePrice())+"/次");
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.li1://图文
			// Only a flag value of 1 counts as open. A null profiler skips this check, leaving the
			// status (which must be 2) to decide.
			if(doctor.getProfiler()!=null&&doctor.getProfiler().getIsOpenSpecialistService()!=1){
				Toast.makeText(getActivity(), "该医生关闭了图文咨询，暂不能预约！", Toast.LENGTH_LONG).show();
			}else {
				if(doctor.getStatus()!=2){
					Toast.makeText(getActivity(), "该医生未认证,暂时不能预约!", 2000).show();
				}else {
					Intent intent=new Intent(getActivity(), ReseConsuActivity.class);
					intent.putExtra("type", 1);
					Bundle bundle=new Bundle();
					bundle.putSerializable("doctor",doctor);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}

			break;
		case R.id.li4://私人医生

			if(doctor.getProfiler()!=null&&doctor.getProfiler().getIsOpenVipService()!=1){
				Toast.makeText(getActivity(), "该医生关闭了私人医生，暂不能预约！", Toast.LENGTH_LONG).show();
			}else {
				if(doctor.getStatus()!=2){
					Toast.makeText(getActivity(), "该医生未认证,暂时不能预约!", 2000).show();
				}else {
					Intent intent=new Intent(getActivity(), ReseConsuActivity.class);
					intent.putExtra("type", 2);
					Bundle bundle=new Bundle();
					bundle.putSerializable("doctor", doctor);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
			break;
		case R.id.li2:
			// li2 only shows a toast and never navigates.
			Toast.makeText(getActivity(),"该功能正在开发中，尚未开放！", 2000).show();
			break;
		case R.id.li3://门诊

			// Unlike li1 and li4, outpatient booking checks only the profiler flag, not the
			// doctor's status.
			if(doctor.getProfiler()!=null&&doctor.getProfiler().getIsOpenOutpatientService()!=1){
				Toast.makeText(getActivity(),"该医生暂未开放预约加号，暂时不能预约！",2000).show();
			}else {
				//获取就诊人信息
				List<PatientInfo> patientInfos=CustomApplcation.getInstance().getPatientInfos();
				PatientInfo patientInfo1=null;
				// The first stored PatientInfo of type 0 is chosen. If none matches, null is put
				// in the "patient" extra.
				for (PatientInfo patientInfo:patientInfos){
				    if (patientInfo.getType()==0){
				        patientInfo1=patientInfo;
				        break;
					}
				}
				Intent intent=new Intent(getActivity(), DoctorAppointmentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("doctor", doctor);
				bundle.putSerializable("patient",patientInfo1);
				intent.putExtra("type", 1);
				intent.putExtras(bundle);
				// Starting from the activity means the result with request code 4 goes to the
				// activity's onActivityResult, not to this fragment's.
				getActivity().startActivityForResult(intent, 4);
			}
			break;
		}
	}

	/**
	 * Loads the doctor's homepage (offset 0, limit 20) and replaces the doctor with the returned
	 * one.
	 */
	private class GetPatientcmtAsyncTask extends AsyncTask<String, String, String>{


		@Override
		protected String doInBackground(String... params) {

			// The path uses the current doctor's id, which may already have been replaced by an
			// event.
			String path="api/doctor/homepage/"+doctor.getId()+"?offset=0&limit=20";
			System.out.println(path);
			String reporse=HttpConnect.ConnectByGet(path, SetHttpHeader.header(getActivity()));
			return reporse;
		}
		@Override
		protected void onPostExecute(String result) {
			if("error".equals(result)){
				Toast.makeText(getActivity(), R.string.get_patient_rating_error, Integer.parseInt(getString(R.string.toast_time))).show();
			}else{
				Gson gson=new Gson();
				DoctorDetailsReporse  reporse=gson.fromJson(result, DoctorDetailsReporse.class);
				// The reply code is compared as a string. The replaced doctor is not pushed back
				// into the views, so paytext keeps its earlier price.
				if("0".equals(reporse.getCode())){
					DoctorDetailsObject object=reporse.getObject();
					doctor=object.getDoctor();
					System.out.println("ssssssssssss"+doctor.getProfiler().getIsOpenVipService());
				}else{
					Toast.makeText(getActivity(), R.string.get_patient_rating_error, Integer.parseInt(getString(R.string.toast_time))).show();
				}
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * EventBus calls this for each posted Doctor while this instance is registered. It replaces
	 * this instance's doctor.
	 */
	public void onEvent(Doctor event) {
		// setview is not run again here, so paytext keeps the price set in onCreateView, while
		// later clicks use this new doctor.
		doctor = event;

	}
}
