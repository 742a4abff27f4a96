/*
 * Read-only profile with a token, a money balance, total and usable point counts, the user's own
 * code, a referrer code and a LoginTypeEnum; CustomApplcation stores one through setUserProfile.
 * Unlike User, it is not Serializable.
 */
package com.pj.medical.patient.bean;

public class UserProfile {
	private String token;
	private double money;
	private int totalpoint;
	private int usablepoint;
	private String selfcode;
	private String referrercode;
	private LoginTypeEnum loginTypeEnum;

	public String getToken() {
		return token;
	}

	public double getMoney() {
		return money;
	}

	public int getTotalpoint() {
		return totalpoint;
	}

	public int getUsablepoint() {
		return usablepoint;
	}

	public String getSelfcode() {
		return selfcode;
	}

	public String getReferrercode() {
		return referrercode;
	}

	public LoginTypeEnum getLoginTypeEnum() {
		return loginTypeEnum;
	}
}
