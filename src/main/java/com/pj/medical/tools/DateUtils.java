/*
 * Formats and parses date strings for display and comparison. All parsing goes through toDate,
 * which tries three patterns in order and returns null if none fits. Most methods then turn that
 * null into their own fallback: an empty string, zero, or the input unchanged. A new
 * SimpleDateFormat is made on each call, so no formatter is shared between threads.
 */
package com.pj.medical.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** 日期格式化与解析；服务器的时间格式为 yyyy-MM-dd HH:mm:ss */
public class DateUtils {
	private static final String[] PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };

	/** 当前时间按 pattern 格式化 */
	public static String GetNowTime(String pattern) {
		return getFormatDateTime(new Date(), pattern);
	}

	/** 发帖时间：1小时内显示“n分钟前”，24小时内“n小时前”，否则 yyyy/MM/dd HH:mm */
	public static String GetTime(Date date) {
		if (date == null) {
			return "";
		}
		long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
		if (minutes < 60) {
			// Under an hour, max keeps 0 minutes, and a future date, at "1分钟前". 150 minutes falls
			// to the next case and shows 2 hours.
			return Math.max(minutes, 1) + "分钟前";
		}
		if (minutes < 60 * 24) {
			return minutes / 60 + "小时前";
		}
		return getFormatDateTime(date, "yyyy/MM/dd HH:mm");
	}

	/** 两个 yyyy-MM-dd HH:mm 时间的间隔：键 day、hour、minute 各为总数 */
	public static Map<String, Long> calculatorInterval(String start, String end) {
		Map<String, Long> map = new HashMap<String, Long>();
		Date a = toDate(start);
		Date b = toDate(end);
		// Each unit is a total, not a remainder: 1565 minutes gives day 1, hour 26 and minute
		// 1565.
		long minutes = a == null || b == null ? 0 : (b.getTime() - a.getTime()) / 60000;
		map.put("day", minutes / (60 * 24));
		map.put("hour", minutes / 60);
		map.put("minute", minutes);
		return map;
	}

	/** 比较两个 yyyy-MM-dd HH:mm:ss 时间：a 早于 b 为 -1，晚于为 1，相同或无法解析为 0 */
	public static int compare_date(String a, String b) {
		Date da = toDate(a);
		Date db = toDate(b);
		if (da == null || db == null) {
			return 0;
		}
		return da.before(db) ? -1 : da.after(db) ? 1 : 0;
	}

	public static Date getDate(String time) {
		return toDate(time);
	}

	/** 只取日期部分 yyyy-MM-dd */
	public static String getDate2(String time) {
		Date date = toDate(time);
		return date == null ? time : getFormatDateTime(date, "yyyy-MM-dd");
	}

	public static String getFormatDateTime(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(pattern).format(date);
	}

	public static boolean isSameDate(Date a, Date b) {
		if (a == null || b == null) {
			return false;
		}
		Calendar ca = Calendar.getInstance();
		ca.setTime(a);
		Calendar cb = Calendar.getInstance();
		cb.setTime(b);
		return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR)
				&& ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
	}

	/** 解析 yyyy-MM-dd HH:mm:ss、yyyy-MM-dd HH:mm 或 yyyy-MM-dd；失败返回 null */
	public static Date toDate(String time) {
		if (time == null) {
			return null;
		}
		// The longest pattern comes first. parse accepts a matching prefix and ignores the rest,
		// so trying yyyy-MM-dd first would match a full timestamp and drop its time.
		for (String p : PATTERNS) {
			try {
				return new SimpleDateFormat(p).parse(time.trim());
			} catch (ParseException e) {
			}
		}
		return null;
	}
}
