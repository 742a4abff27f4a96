/*
 * Holds a HomeIndexObject in object; GetIndex parses index JSON into it and reads categories from
 * it.
 */
package com.pj.medical.community.bean;

import com.pj.medical.patient.bean.Repose;

public class HomeIndexReporse extends Repose {

	private HomeIndexObject object;

	public HomeIndexObject getObject() {
		return object;
	}

	public void setObject(HomeIndexObject object) {
		this.object = object;
	}
}
