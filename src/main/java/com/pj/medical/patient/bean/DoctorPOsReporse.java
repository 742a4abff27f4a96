/*
 * Extends Repose with a map from string keys to lists of DoctorPO; the whole map is null until
 * set.
 */
package com.pj.medical.patient.bean;

import java.util.List;
import java.util.Map;

public class DoctorPOsReporse extends Repose{
	
	private Map<String, List<DoctorPO>> object;

	public Map<String, List<DoctorPO>> getObject() {
		return object;
	}

	public void setObject(Map<String, List<DoctorPO>> object) {
		this.object = object;
	}
}
