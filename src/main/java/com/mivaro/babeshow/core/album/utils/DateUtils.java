/*
 * Parses server time strings in any of three patterns. The results become either a baby's age in
 * years, months and days or a short chat timestamp relative to today. Both public paths go through
 * parse, which returns null for empty or unparseable text. The age methods then return "", and the
 * chat formatter returns its input unchanged. All calendar calculations use the device's default
 * time zone.
 */
package com.mivaro.babeshow.core.album.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 相册与客服会话用的日期工具。服务器时间格式为 "yyyy-MM-dd HH:mm:ss"，宝宝生日可能只有 "yyyy-MM-dd"。
 */
public class DateUtils {
	private static final String FULL_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 宝宝在 time（毫秒）时的年龄，例如 "1岁2个月3天"；为 0 的部分省略（生日当天为 ""）。
	 * 生日无法解析或 time 早于生日时返回 ""。
	 */
	public static String birthDayToLivingTime(String birthday, long time) {
		// A birthday may have only a date; parse also accepts that form and reads it as midnight.
		Date birth = parse(birthday);
		if (birth == null) {
			return "";
		}
		return livingTime(birth.getTime(), time);
	}

	/**
	 * 宝宝在某篇日记日期（毫秒，可能为 null）时的年龄，规则同 birthDayToLivingTime；日期为 null 时返回 ""。
	 */
	public static String birthDayToLivingTime2(String birthday, Long diaryDateStamp) {
		if (diaryDateStamp == null) {
			return "";
		}
		return birthDayToLivingTime(birthday, diaryDateStamp.longValue());
	}

	/**
	 * 年月日相减，日为负时向月借当月前一个月的天数，月为负时向年借 12 个月。
	 * 例如生日 20 日、两个月后的 5 日：日 -15、月 2 → 借位后为 "1个月16天"（前一个月 31 天时）。
	 */
	private static String livingTime(long birthMillis, long time) {
		if (time < birthMillis) {
			return "";
		}
		Calendar birth = Calendar.getInstance();
		birth.setTimeInMillis(birthMillis);
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(time);
		// Example: a birthday of 2020-03-10 and a time of 2021-01-05 give day -5, month -2 and
		// year 1. Borrowing from December (31 days) gives day 26 and month -3. Borrowing a year
		// then gives month 9 and year 0, so the result is "9个月26天".
		int day = now.get(Calendar.DAY_OF_MONTH) - birth.get(Calendar.DAY_OF_MONTH);
		int month = now.get(Calendar.MONTH) - birth.get(Calendar.MONTH);
		int year = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		if (day < 0) {
			month--;
			// now is moved back one month only to find how many days that earlier month has; the
			// computed differences are not read from it again.
			now.add(Calendar.MONTH, -1);
			day += now.getActualMaximum(Calendar.DAY_OF_MONTH);
		}
		if (month < 0) {
			month += 12;
			year--;
		}
		if (year < 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		if (year > 0) {
			sb.append(year).append("岁");
		}
		if (month > 0) {
			sb.append(month).append("个月");
		}
		if (day > 0) {
			sb.append(day).append("天");
		}
		return sb.toString();
	}

	/**
	 * 客服会话里的消息时间：今天 "HH:mm"，昨天 "昨天 HH:mm"，今年 "MM-dd HH:mm"，更早 "yyyy-MM-dd HH:mm"。
	 * 无法解析时原样返回。
	 */
	public static String CallCenterShow(String datetime) {
		Date date = parse(datetime);
		if (date == null) {
			return datetime;
		}
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		Calendar today = Calendar.getInstance();
		// Formatted once up front because both the today result and the yesterday result use it.
		String hm = new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
		if (sameDay(then, today)) {
			return hm;
		}
		// Cloned so that today stays unchanged. Moving the copy back one day also crosses month
		// and year boundaries correctly.
		Calendar yesterday = (Calendar) today.clone();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		if (sameDay(then, yesterday)) {
			return "昨天 " + hm;
		}
		// Same year but neither today nor yesterday, so the year is left out.
		if (then.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
			return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(date);
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
	}

	/**
	 * 下拉加载的更早消息的时间，显示规则同 CallCenterShow
	 */
	public static String CallCenterAddShow(String datetime) {
		return CallCenterShow(datetime);
	}

	/**
	 * The year is compared along with the day of the year, so the same day-of-year number in
	 * different years never counts as the same day.
	 */
	private static boolean sameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	private static Date parse(String datetime) {
		if (TextUtils.isEmpty(datetime)) {
			return null;
		}
		String value = datetime.trim();
		// The longest pattern is tried first because parse(String) ignores trailing text.
		// "yyyy-MM-dd" would succeed on a full time string and drop the time, so it has to come
		// last.
		String[] patterns = { FULL_FORMAT, "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };
		for (String pattern : patterns) {
			try {
				// A new formatter is made for each attempt because SimpleDateFormat instances are
				// not thread-safe and this class shares none.
				SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
				// Strict mode rejects out-of-range fields such as month 13 instead of carrying
				// them into the next year.
				format.setLenient(false);
				return format.parse(value);
			} catch (ParseException e) {
				// 试下一种格式
			}
		}
		return null;
	}
}
