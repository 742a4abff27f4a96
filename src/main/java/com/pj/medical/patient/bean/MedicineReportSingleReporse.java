/*
 * Repose subtype carrying one MedicineReport, null until setObject stores it.
 */
package com.pj.medical.patient.bean;

@SuppressWarnings("serial")
public class MedicineReportSingleReporse extends Repose {
	private MedicineReport object;

	public MedicineReport getObject() {
		return object;
	}

	public void setObject(MedicineReport objiect) {
		this.object = objiect;
	}

}
