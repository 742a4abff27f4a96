// Stand-in for Android-PullToRefresh's PullToRefreshBase: wraps a view, pulling down at its start or up at its end asks the listener to refresh.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

	/**
	 * Only two of the library's modes exist here.
	 */
	public enum Mode {
		PULL_FROM_START, BOTH
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** A header or footer row: hidden while idle, else shows the text of its state. */
	static class Label extends TextView implements ILoadingLayout {
		/**
		 * These labels start empty, whereas the library starts them with its own default texts for
		 * pulling, releasing and refreshing.
		 */
		private CharSequence pull = "", release = "", refreshing = "";

		Label(Context context) {
			super(context);
			setGravity(Gravity.CENTER);
			int pad = (int) (12 * getResources().getDisplayMetrics().density);
			setPadding(0, pad, 0, pad);
			setVisibility(GONE);
		}

		public void setPullLabel(CharSequence pullLabel) {
			pull = pullLabel;
		}

		public void setRefreshingLabel(CharSequence refreshingLabel) {
			refreshing = refreshingLabel;
		}

		public void setReleaseLabel(CharSequence releaseLabel) {
			release = releaseLabel;
		}

		void show(CharSequence text) {
			setText(text);
			setVisibility(VISIBLE);
		}
	}

	protected final T refreshableView;
	protected final Label header, footer;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> listener;
	private boolean refreshing;
	/** 1 while pulling down, -1 while pulling up, 0 otherwise. */
	private int pull;
	private float startY;
	private final int slop, distance;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new Label(context);
		footer = new Label(context);
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
		distance = (int) (50 * getResources().getDisplayMetrics().density);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener = listener;
	}

	/** One listener for both directions. */
	public void setOnRefreshListener(final OnRefreshListener<T> listener) {
		setOnRefreshListener(new OnRefreshListener2<T>() {
			public void onPullDownToRefresh(PullToRefreshBase<T> refreshView) {
				listener.onRefresh(refreshView);
			}

			public void onPullUpToRefresh(PullToRefreshBase<T> refreshView) {
				listener.onRefresh(refreshView);
			}
		});
	}

	public ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
		return new ILoadingLayout() {
			public void setPullLabel(CharSequence label) {
				if (includeStart) header.setPullLabel(label);
				if (includeEnd) footer.setPullLabel(label);
			}

			public void setRefreshingLabel(CharSequence label) {
				if (includeStart) header.setRefreshingLabel(label);
				if (includeEnd) footer.setRefreshingLabel(label);
			}

			public void setReleaseLabel(CharSequence label) {
				if (includeStart) header.setReleaseLabel(label);
				if (includeEnd) footer.setReleaseLabel(label);
			}
		};
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	/** Shows the header as refreshing and asks the listener for a pull-down refresh. */
	public void setRefreshing() {
		if (!refreshing) {
			startRefresh(1);
		}
	}

	public void onRefreshComplete() {
		refreshing = false;
		header.setVisibility(GONE);
		footer.setVisibility(GONE);
	}

	private void startRefresh(int direction) {
		refreshing = true;
		Label label = direction > 0 ? header : footer;
		label.show(label.refreshing);
		(direction > 0 ? footer : header).setVisibility(GONE);
		if (listener != null) {
			if (direction > 0) {
				listener.onPullDownToRefresh(this);
			} else {
				listener.onPullUpToRefresh(this);
			}
		}
	}

	/**
	 * Here the header or footer only changes its text and appears or vanishes; unlike the library,
	 * the content is not dragged along with the finger, and no arrow, spinner or animation is
	 * shown.
	 */
	private void track(float dy) {
		if (pull == 0 && !refreshing) {
			if (dy > slop && isReadyForPullStart()) {
				pull = 1;
			} else if (dy < -slop && mode == Mode.BOTH && isReadyForPullEnd()) {
				pull = -1;
			}
			if (pull != 0 && getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		if (pull != 0) {
			Label label = pull > 0 ? header : footer;
			label.show(dy * pull >= distance ? label.release : label.pull);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			startY = ev.getY();
			pull = 0;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			track(ev.getY() - startY);
		}
		return pull != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dy = ev.getY() - startY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			pull = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			track(dy);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int direction = pull;
			pull = 0;
			if (direction != 0 && dy * direction >= distance
					&& ev.getActionMasked() == MotionEvent.ACTION_UP) {
				startRefresh(direction);
			} else if (!refreshing) {
				onRefreshComplete();
			}
			break;
		}
		return true;
	}
}
