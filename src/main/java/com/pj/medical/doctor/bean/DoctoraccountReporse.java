/*
 * Repose subtype whose object field carries the DoctoraccountObject account summary, stored as
 * given.
 */
package com.pj.medical.doctor.bean;

import com.pj.medical.patient.bean.Repose;

public class DoctoraccountReporse extends Repose {

	private DoctoraccountObject object;

	public DoctoraccountObject getObject() {
		return object;
	}

	public void setObject(DoctoraccountObject object) {
		this.object = object;
	}

	
}
