/*
 * Read-only banner entry holding a picture url and a link url.
 */
package com.pj.medical.doctor.bean;

public class DoctorBanner {
	private String picUrl;
	private String linkUrl;

	public String getPicUrl() {
		return picUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}
}
