/*
 * Read-only holder of a single article id, getter only.
 */
package com.pj.medical.community.bean;

public class ArticlePraise {
	private long articleId;

	public long getArticleId() {
		return articleId;
	}
}
