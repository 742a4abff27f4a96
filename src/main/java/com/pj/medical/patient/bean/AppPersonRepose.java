/*
 * Extends Repose with a single PatientInfo payload held in the field object.
 */
package com.pj.medical.patient.bean;

public class AppPersonRepose extends Repose {
	private PatientInfo object;

	public PatientInfo getObject() {
		return object;
	}

	public void setObject(PatientInfo object) {
		this.object = object;
	}

}
