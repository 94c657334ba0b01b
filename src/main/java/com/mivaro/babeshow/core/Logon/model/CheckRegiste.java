/*
 * Wraps the registration-check response. There is no setter, so data is filled only from outside
 * this class and stays null until then.
 */
package com.mivaro.babeshow.core.Logon.model;

import com.mivaro.babeshow.model.Basebean;

/**
 * 校验注册手机号和短信验证码 checkcode/validateRegPhone.do 返回数据，data.registerToken 为注册令牌。
 */
public class CheckRegiste extends Basebean {

	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		/** 注册令牌，注册时作为请求头 registerToken 发送 */
		private String registerToken;

		public String getRegisterToken() {
			return registerToken;
		}
	}

}
