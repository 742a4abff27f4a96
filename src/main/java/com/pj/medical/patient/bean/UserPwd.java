/*
 * Read-only pair of a long id and a password string.
 */
package com.pj.medical.patient.bean;

public class UserPwd {
	private long id;
	private String pwd;

	public long getId() {
		return id;
	}

	public String getPwd() {
		return pwd;
	}
}
