/*
 * One withdrawal record: the card paid to, the doctor id, balances before and after, the amount
 * withdrawn, a remark, a textual time and a processing status. It mirrors DoctorCashInLog with a
 * card and a status added; every field is a plain get/set pair with no checks.
 */
package com.pj.medical.doctor.bean;

import java.io.Serializable;

 /**
 * 模型
 */
public class DoctorCashOutLog    implements Serializable {
	/**
	 * An explicit serialVersionUID keeps the stream identity stable when methods are added or the
	 * class is recompiled.
	 */
	private static final long serialVersionUID = -3024939893433683848L;

	private long id;// Id

	private DoctorBankInfo doctorBankInfo;// 结算的银行卡 (主要是Id )

	private long doctorid;// 提现的主人的Fid

	private double oldMoney;// 原来的金币

	private double value;// 提现的金币

	private double newMoney;// 提现后的金币值

	private String comments;// 备注描述

	private String operateTime;// 操作时间

	/**
	 * Only 0, 1 and 2 carry a meaning; setStatus accepts any int.
	 */
	private int status;// 0-正在处理，1-处理成功，2-处理失败

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public DoctorBankInfo getDoctorBankInfo() {
		return doctorBankInfo;
	}

	public void setDoctorBankInfo(DoctorBankInfo doctorBankInfo) {
		this.doctorBankInfo = doctorBankInfo;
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

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
