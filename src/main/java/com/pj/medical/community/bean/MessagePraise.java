/*
 * Read-only holder of a single message id, getter only.
 */
package com.pj.medical.community.bean;

public class MessagePraise {
	private long messageId;

	public long getMessageId() {
		return messageId;
	}
}
