/*
 * Reacts to each finished page load in a WebView. It turns automatic image loading back on when it
 * was off, then posts the view on the default EventBus.
 */
package com.pj.medical.community.webviewp;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ypy.eventbus.EventBus;

/** 页面加载完成后补开图片加载，并发出 WebView 事件（关闭进度框） */
public class MyWebViewClient extends WebViewClient {

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// The setting is changed only when something turned it off earlier; a view left at the
		// default is not touched.
		if (!view.getSettings().getLoadsImagesAutomatically()) {
			view.getSettings().setLoadsImagesAutomatically(true);
		}
		// The event is the WebView object itself, so any subscriber for WebView on the default bus
		// receives it.
		EventBus.getDefault().post(view);
	}
}
