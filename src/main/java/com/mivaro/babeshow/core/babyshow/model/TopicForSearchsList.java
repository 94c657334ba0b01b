/*
 * Response for topic search. Its data holds one page of matching topics plus the refresh time to
 * send for the next page. Each nested Data is a topic with its circle and owner ids, poster,
 * title, type, top and good flags, counters, modification time in two forms, and pictures typed as
 * FocusComment.PicList. Only the flags, counters and display time have setters, so results can be
 * updated in place while the rest stays as read.
 */
package com.mivaro.babeshow.core.babyshow.model;

import com.mivaro.babeshow.model.Basebean;

import java.util.List;

/**
 * 搜索话题 search/topic.do 返回数据。
 */
public class TopicForSearchsList extends Basebean {

	/**
	 * Stays null until filled; check it before reading the page.
	 */
	private TopicForSearch data;

	public TopicForSearch getData() {
		return data;
	}

	/**
	 * 一页搜索结果。
	 */
	public static class TopicForSearch {
		/** 刷新时间，取下一页时带上 */
		private String refreshTime;
		/** 话题列表 */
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
		 * 搜到的一个话题。
		 */
		public static class Data {
			/** 话题ID */
			private int topicId;
			/** 所在圈子ID */
			private int circleId;
			/** 所在圈子名称 */
			private String circleName;
			/** 所在圈子的圈主ID */
			private String circleAdmin;
			/** 发帖人ID */
			private String accountId;
			/** 发帖人昵称 */
			private String nickname;
			/** 发帖人头像 */
			private String iconUrl;
			/** 标题 */
			private String topicTitle;
			/** 类型：1 活动话题 */
			private int topicType;
			/** 是否置顶：1 是 */
			private int topicIsTop;
			/** 是否精华：1 是 */
			private int topicIsGood;
			/** 跟帖数 */
			private int topicReplyCnt;
			/** 参与人数 */
			private int topicActCnt;
			/** 浏览数 */
			private int topicClickCnt;
			/** 最后修改时间 */
			private String lastModifyDate;
			/** 最后修改时间（显示用，如“3分钟前”） */
			private String lastModifyDateStr;
			/** 话题页面地址 */
			private String url;
			/** 话题图片 */
			private List<FocusComment.PicList> picInfos;

			public int getTopicId() {
				return topicId;
			}

			public int getCircleId() {
				return circleId;
			}

			public String getCircleName() {
				return circleName;
			}

			public String getCircleAdmin() {
				return circleAdmin;
			}

			public String getAccountId() {
				return accountId;
			}

			public String getNickname() {
				return nickname;
			}

			public String getIconUrl() {
				return iconUrl;
			}

			public String getTopicTitle() {
				return topicTitle;
			}

			public int getTopicType() {
				return topicType;
			}

			public int getTopicIsTop() {
				return topicIsTop;
			}

			/**
			 * These setters, together with the display-time setter below, are the only ways to
			 * change a result after it is built.
			 */
			public void setTopicIsTop(int topicIsTop) {
				this.topicIsTop = topicIsTop;
			}

			public int getTopicIsGood() {
				return topicIsGood;
			}

			public void setTopicIsGood(int topicIsGood) {
				this.topicIsGood = topicIsGood;
			}

			public int getTopicReplyCnt() {
				return topicReplyCnt;
			}

			public void setTopicReplyCnt(int topicReplyCnt) {
				this.topicReplyCnt = topicReplyCnt;
			}

			public int getTopicActCnt() {
				return topicActCnt;
			}

			public void setTopicActCnt(int topicActCnt) {
				this.topicActCnt = topicActCnt;
			}

			public int getTopicClickCnt() {
				return topicClickCnt;
			}

			public void setTopicClickCnt(int topicClickCnt) {
				this.topicClickCnt = topicClickCnt;
			}

			/**
			 * The raw modification time has no setter, so it always stays as read, while the
			 * display text beside it can be replaced.
			 */
			public String getLastModifyDate() {
				return lastModifyDate;
			}

			public String getLastModifyDateStr() {
				return lastModifyDateStr;
			}

			public void setLastModifyDateStr(String lastModifyDateStr) {
				this.lastModifyDateStr = lastModifyDateStr;
			}

			public String getUrl() {
				return url;
			}

			/**
			 * Null unless filled; each picture's type tells a video from an image.
			 */
			public List<FocusComment.PicList> getPicInfos() {
				return picInfos;
			}
		}
	}

}
