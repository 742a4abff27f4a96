/*
 * Carries a single MessagePraise as object, next to the response fields inherited from Repose.
 */
package com.pj.medical.community.bean;

import com.pj.medical.patient.bean.Repose;

public class MessagePraiseReporse extends Repose {
	private MessagePraise object;

	public MessagePraise getObject() {
		return object;
	}

	public void setObject(MessagePraise object) {
		this.object = object;
	}
}
