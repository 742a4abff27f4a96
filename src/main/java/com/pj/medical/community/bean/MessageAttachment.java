/*
 * Serializable message attachment with an id, a full url and a thumbnail url, all read-only
 * through getters.
 */
package com.pj.medical.community.bean;

import java.io.Serializable;

public class MessageAttachment implements Serializable {
	private long id;
	private String url;
	private String thumbnailUrl;

	public long getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}
}
