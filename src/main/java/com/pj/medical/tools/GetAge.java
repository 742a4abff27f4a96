/*
 * Computes full years of age from a birthday and today's date, never below 0.
 */
package com.pj.medical.tools;

import java.util.Calendar;
import java.util.Date;

/** 由生日计算周岁 */
public class GetAge {

	public static int getAgeByBirthday(Date birthday) {
		Calendar now = Calendar.getInstance();
		Calendar born = Calendar.getInstance();
		born.setTime(birthday);
		int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
		// The birthday is not reached yet this year (born on the 20th, today the 19th of the same
		// month), so one is subtracted.
		if (now.get(Calendar.MONTH) < born.get(Calendar.MONTH) || now.get(Calendar.MONTH) == born.get(Calendar.MONTH)
				&& now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH)) {
			age--;
		}
		return Math.max(age, 0);
	}
}
