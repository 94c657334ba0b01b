package com.mivaro.babeshow.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期显示工具。服务器时间格式为 "yyyy-MM-dd HH:mm:ss"。
 */
public class DataUtils {
	private static final String FULL_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/**
	 * 把服务器时间转成“多久以前”：
	 * 1 分钟内“刚刚”，1 小时内“N分钟前”，24 小时内“N小时前”，30 天内“N天前”，
	 * 今年内“MM-dd”，更早“yyyy-MM-dd”。无法解析时原样返回（null 返回 ""）。
	 */
	public static String getDateAgo(String datetime) {
		if (TextUtils.isEmpty(datetime)) {
			return "";
		}
		Long time = convert2long(datetime);
		if (time == null) {
			return datetime;
		}
		long diff = System.currentTimeMillis() - time;
		if (diff < MINUTE) {
			return "刚刚";
		} else if (diff < HOUR) {
			return diff / MINUTE + "分钟前";
		} else if (diff < DAY) {
			return diff / HOUR + "小时前";
		} else if (diff < 30 * DAY) {
			return diff / DAY + "天前";
		}
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		Calendar current = Calendar.getInstance();
		if (then.get(Calendar.YEAR) == current.get(Calendar.YEAR)) {
			return new SimpleDateFormat("MM-dd", Locale.CHINA).format(new Date(time));
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
	}

	/**
	 * 把时间串转成毫秒：纯数字按毫秒数读取，否则按 "yyyy-MM-dd HH:mm:ss"（或 "yyyy-MM-dd"）解析。
	 * 空串或无法解析时返回 null。
	 */
	public static Long convert2long(String date) {
		if (TextUtils.isEmpty(date)) {
			return null;
		}
		String value = date.trim();
		if (value.matches("-?\\d+")) {
			try {
				return Long.valueOf(value);
			} catch (NumberFormatException e) {
				return null;
			}
		}
		String[] patterns = { FULL_FORMAT, "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };
		for (String pattern : patterns) {
			try {
				SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
				format.setLenient(false);
				return format.parse(value).getTime();
			} catch (ParseException e) {
				// 试下一种格式
			}
		}
		return null;
	}
}
