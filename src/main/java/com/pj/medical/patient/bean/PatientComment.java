/*
 * Read-only entry holding the PatientInfo it concerns, sickness and comment text, a float rating
 * and a creation time string; nothing here bounds the rating.
 */
package com.pj.medical.patient.bean;

public class PatientComment {
	private PatientInfo patient;
	private String sickness;
	private String comment;
	private float rating;
	private String createTime;

	public PatientInfo getPatient() {
		return patient;
	}

	public String getSickness() {
		return sickness;
	}

	public String getComment() {
		return comment;
	}

	public float getRating() {
		return rating;
	}

	public String getCreateTime() {
		return createTime;
	}
}
