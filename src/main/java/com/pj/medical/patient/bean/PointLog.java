/*
 * Read-only pair of a date and a value, both kept as strings.
 */
package com.pj.medical.patient.bean;

public class PointLog {
	private String date;
	private String value;

	public String getDate() {
		return date;
	}

	public String getValue() {
		return value;
	}
}
