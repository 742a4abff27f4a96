/*
 * Repose subtype carrying one UserProfile, null until setObject is called.
 */
package com.pj.medical.patient.bean;

public class UserProfileReporse extends Repose {
	private UserProfile object;

	public UserProfile getObject() {
		return object;
	}

	public void setObject(UserProfile object) {
		this.object = object;
	}

}
