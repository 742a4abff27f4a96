/*
 * Extends Repose with one DoctorVerifyInfo payload in the field object.
 */
package com.pj.medical.patient.bean;

public class DoctorVerifyInfoReporse extends Repose {

	private DoctorVerifyInfo object;

	public DoctorVerifyInfo getObject() {
		return object;
	}

	public void setObject(DoctorVerifyInfo object) {
		this.object = object;
	}

}
