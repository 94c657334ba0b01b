package com.mivaro.babeshow.core.photo.videoupload;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 视频云用来识别文件（秒传、校验）的特征码
 */
public class FeathureUtil {
	/** 特征码取样块大小 */
	private static final int PP_SAMPLE_SIZE = 256 * 1024;
	/** 迅雷 CID 取样块大小 */
	private static final int CID_SAMPLE_SIZE = 0x5000;
	/** 迅雷 GCID 分块的最小、最大大小 */
	private static final int GCID_MIN_BLOCK = 0x40000;
	private static final int GCID_MAX_BLOCK = 0x200000;

	/**
	 * 文件特征码 "<文件字节数>_<SHA1>"：SHA1 取文件开头、正中、结尾各 256KB（文件不超过 768KB 时取全部），
	 * 40 位小写十六进制。同样内容的文件得到同样的特征码。
	 */
	public static String getPPFeature(String path) throws IOException, NoSuchAlgorithmException {
		File file = new File(path);
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		try {
			long size = raf.length();
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			if (size <= 3L * PP_SAMPLE_SIZE) {
				update(raf, sha1, 0, size);
			} else {
				update(raf, sha1, 0, PP_SAMPLE_SIZE);
				update(raf, sha1, (size - PP_SAMPLE_SIZE) / 2, PP_SAMPLE_SIZE);
				update(raf, sha1, size - PP_SAMPLE_SIZE, PP_SAMPLE_SIZE);
			}
			return size + "_" + MD5Util.toHex(sha1.digest());
		} finally {
			raf.close();
		}
	}

	/**
	 * 迅雷 GCID：文件按块切分（块大小从 256KB 起翻倍，直到块数不超过 512 或块大小到 2MB），
	 * 对每块的 SHA1 依次拼接后再取 SHA1，40 位大写十六进制。
	 */
	public static String getXunleiGcid(String path) throws IOException, NoSuchAlgorithmException, DigestException {
		RandomAccessFile raf = new RandomAccessFile(new File(path), "r");
		try {
			long size = raf.length();
			int blockSize = GCID_MIN_BLOCK;
			while (size / blockSize > 0x200 && blockSize < GCID_MAX_BLOCK) {
				blockSize <<= 1;
			}
			MessageDigest total = MessageDigest.getInstance("SHA-1");
			MessageDigest block = MessageDigest.getInstance("SHA-1");
			byte[] buf = new byte[blockSize];
			byte[] blockHash = new byte[20];
			long position = 0;
			while (position < size) {
				int length = (int) Math.min(blockSize, size - position);
				raf.seek(position);
				raf.readFully(buf, 0, length);
				block.reset();
				block.update(buf, 0, length);
				block.digest(blockHash, 0, blockHash.length);
				total.update(blockHash);
				position += length;
			}
			return MD5Util.toHex(total.digest()).toUpperCase();
		} finally {
			raf.close();
		}
	}

	/**
	 * 迅雷 CID：文件小于 60KB 时为整个文件的 SHA1，否则为开头、1/3 处、结尾各 20KB 拼接后的 SHA1，
	 * 40 位大写十六进制。
	 */
	public static String getXunleiCid(String path) throws IOException, NoSuchAlgorithmException {
		RandomAccessFile raf = new RandomAccessFile(new File(path), "r");
		try {
			long size = raf.length();
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			if (size < CID_SAMPLE_SIZE * 3) {
				update(raf, sha1, 0, size);
			} else {
				update(raf, sha1, 0, CID_SAMPLE_SIZE);
				update(raf, sha1, size / 3, CID_SAMPLE_SIZE);
				update(raf, sha1, size - CID_SAMPLE_SIZE, CID_SAMPLE_SIZE);
			}
			return MD5Util.toHex(sha1.digest()).toUpperCase();
		} finally {
			raf.close();
		}
	}

	private static void update(RandomAccessFile raf, MessageDigest md, long offset, long length) throws IOException {
		raf.seek(offset);
		byte[] buf = new byte[64 * 1024];
		long remaining = length;
		while (remaining > 0) {
			int n = raf.read(buf, 0, (int) Math.min(buf.length, remaining));
			if (n == -1) {
				break;
			}
			md.update(buf, 0, n);
			remaining -= n;
		}
	}
}
