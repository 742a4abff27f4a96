/*
 * Repose subtype whose object field is a list of DoctorBankInfo cards, stored and returned as
 * given, null included.
 */
package com.pj.medical.doctor.bean;

import com.pj.medical.patient.bean.Repose;

import java.util.List;

public class DoctorBankInfosReporse extends Repose {

	private List<DoctorBankInfo> object;

	public List<DoctorBankInfo> getObject() {
		return object;
	}

	public void setObject(List<DoctorBankInfo> object) {
		this.object = object;
	}
	
	

}
