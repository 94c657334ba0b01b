/*
 * Routes log lines to android.util.Log: d and i check BuildConfig.LOG_DEBUG on every call, e never
 * does, and String.valueOf turns a null message into "null".
 */
package com.mivaro.babeshow.utils;

import android.util.Log;

import com.mivaro.babeshow.BuildConfig;

/**
 * 日志工具：统一的标签；d/i 只在 BuildConfig.LOG_DEBUG 打开时输出，e 始终输出。
 * 标签可以是字符串，也可以是调用者对象（取其类名）。
 */
public class LogBabyShow {
	private static final String TAG = "babeshow";

	private static boolean isDebug() {
		return BuildConfig.LOG_DEBUG;
	}

	/**
	 * A null tag falls back to TAG, a String is used as is, and any other object gives its simple
	 * class name.
	 */
	private static String tagOf(Object tag) {
		if (tag == null) {
			return TAG;
		}
		if (tag instanceof String) {
			return (String) tag;
		}
		return tag.getClass().getSimpleName();
	}

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(Object tag, String msg) {
		if (isDebug()) {
			Log.d(tagOf(tag), String.valueOf(msg));
		}
	}

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void i(Object tag, String msg) {
		if (isDebug()) {
			Log.i(tagOf(tag), String.valueOf(msg));
		}
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(Object tag, String msg) {
		Log.e(tagOf(tag), String.valueOf(msg));
	}
}
