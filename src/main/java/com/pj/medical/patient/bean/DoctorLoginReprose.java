/*
 * Extends Repose with one DoctorLogin payload in the field object.
 */
package com.pj.medical.patient.bean;

public class DoctorLoginReprose extends Repose {
	private DoctorLogin object;

	public DoctorLogin getObject() {
		return object;
	}

	public void setObject(DoctorLogin object) {
		this.object = object;
	}

}
