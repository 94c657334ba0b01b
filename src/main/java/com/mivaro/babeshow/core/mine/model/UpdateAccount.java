/*
 * Response wrapper for an account update; its nested Data exposes only the updated account's ID.
 */
package com.mivaro.babeshow.core.mine.model;

import com.mivaro.babeshow.model.Basebean;

/**
 * 修改昵称、头像 account/updateAccount.do 返回数据。
 */
public class UpdateAccount extends Basebean {

	private Data data;

	public Data getData() {
		return data;
	}

	/**
	 * 修改后的账号。
	 */
	public static class Data {
		/** 账号ID */
		private String accountId;

		public String getAccountId() {
			return accountId;
		}
	}

}
