/*
 * Response wrapper whose object field carries a single AppVersion on top of Repose.
 */
package com.pj.medical.bean;

import com.pj.medical.patient.bean.Repose;

public class AppVersionReporse extends Repose {

	private AppVersion object;

	public AppVersion getObject() {
		return object;
	}

	public void setObject(AppVersion object) {
		this.object = object;
	}
}
