/*
 * Holds one image URL string that can be read but is never set here.
 */
package com.pj.medical.patient.bean;

public class Coupons {
	private String imageurl;

	public String getImageurl() {
		return imageurl;
	}
}
