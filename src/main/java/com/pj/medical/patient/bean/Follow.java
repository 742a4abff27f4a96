/*
 * Read-only record pairing a long id with the followed Doctor.
 */
package com.pj.medical.patient.bean;

public class Follow {
	private long id;
	private Doctor doctor;

	public long getId() {
		return id;
	}

	public Doctor getDoctor() {
		return doctor;
	}
}
