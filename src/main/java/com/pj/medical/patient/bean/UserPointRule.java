/*
 * Read-only entry made of a description with an int changeValue and an int changeType, whose codes
 * are not defined here.
 */
package com.pj.medical.patient.bean;

public class UserPointRule {
	private String description;
	private int changeValue;
	private int changeType;

	public String getDescription() {
		return description;
	}

	public int getChangeValue() {
		return changeValue;
	}

	public int getChangeType() {
		return changeType;
	}
}
