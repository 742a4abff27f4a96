/*
 * Keeps one shared instance that caches the home index as a String and the article category list.
 * getIntance is synchronized, so callers on different threads get the same object. Sign-out sets
 * both fields to null so data from the previous account is not kept.
 */
package com.pj.medical.community;

import com.pj.medical.community.bean.ArticleCategory;

import java.util.List;

public class HomeReporse {
	private String homeIndexReporse;
	private List<ArticleCategory> articleCategories;
	private static HomeReporse homeReporse;

	private HomeReporse() {
	}

	public synchronized static HomeReporse getIntance() {
		if (homeReporse == null) {
			homeReporse = new HomeReporse();
		}
		return homeReporse;
	}

	public String getHomeIndexReporse() {
		return homeIndexReporse;
	}

	public void setHomeIndexReporse(String homeIndexReporse) {
		this.homeIndexReporse = homeIndexReporse;
	}

	public List<ArticleCategory> getArticleCategories() {
		return articleCategories;
	}

	public void setArticleCategories(List<ArticleCategory> articleCategories) {
		this.articleCategories = articleCategories;
	}

}
