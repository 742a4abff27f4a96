/*
 * Read-only wrapper around one Article, exposed through its getter.
 */
package com.pj.medical.community.bean;

public class UserFavorites {
	private Article article;

	public Article getArticle() {
		return article;
	}
}
