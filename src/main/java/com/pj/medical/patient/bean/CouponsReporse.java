/*
 * Extends Repose with a list of Coupons; object is null until set.
 */
package com.pj.medical.patient.bean;

import java.util.List;

public class CouponsReporse extends Repose {

	private List<Coupons> object;

	public List<Coupons> getObject() {
		return object;
	}

	public void setObject(List<Coupons> object) {
		this.object = object;
	}

}
