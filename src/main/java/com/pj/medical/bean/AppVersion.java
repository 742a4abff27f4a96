/*
 * Read-only description of an app release: an int version code, a display name, a download url and
 * an int named force, each available through a getter only.
 */
package com.pj.medical.bean;

public class AppVersion {
	private int versionCode;
	private String versionName;
	private String url;
	private int force;

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getUrl() {
		return url;
	}

	public int getForce() {
		return force;
	}
}
