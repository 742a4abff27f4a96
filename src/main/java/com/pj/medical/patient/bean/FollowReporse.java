/*
 * Extends Repose with one Follow payload in the field object.
 */
package com.pj.medical.patient.bean;

public class FollowReporse extends Repose {
	private Follow object;

	public Follow getObject() {
		return object;
	}

	public void setObject(Follow object) {
		this.object = object;
	}

	
}
