/*
 * Repose envelope whose object field holds a list of Order records.
 */
package com.pj.medical.patient.bean;

import java.util.List;

public class OrdersReporse extends Repose {
	private List<Order> object;

	public List<Order> getObject() {
		return object;
	}
}
