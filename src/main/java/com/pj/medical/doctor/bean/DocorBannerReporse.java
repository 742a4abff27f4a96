/*
 * Typed reply for the doctor home page: a Repose whose object field carries a DoctorBanerObject
 * with stats and banners.
 */
package com.pj.medical.doctor.bean;

import com.pj.medical.patient.bean.Repose;

/**
 * 专家端主页返回的结果
 */
public class DocorBannerReporse extends Repose {
	private DoctorBanerObject object;

	public DoctorBanerObject getObject() {
		return object;
	}

	public void setObject(DoctorBanerObject object) {
		this.object = object;
	}

	
}
