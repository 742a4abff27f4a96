/*
 * Holds an int newstatus and an operation time string; only newstatus can be set.
 */
package com.pj.medical.patient.bean;

public class OrderExecuteLog {
	private int newstatus;
	private String operationtime;

	public int getNewstatus() {
		return newstatus;
	}

	public void setNewstatus(int newstatus) {
		this.newstatus = newstatus;
	}

	public String getOperationtime() {
		return operationtime;
	}
}
