// Stand-in for taptwo's ViewFlow: shows one page of an Adapter at a time; a horizontal swipe moves to the next or previous page.
package org.taptwo.android.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class ViewFlow extends FrameLayout {
	private Adapter adapter;
	private CircleFlowIndicator indicator;
	private int current;
	private float downX, downY;
	private boolean dragging;
	private final int slop;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			reload();
		}

		@Override
		public void onInvalidated() {
			reload();
		}
	};

	public ViewFlow(Context context) {
		this(context, null);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(Adapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		current = 0;
		reload();
	}

	public void setFlowIndicator(CircleFlowIndicator indicator) {
		this.indicator = indicator;
		showCurrent();
	}

	private void moveTo(int position) {
		current = Math.max(0, Math.min(position, getChildCount() - 1));
		showCurrent();
	}

	private void reload() {
		removeAllViews();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			addView(adapter.getView(i, null, this), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
		moveTo(current);
	}

	private void showCurrent() {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(i == current ? VISIBLE : GONE);
		}
		if (indicator != null) {
			indicator.update(getChildCount(), current);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		track(ev);
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		track(ev);
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_UP && dragging) {
			// Any horizontal drag past the slop moves exactly one page when the finger lifts, with
			// no sliding animation, unlike the library, which scrolls pages along with the finger
			// and snaps by distance or speed.
			moveTo(current + (ev.getX() < downX ? 1 : -1));
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			dragging = false;
		}
		return true;
	}

	private void track(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging) {
			float dx = Math.abs(ev.getX() - downX);
			if (dx > slop && dx > Math.abs(ev.getY() - downY)) {
				dragging = true;
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
		}
	}
}
