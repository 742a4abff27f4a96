package com.pj.medical.patient.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.pj.medical.patient.CustomApplcation;

/** 认证头：Authorization: 角色,登录名,token（角色 "0" 患者，"1" 医生；未登录时为空串） */
public class SetHttpHeader {

	public static final String NAME = "Authorization";

	/** A screen's loader may call this once its fragment has left (no context): the header is the app's anyway. */
	public static String header(Context context) {
		SharedPreferences sp = (context != null ? context : CustomApplcation.getInstance()).getSharedPreferences(SaveToken.NAME, 0);
		String token = sp.getString("token", "");
		if (token.length() == 0) {
			return "";
		}
		return sp.getString("role", "") + "," + sp.getString("loginname", "") + "," + token;
	}

	public static String header() {
		return header(CustomApplcation.getInstance());
	}
}
