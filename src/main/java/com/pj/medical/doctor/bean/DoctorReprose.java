/*
 * Repose subtype whose object field carries a single Doctor from the patient bean package.
 */
package com.pj.medical.doctor.bean;

import com.pj.medical.patient.bean.Doctor;
import com.pj.medical.patient.bean.Repose;

public class DoctorReprose extends Repose {

	private Doctor object;

	public Doctor getObject() {
		return object;
	}

	public void setObject(Doctor object) {
		this.object = object;
	}

	
}
