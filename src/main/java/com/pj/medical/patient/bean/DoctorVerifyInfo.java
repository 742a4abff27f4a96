/*
 * Holds a doctor id with id card and doctor card strings. The id field has no accessor and
 * doctorid can be set but not read, so only idcard and doctorcard can be both set and read.
 */
package com.pj.medical.patient.bean;

public class DoctorVerifyInfo {
	private Long id;
	private long doctorid;
	private String idcard;
	private String doctorcard;

	public void setDoctorid(long doctorid) {
		this.doctorid = doctorid;
	}

	public String getIdcard() {
		return idcard;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}

	public String getDoctorcard() {
		return doctorcard;
	}

	public void setDoctorcard(String doctorcard) {
		this.doctorcard = doctorcard;
	}
}
