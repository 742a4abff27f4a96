// Stand-in for Android-PickerView's popup frame: a bottom popup with 取消/确定 over a row of NumberPickers.
package com.bigkoo.pickerview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

abstract class PickerPopup extends PopupWindow {
	private final LinearLayout pickers;

	PickerPopup(Context context) {
		super(context);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		LinearLayout bar = new LinearLayout(context);
		Button cancel = new Button(context);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		Button submit = new Button(context);
		submit.setText("确定");
		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				onSubmit();
			}
		});
		bar.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		bar.addView(submit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		pickers = new LinearLayout(context);
		pickers.setGravity(Gravity.CENTER_HORIZONTAL);
		root.addView(bar);
		root.addView(pickers);
		setContentView(root);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		setFocusable(true);
		setOutsideTouchable(true);
	}

	/**
	 * The wheels here are platform NumberPickers, not the library's own WheelView, so their look
	 * and scrolling follow Android's widget.
	 */
	NumberPicker addPicker(int min, int max) {
		NumberPicker picker = new NumberPicker(pickers.getContext());
		picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		picker.setMinValue(min);
		picker.setMaxValue(max);
		pickers.addView(picker);
		return picker;
	}

	/** Called when 确定 is pressed, after the popup is closed. */
	abstract void onSubmit();
}
