package com.pj.medical.constants;

public class Constants {

	/** QQ 登录的应用 id（占位值） */
	public static final String Qappid = "100000000";
}
