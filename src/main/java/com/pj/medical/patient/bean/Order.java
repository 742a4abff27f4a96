/*
 * Serializable order linking a User, Doctor and PatientInfo with status, order type, price,
 * payment, sickness text, a creation time string, a group id, a record id and a DepartmentType;
 * only id can be set.
 */
package com.pj.medical.patient.bean;

import java.io.Serializable;

public class Order implements Serializable {
	private long id;
	private User user;
	private Doctor doctor;
	private PatientInfo patient;
	private int status;
	private int ordertype;
	private double price;
	private String sickness;
	private String createtime;
	private int payment;
	private String groupid;
	/**
	 * A primitive long, so a record id that was never set reads as 0.
	 */
	private long record_id;
	private DepartmentType departmenttype;

	/**
	 * Only the status values 0, 2 and 6 are named here; any other value stored in status has no
	 * constant.
	 */
	public static final int OrderStatusWait = 0;
	public static final int OrderStatusDelay = 2;
	public static final int OrderStatusCancelled = 6;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public User getUser() {
		return user;
	}

	public Doctor getDoctor() {
		return doctor;
	}

	public PatientInfo getPatient() {
		return patient;
	}

	public int getStatus() {
		return status;
	}

	public int getOrdertype() {
		return ordertype;
	}

	public double getPrice() {
		return price;
	}

	public String getSickness() {
		return sickness;
	}

	public String getCreatetime() {
		return createtime;
	}

	public int getPayment() {
		return payment;
	}

	public String getGroupid() {
		return groupid;
	}

	public long getRecord_id() {
		return record_id;
	}

	public DepartmentType getDepartmenttype() {
		return departmenttype;
	}
}
