/*
 * Write-only holder of name, birthday, mobile and sex, where sex is an int unlike User's String
 * sex.
 */
package com.pj.medical.patient.bean;

public class UserPO {
	private String name;
	private String birthday;
	private int sex;
	private String mobile;

	public void setName(String name) {
		this.name = name;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
