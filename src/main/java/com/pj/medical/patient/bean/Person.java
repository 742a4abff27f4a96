/*
 * Write-only holder of a name, user id, type, sex, mobile, two id card strings and birthday, with
 * no getters. PatientInfo uses the same field names and types for all eight values and adds the
 * health data.
 */
package com.pj.medical.patient.bean;

public class Person {
	private String name;
	private long userId;
	private int type;
	private int sex;
	private String mobile;
	private String idcard;
	private String idcard2;
	private String birthday;

	public void setName(String name) {
		this.name = name;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}

	public void setIdcard2(String idcard2) {
		this.idcard2 = idcard2;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
}
