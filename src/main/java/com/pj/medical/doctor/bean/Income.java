/*
 * Read-only income line: a name with two doubles, amount and income.
 */
package com.pj.medical.doctor.bean;

public class Income {
	private String name;
	private double amount;
	private double income;

	public String getName() {
		return name;
	}

	public double getAmount() {
		return amount;
	}

	public double getIncome() {
		return income;
	}
}
