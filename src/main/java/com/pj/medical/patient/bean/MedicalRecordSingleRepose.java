/*
 * Repose subtype carrying a single MedicalRecord1, null until setObject is called.
 */
package com.pj.medical.patient.bean;

public class MedicalRecordSingleRepose extends Repose {
	private MedicalRecord1 object;

	public MedicalRecord1 getObject() {
		return object;
	}

	public void setObject(MedicalRecord1 object) {
		this.object = object;
	}

}
