/*
 * Repose envelope whose object field holds a single Order.
 */
package com.pj.medical.patient.bean;

public class OrderReporse extends Repose {
	private Order object;

	public Order getObject() {
		return object;
	}
}
