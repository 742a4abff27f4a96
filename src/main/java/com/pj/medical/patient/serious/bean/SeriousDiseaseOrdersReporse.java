/*
 * Response wrapper that extends Repose and carries a list of SeriousDiseaseOrder values;
 * MySeriousFragment parses the order list endpoint into it.
 */
package com.pj.medical.patient.serious.bean;

import com.pj.medical.patient.bean.Repose;

import java.util.List;

public class SeriousDiseaseOrdersReporse extends Repose {

	private List<SeriousDiseaseOrder> object;

	public List<SeriousDiseaseOrder> getObject() {
		return object;
	}

	public void setObject(List<SeriousDiseaseOrder> object) {
		this.object = object;
	}
	
}
