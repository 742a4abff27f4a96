/*
 * Carries a list of DoctorFavorites as its object payload, next to the response fields inherited
 * from Repose.
 */
package com.pj.medical.community.bean;

import com.pj.medical.patient.bean.Repose;

import java.util.List;

public class DoctorFavoritesReporse extends Repose {
	private List<DoctorFavorites> object;

	public List<DoctorFavorites> getObject() {
		return object;
	}

	public void setObject(List<DoctorFavorites> object) {
		this.object = object;
	}

}
