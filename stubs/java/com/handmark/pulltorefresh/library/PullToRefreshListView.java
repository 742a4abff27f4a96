// Stand-in for Android-PullToRefresh's PullToRefreshListView: a ListView whose first row is the pull-down header.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// The list takes the XML attributes (divider, selector ...) but not the id of this view.
		ListView list = new ListView(context, attrs);
		list.setId(android.R.id.list);
		list.addHeaderView(wrap(context, header), null, false);
		list.addFooterView(wrap(context, footer), null, false);
		return list;
	}

	/** A row that collapses to no height while its label is hidden. */
	private static View wrap(Context context, View label) {
		FrameLayout row = new FrameLayout(context);
		row.addView(label, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		return row;
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView list = refreshableView;
		return list.getChildCount() == 0
				|| (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView list = refreshableView;
		int n = list.getChildCount();
		return n == 0
				|| (list.getLastVisiblePosition() >= list.getCount() - 1
						&& list.getChildAt(n - 1).getBottom() <= list.getHeight() - list.getPaddingBottom());
	}

	public void setAdapter(ListAdapter adapter) {
		refreshableView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		refreshableView.setOnItemClickListener(listener);
	}
}
