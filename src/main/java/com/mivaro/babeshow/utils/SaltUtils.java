/*
 * Builds random digit strings with SecureRandom: the first digit is drawn from 1 to 9, the rest
 * from 0 to 9, and length 0 gives an empty string.
 */
package com.mivaro.babeshow.utils;

import java.security.SecureRandom;

/**
 * 随机串工具
 */
public class SaltUtils {
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * 生成 length 位的纯数字随机串，首位不为 0，所以 length 不超过 9 时可以直接转成 int。
	 */
	public static String genSalt(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(i == 0 ? 1 + RANDOM.nextInt(9) : RANDOM.nextInt(10));
		}
		return sb.toString();
	}
}
