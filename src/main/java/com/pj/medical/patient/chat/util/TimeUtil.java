/*
 * Turns a message time string into a short chat label relative to today, checking from the most
 * recent bucket to the oldest.
 */
package com.pj.medical.patient.chat.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import com.pj.medical.tools.DateUtils;

/** 聊天时间：今天 HH:mm，昨天“昨天 HH:mm”，今年 MM-dd HH:mm，更早 yyyy-MM-dd HH:mm */
public class TimeUtil {

	public static String getChatTime(String time) {
		Date date = DateUtils.toDate(time);
		if (date == null) {
			// Text that DateUtils cannot turn into a date is shown as given, and null becomes an
			// empty string.
			return time == null ? "" : time;
		}
		Calendar now = Calendar.getInstance();
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		String hm = new SimpleDateFormat("HH:mm").format(date);
		if (DateUtils.isSameDate(date, now.getTime())) {
			return hm;
		}
		// now moves back one day so the same test checks for yesterday; the year test reads a
		// fresh calendar, so this shift does not affect it.
		now.add(Calendar.DAY_OF_MONTH, -1);
		if (DateUtils.isSameDate(date, now.getTime())) {
			return "昨天 " + hm;
		}
		if (c.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
			return new SimpleDateFormat("MM-dd HH:mm").format(date);
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
	}
}
