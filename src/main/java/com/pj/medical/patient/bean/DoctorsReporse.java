/*
 * Extends Repose with a list of Doctor entries, null until setObject runs.
 */
package com.pj.medical.patient.bean;

import java.util.List;

public class DoctorsReporse extends Repose {
	private List<Doctor> object;

	public List<Doctor> getObject() {
		return object;
	}

	public void setObject(List<Doctor> object) {
		this.object = object;
	}

}
