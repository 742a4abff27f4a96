/*
 * Stores the login role, login name and token in the "token" preferences file, which SetHttpHeader
 * reads to build the Authorization header.
 */
package com.pj.medical.patient.tools;

import android.content.Context;

/** 保存登录后的角色（"0" 患者，"1" 医生）、登录名和 token */
public class SaveToken {

	public static final String NAME = "token";

	public static void Save(Context context, String role, String loginname, String token) {
		// commit writes synchronously, so a request made right after login already sees the token.
		context.getSharedPreferences(NAME, 0).edit().putString("role", role)
				.putString("loginname", loginname).putString("token", token).commit();
	}
}
