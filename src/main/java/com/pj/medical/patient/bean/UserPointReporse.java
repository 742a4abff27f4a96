/*
 * Repose subtype carrying one UserPointObject with total, earning rules and history.
 */
package com.pj.medical.patient.bean;

/**
 * 
 * 用户积分响应实体类
 * 
 */
@SuppressWarnings("serial")
public class UserPointReporse extends Repose {

	private UserPointObject object;

	public UserPointObject getObject() {
		return object;
	}

	public void setObject(UserPointObject object) {
		this.object = object;
	}

}
