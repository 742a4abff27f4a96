/*
 * Serializable token and money pair that Doctor nests as info; only money can be changed after
 * creation.
 */
package com.pj.medical.patient.bean;

import java.io.Serializable;

public class DoctorSecretInfo implements Serializable {
	private String token;
	private double money;

	public String getToken() {
		return token;
	}

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}
}
