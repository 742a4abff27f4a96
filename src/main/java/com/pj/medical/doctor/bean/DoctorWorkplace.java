/*
 * Serializable link from a doctor to a hospital department, with a types string and three int
 * prices. The id is a boxed Long with only a getter, the doctor has only a setter, and the
 * department, types and prices can be both read and written.
 */
package com.pj.medical.doctor.bean;

import com.pj.medical.patient.bean.Doctor;
import com.pj.medical.patient.bean.HospitalDepart;
import java.io.Serializable;

public class DoctorWorkplace implements Serializable {
	private Long id;
	private HospitalDepart department;
	private Doctor doctor;
	private String types;
	/**
	 * The prices are ints, so only whole amounts can be stored, and an unset price reads as 0.
	 */
	private int price;
	private int expertprice;
	private int specprice;

	public Long getId() {
		return id;
	}

	public HospitalDepart getDepartment() {
		return department;
	}

	public void setDepartment(HospitalDepart department) {
		this.department = department;
	}

	public void setDoctor(Doctor doctor) {
		this.doctor = doctor;
	}

	public String getTypes() {
		return types;
	}

	public void setTypes(String types) {
		this.types = types;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getExpertprice() {
		return expertprice;
	}

	public void setExpertprice(int expertprice) {
		this.expertprice = expertprice;
	}

	public int getSpecprice() {
		return specprice;
	}

	public void setSpecprice(int specprice) {
		this.specprice = specprice;
	}
}
