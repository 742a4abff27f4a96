/*
 * Holds a doctor's specialty text and profile summary as two plain string properties, with no
 * validation.
 */
package com.pj.medical.doctor.bean;

public class DoctorExper {

	private String expert;// 专长

	private String resume;// 医师简介

	public String getExpert() {
		return expert;
	}

	public void setExpert(String expert) {
		this.expert = expert;
	}

	public String getResume() {
		return resume;
	}

	public void setResume(String resume) {
		this.resume = resume;
	}

}
