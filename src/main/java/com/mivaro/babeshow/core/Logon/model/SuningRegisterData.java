/*
 * Wraps a LoginBean as data; getData is the only access, and there is no setter.
 */
package com.mivaro.babeshow.core.Logon.model;

import com.mivaro.babeshow.model.Basebean;

/**
 * 手机号注册 register.do 返回数据，data.tokenId 为登录令牌。
 */
public class SuningRegisterData extends Basebean {

	private LoginBean data;

	public LoginBean getData() {
		return data;
	}

}
