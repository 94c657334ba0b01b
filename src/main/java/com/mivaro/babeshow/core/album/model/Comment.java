/*
 * Read-only holder for one comment; every field has only a getter and nothing is checked here.
 * Times stay as strings in the server format, and replyToPersonName being empty is what marks a
 * plain comment rather than a reply.
 */
package com.mivaro.babeshow.core.album.model;

/**
 * 图片（或趣图、影集）的一条评论，comment/getCommentList.do 返回的 commentList 中的一项。
 */
public class Comment {

	/** 评论ID */
	private String commentId;
	/** 评论人ID */
	private String commentPerson;
	/** 评论人昵称 */
	private String commentPersonName;
	/** 评论人头像 */
	private String commentIconUrl;
	/** 评论内容 */
	private String commentContent;
	/** 评论时间 yyyy-MM-dd HH:mm:ss */
	private String commentDatetime;
	/** 被回复人昵称，不是回复时为空 */
	private String replyToPersonName;

	public String getCommentId() {
		return commentId;
	}

	public String getCommentPerson() {
		return commentPerson;
	}

	public String getCommentPersonName() {
		return commentPersonName;
	}

	public String getCommentIconUrl() {
		return commentIconUrl;
	}

	public String getCommentContent() {
		return commentContent;
	}

	public String getCommentDatetime() {
		return commentDatetime;
	}

	public String getReplyToPersonName() {
		return replyToPersonName;
	}

}
