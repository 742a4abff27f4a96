/*
 * Converts pixels to dp with the display density, rounding to nearest: 151 px at density 2 gives
 * 75.5, which becomes 76.
 */
package com.pj.medical.tools;

import android.content.Context;

/** 像素与 dp 换算 */
public class DensityUtil {

	public static int px2dip(Context context, int px) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (px / scale + 0.5f);
	}
}
