/*
 * True when a non-null string contains a digit.
 */
package com.pj.medical.tools;

/** 字符串中是否含有数字 */
public class StringHasNum {

	public static boolean hasNum(String s) {
		// matches must cover the whole string, hence .* on both sides.
		return s != null && s.matches(".*\\d.*");
	}
}
