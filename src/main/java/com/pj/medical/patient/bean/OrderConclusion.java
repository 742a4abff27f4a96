/*
 * Serializable conclusion for an order, holding the text, its creation time as a string, a patient
 * id, a sickness and a reference to the Order. It has plain getters and setters only, and nothing
 * keeps patientid in step with the Order.
 */
package com.pj.medical.patient.bean;

import java.io.Serializable;

/**
 * 订单结论
 * 
 *
 */
public class OrderConclusion implements Serializable {
	private static final long serialVersionUID = -475561481920172395L;
	/**
	 * id
	 */
	private long id;
	/**
	 * 结论
	 */
	private String conclusion;
	/**
	 * 结论创建时间
	 */
	private String createtime;
	/**
	 * Defaults to 0 when unset, since it is a primitive long.
	 */
	private long patientid;
	private String sickness;
	
	/**
	 * Serializing this object also serializes the Order, so writing fails with
	 * NotSerializableException if that Order is not Serializable.
	 */
	private Order order;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getConclusion() {
		return conclusion;
	}

	public void setConclusion(String conclusion) {
		this.conclusion = conclusion;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public long getPatientid() {
		return patientid;
	}

	public void setPatientid(long patientid) {
		this.patientid = patientid;
	}

	public String getSickness() {
		return sickness;
	}

	public void setSickness(String sickness) {
		this.sickness = sickness;
	}

	public Order getOrder() {
		return order;
	}

	public void setOrder(Order order) {
		this.order = order;
	}

}
