/*
 * Repose envelope whose payload is an untyped Object that the caller must cast.
 */
package com.pj.medical.patient.bean;

public class MyReporse extends Repose {
	private Object object;

	public Object getObject() {
		return object;
	}
}
