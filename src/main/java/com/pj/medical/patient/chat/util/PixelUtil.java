/*
 * Converts dp to pixels using the system display density and rounds to nearest: 10 dp at density
 * 1.5 is 15 + 0.5, truncated to 15.
 */
package com.pj.medical.patient.chat.util;

import android.content.res.Resources;

public class PixelUtil {

	/** dp 转像素（按屏幕密度） */
	public static int dp2px(int dp) {
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}
}
