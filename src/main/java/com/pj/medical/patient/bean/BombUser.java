/*
 * Serializable holder of a username and password that can only be written, since it has setters
 * but no getters.
 */
package com.pj.medical.patient.bean;

import java.io.Serializable;

public class BombUser implements Serializable {
	private String username;
	private String password;

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
