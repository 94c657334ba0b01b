/*
 * Holds a single field with a getter only; several login and register responses reuse it as the
 * shape of their data.
 */
package com.mivaro.babeshow.core.Logon.model;

/**
 * 登录、第三方登录和注册接口返回的 data：{"tokenId":"…"}。
 */
public class LoginBean {

	/** 登录令牌，之后作为请求头 token 发送（第三方登录返回 10011 时为注册令牌） */
	private String tokenId;

	public String getTokenId() {
		return tokenId;
	}

}
