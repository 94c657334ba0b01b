// Stand-in for the WeChat SDK (no registry serves it): the base of WeChat's answer to a request.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_COMM = -1;
		int ERR_USER_CANCEL = -2;
		int ERR_SENT_FAILED = -3;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
	public String errStr;
	public String transaction;
	/** 用户在本应用下的 openId */
	public String openId;

	/** 响应类型：1 登录授权，2 分享 */
	public abstract int getType();
}
