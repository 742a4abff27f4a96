/*
 * Repose subtype carrying one User; the full constructor forwards code, msg, size and a generic
 * object to Repose and keeps object2 here.
 */
package com.pj.medical.patient.bean;

@SuppressWarnings("serial")
public class UseRepose extends Repose {
	private User object;

	public UseRepose() {
		super();
	}

	public UseRepose(String code, String msg, String size, Object object,
			User object2) {
		super(code, msg, size, object);
		this.object = object2;
	}

	public User getObject() {
		return object;
	}

	public void setObject(User object) {
		this.object = object;
	}

	/**
	 * Prints only this class's User field, none of the values held by Repose.
	 */
	@Override
	public String toString() {
		return "UseRepose [object=" + object + "]";
	}

}
