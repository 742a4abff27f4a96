/*
 * One settlement record crediting a doctor's balance: the balance before, the amount settled, the
 * balance after, a remark and the operation time as text. Fields are set and read as given;
 * nothing here computes newMoney from oldMoney and value, so callers must keep the three
 * consistent.
 */
package com.pj.medical.doctor.bean;

import java.io.Serializable;

/**
 * 模型
 */
public class DoctorCashInLog implements Serializable {
	/**
	 * A fixed serialVersionUID keeps already-serialized records readable as long as the field
	 * layout stays compatible.
	 */
	private static final long serialVersionUID = 2797085499869234760L;

	private long id;// Id

	private long doctorid;// 主人的Fid

	private double oldMoney;// 原来的金币

	private double value;// 结算的金币

	private double newMoney;// 结算后的金币值

	private String comments;// 备注描述

	private String operateTime;// 操作时间

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getDoctorid() {
		return doctorid;
	}

	public void setDoctorid(long doctorid) {
		this.doctorid = doctorid;
	}

	public double getOldMoney() {
		return oldMoney;
	}

	public void setOldMoney(double oldMoney) {
		this.oldMoney = oldMoney;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public double getNewMoney() {
		return newMoney;
	}

	public void setNewMoney(double newMoney) {
		this.newMoney = newMoney;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getOperateTime() {
		return operateTime;
	}

	public void setOperateTime(String operateTime) {
		this.operateTime = operateTime;
	}

}
