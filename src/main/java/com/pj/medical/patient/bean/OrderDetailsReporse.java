/*
 * Repose subtype carrying one OrderDetails bundle, null until setObject is called.
 */
package com.pj.medical.patient.bean;

@SuppressWarnings("serial")
public class OrderDetailsReporse extends Repose {

	private OrderDetails object;

	public OrderDetails getObject() {
		return object;
	}

	public void setObject(OrderDetails object) {
		this.object = object;
	}

}
