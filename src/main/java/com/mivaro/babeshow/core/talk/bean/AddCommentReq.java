package com.mivaro.babeshow.core.talk.bean;

/**
 * 回复跟帖 reply/addComment.do 的参数。
 */
public class AddCommentReq {

    /** 回复内容 */
    private String commentContent;
    /** 被回复人ID */
    private String replyToPerson;
    /** 跟帖ID */
    private String replyId;

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public void setReplyToPerson(String replyToPerson) {
        this.replyToPerson = replyToPerson;
    }

    public void setReplyId(String replyId) {
        this.replyId = replyId;
    }

}
