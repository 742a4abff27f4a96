package com.pj.medical.tools;

/** 密码规则检查 */
public class CheckPassWord {

	/** 密码短于 length 位时返回 true */
	public static boolean checkLength(String pwd, int length) {
		return pwd.length() < length;
	}

	/** 密码只由一类字符组成（全是数字或全是字母）时返回 true */
	public static boolean checkLetter(String pwd) {
		return pwd.matches("[0-9]+") || pwd.matches("[a-zA-Z]+");
	}
}
