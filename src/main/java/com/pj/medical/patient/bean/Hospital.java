/*
 * Serializable read-only hospital record with an int grade, a region id, and region and city names
 * stored alongside them; HospitalDepart nests one.
 */
package com.pj.medical.patient.bean;

import java.io.Serializable;

public class Hospital implements Serializable {
	private long id;
	private String name;
	private int grade;
	private long regionID;
	private String regionName;
	private String cityName;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getGrade() {
		return grade;
	}

	public long getRegionID() {
		return regionID;
	}

	public String getRegionName() {
		return regionName;
	}

	public String getCityName() {
		return cityName;
	}
}
