// Stand-in for the WeChat SDK (no registry serves it): the app's handle on WeChat, made by WXAPIFactory.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	/** 发送请求；WeChat 的回答稍后以 Intent 送回，交给 handleIntent */
	boolean sendReq(BaseReq req);

	/** intent 是 WeChat 的回答时交给 handler，返回 true */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
