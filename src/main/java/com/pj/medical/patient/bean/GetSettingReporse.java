/*
 * Extends Repose with one EmergencycontactsList payload, which holds contacts plus settings.
 */
package com.pj.medical.patient.bean;

public class GetSettingReporse extends Repose {
	private EmergencycontactsList object;

	public EmergencycontactsList getObject() {
		return object;
	}

	public void setObject(EmergencycontactsList object) {
		this.object = object;
	}

}
