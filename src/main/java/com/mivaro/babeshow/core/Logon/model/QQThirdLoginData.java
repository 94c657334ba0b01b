/*
 * Response wrapper whose data is the shared LoginBean; it is read only through getData and never
 * set here.
 */
package com.mivaro.babeshow.core.Logon.model;

import com.mivaro.babeshow.model.Basebean;

/**
 * QQ 登录 thirdpart/loginJson.do 返回数据，data.tokenId 为登录令牌，ret 为 10011 时为注册令牌。
 */
public class QQThirdLoginData extends Basebean {

	private LoginBean data;

	public LoginBean getData() {
		return data;
	}

}
