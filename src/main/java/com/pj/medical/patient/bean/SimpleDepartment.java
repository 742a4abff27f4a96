/*
 * Serializable read-only holder of a department name alone.
 */
package com.pj.medical.patient.bean;

import java.io.Serializable;

public class SimpleDepartment implements Serializable {
	private String name;

	public String getName() {
		return name;
	}
}
