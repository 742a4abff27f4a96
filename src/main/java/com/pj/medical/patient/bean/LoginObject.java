/*
 * Bundles a User, a UserProfile, a PatientInfo list and a password, all read-only; the first three
 * match what CustomApplcation stores with setUser, setUserProfile and setPatientInfos.
 */
package com.pj.medical.patient.bean;

import java.util.List;

public class LoginObject {
	private User user;
	private UserProfile profiler;
	private List<PatientInfo> patients;
	private String password;

	public User getUser() {
		return user;
	}

	public UserProfile getProfiler() {
		return profiler;
	}

	public List<PatientInfo> getPatients() {
		return patients;
	}

	public String getPassword() {
		return password;
	}
}
