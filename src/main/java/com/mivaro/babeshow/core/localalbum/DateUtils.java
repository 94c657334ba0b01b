/*
 * Formats a millisecond time as a day string. It builds a new SimpleDateFormat on each call, so no
 * formatter instance is shared between callers.
 */
package com.mivaro.babeshow.core.localalbum;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 本地相册按拍摄日期分组用的日期工具
 */
public class DateUtils {

	/**
	 * 毫秒转成分组用的日期 "yyyy-MM-dd"；null 返回 ""
	 */
	public static String getDateToString(Long time) {
		if (time == null) {
			return "";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
	}
}
