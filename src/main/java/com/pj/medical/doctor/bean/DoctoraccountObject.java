/*
 * Account summary payload: the current money, a flag for whether a cash-out password is set, and
 * the list of bound bank cards.
 */
package com.pj.medical.doctor.bean;

import java.util.List;

public class DoctoraccountObject {

	/**
	 * An int, not a boolean; this class enforces no range on it.
	 */
	private int hasSetCashOutPassword;
	private double money;
	private List<DoctorBankInfo> doctorBankInfos;
	public int getHasSetCashOutPassword() {
		return hasSetCashOutPassword;
	}
	public void setHasSetCashOutPassword(int hasSetCashOutPassword) {
		this.hasSetCashOutPassword = hasSetCashOutPassword;
	}
	public double getMoney() {
		return money;
	}
	public void setMoney(double money) {
		this.money = money;
	}
	public List<DoctorBankInfo> getDoctorBankInfos() {
		return doctorBankInfos;
	}
	public void setDoctorBankInfos(List<DoctorBankInfo> doctorBankInfos) {
		this.doctorBankInfos = doctorBankInfos;
	}

	
	
	
}
