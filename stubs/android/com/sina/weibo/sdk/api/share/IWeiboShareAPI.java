// Stand-in for the Weibo SDK: the share interface that WeiboShareSDK.createWeiboAPI returns.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public interface IWeiboShareAPI {

	boolean registerApp();

	boolean isWeiboAppInstalled();

	/** 分享；没有令牌时先授权(listener 收到新令牌)。结果以 Intent 回到 activity */
	boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo, String token,
			WeiboAuthListener listener);

	/** intent 带着分享结果时交给 handler，返回 true */
	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
