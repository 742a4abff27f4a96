/*
 * Carries a list of UserFavorites as object, next to the response fields inherited from Repose.
 */
package com.pj.medical.community.bean;

import com.pj.medical.patient.bean.Repose;

import java.util.List;

public class UserFavoritesReporse extends Repose {
	private List<UserFavorites> object;

	public List<UserFavorites> getObject() {
		return object;
	}

	public void setObject(List<UserFavorites> object) {
		this.object = object;
	}
}
