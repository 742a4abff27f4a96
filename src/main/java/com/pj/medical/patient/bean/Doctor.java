/*
 * Serializable doctor record whose nested objects form a chain: department leads to HospitalDepart
 * and then Hospital, and info holds a DoctorSecretInfo with a token and money. Only id, status,
 * department, profiler and info have setters. Java serialization writes every non-null nested
 * field, so each nested type must itself be Serializable.
 */
package com.pj.medical.patient.bean;

import java.io.Serializable;

public class Doctor implements Serializable {
	private long id;
	private String loginname;
	private String name;
	private String mobile;
	private String phone;
	private String email;
	private String avatar;
	private String doctorcard;
	private String bombusername;
	/**
	 * BombUser exposes only setters, so its username and password cannot be read back from the
	 * object this getter returns.
	 */
	private BombUser bombUser;
	private int grade;
	private int status;
	/**
	 * Reaching the hospital name takes getDepartment().getHospital().getName(), and either link
	 * can be null.
	 */
	private HospitalDepart department;
	private DoctorProfiler profiler;
	private OnlineStatus online;
	private DoctorStat doctorStat;
	private DoctorSecretInfo info;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getLoginname() {
		return loginname;
	}

	public String getName() {
		return name;
	}

	public String getMobile() {
		return mobile;
	}

	public String getPhone() {
		return phone;
	}

	public String getEmail() {
		return email;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getDoctorcard() {
		return doctorcard;
	}

	public String getBombusername() {
		return bombusername;
	}

	public BombUser getBombUser() {
		return bombUser;
	}

	public int getGrade() {
		return grade;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public HospitalDepart getDepartment() {
		return department;
	}

	public void setDepartment(HospitalDepart department) {
		this.department = department;
	}

	public DoctorProfiler getProfiler() {
		return profiler;
	}

	public void setProfiler(DoctorProfiler profiler) {
		this.profiler = profiler;
	}

	public OnlineStatus getOnline() {
		return online;
	}

	public DoctorStat getDoctorStat() {
		return doctorStat;
	}

	public DoctorSecretInfo getInfo() {
		return info;
	}

	public void setInfo(DoctorSecretInfo info) {
		this.info = info;
	}
}
