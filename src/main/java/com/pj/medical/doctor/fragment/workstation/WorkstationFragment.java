/*
 * Hosts the doctor's workstation: a menu fragment in one container and a swappable content
 * fragment in another. The first time it is created, it adds the menu and the waiting-patients
 * fragment together. When the child fragment manager already restored a menu, it only hooks this
 * fragment back up as the menu's listener. Menu taps 1, 2 and 3 replace the main area, push a
 * named back-stack entry and commit even after state has been saved; any other tab does nothing.
 */
package com.pj.medical.doctor.fragment.workstation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pj.medical.R;
import com.umeng.analytics.MobclickAgent;

public class WorkstationFragment extends Fragment implements WorstationMenuFragment.OnDoctorWorstationMenuClick{
	private WorstationMenuFragment workstationMenuFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater
				.inflate(R.layout.fragment_doctor_worksattion, container, false);

		// After recreation the child manager may already hold the restored menu; reusing it avoids
		// adding a second copy to the same container.
		Fragment existingMenu = getChildFragmentManager().findFragmentById(R.id.doctor_workstation_menu);
		if (existingMenu instanceof WorstationMenuFragment) {
			workstationMenuFragment = (WorstationMenuFragment) existingMenu;
			// A restored menu does not keep its listener, so it must be set again here or taps
			// would go nowhere.
			workstationMenuFragment.setOnDoctorWorstationMenuClick(this);
		} else {
			workstationMenuFragment = new WorstationMenuFragment();
			workstationMenuFragment.setOnDoctorWorstationMenuClick(this);
			setfragment();
		}

		return v;
	}

	private void setfragment() {
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction
				.add(R.id.doctor_workstation_menu, workstationMenuFragment);
		transaction.add(R.id.doctor_workstation_main, new WorkstationWatingFragment());//待就诊
		transaction.addToBackStack("Workstation");
		// Allows the commit even if the host state was already saved, at the risk of losing this
		// change on restore.
		transaction.commitAllowingStateLoss();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start and end are paired across onResume and onPause so that the tracked time
		// covers only the visible period.
		MobclickAgent.onPageStart("DocotorgongzuozhanScreen"); //统计页面
		
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("DocotorgongzuozhanScreen");
	}

	@Override
	public void doctorWorstationMenuClick(int tab) {
		// Each case builds a new fragment, so returning to a tab starts it fresh instead of
		// restoring the earlier instance.
		switch (tab){
		case 1:	
			FragmentManager fragmentManager;
			FragmentTransaction transaction;
			fragmentManager= getChildFragmentManager();
			transaction = fragmentManager.beginTransaction();
			transaction.replace(R.id.doctor_workstation_main, new WorkstationWatingFragment());//待就诊
			transaction.addToBackStack("Workstation");
			transaction.commitAllowingStateLoss();
			break;
		case 2:
			FragmentManager fragmentManager2;
			FragmentTransaction transaction2;
			fragmentManager2 = getChildFragmentManager();
			transaction2 = fragmentManager2.beginTransaction();
			transaction2.replace(R.id.doctor_workstation_main, new WorkstationGetOrdersFragment());//放号
			transaction2.addToBackStack("getorders");
			transaction2.commitAllowingStateLoss();
			
			
			break;
		case 3:
			FragmentManager fragmentManager3;
			FragmentTransaction transaction3;
			fragmentManager3 = getChildFragmentManager();
			transaction3 = fragmentManager3.beginTransaction();
			transaction3.replace(R.id.doctor_workstation_main, new WorkstationOutpatientFragment());//门诊
			transaction3.addToBackStack("outpatient");
			transaction3.commitAllowingStateLoss();
			
			break;
		
		}
	}
}
