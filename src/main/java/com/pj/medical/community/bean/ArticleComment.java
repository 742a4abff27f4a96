/*
 * Read-only comment on an article holding the commenter's avatar and name, the text and the
 * creation time. Img renders these fields into the article page.
 */
package com.pj.medical.community.bean;

import java.util.Date;

public class ArticleComment {
	private String criticAvatar;
	private String criticName;
	private String content;
	private Date createTime;

	public String getCriticAvatar() {
		return criticAvatar;
	}

	public String getCriticName() {
		return criticName;
	}

	public String getContent() {
		return content;
	}

	public Date getCreateTime() {
		return createTime;
	}
}
