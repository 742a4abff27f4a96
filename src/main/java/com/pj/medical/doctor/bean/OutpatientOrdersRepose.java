/*
 * Repose subtype whose object field is a list of OutpatientOrder entries, a type taken from the
 * patient bean package.
 */
package com.pj.medical.doctor.bean;

import com.pj.medical.patient.bean.OutpatientOrder;
import com.pj.medical.patient.bean.Repose;

import java.util.List;

public class OutpatientOrdersRepose extends Repose {

	private List<OutpatientOrder> object;

	public List<OutpatientOrder> getObject() {
		return object;
	}

	public void setObject(List<OutpatientOrder> object) {
		this.object = object;
	}
	
	
}
