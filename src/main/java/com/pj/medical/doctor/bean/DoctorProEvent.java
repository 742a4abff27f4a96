/*
 * Event pairing an int type with a String-to-Double map; the map reference is stored exactly as it
 * was passed, without a copy.
 */
package com.pj.medical.doctor.bean;

import java.util.Map;

public class DoctorProEvent {
	private int type;
	private Map<String,Double> map;

	public DoctorProEvent(int type, Map<String, Double> map) {
		this.type = type;
		this.map = map;
	}

	public int getType() {
		return type;
	}

	public Map<String,Double> getMap() {
		return map;
	}
}
