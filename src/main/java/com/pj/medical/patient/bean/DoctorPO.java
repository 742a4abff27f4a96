/*
 * Flat, read-only doctor summary: unlike Doctor, its department is a plain string and id and grade
 * are boxed, so getId and getGrade can return null, and unboxing that null throws
 * NullPointerException.
 */
package com.pj.medical.patient.bean;

public class DoctorPO {
	private Long id;
	private String name;
	private String avatar;
	private Integer grade;
	private String department;

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAvatar() {
		return avatar;
	}

	public Integer getGrade() {
		return grade;
	}

	public String getDepartment() {
		return department;
	}
}
