/*
 * Response wrapper that extends Repose and carries a single SeriousDiseaseOrder in its object
 * field.
 */
package com.pj.medical.patient.serious.bean;

import com.pj.medical.patient.bean.Repose;

public class SeriousDiseaseOrderReporse extends Repose {

	private SeriousDiseaseOrder object;

	public SeriousDiseaseOrder getObject() {
		return object;
	}

	public void setObject(SeriousDiseaseOrder object) {
		this.object = object;
	}
	
}
