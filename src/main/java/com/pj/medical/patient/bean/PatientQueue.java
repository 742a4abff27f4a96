/*
 * Serializable entry that ties an order id and a group id string to a status, a Doctor and a
 * PatientInfo. Every field but groupid has a setter, so groupid can only arrive already filled.
 */
package com.pj.medical.patient.bean;

import java.io.Serializable;

public class PatientQueue implements Serializable {
	/**
	 * A long, like Order.getId, so an Order id fits here through setOrderid without narrowing.
	 */
	private long orderid;
	private String groupid;
	private int status;
	private Doctor doctor;
	private PatientInfo patient;

	public long getOrderid() {
		return orderid;
	}

	public void setOrderid(long orderid) {
		this.orderid = orderid;
	}

	public String getGroupid() {
		return groupid;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Doctor getDoctor() {
		return doctor;
	}

	public void setDoctor(Doctor doctor) {
		this.doctor = doctor;
	}

	public PatientInfo getPatient() {
		return patient;
	}

	public void setPatient(PatientInfo patient) {
		this.patient = patient;
	}
}
