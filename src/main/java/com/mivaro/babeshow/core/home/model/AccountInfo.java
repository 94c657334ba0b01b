/*
 * Response holder for the current account's profile. The four fields sit in the nested Data class
 * and can only be read through getters; the account is chosen by the request token, not by any
 * field here.
 */
package com.mivaro.babeshow.core.home.model;

import com.mivaro.babeshow.model.Basebean;

/**
 * 当前账号信息 account/getAccount.do 返回数据（按请求头 token 识别用户）。
 */
public class AccountInfo extends Basebean {

	private Data data;

	public Data getData() {
		return data;
	}

	/**
	 * 账号信息。
	 */
	public static class Data {
		/** 账号ID */
		private String accountId;
		/** 昵称 */
		private String nickName;
		/** 头像地址 */
		private String iconUrl;
		/** 手机号 */
		private String phoneNo;

		public String getAccountId() {
			return accountId;
		}

		public String getNickName() {
			return nickName;
		}

		public String getIconUrl() {
			return iconUrl;
		}

		public String getPhoneNo() {
			return phoneNo;
		}
	}

}
