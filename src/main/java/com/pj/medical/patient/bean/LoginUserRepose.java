/*
 * Response wrapping one LoginObject; the only declared constructor takes it, so no no-argument
 * constructor exists.
 */
package com.pj.medical.patient.bean;

@SuppressWarnings("serial")
public class LoginUserRepose extends Repose {
	/**
	 * 账户，包含用户和医生
	 */
	private LoginObject object;

	public LoginUserRepose(LoginObject object) {
		super();
		this.object = object;
	}

	public LoginObject getObject() {
		return object;
	}

	public void setObject(LoginObject object) {
		this.object = object;
	}

}
