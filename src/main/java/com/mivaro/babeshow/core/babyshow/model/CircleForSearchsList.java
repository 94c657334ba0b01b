/*
 * Response for circle search. Its data holds one page of results plus the refresh time to send for
 * the next page. Each nested Data is one circle with id, name, avatar, description, type, join
 * state and page url. Here the join state is named joined, unlike joinState in the other circle
 * models.
 */
package com.mivaro.babeshow.core.babyshow.model;

import com.mivaro.babeshow.model.Basebean;

import java.util.List;

/**
 * 搜索圈子 search/circle.do 返回数据。
 */
public class CircleForSearchsList extends Basebean {

	/**
	 * Stays null until filled; check it before reading the page.
	 */
	private CircleForSearchs data;

	public CircleForSearchs getData() {
		return data;
	}

	/**
	 * 一页搜索结果。
	 */
	public static class CircleForSearchs {
		/** 刷新时间，取下一页时带上 */
		private String refreshTime;
		/** 圈子列表 */
		private List<Data> list;

		public String getRefreshTime() {
			return refreshTime;
		}

		/**
		 * Null unless filled, so callers need a null check before iterating.
		 */
		public List<Data> getList() {
			return list;
		}

		/**
		 * 搜到的一个圈子。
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
			/** 圈子类型：1 公开，2 私密，3 导购 */
			private int circleType;
			/** 加入状态：0 未加入，1 申请中，2 已加入 */
			private int joined;
			/** 圈子页面地址 */
			private String url;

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

			public int getCircleType() {
				return circleType;
			}

			public int getJoined() {
				return joined;
			}

			public String getUrl() {
				return url;
			}
		}
	}

}
