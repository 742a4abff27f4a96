/*
 * Repose subtype whose payload is a list of OrderConclusion records, null until setObject is
 * called.
 */
package com.pj.medical.patient.bean;

import java.util.List;

/**
 * 订单结论实体类
 * 
 */
@SuppressWarnings("serial")
public class OrderConclusionsReporse extends Repose {
	/**
	 * 订单结论数据
	 */
	private List<OrderConclusion> object;

	public List<OrderConclusion> getObject() {
		return object;
	}

	public void setObject(List<OrderConclusion> object) {
		this.object = object;
	}

}
