/*
 * Serializable user account with id, login name, name, mobile, avatar, birthday, sex and
 * bombusername; CustomApplcation keeps the current one. Here sex is a String, while PatientInfo
 * and UserPO hold it as an int, so values must be converted when copied between them. id,
 * loginname and bombusername have no setters.
 */
package com.pj.medical.patient.bean;

import java.io.Serializable;

public class User implements Serializable {
	private long id;
	private String loginname;
	private String name;
	private String mobile;
	private String avatar;
	private String birthday;
	private String sex;
	private String bombusername;

	public long getId() {
		return id;
	}

	public String getLoginname() {
		return loginname;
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

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBombusername() {
		return bombusername;
	}
}
