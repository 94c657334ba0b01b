// Stand-in for the Weibo SDK: Weibo sign-in; authorize answers, as the phone's Weibo user agreeing, with a uid and token that WeiboAccount makes.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAccount;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	/** 异步回调 listener.onComplete(uid, access_token, expires_in) */
	public void authorize(final WeiboAuthListener listener) {
		// No consent screen appears, unlike the Weibo SDK, which opens the Weibo app or a web
		// page.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(WeiboAccount.get().authorize());
			}
		});
	}

	/** 授权不经过别的页面，这里没有要处理的结果 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
