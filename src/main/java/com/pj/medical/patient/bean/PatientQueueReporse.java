/*
 * Repose subtype carrying a list of PatientQueue entries, null until setObject is called.
 */
package com.pj.medical.patient.bean;

import java.util.List;

public class PatientQueueReporse extends Repose {
	private List<PatientQueue> object;

	public List<PatientQueue> getObject() {
		return object;
	}

	public void setObject(List<PatientQueue> object) {
		this.object = object;
	}

}
