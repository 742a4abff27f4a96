/*
 * Repose subtype whose object field is a list of StopAndClinic entries, stored and returned as
 * given.
 */
package com.pj.medical.doctor.bean;

import com.pj.medical.patient.bean.Repose;

import java.util.List;

public class StopAndClinicReporse extends Repose {
private List<StopAndClinic> object;

public List<StopAndClinic> getObject() {
	return object;
}

public void setObject(List<StopAndClinic> object) {
	this.object = object;
}

	
}
