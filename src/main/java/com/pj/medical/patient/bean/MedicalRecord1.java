/*
 * Serializable read-only record for one patient id with a name, symptom text, a time string and a
 * Set of MedicineReport. MedicineReport does not override equals, so the Set compares reports by
 * identity and never merges two equal-looking ones.
 */
package com.pj.medical.patient.bean;

import java.io.Serializable;
import java.util.Set;

public class MedicalRecord1 implements Serializable {
	private long id;
	private long patientID;
	private String name;
	private String symptom;
	private String lastModifyTime;
	private Set<MedicineReport> reports;

	public long getId() {
		return id;
	}

	public long getPatientID() {
		return patientID;
	}

	public String getName() {
		return name;
	}

	public String getSymptom() {
		return symptom;
	}

	public String getLastModifyTime() {
		return lastModifyTime;
	}

	public Set<MedicineReport> getReports() {
		return reports;
	}
}
