/*
 * Holds the home-page payload, one DoctorStatV1 and a list of DoctorBanner items, each with a
 * plain getter and setter; it extends Repose itself as well.
 */
package com.pj.medical.doctor.bean;

import com.pj.medical.patient.bean.DoctorStatV1;
import com.pj.medical.patient.bean.Repose;

import java.util.List;

public class DoctorBanerObject extends Repose {

	private DoctorStatV1 doctorStat;
	private List<DoctorBanner> banners;
	public DoctorStatV1 getDoctorStat() {
		return doctorStat;
	}
	public void setDoctorStat(DoctorStatV1 doctorStat) {
		this.doctorStat = doctorStat;
	}
	public List<DoctorBanner> getBanners() {
		return banners;
	}
	public void setBanners(List<DoctorBanner> banners) {
		this.banners = banners;
	}
	
	
	
}
