/*
 * Read-only pairing of one Article with a list of ArticleComment.
 */
package com.pj.medical.community.bean;

import java.util.List;

public class ArticleDetailsObject {
	private Article article;
	private List<ArticleComment> comments;

	public Article getArticle() {
		return article;
	}

	public List<ArticleComment> getComments() {
		return comments;
	}
}
