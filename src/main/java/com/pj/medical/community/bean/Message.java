/*
 * Serializable community post holding the author's avatar, name and int sex, the text, a set of
 * attachments, a creation time, and comment and praise counts. praiseCount is the only field that
 * can be changed once the object exists; everything else is read through getters.
 */
package com.pj.medical.community.bean;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

public class Message implements Serializable {
	private long id;
	private String authorAvatar;
	private String authorName;
	private int authorSex;
	private String content;
	/**
	 * The attachments are declared as a Set, so callers cannot rely on an index or an insertion
	 * order.
	 */
	private Set<MessageAttachment> attachments;
	private Date createTime;
	private int commentCount;
	private int praiseCount;

	public long getId() {
		return id;
	}

	public String getAuthorAvatar() {
		return authorAvatar;
	}

	public String getAuthorName() {
		return authorName;
	}

	public int getAuthorSex() {
		return authorSex;
	}

	public String getContent() {
		return content;
	}

	public Set<MessageAttachment> getAttachments() {
		return attachments;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public int getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}
}
