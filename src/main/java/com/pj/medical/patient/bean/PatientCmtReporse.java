/*
 * Repose subtype carrying a list of PatientComment entries, null until setObject is called.
 */
package com.pj.medical.patient.bean;

import java.util.List;

public class PatientCmtReporse extends Repose {
	private List<PatientComment> object;

	public List<PatientComment> getObject() {
		return object;
	}

	public void setObject(List<PatientComment> object) {
		this.object = object;
	}

}
