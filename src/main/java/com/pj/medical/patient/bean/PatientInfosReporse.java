/*
 * Repose subtype carrying a list of PatientInfo entries, held by reference.
 */
package com.pj.medical.patient.bean;

import java.util.List;

public class PatientInfosReporse extends Repose {
	private List<PatientInfo> object;

	public List<PatientInfo> getObject() {
		return object;
	}

	public void setObject(List<PatientInfo> object) {
		this.object = object;
	}

}
