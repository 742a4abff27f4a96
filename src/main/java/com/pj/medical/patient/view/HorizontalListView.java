/*
 * Lays out every adapter item in one row and scrolls it sideways with the view's own scroll
 * offset. A data change or a new adapter drops all children, and the next measure pass recreates
 * one child per adapter position, so a child's index always equals its adapter position. onLayout
 * records the total content width. Every scroll path (drag, fling through the OverScroller and
 * computeScroll, re-layout) is clamped between 0 and the content width minus the view width.
 */
package com.pj.medical.patient.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

/**
 * 横向列表：adapter 的每一项从左到右排成一行（列表都很短，全部创建，不复用），
 * 横向拖动或快速滑动可滚动，点一项回调 OnItemClickListener。数据变化时重建。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	private int contentWidth;
	private final OverScroller scroller;
	private final GestureDetector gesture;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Removing the children is what makes onMeasure rebuild them, because it creates views
			// only when there are none.
			removeAllViewsInLayout();
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new OverScroller(context);
		gesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Stops any running fling. Returning true is needed for the detector to deliver
				// the later scroll, fling and tap callbacks.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// dx is the finger's movement since the previous event and is positive when the
				// finger moves left, so adding it moves the content with the finger. The parent is
				// asked not to take over the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
				scrollTo(clamp(getScrollX() + (int) dx), 0);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				// Velocity is negated because the content scrolls opposite to the finger. The
				// fling is bounded to 0..maxScroll and is then advanced in computeScroll.
				scroller.fling(getScrollX(), 0, (int) -vx, 0, 0, maxScroll(), 0, 0);
				postInvalidate();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// Children sit at content coordinates, so the scroll offset is added to the tap's
				// x. A tap on padding matches no child and returns false.
				int x = (int) e.getX() + getScrollX();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight()) {
						performItemClick(child, i, adapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The old adapter is unregistered so its later changes no longer rebuild this view.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		// Scrolls back to the start and rebuilds at once; with a null adapter the view is simply
		// emptied.
		scrollTo(0, 0);
		observer.onChanged();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		super.onMeasure(widthSpec, heightSpec);
		// Children are added with addViewInLayout, which requests no further layout pass. A child
		// without layout params gets wrap-content width and match-parent height.
		if (adapter != null && getChildCount() == 0) {
			for (int i = 0; i < adapter.getCount(); i++) {
				View child = adapter.getView(i, null, this);
				LayoutParams lp = child.getLayoutParams();
				if (lp == null) {
					lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(child, -1, lp, true);
			}
		}
		int maxHeight = 0;
		int vPad = getPaddingTop() + getPaddingBottom();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			// A fixed lp.width is measured exactly. Wrap-content and match-parent both become
			// UNSPECIFIED, so each child takes its natural width and the row can be wider than the
			// view.
			int w = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(w, getChildMeasureSpec(heightSpec, vPad, lp.height));
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		// With no exact height the view wraps its tallest child: children 80 and 120 px tall with
		// padding 8 + 8 give 136, or 100 under an AT_MOST of 100. The width keeps the value
		// super.onMeasure chose.
		if (MeasureSpec.getMode(heightSpec) != MeasureSpec.EXACTLY) {
			int h = maxHeight + vPad;
			if (MeasureSpec.getMode(heightSpec) == MeasureSpec.AT_MOST) {
				h = Math.min(h, MeasureSpec.getSize(heightSpec));
			}
			setMeasuredDimension(getMeasuredWidth(), h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int x = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		// Padding 10 on each side and three 100 px children give a contentWidth of 320; in a 200
		// px view maxScroll is then 120. Re-clamping keeps the offset valid after the content
		// shrinks.
		contentWidth = x + getPaddingRight();
		scrollTo(clamp(getScrollX()), 0);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The gesture detector sees every event even when a child handled it, so a drag that
		// starts on a child still scrolls.
		boolean handled = super.dispatchTouchEvent(ev);
		return gesture.onTouchEvent(ev) || handled;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(clamp(scroller.getCurrX()), 0);
			postInvalidate();
		}
	}

	private int maxScroll() {
		return Math.max(0, contentWidth - getWidth());
	}

	private int clamp(int x) {
		return Math.max(0, Math.min(x, maxScroll()));
	}
}
