/*
 * Repose subtype carrying one UserBannerObject, null until setObject is called.
 */
package com.pj.medical.patient.bean;

public class UserBannerReporse extends Repose {
	private UserBannerObject object;

	public UserBannerObject getObject() {
		return object;
	}

	public void setObject(UserBannerObject object) {
		this.object = object;
	}

}
