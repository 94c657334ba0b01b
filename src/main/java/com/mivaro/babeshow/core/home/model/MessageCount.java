/*
 * Response holder for the new-message counts of each type. Each count is a numeric string inside
 * Data, so it must be parsed before any numeric comparison, and an expired login shows up in ret,
 * not in data.
 */
package com.mivaro.babeshow.core.home.model;

import com.mivaro.babeshow.model.Basebean;

/**
 * 新消息数 msg/getMsgCountV2.do 返回数据：data 是各类新消息数 {praiseCnt, commentCnt, feedBackCnt}。
 * ret 为 00005 表示登录已失效。（msg/getMsgCount.do 的 data 只是一个数，用 MsgCountBean 读。）
 */
public class MessageCount extends Basebean {

	private Data data;

	public Data getData() {
		return data;
	}

	/**
	 * 各类新消息数（数字字符串）。
	 */
	public static class Data {
		/** 新点赞数 */
		private String praiseCnt;
		/** 新评论数 */
		private String commentCnt;
		/** 新反馈回复数 */
		private String feedBackCnt;

		public String getPraiseCnt() {
			return praiseCnt;
		}

		public String getCommentCnt() {
			return commentCnt;
		}

		public String getFeedBackCnt() {
			return feedBackCnt;
		}
	}

}
