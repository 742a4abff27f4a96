/*
 * Carries a single Message as object, next to the response fields inherited from Repose.
 */
package com.pj.medical.community.bean;

import com.pj.medical.patient.bean.Repose;

public class MessageReporse extends Repose {
	private Message object;

	public Message getObject() {
		return object;
	}

	public void setObject(Message object) {
		this.object = object;
	}

}
