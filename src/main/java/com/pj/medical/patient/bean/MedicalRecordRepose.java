/*
 * Repose subtype carrying a list of MedicalRecord1; the list stays null until setObject is called.
 */
package com.pj.medical.patient.bean;

import java.util.List;

public class MedicalRecordRepose extends Repose {
	private List<MedicalRecord1> object;

	public List<MedicalRecord1> getObject() {
		return object;
	}

	public void setObject(List<MedicalRecord1> object) {
		this.object = object;
	}

}
