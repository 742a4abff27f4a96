/*
 * Carries one ArticleDetailsObject as its object payload, next to the response fields inherited
 * from Repose.
 */
package com.pj.medical.community.bean;

import com.pj.medical.patient.bean.Repose;

public class ArticleDetailsReporse extends Repose {

	private ArticleDetailsObject object;

	public ArticleDetailsObject getObject() {
		return object;
	}

	public void setObject(ArticleDetailsObject object) {
		this.object = object;
	}
}
