/*
 * Read-only record holding only a long id.
 */
package com.pj.medical.patient.bean;

public class QueuePO {
	private long id;

	public long getId() {
		return id;
	}
}
