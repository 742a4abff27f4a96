/*
 * Shrinks bitmaps for upload by downsampling and re-encoding them as JPEG. comp first decodes at a
 * power-of-two sample size so the image fits 800 by 480, then passes the result to compress.
 * compress lowers the JPEG quality until the encoding fits a size limit and decodes that back into
 * a new Bitmap.
 */
package com.pj.medical.patient.tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** 图片压缩：返回的总是新的 Bitmap，原图可随后回收 */
public class ImageCompression {

	public static void bimaprecycle(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			// Null and already-recycled bitmaps are ignored, so this may be called more than once.
			bitmap.recycle();
		}
	}

	/** 缩到 800x480 以内，再按质量压到 100KB 以内 */
	public static Bitmap comp(Bitmap image) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A full-quality encoding is needed because sampling only applies when decoding a stream.
		image.compress(Bitmap.CompressFormat.JPEG, 100, out);
		BitmapFactory.Options options = new BitmapFactory.Options();
		int w = image.getWidth();
		int h = image.getHeight();
		int sample = 1;
		// The sample doubles until the long side fits 800 and the short side fits 480. For
		// example, 3264 by 2448 stops at 8, giving about 408 by 306.
		while (Math.max(w, h) / sample > 800 || Math.min(w, h) / sample > 480) {
			sample *= 2;
		}
		options.inSampleSize = sample;
		Bitmap small = BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()), null, options);
		Bitmap result = compress(small, 100);
		// Only the intermediate is recycled; the input image is left to the caller.
		small.recycle();
		return result;
	}

	/** 按质量压到 100KB 以内 */
	public static Bitmap compressImage(Bitmap image) {
		return compress(image, 100);
	}

	/** 按质量压到 200KB 以内 */
	public static Bitmap compressImage1(Bitmap image) {
		return compress(image, 200);
	}

	private static Bitmap compress(Bitmap image, int maxKb) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Sizes are compared in whole kilobytes, so up to 102399 bytes passes a 100 KB limit.
		// Quality stops at 10 even if the limit is still exceeded.
		while (out.size() / 1024 > maxKb && quality > 10) {
			out.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		return BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()));
	}
}
