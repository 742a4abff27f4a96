/*
 * Extends Repose with a list of MedicalRecord1 payloads; the list stays null until setObject is
 * called.
 */
package com.pj.medical.patient.bean;

import java.util.List;

/**
 * 类似获取病历
 */
public class CopyOfMedicalRecordRepose extends Repose {
	private List<MedicalRecord1> object;

	public List<MedicalRecord1> getObject() {
		return object;
	}

	public void setObject(List<MedicalRecord1> object) {
		this.object = object;
	}

}
