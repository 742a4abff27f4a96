/*
 * Serializable contact with a name, a mobile number and two int codes, relationship and type,
 * whose meanings are not defined here; CustomApplcation keeps a list of them.
 */
package com.pj.medical.patient.bean;

import java.io.Serializable;

public class EmergencyContact implements Serializable {
	/**
	 * Boxed and without a setter, so getId returns null until the field is filled by something
	 * other than these setters.
	 */
	private Long id;
	private String name;
	private String mobile;
	private int relationship;
	private int type;

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public int getRelationship() {
		return relationship;
	}

	public void setRelationship(int relationship) {
		this.relationship = relationship;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
