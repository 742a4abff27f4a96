/*
 * Lazily created single holder of default display options. displayImage passes each request to the
 * global loader with these options unless the caller supplies its own.
 */
package com.pj.medical.tools;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/** 网络图片显示：Universal Image Loader（由 CustomApplcation 初始化）加默认的缓存选项 */
public class ImageLoaderUtils {
	private static ImageLoaderUtils instance;
	private DisplayImageOptions options;

	private ImageLoaderUtils() {
		// Images are cached in memory and on disk, rotated by their EXIF data and scaled exactly
		// to the target size. They are decoded as RGB_565, two bytes per pixel with no alpha.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/**
	 * synchronized so that concurrent first calls cannot create two instances.
	 */
	public static synchronized ImageLoaderUtils getInstances() {
		if (instance == null) {
			instance = new ImageLoaderUtils();
		}
		return instance;
	}

	/** options 为 null 时用默认选项 */
	public void displayImage(String url, ImageView imageView, DisplayImageOptions displayOptions,
			ImageLoadingListener listener) {
		ImageLoader.getInstance().displayImage(url, imageView,
				displayOptions == null ? options : displayOptions, listener);
	}
}
