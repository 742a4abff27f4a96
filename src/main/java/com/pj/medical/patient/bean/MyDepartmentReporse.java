/*
 * Repose subtype carrying a list of SimpleDepartment entries, null until setObject is called.
 */
package com.pj.medical.patient.bean;

import java.util.List;

@SuppressWarnings("serial")
public class MyDepartmentReporse extends Repose {
	private List<SimpleDepartment> object;

	public List<SimpleDepartment> getObject() {
		return object;
	}

	public void setObject(List<SimpleDepartment> object) {
		this.object = object;
	}

}
