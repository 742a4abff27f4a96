/*
 * Response wrapper whose object field carries a list of SystemMessage entries on top of Repose.
 */
package com.pj.medical.bean;

import com.pj.medical.patient.bean.Repose;

import java.util.List;

public class SystemMessagesReporse extends Repose {

	private List<SystemMessage> object;

	public List<SystemMessage> getObject() {
		return object;
	}

	public void setObject(List<SystemMessage> object) {
		this.object = object;
	}
}
