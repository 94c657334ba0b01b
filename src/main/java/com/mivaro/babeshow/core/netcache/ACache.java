package com.mivaro.babeshow.core.netcache;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * 磁盘缓存：按 key 保存字符串或可序列化对象，可以给每一项设定保存时间（秒）。
 * 每个 key 一个文件（文件名为 key 的 MD5），内容前面是到期时间头 "<到期毫秒>:"，
 * 到期毫秒为 0 表示永不过期。读取过期的项时删除文件并返回 null。
 * 网络请求的结果以请求地址为 key 缓存，离线时读取。
 */
public class ACache {
	public static final int TIME_HOUR = 60 * 60;
	public static final int TIME_DAY = TIME_HOUR * 24;

	private static final String CACHE_DIR_NAME = "ACache";
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final Map<String, ACache> INSTANCES = new HashMap<String, ACache>();

	private final File cacheDir;

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
	}

	/**
	 * 应用缓存目录下的 ACache 目录
	 */
	public static ACache get(Context ctx) {
		return get(new File(ctx.getCacheDir(), CACHE_DIR_NAME));
	}

	public static ACache get(File cacheDir) {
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

	// ======================== 字符串 ========================

	/**
	 * 保存字符串，永不过期；value 为 null 时删除该项
	 */
	public void put(String key, String value) {
		put(key, value, 0);
	}

	/**
	 * 保存字符串，saveTime 秒后过期（saveTime <= 0 表示永不过期）
	 */
	public void put(String key, String value, int saveTime) {
		if (value == null) {
			remove(key);
			return;
		}
		write(key, value.getBytes(UTF8), saveTime);
	}

	/**
	 * 读取字符串；没有、已过期或读取失败时返回 null
	 */
	public String getAsString(String key) {
		byte[] data = read(key);
		return data == null ? null : new String(data, UTF8);
	}

	// ======================== 对象 ========================

	/**
	 * 保存可序列化对象，永不过期
	 */
	public void put(String key, Serializable value) {
		put(key, value, 0);
	}

	/**
	 * 保存可序列化对象，saveTime 秒后过期（saveTime <= 0 表示永不过期）
	 */
	public void put(String key, Serializable value, int saveTime) {
		if (value == null) {
			remove(key);
			return;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(value);
			oos.close();
		} catch (IOException e) {
			return;
		}
		write(key, baos.toByteArray(), saveTime);
	}

	/**
	 * 读取对象；没有、已过期或无法反序列化时返回 null
	 */
	public Object getAsObject(String key) {
		byte[] data = read(key);
		if (data == null) {
			return null;
		}
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
			try {
				return ois.readObject();
			} finally {
				ois.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	// ======================== 管理 ========================

	/**
	 * 删除一项
	 */
	public boolean remove(String key) {
		return fileFor(key).delete();
	}

	/**
	 * 清空全部缓存
	 */
	public synchronized void clear() {
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	private synchronized void write(String key, byte[] data, int saveTime) {
		if (key == null) {
			return;
		}
		if (!cacheDir.exists() && !cacheDir.mkdirs()) {
			return;
		}
		long deadline = saveTime > 0 ? System.currentTimeMillis() + saveTime * 1000L : 0L;
		File target = fileFor(key);
		File tmp = new File(cacheDir, target.getName() + ".tmp");
		OutputStream out = null;
		try {
			out = new FileOutputStream(tmp);
			out.write((deadline + ":").getBytes(UTF8));
			out.write(data);
			out.close();
			out = null;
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

	private synchronized byte[] read(String key) {
		if (key == null) {
			return null;
		}
		File file = fileFor(key);
		if (!file.exists()) {
			return null;
		}
		byte[] all;
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream baos = new ByteArrayOutputStream((int) file.length());
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				baos.write(buf, 0, n);
			}
			all = baos.toByteArray();
		} catch (IOException e) {
			return null;
		} finally {
			closeQuietly(in);
		}
		int sep = -1;
		for (int i = 0; i < all.length && i < 20; i++) {
			if (all[i] == ':') {
				sep = i;
				break;
			}
		}
		if (sep <= 0) {
			// 不是本类写的文件
			file.delete();
			return null;
		}
		long deadline;
		try {
			deadline = Long.parseLong(new String(all, 0, sep, UTF8));
		} catch (NumberFormatException e) {
			file.delete();
			return null;
		}
		if (deadline > 0 && System.currentTimeMillis() > deadline) {
			file.delete();
			return null;
		}
		byte[] data = new byte[all.length - sep - 1];
		System.arraycopy(all, sep + 1, data, 0, data.length);
		return data;
	}

	private File fileFor(String key) {
		return new File(cacheDir, md5(key));
	}

	private static String md5(String key) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(UTF8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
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
