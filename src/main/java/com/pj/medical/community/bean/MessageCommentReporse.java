/*
 * Carries a list of MessageComment as its object payload, next to the response fields inherited
 * from Repose.
 */
package com.pj.medical.community.bean;

import com.pj.medical.patient.bean.Repose;

import java.util.List;

public class MessageCommentReporse extends Repose {
	private List<MessageComment> object;

	public List<MessageComment> getObject() {
		return object;
	}

	public void setObject(List<MessageComment> object) {
		this.object = object;
	}

}
