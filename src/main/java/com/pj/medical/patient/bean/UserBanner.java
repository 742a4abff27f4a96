/*
 * Read-only pair of a picture URL and a link URL.
 */
package com.pj.medical.patient.bean;

public class UserBanner {
	private String picUrl;
	private String linkUrl;

	public String getPicUrl() {
		return picUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}
}
