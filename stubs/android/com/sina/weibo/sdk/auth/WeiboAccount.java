// Stand-in for the Weibo SDK (no such class in it): the Weibo user of this phone, whom the stand-in makes on first use; its authorisations answer as this user agreeing, and user lookups answer with its values.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;

public class WeiboAccount {

	/** 令牌有效期，秒 */
	private static final long EXPIRES_IN = 30L * 24 * 3600;
	private static final SecureRandom RANDOM = new SecureRandom();
	private static WeiboAccount sAccount;

	public final long uid;
	public String screenName;

	private WeiboAccount(long uid) {
		this.uid = uid;
		this.screenName = "微博用户" + (uid % 10000);
	}

	public static synchronized WeiboAccount get() {
		if (sAccount == null) {
			sAccount = new WeiboAccount(1000000000L + (long) (RANDOM.nextDouble() * 9000000000L));
		}
		return sAccount;
	}

	/** 用户同意授权：发一个新令牌，返回授权结果 uid、access_token、expires_in */
	public synchronized Bundle authorize() {
		byte[] bytes = new byte[16];
		RANDOM.nextBytes(bytes);
		StringBuilder token = new StringBuilder();
		for (byte b : bytes) {
			token.append(String.format("%02x", b & 0xff));
		}
		Bundle values = new Bundle();
		values.putString("uid", String.valueOf(uid));
		values.putString("access_token", token.toString());
		values.putString("expires_in", String.valueOf(EXPIRES_IN));
		return values;
	}

	/** 按 uid 查用户(users/show 的 JSON)；不是本机用户返回 null */
	public static String showUser(long uid) {
		WeiboAccount account = get();
		if (account.uid != uid) {
			return null;
		}
		try {
			JSONObject user = new JSONObject();
			user.put("id", account.uid);
			user.put("idstr", String.valueOf(account.uid));
			user.put("screen_name", account.screenName);
			user.put("name", account.screenName);
			user.put("profile_url", "u/" + account.uid);
			return user.toString();
		} catch (JSONException e) {
			return null;
		}
	}
}
