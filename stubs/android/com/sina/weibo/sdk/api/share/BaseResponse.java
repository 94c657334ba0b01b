// Stand-in for the Weibo SDK: the answer to a share (errCode 0 sent, 1 cancelled, 2 failed with errMsg).
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	public int errCode;
	public String errMsg;
	public String transaction;
}
