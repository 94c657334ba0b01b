/*
 * A serializable record of one comment on a diary, holding the commenter's id, name and icon, the
 * reply target's id and name, the time and the text. equals treats comments with the same
 * commentId as equal whatever their other fields, so List.contains and List.remove match on id
 * alone.
 */
package com.mivaro.babeshow.core.album.model;

import java.io.Serializable;

public class DiaryComment implements Serializable{

	private String diaryId;
	private String commentIconUrl;
	private String commentId;
	private String commentPerson;
	private String commentPersonName;
	private String commentDatetime;
	private String commentContent;
	/**
	 * The id and name of the person being replied to are held as a separate pair from the
	 * commenter's.
	 */
	private String replyToPerson;
	private String replyToPersonName;

	public String getDiaryId() {
		return diaryId;
	}

	public void setDiaryId(String diaryId) {
		this.diaryId = diaryId;
	}

	public String getCommentIconUrl() {
		return commentIconUrl;
	}

	public void setCommentIconUrl(String commentIconUrl) {
		this.commentIconUrl = commentIconUrl;
	}

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getCommentPerson() {
		return commentPerson;
	}

	public void setCommentPerson(String commentPerson) {
		this.commentPerson = commentPerson;
	}

	public String getCommentPersonName() {
		return commentPersonName;
	}

	public void setCommentPersonName(String commentPersonName) {
		this.commentPersonName = commentPersonName;
	}

	public String getCommentDatetime() {
		return commentDatetime;
	}

	public void setCommentDatetime(String commentDatetime) {
		this.commentDatetime = commentDatetime;
	}

	public String getCommentContent() {
		return commentContent;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}

	public String getReplyToPerson() {
		return replyToPerson;
	}

	public void setReplyToPerson(String replyToPerson) {
		this.replyToPerson = replyToPerson;
	}


	public String getReplyToPersonName() {
		return replyToPersonName;
	}

	public void setReplyToPersonName(String replyToPersonName) {
		this.replyToPersonName = replyToPersonName;
	}

	@Override
	public boolean equals(Object obj) {
	    // For two different objects, this object's commentId must be non-null or
	    // getCommentId().equals throws NullPointerException; a null id on the other side just
	    // compares false.
	    return this == obj || (obj != null && obj instanceof DiaryComment
	           && this.getCommentId().equals(((DiaryComment)obj).getCommentId()));
	}
}
