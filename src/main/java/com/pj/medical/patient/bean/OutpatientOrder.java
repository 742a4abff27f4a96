/*
 * Serializable booking that links an Order, a Doctor, a PatientInfo and a HospitalDepart with a
 * status, a type, an int ampm, an ordertime string and a price. Setters exist for order, doctor,
 * patient, department, type, ampm and ordertime; id, status and price can only be read, and order
 * can only be written.
 */
package com.pj.medical.patient.bean;

import java.io.Serializable;

public class OutpatientOrder implements Serializable {
	private long id;
	private Order order;
	private Doctor doctor;
	private PatientInfo patient;
	private HospitalDepart department;
	private int status;
	private int type;
	/**
	 * A plain int with no range check; its codes are not defined in this class.
	 */
	private int ampm;
	private String ordertime;
	private double price;

	public long getId() {
		return id;
	}

	public void setOrder(Order order) {
		this.order = order;
	}

	public Doctor getDoctor() {
		return doctor;
	}

	public void setDoctor(Doctor doctor) {
		this.doctor = doctor;
	}

	public PatientInfo getPatient() {
		return patient;
	}

	public void setPatient(PatientInfo patient) {
		this.patient = patient;
	}

	public HospitalDepart getDepartment() {
		return department;
	}

	public void setDepartment(HospitalDepart department) {
		this.department = department;
	}

	public int getStatus() {
		return status;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getAmpm() {
		return ampm;
	}

	public void setAmpm(int ampm) {
		this.ampm = ampm;
	}

	public String getOrdertime() {
		return ordertime;
	}

	public void setOrdertime(String ordertime) {
		this.ordertime = ordertime;
	}

	public double getPrice() {
		return price;
	}
}
