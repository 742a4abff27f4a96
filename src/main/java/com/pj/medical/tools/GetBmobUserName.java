/*
 * Returns the chat user name of the profile that matches the application's account type. Any other
 * type, a missing profile or a null name gives an empty string.
 */
package com.pj.medical.tools;

import com.pj.medical.patient.CustomApplcation;

/** 当前账号的聊天用户名（bombusername）：医生（type 0）或患者（type 1）；未登录为空串 */
public class GetBmobUserName {

	public static String Get() {
		CustomApplcation app = CustomApplcation.getInstance();
		String name = null;
		if (app.getType() == 0 && app.getDoctor() != null) {
			name = app.getDoctor().getBombusername();
		} else if (app.getType() == 1 && app.getUser_2() != null) {
			name = app.getUser_2().getBombusername();
		}
		return name == null ? "" : name;
	}
}
