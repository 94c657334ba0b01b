// Stand-in for the WeChat SDK (no registry serves it): the base of a request the app sends to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	/** 请求标识，原样带回响应 */
	public String transaction;
	public String openId;

	/** 请求类型：1 登录授权，2 分享 */
	public abstract int getType();

	/** 参数是否合法；不合法的请求不发送 */
	public abstract boolean checkArgs();
}
