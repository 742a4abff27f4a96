/*
 * Holds one cash-out request as four mutable fields with get/set pairs and no checks: the bank
 * card, the amount, a remark and the cash-out password. Because it is Serializable, writing it out
 * also serializes the DoctorBankInfo it holds, so that type must be serializable too.
 */
package com.pj.medical.doctor.bean;

import java.io.Serializable;

/**
 * 模型
 */
public class Cashout implements Serializable{
	private DoctorBankInfo doctorBankInfo;//银行卡信息
	private double amount;//提现金额
	private String comments;//备注信息
	private String cashOutPassword;//提现密码

	public DoctorBankInfo getDoctorBankInfo() {
		return doctorBankInfo;
	}

	public void setDoctorBankInfo(DoctorBankInfo doctorBankInfo) {
		this.doctorBankInfo = doctorBankInfo;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getCashOutPassword() {
		return cashOutPassword;
	}

	public void setCashOutPassword(String cashOutPassword) {
		this.cashOutPassword = cashOutPassword;
	}



	/**
	 * Builds the text from every field in declaration order; the card appears through
	 * DoctorBankInfo's own toString, or as null when unset.
	 */
	@Override
	public String toString() {
		return "Cashout [doctorBankInfo=" + doctorBankInfo + ", amount="
				+ amount + ", comments=" + comments + ", cashOutPassword="
				+ cashOutPassword + "]";
	}

	
}
