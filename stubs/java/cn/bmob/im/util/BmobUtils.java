// Stand-in for the Bmob IM utilities: MD5 of a string as 32 lower-case hex digits.
package cn.bmob.im.util;

import java.security.MessageDigest;

public class BmobUtils {

	public static String string2MD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
