/*
 * Serializable read-only id and name; Order holds one as its departmenttype.
 */
package com.pj.medical.patient.bean;

import java.io.Serializable;

public class DepartmentType implements Serializable {
	private long id;
	private String name;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
