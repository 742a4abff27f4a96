/*
 * Holds one serious-disease order as deserialized from the server, exposed through getters only.
 */
package com.pj.medical.patient.serious.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * Serializable, so an order can be put in intent extras or bundles.
 */
public class SeriousDiseaseOrder implements Serializable {
	private String sickness;
	private String comments;
	private Date createTime;
	private int status;

	public String getSickness() {
		return sickness;
	}

	public String getComments() {
		return comments;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public int getStatus() {
		return status;
	}
}
