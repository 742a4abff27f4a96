/*
 * Reads the installed package's versionName, returning an empty string if the package is not
 * found.
 */
package com.pj.medical.tools;

import android.content.Context;
import android.content.pm.PackageManager;

/** 当前安装的版本名 */
public class GetVersionTool {

	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
