/*
 * Holds one join request for a circle: its state, the applicant's avatar and nickname, the circle
 * name, and the request time and reason. There are no setters, so the values are only read.
 */
package com.mivaro.babeshow.core.babyshow.model;

import com.mivaro.babeshow.model.Basebean;

/**
 * 入圈申请详情 circle/getCircleApproval.do 返回数据。
 */
public class ApprovalCircleInfoBean extends Basebean {

	/**
	 * Stays null until filled, so check it before reading the request.
	 */
	private Data data;

	public Data getData() {
		return data;
	}

	/**
	 * 一条入圈申请。
	 */
	public static class Data {
		/** 状态：0 已删除，1 待审核，2 已通过，3 已拒绝 */
		private int state;
		/** 申请人头像 */
		private String iconUrl;
		/** 申请人昵称 */
		private String nickName;
		/** 圈子名称 */
		private String circleName;
		/** 申请时间 */
		private String joinDatetime;
		/** 申请理由 */
		private String approvalContent;

		public int getState() {
			return state;
		}

		public String getIconUrl() {
			return iconUrl;
		}

		public String getNickName() {
			return nickName;
		}

		public String getCircleName() {
			return circleName;
		}

		public String getJoinDatetime() {
			return joinDatetime;
		}

		public String getApprovalContent() {
			return approvalContent;
		}
	}

}
