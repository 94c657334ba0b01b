// Stand-in for the QQ SDK (no such class in it): the QQ user of this phone, whom the stand-in makes on first use; logins answer as this user agreeing, and user-info requests answer with its values.
package com.tencent.tauth;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;

public class QQAccount {

	/** 令牌有效期，秒 */
	public static final long EXPIRES_IN = 90L * 24 * 3600;
	private static final SecureRandom RANDOM = new SecureRandom();
	private static QQAccount sAccount;

	public final String openId;
	public String nickname;
	/** "男" 或 "女" */
	public String gender = "男";
	/** 头像地址，默认没有 */
	public String figureUrl = "";
	/** 最近一次登录发出的令牌 */
	public String accessToken;

	private QQAccount(String openId) {
		this.openId = openId;
		this.nickname = "QQ用户" + openId.substring(openId.length() - 4);
	}

	public static synchronized QQAccount get() {
		if (sAccount == null) {
			sAccount = new QQAccount(randomHex(16));
		}
		return sAccount;
	}

	/** 用户同意登录：发一个新令牌 */
	public synchronized String authorize() {
		accessToken = randomHex(16);
		return accessToken;
	}

	/** get_user_info 的 JSON */
	public JSONObject userInfo() {
		JSONObject info = new JSONObject();
		try {
			info.put("ret", 0);
			info.put("msg", "");
			info.put("nickname", nickname);
			info.put("gender", gender);
			info.put("figureurl_qq_1", figureUrl);
			info.put("figureurl_qq_2", figureUrl);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return info;
	}

	private static String randomHex(int bytes) {
		byte[] data = new byte[bytes];
		RANDOM.nextBytes(data);
		StringBuilder hex = new StringBuilder();
		for (byte b : data) {
			hex.append(String.format("%02X", b & 0xff));
		}
		return hex.toString();
	}
}
