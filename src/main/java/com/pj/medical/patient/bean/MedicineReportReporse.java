/*
 * Repose subtype carrying a list of MedicineReport entries, held by the reference given to
 * setObject.
 */
package com.pj.medical.patient.bean;

import java.util.List;

@SuppressWarnings("serial")
public class MedicineReportReporse extends Repose {
	private List<MedicineReport> object;

	public List<MedicineReport> getObject() {
		return object;
	}

	public void setObject(List<MedicineReport> object) {
		this.object = object;
	}

}
