// Stand-in for loopj's android-smart-image-view: an ImageView that downloads its picture from a URL off the UI thread.
package com.loopj.android.image;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SmartImageView extends ImageView {
	private String url;

	public SmartImageView(Context context) {
		super(context);
	}

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Each call downloads the picture again on a new thread, unlike the library, which keeps a
	 * memory and disk cache and a shared thread pool.
	 */
	public void setImageUrl(final String url) {
		this.url = url;
		if (url == null) {
			return;
		}
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url);
				handler.post(new Runnable() {
					public void run() {
						// A later setImageUrl wins over an older download.
						if (bitmap != null && url.equals(SmartImageView.this.url)) {
							setImageBitmap(bitmap);
						}
					}
				});
			}
		}.start();
	}

	private static Bitmap load(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
				conn.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
