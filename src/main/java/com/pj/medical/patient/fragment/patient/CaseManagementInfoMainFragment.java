package com.pj.medical.patient.fragment.patient;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pj.medical.R;
import com.pj.medical.patient.CustomApplcation;

/**
 * 健康历程: the medical record list (CaseManagementInfoMain) above the add button
 * (CaseManagementBtMainFragment). Without a logged-in user the button is hidden, like the other
 * edit controls of the health file.
 */
public class CaseManagementInfoMainFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_case_management_info, container, false);
		getChildFragmentManager().beginTransaction()
				.replace(R.id.case_management_info_list, new CaseManagementInfoMain())
				.replace(R.id.case_management_info_bt, new CaseManagementBtMainFragment())
				.commit();
		if (CustomApplcation.getInstance().getUser_2() == null) {
			v.findViewById(R.id.case_management_info_bt).setVisibility(View.GONE);
		}
		return v;
	}
}
