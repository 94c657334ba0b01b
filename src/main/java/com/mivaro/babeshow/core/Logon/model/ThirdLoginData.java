/*
 * Same shape as the QQ login response: a Basebean whose data is a LoginBean exposed only by
 * getData.
 */
package com.mivaro.babeshow.core.Logon.model;

import com.mivaro.babeshow.model.Basebean;

/**
 * 第三方（微博、微信）登录 thirdpart/login.do 返回数据，data.tokenId 为登录令牌，ret 为 10011 时为注册令牌。
 */
public class ThirdLoginData extends Basebean {

	private LoginBean data;

	public LoginBean getData() {
		return data;
	}

}
