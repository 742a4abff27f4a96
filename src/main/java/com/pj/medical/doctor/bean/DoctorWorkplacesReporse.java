/*
 * Repose subtype whose object field is a list of DoctorWorkplace entries, the plural form of
 * DoctorWorkplaceReporse.
 */
package com.pj.medical.doctor.bean;

import com.pj.medical.patient.bean.Repose;

import java.util.List;

public class DoctorWorkplacesReporse extends Repose {

	private List<DoctorWorkplace> object;

	public List<DoctorWorkplace> getObject() {
		return object;
	}

	public void setObject(List<DoctorWorkplace> object) {
		this.object = object;
	}
	
	
	
}
