/*
 * Holds one OutpatientOrder; unlike the other responses here, it does not extend Repose.
 */
package com.pj.medical.patient.bean;

public class OutpatientOrderReporse {
	private OutpatientOrder object;

	public OutpatientOrder getObject() {
		return object;
	}

	public void setObject(OutpatientOrder object) {
		this.object = object;
	}

}
