/*
 * Read-only pair of a Doctor and a password string; nothing here sets either field.
 */
package com.pj.medical.patient.bean;

public class DoctorLogin {
	private Doctor doctor;
	private String password;

	public Doctor getDoctor() {
		return doctor;
	}

	public String getPassword() {
		return password;
	}
}
