package com.pj.medical.patient.tools;

import java.util.Calendar;
import java.util.Date;

/** 由生日算周岁，返回数字文本 */
public class GetAge {

	public static String getAge(Date birthday) {
		Calendar now = Calendar.getInstance();
		Calendar born = Calendar.getInstance();
		born.setTime(birthday);
		int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
		if (now.get(Calendar.MONTH) < born.get(Calendar.MONTH) || now.get(Calendar.MONTH) == born.get(Calendar.MONTH)
				&& now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH)) {
			age--;
		}
		return String.valueOf(Math.max(age, 0));
	}
}
