/*
 * Serializable holder of six nullable Integer patient counters: totals for today, yesterday and
 * the month, plus two department counts. Fields stay null until set. filterNull replaces each null
 * with 0, so callers can read the counters as int without unboxing a null.
 */
package com.pj.medical.patient.bean;

import java.io.Serializable;

public class DoctorStat implements Serializable{
	/**
	 * Fixed serialization id; changing it breaks deserialization of instances serialized under the
	 * old value.
	 */
	private static final long serialVersionUID = -4148281710983895854L;
	/**
	 * Boxed Integer, so a missing value (null) stays distinguishable from a real 0 until
	 * filterNull runs.
	 */
	private Integer patientCount;
	private Integer todayPatientCount;
	private Integer monthPatientCount;
	private Integer yesterdayPatientCount;
	private Integer yesterdayDepartmentPatientcount;
	private Integer monthDepartmentPatientcount;
	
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
	public Integer getYesterdayPatientCount() {
		return yesterdayPatientCount;
	}
	public void setYesterdayPatientCount(Integer yesterdayPatientCount) {
		this.yesterdayPatientCount = yesterdayPatientCount;
	}
	public Integer getYesterdayDepartmentPatientcount() {
		return yesterdayDepartmentPatientcount;
	}
	public void setYesterdayDepartmentPatientcount(Integer yesterdayDepartmentPatientcount) {
		this.yesterdayDepartmentPatientcount = yesterdayDepartmentPatientcount;
	}
	public Integer getMonthDepartmentPatientcount() {
		return monthDepartmentPatientcount;
	}
	public void setMonthDepartmentPatientcount(Integer monthDepartmentPatientcount) {
		this.monthDepartmentPatientcount = monthDepartmentPatientcount;
	}
	public Integer getMonthPatientCount() {
		return monthPatientCount;
	}
	public void setMonthPatientCount(Integer monthPatientCount) {
		this.monthPatientCount = monthPatientCount;
	}
	/**
	 * Checks each counter independently and sets only the null ones to 0; for example,
	 * patientCount=5 with the rest null ends as 5 and five zeros. Existing values, including 0,
	 * are kept, so calling it again changes nothing.
	 */
	public void filterNull() {
		if(patientCount == null)
			patientCount = 0;
		if(todayPatientCount == null)
			todayPatientCount = 0;
		if(monthPatientCount == null)
			monthPatientCount = 0;
		if(yesterdayPatientCount == null)
			yesterdayPatientCount = 0;
		if(yesterdayDepartmentPatientcount == null)
			yesterdayDepartmentPatientcount = 0;
		if(monthDepartmentPatientcount==null)
			monthDepartmentPatientcount = 0;
		
	}
	

	
	/**
	 * Prints the counters as stored; before filterNull an unset counter shows as null, for example
	 * patientCount=null.
	 */
	@Override
	public String toString() {
		return "DoctorStat [patientCount=" + patientCount
				+ ", todayPatientCount=" + todayPatientCount
				+ ", monthPatientCount=" + monthPatientCount
				+ ", yesterdayPatientCount=" + yesterdayPatientCount
				+ ", yesterdayDepartmentPatientcount="
				+ yesterdayDepartmentPatientcount
				+ ", monthDepartmentPatientcount="
				+ monthDepartmentPatientcount + "]";
	}
	
}
