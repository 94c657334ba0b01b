/*
 * Both methods open the same private preferences file. Writing stores the absolute expiry time,
 * and reading turns it back into the seconds that remain, so a saved token keeps its real deadline
 * across restarts instead of getting a fresh lifetime.
 */
package com.mivaro.babeshow.core.Logon.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 保存微博授权令牌：uid、access_token 和到期时间（毫秒）存在偏好文件 com_weibo_sdk_android 中，
 * 登录和分享时复用，避免每次都重新授权。
 */
public class AccessTokenKeeper {
	private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

	private static final String KEY_UID = "uid";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_EXPIRES_TIME = "expires_time";

	/**
	 * 保存令牌；null 或没有 token 的令牌不保存
	 */
	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		// Returning early leaves any token saved earlier untouched; nothing is cleared.
		if (context == null || token == null || token.getToken() == null || token.getToken().length() == 0) {
			return;
		}
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// commit writes all three keys in one synchronous edit.
		pref.edit().putString(KEY_UID, token.getUid()).putString(KEY_ACCESS_TOKEN, token.getToken())
				.putLong(KEY_EXPIRES_TIME, token.getExpiresTime()).commit();
	}

	/**
	 * 读出保存的令牌；没有保存过时返回一个空令牌（isSessionValid 为 false），不返回 null。
	 * 已过期的令牌照样返回，由调用方用 isSessionValid 判断。
	 * 令牌按授权回调的字段（uid、access_token、expires_in 剩余秒数）重新生成。
	 */
	public static Oauth2AccessToken readAccessToken(Context context) {
		if (context == null) {
			return new Oauth2AccessToken();
		}
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		String token = pref.getString(KEY_ACCESS_TOKEN, null);
		if (token == null || token.length() == 0) {
			return new Oauth2AccessToken();
		}
		long expiresTime = pref.getLong(KEY_EXPIRES_TIME, 0);
		// For example, an expiry 90,500 ms from now gives 90 seconds, because integer division
		// truncates. An expiry already past, or a missing one read as 0, gives 0.
		long remainSeconds = Math.max(0, (expiresTime - System.currentTimeMillis()) / 1000);
		Bundle values = new Bundle();
		// A missing uid is passed on as an empty string.
		values.putString(KEY_UID, pref.getString(KEY_UID, ""));
		values.putString(KEY_ACCESS_TOKEN, token);
		values.putString("expires_in", String.valueOf(remainSeconds));
		return Oauth2AccessToken.parseAccessToken(values);
	}
}
