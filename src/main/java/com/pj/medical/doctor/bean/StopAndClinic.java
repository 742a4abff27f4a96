/*
 * Pairs a String type with a Date; the no-argument constructor leaves both null, while the other
 * sets them.
 */
package com.pj.medical.doctor.bean;

import java.util.Date;

public class StopAndClinic {
	private String type;
	private Date scheduleDate;

	public StopAndClinic() {
	}

	public StopAndClinic(String type, Date scheduleDate) {
		this.type = type;
		this.scheduleDate = scheduleDate;
	}

	public String getType() {
		return type;
	}

	public Date getScheduleDate() {
		return scheduleDate;
	}
}
