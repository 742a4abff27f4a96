/*
 * Text view that acts as a drop-down. A click opens a list popup anchored under it. Choosing a row
 * copies that item's string form into the text, notifies the listener, then closes the popup. The
 * adapter and listener are read only when the popup opens or a row is chosen, so either may be set
 * at any time.
 */
package com.pj.medical.patient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

/**
 * 下拉选择框：显示当前文字，点击后在下方弹出 adapter 的列表，选中一项后把该项文字
 * （getItem 的 toString）设为当前文字并通知监听器。
 */
public class CustomSinnper extends TextView {
	private ListAdapter adapter;
	private OnItemSeletedListener listener;

	public interface OnItemSeletedListener {
		void onItemSeleted(AdapterView<?> parent, View view, int position, long id);
	}

	public CustomSinnper(Context context) {
		this(context, null);
	}

	public CustomSinnper(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showList();
			}
		});
	}

	public void setAdapter(ListAdapter adapter) {
		this.adapter = adapter;
	}

	public void setOnItemSeletedListener(OnItemSeletedListener listener) {
		this.listener = listener;
	}

	private void showList() {
		// Without an adapter a click does nothing.
		if (adapter == null) {
			return;
		}
		// A new popup is built on each click, so an adapter replaced between clicks is picked up.
		final ListPopupWindow popup = new ListPopupWindow(getContext());
		popup.setAdapter(adapter);
		popup.setAnchorView(this);
		popup.setModal(true);
		popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The text is set before the listener runs, so the listener already sees the new
				// text.
				setText(String.valueOf(adapter.getItem(position)));
				if (listener != null) {
					listener.onItemSeleted(parent, view, position, id);
				}
				popup.dismiss();
			}
		});
		popup.show();
	}
}
