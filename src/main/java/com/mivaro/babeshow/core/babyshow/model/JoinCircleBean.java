/*
 * Holds the circle an invite code points to (id, name, type, avatar and page url) in data, beside
 * the status fields inherited from Basebean.
 */
package com.mivaro.babeshow.core.babyshow.model;

import com.mivaro.babeshow.model.Basebean;

/**
 * 扫描邀请码 family/joinFamilyUrl.do（type=1）返回的圈子信息。msg 为“没有登录”表示需要先登录。
 */
public class JoinCircleBean extends Basebean {

	/**
	 * Stays null until filled, so read the circle only after a null check.
	 */
	private Data data;

	public Data getData() {
		return data;
	}

	/**
	 * 邀请加入的圈子。
	 */
	public static class Data {
		/** 圈子页面地址 */
		private String url;
		/** 圈子ID */
		private int circleId;
		/** 圈子名称 */
		private String circleName;
		/** 圈子类型：1 公开，2 私密，3 导购 */
		private int circleType;
		/** 圈子头像 */
		private String circleIconUrl;

		public String getUrl() {
			return url;
		}

		public int getCircleId() {
			return circleId;
		}

		public String getCircleName() {
			return circleName;
		}

		public int getCircleType() {
			return circleType;
		}

		public String getCircleIconUrl() {
			return circleIconUrl;
		}
	}

}
