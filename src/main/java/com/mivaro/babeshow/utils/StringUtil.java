/*
 * Validates user-entered names and passwords and formats dates and durations for display; each
 * method is a standalone function with no shared state.
 */
package com.mivaro.babeshow.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 字符串规则与格式化
 */
public class StringUtil {

	/** 昵称、宝宝名、角色名、家庭名：只允许汉字、字母和数字 */
	private static final Pattern NICK_NAME = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9]+$");

	/**
	 * 密码规则：字母、数字、符号三类中至少含两类（纯数字、纯字母、纯符号都太简单）。
	 * 长度和禁用字符由调用方另外检查。
	 */
	public static boolean isPwdMatchRule(String pwd) {
		// Any character that is neither an ASCII letter nor a digit, including spaces and Chinese
		// characters, counts as a symbol, so "abc123" passes while "abcdef" fails.
		if (TextUtils.isEmpty(pwd)) {
			return false;
		}
		boolean hasLetter = false;
		boolean hasDigit = false;
		boolean hasOther = false;
		for (int i = 0; i < pwd.length(); i++) {
			char c = pwd.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
				hasLetter = true;
			} else if (c >= '0' && c <= '9') {
				hasDigit = true;
			} else {
				hasOther = true;
			}
		}
		int kinds = (hasLetter ? 1 : 0) + (hasDigit ? 1 : 0) + (hasOther ? 1 : 0);
		return kinds >= 2;
	}

	/**
	 * 名字只含汉字、字母和数字（不含空格、符号和表情）。长度由调用方检查。
	 */
	public static boolean isNickName(String name) {
		return !TextUtils.isEmpty(name) && NICK_NAME.matcher(name).matches();
	}

	/**
	 * 由月（1-12）和日得到星座，例如 3 月 21 日为“白羊座”，12 月 22 日为“摩羯座”。
	 */
	public static String getConstellation(int month, int day) {
		// 每月中星座交界的日期，以及交界日前后的星座（下标 month-1 为该月交界前的星座）
		int[] edgeDays = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };
		String[] names = { "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座",
				"天蝎座", "射手座", "摩羯座" };
		if (month < 1 || month > 12) {
			return "";
		}
		// For example, January 20 is not before edgeDays[0] = 20, so names[1] is returned; names
		// has a thirteenth entry so that December dates on or after the edge can use names[12].
		return day < edgeDays[month - 1] ? names[month - 1] : names[month];
	}

	/**
	 * 秒数转成视频时长：不足一小时为 "mm:ss"，否则 "h:mm:ss"。例如 65 → "01:05"。
	 */
	public static String formatS2Time(int seconds) {
		// Negative input is clamped, so it prints "00:00"; 3725 gives hour 1, minute 2 and second
		// 5, which prints "1:02:05".
		if (seconds < 0) {
			seconds = 0;
		}
		int hour = seconds / 3600;
		int minute = seconds % 3600 / 60;
		int second = seconds % 60;
		if (hour > 0) {
			return String.format("%d:%02d:%02d", hour, minute, second);
		}
		return String.format("%02d:%02d", minute, second);
	}

	/**
	 * 秒数转成“N分N秒”，不足一分钟为“N秒”。例如 600 → "10分0秒"，45 → "45秒"。
	 */
	public static String formatS2MinAndS(int seconds) {
		// Negative input becomes "0秒"; 59 stays under a minute and prints "59秒".
		if (seconds < 0) {
			seconds = 0;
		}
		int minute = seconds / 60;
		int second = seconds % 60;
		if (minute > 0) {
			return minute + "分" + second + "秒";
		}
		return second + "秒";
	}
}
