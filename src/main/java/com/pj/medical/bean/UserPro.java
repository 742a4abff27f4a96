/*
 * Serializable store for two sets of login values. A username, a password and an int auto flag
 * form one set; docname, docpwd and docauto form a parallel second set; an int type sits alongside
 * them. Each field has a plain getter and setter.
 */
package com.pj.medical.bean;

import java.io.Serializable;

public class UserPro implements Serializable {
	private String username;
	private String pwd;
	private int auto;
	private String docname;
	private String docpwd;
	private int docauto;
	/**
	 * The setter does no range check, so any int is stored as given.
	 */
	private int type;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public int getAuto() {
		return auto;
	}

	public void setAuto(int auto) {
		this.auto = auto;
	}

	public String getDocname() {
		return docname;
	}

	public void setDocname(String docname) {
		this.docname = docname;
	}

	public String getDocpwd() {
		return docpwd;
	}

	public void setDocpwd(String docpwd) {
		this.docpwd = docpwd;
	}

	public int getDocauto() {
		return docauto;
	}

	public void setDocauto(int docauto) {
		this.docauto = docauto;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
