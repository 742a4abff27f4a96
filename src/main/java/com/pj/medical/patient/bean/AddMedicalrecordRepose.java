/*
 * Extends Repose with a single MedicalRecord1 payload held in the field object.
 */
package com.pj.medical.patient.bean;

public class AddMedicalrecordRepose extends Repose {
	private MedicalRecord1 object;

	public MedicalRecord1 getObject() {
		return object;
	}

	public void setObject(MedicalRecord1 object) {
		this.object = object;
	}

}
