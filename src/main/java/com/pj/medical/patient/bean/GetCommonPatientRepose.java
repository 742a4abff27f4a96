/*
 * Extends Repose with a list of PatientInfo entries, whereas AppPersonRepose holds a single one.
 */
package com.pj.medical.patient.bean;

import java.util.List;

public class GetCommonPatientRepose extends Repose {
	private List<PatientInfo> object;

	public List<PatientInfo> getObject() {
		return object;
	}

	public void setObject(List<PatientInfo> object) {
		this.object = object;
	}

}
