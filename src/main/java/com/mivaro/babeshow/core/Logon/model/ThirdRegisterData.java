/*
 * Response wrapper carrying a LoginBean as data; nothing in it sets the field, and only getData
 * reads it.
 */
package com.mivaro.babeshow.core.Logon.model;

import com.mivaro.babeshow.model.Basebean;

/**
 * 第三方账号注册 registerByThird.do 返回数据，data.tokenId 为登录令牌。
 */
public class ThirdRegisterData extends Basebean {

	private LoginBean data;

	public LoginBean getData() {
		return data;
	}

}
