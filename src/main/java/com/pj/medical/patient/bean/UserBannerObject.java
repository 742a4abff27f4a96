/*
 * Read-only bundle of UserBanner entries and Doctor records; either list is null when never
 * filled.
 */
package com.pj.medical.patient.bean;

import java.util.List;

public class UserBannerObject {
	private List<UserBanner> banners;
	private List<Doctor> doctors;

	public List<UserBanner> getBanners() {
		return banners;
	}

	public List<Doctor> getDoctors() {
		return doctors;
	}
}
