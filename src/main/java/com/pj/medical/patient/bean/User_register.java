/*
 * Holds mobile, verification code, password and type strings, all set once by the constructor,
 * with no getters or setters.
 */
package com.pj.medical.patient.bean;

public class User_register {
	private String mobile;
	private String verificationcode;
	private String password;
	private String type;

	public User_register(String mobile, String verificationcode,
			String password, String type) {
		this.mobile = mobile;
		this.verificationcode = verificationcode;
		this.password = password;
		this.type = type;
	}
}
