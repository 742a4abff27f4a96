/*
 * Extends Repose with a list of DepartmentType entries; getObject returns null until setObject
 * runs.
 */
package com.pj.medical.patient.bean;

import java.util.List;

public class DepartmentTypeReporse extends Repose {
	private List<DepartmentType> object;

	public List<DepartmentType> getObject() {
		return object;
	}

	public void setObject(List<DepartmentType> object) {
		this.object = object;
	}
}
