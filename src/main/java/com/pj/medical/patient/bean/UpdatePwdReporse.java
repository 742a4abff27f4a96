/*
 * Repose subtype carrying one UserProfile, the same shape as UserProfileReporse.
 */
package com.pj.medical.patient.bean;

public class UpdatePwdReporse extends Repose {
	private UserProfile object;

	public UserProfile getObject() {
		return object;
	}

	public void setObject(UserProfile object) {
		this.object = object;
	}

}
