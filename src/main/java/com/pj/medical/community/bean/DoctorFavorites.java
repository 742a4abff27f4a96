/*
 * Read-only wrapper around one Article, reachable through its getter.
 */
package com.pj.medical.community.bean;

public class DoctorFavorites {
	private Article article;

	public Article getArticle() {
		return article;
	}
}
