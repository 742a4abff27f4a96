/*
 * Maps a date string to a Monday-first weekday number or name.
 */
package com.pj.medical.tools;

import java.util.Calendar;

/** yyyy-MM-dd 日期是星期几 */
public class GetWeek {
	private static final String[] NAMES = { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };

	/** 周一…周日 */
	public static String getWeekOfDate(String date) {
		return NAMES[getWeekOfDate1(date) - 1];
	}

	/** 周一为 1，周日为 7 */
	public static int getWeekOfDate1(String date) {
		Calendar c = Calendar.getInstance();
		c.setTime(DateUtils.toDate(date));
		// DAY_OF_WEEK runs from Sunday 1 to Saturday 7. Minus one makes Sunday 0, which becomes 7,
		// so Sunday reads NAMES[6].
		int w = c.get(Calendar.DAY_OF_WEEK) - 1;
		return w == 0 ? 7 : w;
	}
}
