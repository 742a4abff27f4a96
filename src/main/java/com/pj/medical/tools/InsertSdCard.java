/*
 * Writes a bitmap as name.png into the app's external files directory, or into its internal files
 * directory when the external one is unavailable, replacing any file of that name. Failures are
 * only printed, and the caller gets no result.
 */
package com.pj.medical.tools;

import java.io.File;
import java.io.FileOutputStream;

import android.content.Context;
import android.graphics.Bitmap;

/** 把图片存为 PNG：应用的外部文件目录（没有时用内部目录）下的 name.png */
public class InsertSdCard {

	public static void DrawableToSdCard(Bitmap bitmap, Context context, String name) {
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
