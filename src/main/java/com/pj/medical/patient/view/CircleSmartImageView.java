/*
 * Circular image view that fetches its picture from a URL through the shared ImageLoaderUtils
 * instance, with no loading listener.
 */
package com.pj.medical.patient.view;

import android.content.Context;
import android.util.AttributeSet;

import com.pj.medical.tools.ImageLoaderUtils;

/** 按网址加载图片的圆形头像；是 CircleImageView，两种强制转换都成立 */
public class CircleSmartImageView extends CircleImageView {

	public CircleSmartImageView(Context context) {
		super(context);
	}

	public CircleSmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleSmartImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setImageUrl(String url) {
		// Null options make ImageLoaderUtils use its default caching options.
		ImageLoaderUtils.getInstances().displayImage(url, this, null, null);
	}
}
