/*
 * File-per-key object cache in a directory under the app cache dir. An ACache holds only that
 * directory, so instances made for the same name share the same files. put writes a long deadline
 * and then the serialized value; getAsObject reads them back in that order.
 */
package com.pj.medical.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import android.content.Context;

/**
 * 文件缓存：每个键一个文件，放在应用缓存目录下的子目录（默认 "ACache"）。
 * 文件内容为到期时间（毫秒，0 为永不过期）加序列化的对象。
 */
public class ACache {
	private File dir;

	private ACache(File dir) {
		this.dir = dir;
		dir.mkdirs();
	}

	public static ACache get(Context ctx) {
		return get(ctx, "ACache");
	}

	public static ACache get(Context ctx, String cacheName) {
		return new ACache(new File(ctx.getCacheDir(), cacheName));
	}

	/** 保存对象，saveTime 为有效秒数 */
	public void put(String key, Serializable value, int saveTime) {
		// Seconds are multiplied as a long: 30 days is 2,592,000,000 ms, which is beyond int
		// range. A saveTime of 0 or less stores 0, meaning no expiry.
		long deadline = saveTime > 0 ? System.currentTimeMillis() + saveTime * 1000L : 0;
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)));
			try {
				out.writeLong(deadline);
				out.writeObject(value);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A failed write deletes the possibly partial file, so a later read returns null
			// instead of a broken entry.
			file(key).delete();
		}
	}

	/** 读取对象；不存在、已过期或读取失败时返回 null */
	public Object getAsObject(String key) {
		File f = file(key);
		if (!f.exists()) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(f));
			try {
				long deadline = in.readLong();
				if (deadline != 0 && System.currentTimeMillis() > deadline) {
					f.delete();
					return null;
				}
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private File file(String key) {
		return new File(dir, key);
	}
}
