/*
 * Serializable notice with an id, a title, a text and a creation time, all read-only. The read
 * flag, an int, is the only field with a setter.
 */
package com.pj.medical.bean;

import java.io.Serializable;
import java.util.Date;

public class SystemMessage implements Serializable {
	private long id;
	private String title;
	private String msg;
	private Date createtime;
	private int isread;

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getMsg() {
		return msg;
	}

	public Date getCreatetime() {
		return createtime;
	}

	public int getIsread() {
		return isread;
	}

	public void setIsread(int isread) {
		this.isread = isread;
	}
}
