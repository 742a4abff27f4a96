/*
 * Prepares a WebView for the article page. It turns on JavaScript, registers a JavaScriptObject
 * under the name load when the view's context is a FragmentActivity, and installs MyWebViewClient.
 * Call it before a page is loaded, because an added JavaScript interface only appears in pages
 * loaded after the call.
 */
package com.pj.medical.community.tool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.pj.medical.community.webviewp.MyWebViewClient;

/** 网页设置：开启 JavaScript，加入 JS 接口 load，使用 MyWebViewClient */
public class InitWebview {

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	public static void Init(WebView webView) {
		webView.getSettings().setJavaScriptEnabled(true);
		Context context = webView.getContext();
		// A view created from another context, such as the application context, gets no load
		// object, so the page's showImage and loading calls find nothing to call.
		if (context instanceof FragmentActivity) {
			webView.addJavascriptInterface(new JavaScriptObject(
					(FragmentActivity) context), "load");
		}
		webView.setWebViewClient(new MyWebViewClient());
	}
}
