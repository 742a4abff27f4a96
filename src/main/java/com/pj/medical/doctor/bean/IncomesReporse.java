/*
 * Repose subtype whose object field carries the IncomeObject list and totals.
 */
package com.pj.medical.doctor.bean;

import com.pj.medical.patient.bean.Repose;

public class IncomesReporse extends Repose {

	private IncomeObject object;

	public IncomeObject getObject() {
		return object;
	}

	public void setObject(IncomeObject object) {
		this.object = object;
	}

	

}
