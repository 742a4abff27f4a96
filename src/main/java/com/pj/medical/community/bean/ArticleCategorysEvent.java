/*
 * Keeps the list reference passed to the constructor and returns that same reference from its
 * getter, without making a copy.
 */
package com.pj.medical.community.bean;

import java.util.List;

/** 文章分类列表的 EventBus 事件；单独成类，免得与其他页面发出的 List 混在一起 */
public class ArticleCategorysEvent {
	private List<ArticleCategory> articleCategories;

	public ArticleCategorysEvent(List<ArticleCategory> articleCategories) {
		this.articleCategories = articleCategories;
	}

	public List<ArticleCategory> getArticleCategories() {
		return articleCategories;
	}
}
