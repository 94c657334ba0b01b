/*
 * Holds the full detail of one circle. It has the list fields (id, name, avatar, description, url,
 * type, join state) plus the owner's id and nickname and the topic and member counts. Unlike the
 * list item types it has no setters, so a detail cannot be changed in place; a new join state
 * needs a fresh load.
 */
package com.mivaro.babeshow.core.babyshow.model;

import com.mivaro.babeshow.model.Basebean;

/**
 * 圈子详情 circle/getCircleDetail.do 返回数据。
 */
public class MoreCircleBean extends Basebean {

	/**
	 * Stays null until filled; check it before reading the detail.
	 */
	private Data data;

	public Data getData() {
		return data;
	}

	/**
	 * 圈子详情。
	 */
	public static class Data {
		/** 圈子ID */
		private int circleId;
		/** 圈子名称 */
		private String circleName;
		/** 圈子头像 */
		private String circleIconUrl;
		/** 圈子简介 */
		private String circleMemo;
		/** 圈子页面地址 */
		private String url;
		/** 圈主ID */
		private String circleAdmin;
		/** 圈主昵称 */
		private String circleAdminName;
		/** 话题数 */
		private int circleTitleCnt;
		/** 成员数 */
		private int circleMemberCnt;
		/** 圈子类型：1 公开，2 私密，3 导购 */
		private int circleType;
		/** 加入状态：0 未加入，1 申请中，2 已加入 */
		private int joinState;

		public int getCircleId() {
			return circleId;
		}

		public String getCircleName() {
			return circleName;
		}

		public String getCircleIconUrl() {
			return circleIconUrl;
		}

		public String getCircleMemo() {
			return circleMemo;
		}

		public String getUrl() {
			return url;
		}

		public String getCircleAdmin() {
			return circleAdmin;
		}

		public String getCircleAdminName() {
			return circleAdminName;
		}

		public int getCircleTitleCnt() {
			return circleTitleCnt;
		}

		public int getCircleMemberCnt() {
			return circleMemberCnt;
		}

		public int getCircleType() {
			return circleType;
		}

		public int getJoinState() {
			return joinState;
		}
	}

}
