package com.pj.medical.tools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** 距今天 n 天（负数为之前）的日期 */
public class GetNowTime {

	/** 显示用：MM-dd */
	public static String getbefore(int n) {
		return new SimpleDateFormat("MM-dd").format(getbefore3(n));
	}

	/** yyyy-MM-dd */
	public static String getbefore2(int n) {
		return new SimpleDateFormat("yyyy-MM-dd").format(getbefore3(n));
	}

	/** 那一天的零点 */
	public static Date getbefore3(int n) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, n);
		return c.getTime();
	}
}
