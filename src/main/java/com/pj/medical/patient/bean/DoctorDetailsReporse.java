/*
 * Extends Repose with one DoctorDetailsObject payload in the field object.
 */
package com.pj.medical.patient.bean;

public class DoctorDetailsReporse extends Repose {
	private DoctorDetailsObject object;

	public DoctorDetailsObject getObject() {
		return object;
	}

	public void setObject(DoctorDetailsObject object) {
		this.object = object;
	}

}
