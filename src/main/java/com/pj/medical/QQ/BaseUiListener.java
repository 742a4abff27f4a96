/*
 * Turns a finished QQ login into a server login. The result's string form is parsed as JSON into a
 * token bean. Its openid and access token then start a ThirdPartyLogin of type 1, which uses the
 * activity given to the constructor; the no-argument constructor leaves that activity null.
 */
package com.pj.medical.QQ;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pj.medical.ThirdPartyLogin.ThirdPartyLogin;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class BaseUiListener implements IUiListener {
	private Activity context;

	public BaseUiListener() {
		super();
	}
	public BaseUiListener(Activity context) {
		super();
		this.context=context;
	}
	public void onCancel() {
	}

	public void onComplete(Object arg0) {
		String json = arg0.toString();
		// An empty result string skips the server login. The cancel and error callbacks do
		// nothing.
		if (!TextUtils.isEmpty(json)) {
			Gson gson = new Gson();
			QAccessTokenBean accessTokenBean = gson.fromJson(json, QAccessTokenBean.class);
			String openid = accessTokenBean.getOpenid();
			new ThirdPartyLogin(openid, 1,context,accessTokenBean.getAccess_token()).login(context, null);
		}
	}

	public void onError(UiError arg0) {
	}

}
