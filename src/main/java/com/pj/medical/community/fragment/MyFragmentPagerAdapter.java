/*
 * Supplies a pager with a caller-given list of fragments and matching titles, using the
 * state-saving fragment adapter. After notifyDataSetChanged it forces every page to be rebuilt by
 * answering POSITION_NONE once per item. setTiles and setFragments replace the backing lists so
 * that a following notifyDataSetChanged loads the new pages.
 */
package com.pj.medical.community.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {
	private List<String> tiles;
	private List<Fragment> fragments;
	private FragmentManager fm;
	private List<Fragment> showfragments = new ArrayList<Fragment>();

	public MyFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public MyFragmentPagerAdapter(FragmentManager fm, List<String> tiles,
			List<Fragment> fragments) {
		super(fm);
		this.tiles = tiles;
		this.fragments = fragments;
		this.fm = fm;

	}

	@Override
	public Fragment getItem(int position) {
		Log.e("sssssssssssss", "getItem");
		// The same instance from the list is returned for a position. Its arguments carry the
		// position as the string "id", e.g. position 2 gives "2".
		Fragment fragment = fragments.get(position);
		// Records each fragment returned, once per call, so repeated requests add duplicates.
		showfragments.add(fragment);
		System.out.println(position);
		// 把传递过来的值（比如position）放到bundle里边
		Bundle bundle = new Bundle();
		bundle.putString("id", "" + position);
		fragment.setArguments(bundle);
		System.out.println("getItem");
		return fragment;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return tiles.get(position);
	}

	/**
	 * Countdown of pages still to be reported as POSITION_NONE after a data change.
	 */
	private int mChildCount = 0;

	@Override
	public void notifyDataSetChanged() {
		// Sets the countdown to the item count before the pager asks getItemPosition for each live
		// page; with 4 pages, the first 4 answers are POSITION_NONE.
		mChildCount = getCount();
		super.notifyDataSetChanged();
	}

	@Override
	public int getItemPosition(Object object) {
		// Once the countdown reaches zero, the default answer applies, so pages are kept until the
		// next notifyDataSetChanged.
		if (mChildCount > 0) {
			mChildCount--;
			return POSITION_NONE;
		}
		return super.getItemPosition(object);
	}

	public List<String> getTiles() {
		return tiles;
	}

	public void setTiles(List<String> tiles) {
		// The old list is cleared before the reference is replaced, so a caller still holding it
		// sees it emptied.
		this.tiles.clear();
		this.tiles = tiles;
	}

	public List<Fragment> getFragments() {
		return fragments;
	}

	public void setFragments(List<Fragment> fragments) {
		System.out.println(fragments.size());
		// Like setTiles, this empties the previous list object before switching to the new one.
		this.fragments.clear();
		this.fragments = fragments;
	}

}
