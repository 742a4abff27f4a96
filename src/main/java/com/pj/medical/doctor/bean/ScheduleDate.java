/*
 * Read-only holder of a schedule date kept as a String.
 */
package com.pj.medical.doctor.bean;

public class ScheduleDate {
	private String scheduleDate;

	public String getScheduleDate() {
		return scheduleDate;
	}
}
