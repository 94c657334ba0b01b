/*
 * The outer class has no members and only groups the circle list item type. Each Data describes
 * one circle: its id, name, avatar, description, page url, type, join state and new-topic count.
 */
package com.mivaro.babeshow.core.babyshow.model;

/**
 * 圈子列表（我的圈子 circle/getMyCircleList.do、更多圈子 circle/getMoreCircleList.do）中的圈子。
 */
public class CircleComment {

	/**
	 * 一个圈子。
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
		/** 圈子类型：1 公开，2 私密，3 导购 */
		private int circleType;
		/** 加入状态：0 未加入，1 申请中，2 已加入 */
		private int joinState;
		/** 新话题数 */
		private int updateCnt;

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

		public int getCircleType() {
			return circleType;
		}

		public int getJoinState() {
			return joinState;
		}

		/**
		 * Join state and new-topic count are the only fields that can change after an item is
		 * built; all the others stay as read.
		 */
		public void setJoinState(int joinState) {
			this.joinState = joinState;
		}

		public int getUpdateCnt() {
			return updateCnt;
		}

		public void setUpdateCnt(int updateCnt) {
			this.updateCnt = updateCnt;
		}
	}

}
