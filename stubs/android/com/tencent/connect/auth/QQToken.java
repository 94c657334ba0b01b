// Stand-in for the QQ SDK: the signed-in user's openid and access token.
package com.tencent.connect.auth;

import android.text.TextUtils;

public class QQToken {
	private String mOpenId;
	private String mAccessToken;
	/** 过期时刻，毫秒 */
	private long mExpiresTime;

	/**
	 * appId is ignored, whereas the QQ SDK's QQToken keeps it for getAppId.
	 */
	public QQToken(String appId) {
	}

	public String getOpenId() {
		return mOpenId;
	}

	public void setOpenId(String openId) {
		mOpenId = openId;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	/** expiresIn：有效秒数 */
	public void setAccessToken(String accessToken, String expiresIn) {
		mAccessToken = accessToken;
		mExpiresTime = accessToken == null ? 0 : System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(mAccessToken) && !TextUtils.isEmpty(mOpenId)
				&& System.currentTimeMillis() < mExpiresTime;
	}
}
