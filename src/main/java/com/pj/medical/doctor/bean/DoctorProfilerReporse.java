/*
 * Repose subtype whose object field carries one DoctorProfiler from the patient bean package.
 */
package com.pj.medical.doctor.bean;

import com.pj.medical.patient.bean.DoctorProfiler;
import com.pj.medical.patient.bean.Repose;

public class DoctorProfilerReporse extends Repose {

	private DoctorProfiler object;

	public DoctorProfiler getObject() {
		return object;
	}

	public void setObject(DoctorProfiler object) {
		this.object = object;
	}
	
	

}
