/*
 * Serializable article record holding a title, a description, content, a cover url, praise and
 * comment counters, a creation time and a set of categories. Only praiseCount has a setter. The
 * nested Status enum maps ints to states in both directions.
 */
package com.pj.medical.community.bean;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

public class Article implements Serializable {
	private long id;
	private String title;
	private String description;
	private String content;
	private String coverUrl;
	private int praiseCount;
	private int commentCount;
	private Date createTime;
	private Set<ArticleCategory> categories;

	public enum Status {
		DISABLE(0), ENABLE(1);

		private int value;

		private Status(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * The mapping is lenient: 1 gives ENABLE and every other int, such as 0, 2 or -5, gives
		 * DISABLE, so no input throws.
		 */
		public static Status valueof(int value) {
			return value == 1 ? ENABLE : DISABLE;
		}

		/**
		 * Static counterpart of getValue; a null status throws NullPointerException when its value
		 * is read.
		 */
		public static int Get(Status status) {
			return status.value;
		}
	}

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getContent() {
		return content;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public int getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public Set<ArticleCategory> getCategories() {
		return categories;
	}
}
