/*
 * Repose subtype whose object field is a list of DoctorCashOutLog records, the withdrawal history,
 * stored as given.
 */
package com.pj.medical.doctor.bean;

import com.pj.medical.patient.bean.Repose;

import java.util.List;

public class DoctorCashOutLogsReporse extends Repose{

	private List<DoctorCashOutLog> object;

	public List<DoctorCashOutLog> getObject() {
		return object;
	}

	public void setObject(List<DoctorCashOutLog> object) {
		this.object = object;
	}
	
}
