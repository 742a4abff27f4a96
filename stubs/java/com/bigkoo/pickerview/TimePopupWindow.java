// Stand-in for Android-PickerView's TimePopupWindow: picks a year and month (and day) and hands the date on when confirmed.
package com.bigkoo.pickerview;

import java.util.Calendar;
import java.util.Date;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

public class TimePopupWindow extends PickerPopup {

	/**
	 * Only two of the library's types exist here, and no hour or minute wheels are built, so a
	 * picked date always has its time at midnight.
	 */
	public enum Type {
		YEAR_MONTH_DAY, YEAR_MONTH
	}

	public interface OnTimeSelectListener {
		void onTimeSelect(Date date);
	}

	private final NumberPicker year, month, day;
	private OnTimeSelectListener listener;

	public TimePopupWindow(Context context, Type type) {
		super(context);
		year = addPicker(1900, 2100);
		month = addPicker(1, 12);
		day = type == Type.YEAR_MONTH_DAY ? addPicker(1, 31) : null;
		NumberPicker.OnValueChangeListener fit = new NumberPicker.OnValueChangeListener() {
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				fitDays();
			}
		};
		year.setOnValueChangedListener(fit);
		month.setOnValueChangedListener(fit);
	}

	public void setOnTimeSelectListener(OnTimeSelectListener listener) {
		this.listener = listener;
	}

	public void setRange(int startYear, int endYear) {
		year.setMinValue(startYear);
		year.setMaxValue(endYear);
		fitDays();
	}

	public void setTime(Date date) {
		Calendar c = Calendar.getInstance();
		if (date != null) {
			c.setTime(date);
		}
		year.setValue(c.get(Calendar.YEAR));
		month.setValue(c.get(Calendar.MONTH) + 1);
		fitDays();
		if (day != null) {
			day.setValue(c.get(Calendar.DAY_OF_MONTH));
		}
	}

	public void showAtLocation(View parent, int gravity, int x, int y, Date date) {
		setTime(date);
		showAtLocation(parent, gravity, x, y);
	}

	private Calendar picked() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year.getValue(), month.getValue() - 1, 1);
		return c;
	}

	private void fitDays() {
		if (day != null) {
			day.setMaxValue(picked().getActualMaximum(Calendar.DAY_OF_MONTH));
		}
	}

	@Override
	void onSubmit() {
		Calendar c = picked();
		if (day != null) {
			c.set(Calendar.DAY_OF_MONTH, day.getValue());
		}
		if (listener != null) {
			listener.onTimeSelect(c.getTime());
		}
	}
}
