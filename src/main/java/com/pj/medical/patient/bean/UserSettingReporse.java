/*
 * Repose subtype carrying one UserSettings record, null until setObject is called.
 */
package com.pj.medical.patient.bean;

public class UserSettingReporse extends Repose {
	private UserSettings object;

	public UserSettings getObject() {
		return object;
	}

	public void setObject(UserSettings object) {
		this.object = object;
	}

}
