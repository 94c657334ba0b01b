/*
 * Models one entry of the about-me list. A single Data type covers both a topic the user posted
 * and a reply, told apart by isTopic. Topic fields (title, flags, counters, pictures, creator) and
 * reply fields (reply id, author, content, counters, praise flag) sit side by side with the circle
 * fields, and isTopic decides which group describes the entry. PicList is the shared picture type,
 * also used by the reply and topic search results.
 */
package com.mivaro.babeshow.core.babyshow.model;

import java.util.List;

/**
 * 与我相关 circle/getAboutMeCircleList.do 列表中的一项：我发的话题或跟帖。
 */
public class FocusComment {

	/**
	 * 一个话题（isTopic 为 1）或一条跟帖（isTopic 为 0）。
	 */
	public static class Data {
		/** 1 话题，0 跟帖 */
		private int isTopic;
		/** 圈子ID */
		private int circleId;
		/** 圈子名称 */
		private String circleName;
		/** 圈子页面地址 */
		private String circleWapUrl;
		/** 圈子类型：1 公开，2 私密，3 导购 */
		private int circleType;
		/** 圈主ID */
		private String circleAdmin;
		/** 话题ID */
		private int topicId;
		/** 话题标题 */
		private String topicTitle;
		/** 话题页面地址 */
		private String topicWapUrl;
		/** 话题类型：1 活动话题 */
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
		/** 发帖人ID */
		private String creator;
		/** 发帖人昵称 */
		private String creatorName;
		/** 发帖人头像 */
		private String creatorIconUrl;
		/** 最后修改时间（显示用，如“3分钟前”） */
		private String lastModifyDateAgo;
		/** 话题图片 */
		private List<PicList> topicPicList;
		/** 跟帖ID */
		private int replyId;
		/** 跟帖人ID */
		private String replyCreator;
		/** 跟帖人昵称 */
		private String replyCreatorName;
		/** 跟帖人头像 */
		private String replyCreatorIconUrl;
		/** 跟帖内容 */
		private String replyContent;
		/** 跟帖评论数 */
		private int replyCommentCnt;
		/** 跟帖点赞数 */
		private int replyPraiseCnt;
		/** 当前用户是否已点赞：1 是 */
		private int isPraised;
		/** 跟帖页面地址 */
		private String replyWapUrl;

		/**
		 * Check this first: 1 means the topic fields describe the entry, 0 means the reply fields
		 * do.
		 */
		public int getIsTopic() {
			return isTopic;
		}

		public int getCircleId() {
			return circleId;
		}

		public String getCircleName() {
			return circleName;
		}

		public String getCircleWapUrl() {
			return circleWapUrl;
		}

		public int getCircleType() {
			return circleType;
		}

		public String getCircleAdmin() {
			return circleAdmin;
		}

		public int getTopicId() {
			return topicId;
		}

		public String getTopicTitle() {
			return topicTitle;
		}

		public String getTopicWapUrl() {
			return topicWapUrl;
		}

		public int getTopicType() {
			return topicType;
		}

		public int getTopicIsTop() {
			return topicIsTop;
		}

		/**
		 * The setters are the only mutable parts of an entry: the top and good flags, the reply,
		 * participant and view counts, the display time, and the reply's comment count, praise
		 * count and praised flag. Everything else stays as read.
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

		public String getCreator() {
			return creator;
		}

		public String getCreatorName() {
			return creatorName;
		}

		public String getCreatorIconUrl() {
			return creatorIconUrl;
		}

		public String getLastModifyDateAgo() {
			return lastModifyDateAgo;
		}

		/**
		 * Holds display text rather than a timestamp, so new text replaces it directly.
		 */
		public void setLastModifyDateAgo(String lastModifyDateAgo) {
			this.lastModifyDateAgo = lastModifyDateAgo;
		}

		/**
		 * Null unless filled; check it before iterating.
		 */
		public List<PicList> getTopicPicList() {
			return topicPicList;
		}

		public int getReplyId() {
			return replyId;
		}

		public String getReplyCreator() {
			return replyCreator;
		}

		public String getReplyCreatorName() {
			return replyCreatorName;
		}

		public String getReplyCreatorIconUrl() {
			return replyCreatorIconUrl;
		}

		public String getReplyContent() {
			return replyContent;
		}

		public int getReplyCommentCnt() {
			return replyCommentCnt;
		}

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

		/**
		 * isPraised and replyPraiseCnt are independent fields, so a praise toggle updates both.
		 * For example, 0 and 5 become 1 and 6.
		 */
		public void setIsPraised(int isPraised) {
			this.isPraised = isPraised;
		}

		public String getReplyWapUrl() {
			return replyWapUrl;
		}
	}

	/**
	 * 话题（或跟帖、搜索结果）中的一张图片。
	 */
	public static class PicList {
		/** 图片地址 */
		private String picUrl;
		/** 类型：4、6 为视频 */
		private int picTyple;

		public String getPicUrl() {
			return picUrl;
		}

		public int getPicTyple() {
			return picTyple;
		}
	}

}
