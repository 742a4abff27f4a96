/*
 * Read-only holder of an access token and an openid, exposed through getters only.
 */
package com.pj.medical.QQ;

public class QAccessTokenBean {
	private String access_token;
	private String openid;

	public String getAccess_token() {
		return access_token;
	}

	public String getOpenid() {
		return openid;
	}
}
