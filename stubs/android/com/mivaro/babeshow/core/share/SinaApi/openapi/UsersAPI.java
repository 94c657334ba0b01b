// Stand-in for Weibo's open API client (users/show), in the package the app imports it from: it answers from the Weibo stand-in's WeiboAccount, which knows only the phone's Weibo user.
package com.mivaro.babeshow.core.share.SinaApi.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAccount;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

/**
 * 微博用户接口：users/show 按 uid 取用户资料（JSON：id、screen_name、profile_url 等）。
 * 结果总是稍后在主线程交给 RequestListener：成功 onComplete(用户 JSON)，
 * 令牌无效或查无此人时 onWeiboException（消息为微博格式的错误 JSON）。
 */
public class UsersAPI {
	private final Oauth2AccessToken mAccessToken;

	public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
		mAccessToken = accessToken;
	}

	/**
	 * 根据用户 ID 获取用户信息
	 */
	public void show(final long uid, final RequestListener listener) {
		// Nothing goes over the network, whereas the Weibo SDK requests users/show.json from
		// Weibo's server.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (mAccessToken == null || !mAccessToken.isSessionValid()) {
					listener.onWeiboException(new WeiboException(
							"{\"error\":\"invalid_access_token\",\"error_code\":\"21332\",\"request\":\"/2/users/show.json\"}"));
					return;
				}
				String user = WeiboAccount.showUser(uid);
				if (user == null) {
					listener.onWeiboException(new WeiboException(
							"{\"error\":\"User does not exists!\",\"error_code\":\"20003\",\"request\":\"/2/users/show.json\"}"));
				} else {
					listener.onComplete(user);
				}
			}
		});
	}
}
