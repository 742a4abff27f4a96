/*
 * Read-only bundle of a single Message, a list of Article and a list of ArticleCategory, each
 * exposed by its own getter.
 */
package com.pj.medical.community.bean;

import java.util.List;

public class HomeIndexObject {
	private Message messages;
	private List<Article> articles;
	private List<ArticleCategory> categories;

	public Message getMessages() {
		return messages;
	}

	public List<Article> getArticles() {
		return articles;
	}

	public List<ArticleCategory> getCategories() {
		return categories;
	}
}
