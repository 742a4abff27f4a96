package com.pj.medical.tools;

import java.io.Closeable;
import java.io.IOException;

public class StreamUtils {

	/** Closes a stream that may be null, printing a failure to close. */
	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
