/*
 * Bridge that page JavaScript reaches under the name load. WebView calls these methods on a
 * background thread, so each one posts its work to a Handler on the main looper. showImage loads
 * the image at a bounded size through ImageLoader, then starts ActivityBigImage with the bitmap as
 * an intent extra, or shows a toast when loading fails. loading posts the string "loading" on the
 * default EventBus.
 */
package com.pj.medical.community.tool;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pj.medical.activity.ActivityBigImage;
import com.ypy.eventbus.EventBus;

/** 文章页的 JS 接口 load：showImage(url) 全屏看图，loading() 打开全部评论 */
public class JavaScriptObject {
	private FragmentActivity activity;
	/**
	 * The Handler is bound to the main looper, so the image load, the toast and the activity start
	 * run on the UI thread, whichever thread called the bridge.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	// 图片经 Intent 传给大图页，缩小并用 RGB_565 以免超出 Intent 的大小限制
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	public JavaScriptObject(FragmentActivity activity) {
		this.activity = activity;
	}

	@JavascriptInterface
	public void showImage(final String url) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The 480 by 800 target size, together with the scale type in options, bounds the
				// bitmap that is later put into the intent.
				ImageLoader.getInstance().loadImage(url, new ImageSize(480, 800),
						options, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								// Built with the activity kept at construction, so the new screen
								// starts on top of the article page.
								Intent intent = new Intent(activity,
										ActivityBigImage.class);
								intent.putExtra("bitmap", loadedImage);
								activity.startActivity(intent);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								Toast.makeText(activity, "图片加载失败！", 2000)
										.show();
							}
						});
			}
		});
	}

	@JavascriptInterface
	public void loading() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// This is a plain String event, so every subscriber that takes a String on the
				// default bus receives it.
				EventBus.getDefault().post("loading");
			}
		});
	}
}
