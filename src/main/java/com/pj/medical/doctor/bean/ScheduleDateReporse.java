/*
 * Repose subtype whose object field is a list of ScheduleDate entries, stored and returned as
 * given.
 */
package com.pj.medical.doctor.bean;

import com.pj.medical.patient.bean.Repose;

import java.util.List;

public class ScheduleDateReporse extends Repose {

	private List<ScheduleDate> object;

	public List<ScheduleDate> getObject() {
		return object;
	}

	public void setObject(List<ScheduleDate> object) {
		this.object = object;
	}

	
	
	
}
