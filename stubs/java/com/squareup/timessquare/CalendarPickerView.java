// Stand-in for android-times-square's CalendarPickerView: month grids of the days in a range; tapping a day selects or unselects it.
package com.squareup.timessquare;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class CalendarPickerView extends ScrollView {

	public enum SelectionMode {
		MULTIPLE
	}

	public class FluentInitializer {
		/**
		 * The mode is ignored: any number of days can always be selected, and only MULTIPLE
		 * exists, while the library also offers SINGLE and RANGE.
		 */
		public FluentInitializer inMode(SelectionMode mode) {
			return this;
		}

		/** Selects the given days; days outside the range are left out. */
		public FluentInitializer withSelectedDates(Collection<Date> dates) {
			// The library throws IllegalArgumentException for a selected date outside the range
			// instead of skipping it.
			for (Date date : dates) {
				long day = midnight(date).getTimeInMillis();
				for (TextView cell : cells) {
					if (((Date) cell.getTag()).getTime() == day && !selected.contains(cell.getTag())) {
						toggle(cell);
					}
				}
			}
			return this;
		}
	}

	private static final int SELECTED = Color.rgb(0x4e, 0xbb, 0x7f);
	private final LinearLayout months;
	private final List<TextView> cells = new ArrayList<TextView>();
	private final List<Date> selected = new ArrayList<Date>();

	public CalendarPickerView(Context context) {
		this(context, null);
	}

	public CalendarPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		months = new LinearLayout(context);
		months.setOrientation(LinearLayout.VERTICAL);
		addView(months);
	}

	/** Shows the days from minDate up to, not including, maxDate, none selected. */
	public FluentInitializer init(Date minDate, Date maxDate) {
		// The library throws IllegalArgumentException for a null or reversed range; here a null
		// date throws NullPointerException, and a reversed or empty range leaves no day
		// selectable.
		months.removeAllViews();
		cells.clear();
		selected.clear();
		Calendar min = midnight(minDate), max = midnight(maxDate);
		Calendar month = midnight(minDate);
		month.set(Calendar.DAY_OF_MONTH, 1);
		while (month.before(max)) {
			months.addView(text(month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月"));
			LinearLayout row = row();
			for (String name : new String[] { "日", "一", "二", "三", "四", "五", "六" }) {
				row.addView(text(name), new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			}
			Calendar day = (Calendar) month.clone();
			day.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - day.get(Calendar.DAY_OF_WEEK));
			do {
				row = row();
				for (int i = 0; i < 7; i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
					TextView cell = text(day.get(Calendar.MONTH) == month.get(Calendar.MONTH)
							? String.valueOf(day.get(Calendar.DAY_OF_MONTH)) : "");
					row.addView(cell, new LinearLayout.LayoutParams(0, (int) (40 * getResources().getDisplayMetrics().density), 1));
					if (cell.length() > 0 && !day.before(min) && day.before(max)) {
						cell.setTag(day.getTime());
						cell.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								toggle((TextView) v);
							}
						});
						cells.add(cell);
					} else {
						cell.setTextColor(Color.LTGRAY);
					}
				}
			} while (day.get(Calendar.MONTH) == month.get(Calendar.MONTH));
			month.add(Calendar.MONTH, 1);
		}
		return new FluentInitializer();
	}

	public List<Date> getSelectedDates() {
		List<Date> dates = new ArrayList<Date>(selected);
		Collections.sort(dates);
		return dates;
	}

	private void toggle(TextView cell) {
		Date date = (Date) cell.getTag();
		boolean on = !selected.remove(date);
		if (on) {
			selected.add(date);
		}
		cell.setBackgroundColor(on ? SELECTED : Color.TRANSPARENT);
		cell.setTextColor(on ? Color.WHITE : Color.BLACK);
	}

	private LinearLayout row() {
		LinearLayout row = new LinearLayout(getContext());
		months.addView(row);
		return row;
	}

	private TextView text(String text) {
		TextView view = new TextView(getContext());
		view.setText(text);
		view.setGravity(Gravity.CENTER);
		view.setTextColor(Color.BLACK);
		view.setPadding(0, 8, 0, 8);
		return view;
	}

	private static Calendar midnight(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}
}
