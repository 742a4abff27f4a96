// Stand-in for the Bmob IM JSON helper.
package cn.bmob.im.util;

import org.json.JSONObject;

public class BmobJsonUtil {

	public static String getString(JSONObject json, String key) {
		return json.optString(key);
	}
}
