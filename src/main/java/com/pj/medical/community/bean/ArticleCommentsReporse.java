/*
 * Carries a list of ArticleComment as its object payload, next to the response fields inherited
 * from Repose.
 */
package com.pj.medical.community.bean;

import com.pj.medical.patient.bean.Repose;

import java.util.List;

public class ArticleCommentsReporse extends Repose {
	private List<ArticleComment> object;

	public List<ArticleComment> getObject() {
		return object;
	}

	public void setObject(List<ArticleComment> object) {
		this.object = object;
	}

}
