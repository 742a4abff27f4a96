/*
 * Carries a list of Article as object, next to the response fields inherited from Repose.
 */
package com.pj.medical.community.bean;

import com.pj.medical.patient.bean.Repose;

import java.util.List;

public class ArticleReporse extends Repose {

	private List<Article> object;

	public List<Article> getObject() {
		return object;
	}

	public void setObject(List<Article> object) {
		this.object = object;
	}

}
