/*
 * Read-only bundle of advertisement strings and Doctor records; either list is null when never
 * filled.
 */
package com.pj.medical.patient.bean;

import java.util.List;

public class GetAdvertObject {
	private List<String> ads;
	private List<Doctor> doctors;

	public List<String> getAds() {
		return ads;
	}

	public List<Doctor> getDoctors() {
		return doctors;
	}
}
