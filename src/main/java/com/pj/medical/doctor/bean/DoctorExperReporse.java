/*
 * Repose subtype whose object field carries one DoctorExper, the specialty and summary.
 */
package com.pj.medical.doctor.bean;

import com.pj.medical.patient.bean.Repose;

public class DoctorExperReporse extends Repose {
	private DoctorExper object;

	public DoctorExper getObject() {
		return object;
	}

	public void setObject(DoctorExper object) {
		this.object = object;
	}

}
