/*
 * Serializable record of an online flag and the time of its last change as a string; id has no
 * accessors and shows up only in toString.
 */
package com.pj.medical.patient.bean;

import java.io.Serializable;

public class OnlineStatus implements Serializable {
	private static final long serialVersionUID = 8536156524690550572L;
	private long id;
	/**
	 * 上线：1,下线：0
	 */
	private int online;

	/**
	 * 获取最后一次上线下线的时间
	 */
	private String onlinetime;
	public int getOnline() {
		return online;
	}
	/**
	 * Stores any int unchecked; only 1 and 0 carry meaning per the field note.
	 */
	public void setOnline(int online) {
		this.online = online;
	}

	public String getOnlinetime() {
		return onlinetime;
	}
	public void setOnlinetime(String onlinetime) {
		this.onlinetime = onlinetime;
	}
	
	@Override
	public String toString() {
		return "OnlineStatus [id=" + id + ", online=" + online + ", onlinetime=" + onlinetime + "]";
	}
}
