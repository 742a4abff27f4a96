/*
 * Carries a single ArticlePraise as object, next to the response fields inherited from Repose.
 */
package com.pj.medical.community.bean;

import com.pj.medical.patient.bean.Repose;

public class ArticlePraiseReporse extends Repose {
	private ArticlePraise object;

	public ArticlePraise getObject() {
		return object;
	}

	public void setObject(ArticlePraise object) {
		this.object = object;
	}
}
