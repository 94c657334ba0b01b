/*
 * Response for reply search. Its data holds one page of matching replies and the refresh time to
 * send for the next page. Each nested Data carries the reply itself (id, author, content, display
 * time, counters, pictures) together with the ids of its circle, topic, circle owner and topic
 * creator. Pictures reuse FocusComment.PicList, so they share its type codes.
 */
package com.mivaro.babeshow.core.babyshow.model;

import com.mivaro.babeshow.model.Basebean;

import java.util.List;

/**
 * 搜索跟帖 search/reply.do 返回数据。
 */
public class ReplyForSearchsList extends Basebean {

	/**
	 * Stays null until filled; check it before reading the page.
	 */
	private ReplyForSearch data;

	public ReplyForSearch getData() {
		return data;
	}

	/**
	 * 一页搜索结果。
	 */
	public static class ReplyForSearch {
		/** 刷新时间，取下一页时带上 */
		private String refreshTime;
		/** 跟帖列表 */
		private List<Data> replyForSearchs;

		public String getRefreshTime() {
			return refreshTime;
		}

		/**
		 * The list is named replyForSearchs here, not list as in the circle and topic search
		 * results, and it is null unless filled.
		 */
		public List<Data> getReplyForSearchs() {
			return replyForSearchs;
		}

		/**
		 * 搜到的一条跟帖。
		 */
		public static class Data {
			/** 跟帖ID */
			private int replyId;
			/** 所在圈子ID */
			private int circleId;
			/** 所属话题ID */
			private int topicId;
			/** 所在圈子的圈主ID */
			private String circleAdmin;
			/** 所属话题的发帖人ID */
			private String topicCreator;
			/** 跟帖人ID */
			private String accountId;
			/** 跟帖人昵称 */
			private String nickname;
			/** 跟帖人头像 */
			private String iconUrl;
			/** 所属话题标题 */
			private String topicTitle;
			/** 跟帖内容 */
			private String replyContent;
			/** 评论数 */
			private int replyCommentCnt;
			/** 点赞数 */
			private int replyPraiseCnt;
			/** 当前用户是否已点赞：1 是 */
			private int isPraised;
			/** 发表时间（显示用） */
			private String createTimeStr;
			/** 跟帖页面地址 */
			private String url;
			/** 跟帖图片 */
			private List<FocusComment.PicList> picInfos;

			public int getReplyId() {
				return replyId;
			}

			public int getCircleId() {
				return circleId;
			}

			public int getTopicId() {
				return topicId;
			}

			public String getCircleAdmin() {
				return circleAdmin;
			}

			public String getTopicCreator() {
				return topicCreator;
			}

			/**
			 * accountId is the reply's author, while topicCreator and circleAdmin identify the
			 * topic's poster and the circle's owner.
			 */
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

			public String getReplyContent() {
				return replyContent;
			}

			public int getReplyCommentCnt() {
				return replyCommentCnt;
			}

			/**
			 * Counters, the praised flag and the display time are the only writable fields; the
			 * rest stays as read.
			 */
			public void setReplyCommentCnt(int replyCommentCnt) {
				this.replyCommentCnt = replyCommentCnt;
			}

			public int getReplyPraiseCnt() {
				return replyPraiseCnt;
			}

			public void setReplyPraiseCnt(int replyPraiseCnt) {
				this.replyPraiseCnt = replyPraiseCnt;
			}

			public int getIsPraised() {
				return isPraised;
			}

			public void setIsPraised(int isPraised) {
				this.isPraised = isPraised;
			}

			public String getCreateTimeStr() {
				return createTimeStr;
			}

			public void setCreateTimeStr(String createTimeStr) {
				this.createTimeStr = createTimeStr;
			}

			public String getUrl() {
				return url;
			}

			/**
			 * Null unless filled; check it before iterating.
			 */
			public List<FocusComment.PicList> getPicInfos() {
				return picInfos;
			}
		}
	}

}
