package com.pj.medical.patient.bean;

import java.io.Serializable;

/**
 * Envelope of every server answer. Subclasses declare their own "object" field, so none is kept
 * here.
 */
@SuppressWarnings("serial")
public class Repose implements Serializable {
	private String code;
	private String msg;
	private String size;

	public Repose() {
	}

	public Repose(String code, String msg, String size, Object object) {
		this.code = code;
		this.msg = msg;
		this.size = size;
	}

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public String getSize() {
		return size;
	}
}
