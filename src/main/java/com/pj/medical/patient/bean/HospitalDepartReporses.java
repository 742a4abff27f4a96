/*
 * Extends Repose with a list of HospitalDepart entries, null until setObject runs.
 */
package com.pj.medical.patient.bean;

import java.util.List;

public class HospitalDepartReporses extends Repose {

	private List<HospitalDepart> object;

	public List<HospitalDepart> getObject() {
		return object;
	}

	public void setObject(List<HospitalDepart> object) {
		this.object = object;
	}

}
