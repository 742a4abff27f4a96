/*
 * Extends Repose with one DoctorStat payload in the field object.
 */
package com.pj.medical.patient.bean;

public class DoctorStatReporse extends Repose {
	
	private DoctorStat object;

	public DoctorStat getObject() {
		return object;
	}

	public void setObject(DoctorStat object) {
		this.object = object;
	}
	

	
	
}
