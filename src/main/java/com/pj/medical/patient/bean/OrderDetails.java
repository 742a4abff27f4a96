/*
 * Groups the data for one order: the Order, the patient's comment, its conclusion and a list of
 * execution log entries. Unlike OrderConclusion it does not implement Serializable.
 */
package com.pj.medical.patient.bean;

import java.util.List;

public class OrderDetails {
	private Order order;
	private PatientComment cmt;
	public Order getOrder() {
		return order;
	}
	public void setOrder(Order order) {
		this.order = order;
	}
	public PatientComment getCmt() {
		return cmt;
	}
	public void setCmt(PatientComment cmt) {
		this.cmt = cmt;
	}
	public OrderConclusion getConclusion() {
		return conclusion;
	}
	public void setConclusion(OrderConclusion conclusion) {
		this.conclusion = conclusion;
	}
	public List<OrderExecuteLog> getLogs() {
		return logs;
	}
	public void setLogs(List<OrderExecuteLog> logs) {
		this.logs = logs;
	}
	/**
	 * Declared after the accessors; in Java the field position does not affect them.
	 */
	private OrderConclusion conclusion;
	private List<OrderExecuteLog> logs;

}
