/*
 * Repose subtype carrying a single PatientComment, null until setObject is called.
 */
package com.pj.medical.patient.bean;

public class PatientCommentReporse extends Repose {
	private PatientComment object;

	public PatientComment getObject() {
		return object;
	}

	public void setObject(PatientComment object) {
		this.object = object;
	}

}
