/*
 * Describes one circle member. The private data field holds a Data object with the member's name,
 * icon URL, admin flag, identity code, ids, join and exit times and update count. MemberListBean
 * uses Data as its list element type, so a change to Data's fields affects both wrappers.
 */
package com.mivaro.babeshow.core.babyshow.model;

import com.mivaro.babeshow.model.Basebean;

import java.io.Serializable;

/**
 * 成员详情
 * 
 */
public class MemberBean extends Basebean {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	/**
	 * Inner, not static, so a Data instance holds a reference to a MemberBean and is made with
	 * bean.new Data(). This also holds for every element of MemberListBean's list.
	 */
	public class Data implements Serializable {

		private static final long serialVersionUID = 7486513151129020892L;
		/** 用户昵称 */
		private String nickName;
		/** 用户头像路径 */
		private String iconUrl;
		/** 是否是圈主 */
		private boolean isCircleAdmin;
		/** 身份 */
		private int isMember;
		/** 用户圈子ID */
		private int mycirId;
		/** 用户圈子特征码 */
		private int circleId;
		/** 用户账号 */
		private int accountId;
		/** 用户加入圈子时间 */
		private String joinDatetime;
		/** 退出圈子时间 */
		private String exitDatetime;
		/** 动态数量 */
		private int updateCnt;

		public String getNickName() {
			return nickName;
		}

		public void setNickName(String nickName) {
			this.nickName = nickName;
		}

		public String getIconUrl() {
			return iconUrl;
		}

		public void setIconUrl(String iconUrl) {
			this.iconUrl = iconUrl;
		}

		/**
		 * This boolean property follows the is-prefix pattern, so the getter is isCircleAdmin and
		 * the setter is setCircleAdmin. It reads false until set.
		 */
		public boolean isCircleAdmin() {
			return isCircleAdmin;
		}

		public void setCircleAdmin(boolean isCircleAdmin) {
			this.isCircleAdmin = isCircleAdmin;
		}

		/**
		 * isMember is an int, not a boolean, so its getter uses the get prefix. It and the int ids
		 * below read 0 until set, and nothing here gives 0 any special meaning.
		 */
		public int getIsMember() {
			return isMember;
		}

		public void setIsMember(int isMember) {
			this.isMember = isMember;
		}

		public int getMycirId() {
			return mycirId;
		}

		public void setMycirId(int mycirId) {
			this.mycirId = mycirId;
		}

		public int getCircleId() {
			return circleId;
		}

		public void setCircleId(int circleId) {
			this.circleId = circleId;
		}

		public int getAccountId() {
			return accountId;
		}

		public void setAccountId(int accountId) {
			this.accountId = accountId;
		}

		/**
		 * Join and exit times are kept as unparsed Strings. exitDatetime stays null until set, and
		 * nothing here compares it with joinDatetime.
		 */
		public String getJoinDatetime() {
			return joinDatetime;
		}

		public void setJoinDatetime(String joinDatetime) {
			this.joinDatetime = joinDatetime;
		}

		public String getExitDatetime() {
			return exitDatetime;
		}

		public void setExitDatetime(String exitDatetime) {
			this.exitDatetime = exitDatetime;
		}

		public int getUpdateCnt() {
			return updateCnt;
		}

		public void setUpdateCnt(int updateCnt) {
			this.updateCnt = updateCnt;
		}

	}

}
