/*
 * Pairs the response fields inherited from Repose with a list of ArticleCategory in object, which
 * GetArticlecategory fills through Gson.
 */
package com.pj.medical.community.bean;

import com.pj.medical.patient.bean.Repose;

import java.util.List;

public class ArticleCategorysReporse extends Repose {
	private List<ArticleCategory> object;

	public List<ArticleCategory> getObject() {
		return object;
	}

	public void setObject(List<ArticleCategory> object) {
		this.object = object;
	}

}
