/*
 * Decodes an image file downsampled by a power of two, keeping it at least 480 by 800 px.
 */
package com.pj.medical.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** 按 480x800 缩小采样读取图片文件 */
public class PictureUtil {

	public static Bitmap getSmallBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// 1920 by 3200 stops at sample 4 (480 by 800). 3200 by 1920 stops at 2, because one more
		// halving would leave a height below 800.
		while (options.outWidth / (sample * 2) >= 480 && options.outHeight / (sample * 2) >= 800) {
			sample *= 2;
		}
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
