/*
 * Repose subtype returning one PatientInfo, the same shape as PatientInfoRepose.
 */
package com.pj.medical.patient.bean;

public class UpdatePatientInfoReporse extends Repose {
	private PatientInfo object;

	public PatientInfo getObject() {
		return object;
	}

	public void setObject(PatientInfo object) {
		this.object = object;
	}

}
