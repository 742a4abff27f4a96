/*
 * Write-only feedback record that setters fill with the author's id, name and UserType, a contact
 * field, the feedback text, the platform and the version name. The class declares no getters.
 */
package com.pj.medical.bean;

import com.pj.medical.community.bean.UserType;

public class Feedback {
	/**
	 * This is a primitive long, so an author id that is never set stays 0 rather than null.
	 */
	private long authorId;
	private String authorName;
	private UserType authorType;
	private String contactInfo;
	private String content;
	private String platform;
	private String versionName;

	public void setAuthorId(long authorId) {
		this.authorId = authorId;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public void setAuthorType(UserType authorType) {
		this.authorType = authorType;
	}

	public void setContactInfo(String contactInfo) {
		this.contactInfo = contactInfo;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
}
