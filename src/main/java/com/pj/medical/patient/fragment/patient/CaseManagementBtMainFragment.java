/*
 * Shows one button that opens AddMedicalrecordActivity for the current patient. onCreateView
 * inflates the layout, wires the click listener and reads the PatientInfo from the host activity's
 * intent, so the patient is fixed when the view is created. A click passes that patient on twice:
 * the serialized object as "patientInfo" and its id as "patientId".
 */
package com.pj.medical.patient.fragment.patient;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pj.medical.R;
import com.pj.medical.patient.activity.paient.AddMedicalrecordActivity;
import com.pj.medical.patient.bean.PatientInfo;

public class CaseManagementBtMainFragment extends Fragment implements View.OnClickListener {

	private Button add_medicalrecord;
	private PatientInfo patientInfo;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_add_mecherid_bt, container, false);
		findview(v);
		setonclick();
		getdata();
		return v;
	}

	private void findview(View v) {
		add_medicalrecord = (Button) v.findViewById(R.id.add_medicalrecord);
	}
	private void setonclick() {
		add_medicalrecord.setOnClickListener(this);
	}
	
	private void getdata() {
        // If the host intent has no "patientInfo" extra, this field stays null and the getId calls
        // in onClick throw.
        patientInfo = (PatientInfo) getActivity().getIntent().getSerializableExtra("patientInfo");
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_medicalrecord:
			System.out.println(patientInfo.getId());
			Bundle bundle = new Bundle();
			Intent intent = new Intent(getActivity(),AddMedicalrecordActivity.class);
			bundle.putSerializable("patientInfo", patientInfo);
			intent.putExtras(bundle);
			// The id is also sent under its own key, separate from the serialized patient in the
			// bundle.
			intent.putExtra("patientId", patientInfo.getId());
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	
}
