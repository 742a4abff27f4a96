/*
 * Repose subtype whose object field carries one DoctorWorkplace, stored and returned as given.
 */
package com.pj.medical.doctor.bean;

import com.pj.medical.patient.bean.Repose;

public class DoctorWorkplaceReporse extends Repose {

	private DoctorWorkplace object;

	public DoctorWorkplace getObject() {
		return object;
	}

	public void setObject(DoctorWorkplace object) {
		this.object = object;
	}

	
}
