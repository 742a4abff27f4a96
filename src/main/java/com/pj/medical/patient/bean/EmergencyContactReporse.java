/*
 * Extends Repose with one EmergencyContact payload in the field object.
 */
package com.pj.medical.patient.bean;

public class EmergencyContactReporse extends Repose {
	private EmergencyContact object;

	public EmergencyContact getObject() {
		return object;
	}

	public void setObject(EmergencyContact object) {
		this.object = object;
	}

}
