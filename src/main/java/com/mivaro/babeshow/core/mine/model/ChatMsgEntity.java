/*
 * Serializable chat message for the online service screen. It holds text or an image address, the
 * user's and the service's names and icons, and a local send status. A message's identity is the
 * pair serverTimestamp and replyId, and both equals and hashCode use only these. So a locally
 * created message and a loaded one with the same timestamp and reply ID compare equal, whatever
 * their content, status or isLocal flag. replyId starts as "0" and the class offers no setter for
 * it.
 */
package com.mivaro.babeshow.core.mine.model;

import java.io.Serializable;

/**
 * 在线客服中的一条消息：用户的留言（replyId 为 "0"）或客服的回复，msg/getSuggestionList.do 返回列表中的一项。
 * 未发出的消息以 Java 序列化保存在 SharedPreferences 中，所以可序列化。
 * 一条消息由 serverTimestamp（消息时间）和 replyId 确定：equals 只比较这两项，重新加载的列表据此去重。
 */
public class ChatMsgEntity implements Serializable {

	private static final long serialVersionUID = -6950243372893715581L;

	/** 回复ID："0" 为用户自己的留言，其他为客服回复；本地新建的消息是用户的留言 */
	private String replyId = "0";
	/** 内容：文字，或图片地址（storeType 为 1） */
	private String sugContent;
	/** 内容类型：0 文字，1 图片 */
	private int storeType;
	/** 消息时间（毫秒），按服务器时间校正 */
	private String serverTimestamp;
	/** 创建时间（显示用） */
	private String createdDatetime;
	/** 用户昵称 */
	private String nickName;
	/** 用户头像 */
	private String iconUrl;
	/** 客服昵称 */
	private String replyNickName;
	/** 客服头像 */
	private String replyIconUrl;
	/** 是否是本地新建的消息 */
	private boolean isLocal;
	/** 发送状态：0 成功，1 发送中，2 失败 */
	private int type;

	public String getReplyId() {
		return replyId;
	}

	public String getSugContent() {
		return sugContent;
	}

	public void setSugContent(String sugContent) {
		this.sugContent = sugContent;
	}

	public int getStoreType() {
		return storeType;
	}

	public void setStoreType(int storeType) {
		this.storeType = storeType;
	}

	public String getServerTimestamp() {
		return serverTimestamp;
	}

	public void setServerTimestamp(String serverTimestamp) {
		this.serverTimestamp = serverTimestamp;
	}

	public String getCreatedDatetime() {
		return createdDatetime;
	}

	public void setCreatedDatetime(String createdDatetime) {
		this.createdDatetime = createdDatetime;
	}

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

	public String getReplyNickName() {
		return replyNickName;
	}

	public String getReplyIconUrl() {
		return replyIconUrl;
	}

	public boolean isLocal() {
		return isLocal;
	}

	public void setIsLocal(boolean isLocal) {
		this.isLocal = isLocal;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ChatMsgEntity)) {
			return false;
		}
		ChatMsgEntity other = (ChatMsgEntity) o;
		// A null field matches only null, so two messages with no timestamp and the same replyId
		// are equal.
		return same(serverTimestamp, other.serverTimestamp) && same(replyId, other.replyId);
	}

	@Override
	public int hashCode() {
		// Combines the two keys as 31 times the timestamp hash plus the replyId hash, with null
		// counting as 0, which keeps it consistent with equals.
		return (serverTimestamp == null ? 0 : serverTimestamp.hashCode()) * 31
				+ (replyId == null ? 0 : replyId.hashCode());
	}

	/**
	 * Null-safe string comparison used for both identity keys.
	 */
	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

}
