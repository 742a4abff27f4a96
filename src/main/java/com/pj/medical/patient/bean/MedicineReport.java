/*
 * Serializable read-only report entry with an int type, a full URL, a thumbnail URL and a time
 * string; the boxed id can be null, and equals and hashCode are not overridden.
 */
package com.pj.medical.patient.bean;

import java.io.Serializable;

public class MedicineReport implements Serializable {
	private Long id;
	private int type;
	private String reportUrl;
	private String reportThumbnailUrl;
	private String lastModifyTime;

	public Long getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public String getReportUrl() {
		return reportUrl;
	}

	public String getReportThumbnailUrl() {
		return reportThumbnailUrl;
	}

	public String getLastModifyTime() {
		return lastModifyTime;
	}
}
