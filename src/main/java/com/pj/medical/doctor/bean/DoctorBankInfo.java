/*
 * Serializable bank payout record for a doctor, holding a type, a holder name, a card number, a
 * bank name, a branch and an alipay account. The id is a boxed Long that can be null, while
 * doctorId is a primitive that defaults to 0. The id has no accessor, and doctorId and branchBank
 * have setters only.
 */
package com.pj.medical.doctor.bean;

import java.io.Serializable;

public class DoctorBankInfo implements Serializable {
	private Long id;
	private long doctorId;
	/**
	 * Any int is accepted as the type; the setter applies no range.
	 */
	private int type;
	private String name;
	private String cardNo;
	private String bankName;
	private String branchBank;
	private String alipayAccount;

	public void setDoctorId(long doctorId) {
		this.doctorId = doctorId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public void setBranchBank(String branchBank) {
		this.branchBank = branchBank;
	}

	public String getAlipayAccount() {
		return alipayAccount;
	}

	public void setAlipayAccount(String alipayAccount) {
		this.alipayAccount = alipayAccount;
	}
}
