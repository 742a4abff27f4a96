/*
 * Carries a list of Message as object, next to the response fields inherited from Repose.
 */
package com.pj.medical.community.bean;

import com.pj.medical.patient.bean.Repose;

import java.util.List;

public class MessagesReporse extends Repose {
	private List<Message> object;

	public List<Message> getObject() {
		return object;
	}

	public void setObject(List<Message> object) {
		this.object = object;
	}

}
