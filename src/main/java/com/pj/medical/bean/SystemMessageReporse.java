/*
 * Response wrapper whose object field carries a single SystemMessage on top of Repose.
 */
package com.pj.medical.bean;

import com.pj.medical.patient.bean.Repose;

public class SystemMessageReporse extends Repose {

	private SystemMessage object;

	public SystemMessage getObject() {
		return object;
	}

	public void setObject(SystemMessage object) {
		this.object = object;
	}
}
