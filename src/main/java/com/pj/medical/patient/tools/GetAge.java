/*
 * Returns a person's age in whole years from the birthday, as decimal text.
 */
package com.pj.medical.patient.tools;

import java.util.Date;

/** 由生日算周岁，返回数字文本 */
public class GetAge {

	public static String getAge(Date birthday) {
		return String.valueOf(com.pj.medical.tools.GetAge.getAgeByBirthday(birthday));
	}
}
