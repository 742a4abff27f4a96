/*
 * Reads a stream to its end and decodes it as UTF-8, returning an empty string on a read error.
 */
package com.pj.medical.tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** 读出资源文本（UTF-8）；流由调用方关闭 */
public class ReadWord {

	public static String read(InputStream in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		try {
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			// Decoding once at the end keeps multibyte characters that were split across 4096-byte
			// reads intact.
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}
}
