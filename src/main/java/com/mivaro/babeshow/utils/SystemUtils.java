/*
 * Converts dp to pixels using the context's display density, adding 0.5 so that truncation rounds.
 */
package com.mivaro.babeshow.utils;

import android.content.Context;

/**
 * 系统相关工具
 */
public class SystemUtils {

	/**
	 * dp 转 px，四舍五入。例如密度 3.0 时 dip2px(ctx, 0.5f) = 2。
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
