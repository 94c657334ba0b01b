/*
 * Caches strings on disk, one file per key, each file named by the key's MD5 in hex. get hands out
 * one shared instance per cache directory. put and getAsString are synchronized on that instance,
 * so reads and writes through it do not interleave. A write goes to a .tmp file first and then
 * replaces the target, so a failed write leaves either the old value or no file, never part of a
 * new value.
 */
package com.mivaro.babeshow.core.netcache;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * 磁盘缓存：按 key 保存字符串，每个 key 一个文件（文件名为 key 的 MD5）。
 * 网络请求的结果以请求地址为 key 缓存，离线时读取。
 */
public class ACache {
	private static final String CACHE_DIR_NAME = "ACache";
	private static final Charset UTF8 = Charset.forName("UTF-8");
	/**
	 * Keyed by absolute path, so every Context of the app shares one instance and therefore one
	 * lock.
	 */
	private static final Map<String, ACache> INSTANCES = new HashMap<String, ACache>();

	private final File cacheDir;

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
	}

	/**
	 * 应用缓存目录下的 ACache 目录
	 */
	public static ACache get(Context ctx) {
		File cacheDir = new File(ctx.getCacheDir(), CACHE_DIR_NAME);
		synchronized (INSTANCES) {
			String path = cacheDir.getAbsolutePath();
			ACache cache = INSTANCES.get(path);
			if (cache == null) {
				cache = new ACache(cacheDir);
				INSTANCES.put(path, cache);
			}
			return cache;
		}
	}

	/**
	 * 保存字符串；value 为 null 时删除该项
	 */
	public synchronized void put(String key, String value) {
		// A null key is ignored on write and reads back as null, without an exception.
		if (key == null) {
			return;
		}
		File target = fileFor(key);
		if (value == null) {
			// Deleting a file that does not exist just returns false, so removing an absent key
			// does nothing.
			target.delete();
			return;
		}
		// If the directory cannot be created, the value is dropped without notice.
		if (!cacheDir.exists() && !cacheDir.mkdirs()) {
			return;
		}
		File tmp = new File(cacheDir, target.getName() + ".tmp");
		OutputStream out = null;
		try {
			out = new FileOutputStream(tmp);
			out.write(value.getBytes(UTF8));
			out.close();
			out = null;
			// The old file is deleted before the rename; if the rename then fails, the key has no
			// cached value at all.
			if (target.exists()) {
				target.delete();
			}
			if (!tmp.renameTo(target)) {
				tmp.delete();
			}
		} catch (IOException e) {
			tmp.delete();
		} finally {
			closeQuietly(out);
		}
	}

	/**
	 * 读取字符串；没有或读取失败时返回 null
	 */
	public synchronized String getAsString(String key) {
		if (key == null) {
			return null;
		}
		File file = fileFor(key);
		if (!file.exists()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			// The buffer is sized from the file length to avoid regrowing, but the read still
			// loops until end of stream.
			ByteArrayOutputStream baos = new ByteArrayOutputStream((int) file.length());
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				baos.write(buf, 0, n);
			}
			return new String(baos.toByteArray(), UTF8);
		} catch (IOException e) {
			return null;
		} finally {
			closeQuietly(in);
		}
	}

	private File fileFor(String key) {
		return new File(cacheDir, md5(key));
	}

	private static String md5(String key) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(UTF8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Each byte is masked to 0..255 and printed as two lowercase hex digits, giving a
				// 32-character name.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Without MD5 the name falls back to the decimal hashCode, so keys with the same
			// hashCode map to the same file.
			return String.valueOf(key.hashCode());
		}
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}
}
