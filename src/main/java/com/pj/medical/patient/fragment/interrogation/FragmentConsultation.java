/*
 * Hosts the consultation screen, with a menu fragment in the menu container and one of three
 * content pages in the main container. Menu taps arrive as String events on the default EventBus.
 * onEvent combines the key with the current page in where and calls switchFragment, which hides
 * the shown page and then adds or shows the next one, so pages are kept rather than rebuilt. Page
 * starts and ends are reported to the analytics agent in onResume and onPause.
 */
package com.pj.medical.patient.fragment.interrogation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pj.medical.R;
import com.umeng.analytics.MobclickAgent;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FragmentConsultation extends Fragment {

	/**
	 * 1:新的问诊 2:历史问诊 3:我的预约
	 */
	private int where = 0;

	/**
	 * Indexes 0, 1 and 2 hold the pages for where values 1, 2 and 3.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_consultation, container, false);
		fragments.add(new NewInterrogationFragment());
		fragments.add(new HistoryConsultationFragment());
		fragments.add(new MyAppointmentFragment());
		FragmentManager manager = this.getChildFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.replace(R.id.menu, new ConsultationMenuFragment());
		transaction.replace(R.id.main, fragments.get(0));
		where = 1;
		// The commit allows state loss, so it does not throw if the host's state was already
		// saved.
		transaction.addToBackStack("mainmenu");
		transaction.commitAllowingStateLoss();
		// The fragment is registered here and unregistered in onDestroy, so String events reach
		// onEvent only between these two points.
		EventBus.getDefault().register(this);
		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("UserLiaotianScreen");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UserLiaotianScreen");
	}

	/**
	 * Choosing the page already shown, or any key while where is 0, falls to default and switches
	 * nothing. For example, with where at 2, menu3 hides index 1 and then adds or shows index 2.
	 */
	public void onEvent(String str) {
		if ("menu1".equals(str)) {
			switch (where) {
			case 2:
				switchFragment(fragments.get(1), fragments.get(0));
				break;
			case 3:
				switchFragment(fragments.get(2), fragments.get(0));
				break;
			default:
				break;
			}
			where = 1;
		} else if ("menu2".equals(str)) {
			switch (where) {
			case 1:
				switchFragment(fragments.get(0), fragments.get(1));
				break;
			case 3:
				switchFragment(fragments.get(2), fragments.get(1));
				break;
			default:
				break;
			}
			where = 2;
		} else if ("menu3".equals(str)) {
			switch (where) {
			case 1:
				switchFragment(fragments.get(0), fragments.get(2));
				break;
			case 2:
				switchFragment(fragments.get(1), fragments.get(2));
				break;
			default:
				break;
			}
			where = 3;
		}

	}

	public void switchFragment(Fragment from, Fragment to) {
		if (from != null && to != null) {
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			// 先判断是否被add过
			if (!to.isAdded()) {
				// 隐藏当前的fragment，add下一个
				transaction.hide(from).add(R.id.main, to).commit();
			} else {
				// 隐藏当前的fragment，显示下一个
				transaction.hide(from).show(to).commit();
			}
		}
	}

}
