/*
 * Repose subtype carrying a list of Doctor entries, null until set.
 */
package com.pj.medical.patient.bean;

import java.util.List;

public class MyDoctorReporse extends Repose {
	private List<Doctor> object;

	public List<Doctor> getObject() {
		return object;
	}

	public void setObject(List<Doctor> object) {
		this.object = object;
	}

}
