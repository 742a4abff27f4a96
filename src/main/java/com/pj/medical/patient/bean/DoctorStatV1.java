/*
 * Serializable holder of three nullable Integer patient counts and two nullable Double values, a
 * rating and a platform average rating. filterNull fills missing counts with 0 but missing ratings
 * with 100.0, so after it runs every getter returns a non-null value.
 */
package com.pj.medical.patient.bean;

import java.io.Serializable;

public class DoctorStatV1 implements Serializable{

	/**
	 * Fixed serialization id; altering it stops older serialized instances from deserializing.
	 */
	private static final long serialVersionUID = 2522442057847957649L;
	
	private Integer patientCount;
	private Integer todayPatientCount;
	private Integer monthPatientCount;
	private Double rating;
	private Double platformAvgRating;
	public Integer getPatientCount() {
		return patientCount;
	}
	public void setPatientCount(Integer patientCount) {
		this.patientCount = patientCount;
	}
	public Integer getTodayPatientCount() {
		return todayPatientCount;
	}
	public void setTodayPatientCount(Integer todayPatientCount) {
		this.todayPatientCount = todayPatientCount;
	}
	public Integer getMonthPatientCount() {
		return monthPatientCount;
	}
	public void setMonthPatientCount(Integer monthPatientCount) {
		this.monthPatientCount = monthPatientCount;
	}
	public Double getRating() {
		return rating;
	}
	public void setRating(Double rating) {
		this.rating = rating;
	}
	public Double getPlatformAvgRating() {
		return platformAvgRating;
	}
	public void setPlatformAvgRating(Double platformAvgRating) {
		this.platformAvgRating = platformAvgRating;
	}
	/**
	 * Counters fall back to 0 and ratings to 100.0; for example, rating=null becomes 100.0 while
	 * rating=4.5 stays 4.5, and a second call changes nothing.
	 */
	public void filterNull() {
		if(patientCount == null)
			patientCount = 0;
		if(todayPatientCount == null)
			todayPatientCount = 0;
		if(monthPatientCount == null)
			monthPatientCount = 0;
		if(rating == null)
			rating = new Double(100.0);
		if(platformAvgRating == null)
			platformAvgRating = new Double(100.0);
		
	}
	

	
	
	
	
}
