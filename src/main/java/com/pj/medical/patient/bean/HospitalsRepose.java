/*
 * Extends Repose with a list of Hospital entries in the field object.
 */
package com.pj.medical.patient.bean;

import java.util.List;

public class HospitalsRepose extends Repose {

	private List<Hospital> object;

	public List<Hospital> getObject() {
		return object;
	}

	public void setObject(List<Hospital> object) {
		this.object = object;
	}

}
