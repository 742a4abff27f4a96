/*
 * Repose subtype carrying one PatientInfo, stored by setObject.
 */
package com.pj.medical.patient.bean;

public class PatientInfoRepose extends Repose {
	private PatientInfo object;

	public PatientInfo getObject() {
		return object;
	}

	public void setObject(PatientInfo patientInfo) {
		object = patientInfo;
	}

}
