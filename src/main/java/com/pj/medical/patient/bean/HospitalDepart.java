/*
 * Serializable read-only department holding its Hospital; Doctor and OutpatientOrder both refer to
 * it.
 */
package com.pj.medical.patient.bean;

import java.io.Serializable;

public class HospitalDepart implements Serializable {
	private long id;
	private String name;
	private Hospital hospital;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Hospital getHospital() {
		return hospital;
	}
}
