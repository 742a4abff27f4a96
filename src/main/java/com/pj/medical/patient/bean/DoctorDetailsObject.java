/*
 * Groups a Doctor, a count of outpatient orders and a PatientComment list into one value, which is
 * the payload type of DoctorDetailsReporse. The int count defaults to 0, while doctor and
 * patientComments stay null until they are set.
 */
package com.pj.medical.patient.bean;

import java.util.List;

public class DoctorDetailsObject {
	private Doctor doctor;
	private int numOfOutPatientOrder;
	private List<PatientComment> patientComments;

	public int getNumOfOutPatientOrder() {
		return numOfOutPatientOrder;
	}

	public void setNumOfOutPatientOrder(int numOfOutPatientOrder) {
		this.numOfOutPatientOrder = numOfOutPatientOrder;
	}

	public List<PatientComment> getPatientComments() {
		return patientComments;
	}

	public void setPatientComments(List<PatientComment> patientComments) {
		this.patientComments = patientComments;
	}

	public Doctor getDoctor() {
		return doctor;
	}

	public void setDoctor(Doctor doctor) {
		this.doctor = doctor;
	}
}
