/*
 * Gives days relative to today at local midnight, as MM-dd or yyyy-MM-dd text or as a Date.
 */
package com.pj.medical.tools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** 距今天 n 天（负数为之前）的日期；getbefore3 是 n 天之前 */
public class GetNowTime {

	/** 显示用：MM-dd */
	public static String getbefore(int n) {
		return new SimpleDateFormat("MM-dd").format(day(n));
	}

	/** yyyy-MM-dd */
	public static String getbefore2(int n) {
		return new SimpleDateFormat("yyyy-MM-dd").format(day(n));
	}

	/** n 天之前那一天的零点（停诊日历从昨天起：getbefore3(1)） */
	public static Date getbefore3(int n) {
		return day(-n);
	}

	private static Date day(int n) {
		Calendar c = Calendar.getInstance();
		// The time of day is zeroed before adding days, so day(-1) is yesterday's midnight.
		// Calendar.add carries across month and year ends.
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, n);
		return c.getTime();
	}
}
