/*
 * Response holder for the account's score and rank, both nested as strings inside Data.
 */
package com.mivaro.babeshow.core.home.model;

import com.mivaro.babeshow.model.Basebean;

/**
 * 账号积分和等级 topic/getAccountDetail.do 返回数据。
 */
public class AccountDetail extends Basebean {

	private Data data;

	public Data getData() {
		return data;
	}

	/**
	 * 积分和等级。
	 */
	public static class Data {
		/** 积分 */
		private String accountScore;
		/** 等级 L1…L10 */
		private String rankName;

		public String getAccountScore() {
			return accountScore;
		}

		public String getRankName() {
			return rankName;
		}
	}

}
