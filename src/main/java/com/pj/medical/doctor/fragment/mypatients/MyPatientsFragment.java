/*
 * Builds a doctor's patient screen from two child fragments: a menu pane and a main content pane.
 * onCreateView creates the menu, registers this fragment as its click callback, then calls
 * setfragment, which either adopts a menu already held by the child fragment manager or adds the
 * menu plus the waiting-advice list as the first content. Menu clicks then swap the main pane
 * through myPatientsMenuClick. onResume and onPause bracket the page in Umeng analytics.
 */
package com.pj.medical.doctor.fragment.mypatients;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pj.medical.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 我的患者
 *
 */
public class MyPatientsFragment extends Fragment implements MyPatientsMenuFragment.OnMyPatientsMenuClick {
	
	private MyPatientsMenuFragment myPatientsMenuFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_doctor_mypatients, container, false);
		
		// This new instance is replaced by the restored one if setfragment finds a menu already in
		// the child fragment manager.
		myPatientsMenuFragment = new MyPatientsMenuFragment();
		//回调myPatientsMenuClick方法
		myPatientsMenuFragment.setOnMyPatientsMenuClick(this);
		
		setfragment();
		return v;
	}
	

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("DocotorHistoryScreen");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("DocotorHistoryScreen");
	}

	/**
	 * 设置fragment布局
	 * 
	 */
	private void setfragment() {
		FragmentManager fragmentManager = getChildFragmentManager();
		// After the fragment is recreated, the child manager may already hold a menu; adding again
		// would stack a second menu in the same container.
		Fragment existingMenu = fragmentManager.findFragmentById(R.id.my_patient_menu);
		if (existingMenu instanceof MyPatientsMenuFragment) {
			myPatientsMenuFragment = (MyPatientsMenuFragment) existingMenu;
			// The restored menu is a different object from the one created in onCreateView, so it
			// needs the callback set again.
			myPatientsMenuFragment.setOnMyPatientsMenuClick(this);
			return;
		}
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.add(R.id.my_patient_menu, myPatientsMenuFragment);
		transaction.add(R.id.my_patient_main, new MyPatientsFragment_WaitingAdvice());
		// Commits even if state was already saved, at the risk of the transaction being lost on
		// restore.
		transaction.commitAllowingStateLoss();
	}

	/************************************** 监听  ***********************************/	
	/**
	 * 菜单点击事件，切换主布局
	 */
	@Override
	public void myPatientsMenuClick(int i) {
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		// Values other than 1, 2 or 3 leave the transaction uncommitted, so the pane stays as it
		// is.
		switch (i) {
		//待建议
		case 1:
			transaction.replace(R.id.my_patient_main, new MyPatientsFragment_WaitingAdvice());
			// Each switch goes on the back stack, so Back restores the previous list.
			transaction.addToBackStack("Mypatients");
			transaction.commitAllowingStateLoss();
			break;
		//历史
		case 2:
			transaction.replace(R.id.my_patient_main, new MyPatientsFragment_History());
			transaction.addToBackStack("PatientHistory");
			transaction.commitAllowingStateLoss();
			break;
		//评价
		case 3:
			transaction.replace(R.id.my_patient_main, new MyPatientsFragment_Assess());
			transaction.addToBackStack("PatientAssess");
			transaction.commitAllowingStateLoss();
			break;

		}
	}
}
