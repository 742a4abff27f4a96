/*
 * Income page payload: the list of Income entries plus totals for income and order count. The
 * totals are set separately; nothing here sums the list to produce them.
 */
package com.pj.medical.doctor.bean;

import java.util.List;

public class IncomeObject {

	private List<Income> list;
	private double totalIncome;
	private long totalOrderNum;
	public double getTotalIncome() {
		return totalIncome;
	}
	public void setTotalIncome(double totalIncome) {
		this.totalIncome = totalIncome;
	}
	public long getTotalOrderNum() {
		return totalOrderNum;
	}
	public void setTotalOrderNum(long totalOrderNum) {
		this.totalOrderNum = totalOrderNum;
	}
	public List<Income> getList() {
		return list;
	}
	public void setList(List<Income> list) {
		this.list = list;
	}
	
	
	
	
}
