/*
 * Serializable category with an id, a name and two fields of Article's Status enum. Only status1
 * can be set; status is read-only.
 */
package com.pj.medical.community.bean;

import java.io.Serializable;

public class ArticleCategory implements Serializable {
	private long id;
	private String name;
	private Article.Status status;
	private Article.Status status1;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Article.Status getStatus() {
		return status;
	}

	public Article.Status getStatus1() {
		return status1;
	}

	public void setStatus1(Article.Status status1) {
		this.status1 = status1;
	}
}
