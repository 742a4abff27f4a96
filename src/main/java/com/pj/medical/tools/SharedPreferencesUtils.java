/*
 * Thin wrappers for writing and reading string values in a named private SharedPreferences file
 * (mode 0).
 */
package com.pj.medical.tools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;

/** 以文件名 fileName 的 SharedPreferences 存取字符串 */
public class SharedPreferencesUtils {

	public static void save(FragmentActivity activity, Map<String, String> map, String fileName) {
		SharedPreferences.Editor editor = activity.getSharedPreferences(fileName, 0).edit();
		for (Map.Entry<String, String> e : map.entrySet()) {
			editor.putString(e.getKey(), e.getValue());
		}
		// commit writes synchronously, so the values are stored when save returns.
		editor.commit();
	}

	public static Map<String, String> read(Context context, List<String> keys, String fileName) {
		SharedPreferences sp = context.getSharedPreferences(fileName, 0);
		Map<String, String> map = new HashMap<String, String>();
		for (String key : keys) {
			// Every requested key appears in the result, and missing ones map to an empty string,
			// so callers cannot tell an absent value from an empty one.
			map.put(key, sp.getString(key, ""));
		}
		return map;
	}

	/** 读取一个值，没有时为空串 */
	public static String ishad1(Context context, String key, String fileName) {
		return context.getSharedPreferences(fileName, 0).getString(key, "");
	}
}
