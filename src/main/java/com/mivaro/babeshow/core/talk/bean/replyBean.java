/*
 * Plain data holder in which every field has one getter and one setter that read or write it
 * directly, with no checks, defaults or derived values. Any field never set stays 0 for ints and
 * null for strings, lists and objects.
 */
package com.mivaro.babeshow.core.talk.bean;

import java.util.List;

public class replyBean {
    /**
     * replyId and topicId are separate ints. Nothing in this class ties the reply to a topic
     * object beyond the shared id value.
     */
    private int replyId;
    private int topicId;
    private String replyContent;
    /**
     * The counters are stored on their own and are not tied to commentList or praiseList. Setting
     * a list leaves the matching count unchanged, so a count and its list size can differ.
     */
    private int replyCommentCnt;
    private int replyPraiseCnt;
    /**
     * creator and modifier are Strings here, while the topic bean keeps creator and lastModifier
     * as ints. Code that copies values between the two must convert them.
     */
    private String creator;
    /**
     * createdDate and createdDateAgo are both stored exactly as given; neither is computed from
     * the other here. The same holds for modifyDate and lastModifyDateAgo.
     */
    private String createdDate;
    private String modifier;
    private String modifyDate;
    /**
     * isPraised is an int, not a boolean, and nothing in this class gives its values a meaning or
     * limits their range.
     */
    private int isPraised;
    /**
     * The list getters return the stored reference itself, not a copy. A caller who adds to or
     * removes from a returned list changes this bean's contents too.
     */
    private List<topicPic> replyPicList;
    private String url;
    private String circleAdmin;
    private List<commentBean> commentList;
    private String lastModifyDateAgo;
    /**
     * state is an unconstrained int; no setter checks it against any set of values.
     */
    private int state;
    private String createdDateAgo;
    private List<praiseBean> praiseList;
    private CreatorInfo creatorInfo;
    /**
     * topicTitle is stored on the reply itself next to topicId, rather than looked up from a topic
     * object.
     */
    private String topicTitle;

    public String getTopicTitle() {
        return topicTitle;
    }

    public void setTopicTitle(String topicTitle) {
        this.topicTitle = topicTitle;
    }

    public int getReplyId() {
        return replyId;
    }

    public void setReplyId(int replyId) {
        this.replyId = replyId;
    }

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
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

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getModifier() {
        return modifier;
    }

    public void setModifier(String modifier) {
        this.modifier = modifier;
    }

    public String getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(String modifyDate) {
        this.modifyDate = modifyDate;
    }

    public int getIsPraised() {
        return isPraised;
    }

    public void setIsPraised(int isPraised) {
        this.isPraised = isPraised;
    }

    public List<topicPic> getReplyPicList() {
        return replyPicList;
    }

    public void setReplyPicList(List<topicPic> replyPicList) {
        this.replyPicList = replyPicList;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCircleAdmin() {
        return circleAdmin;
    }

    public void setCircleAdmin(String circleAdmin) {
        this.circleAdmin = circleAdmin;
    }

    public List<commentBean> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<commentBean> commentList) {
        this.commentList = commentList;
    }

    public String getLastModifyDateAgo() {
        return lastModifyDateAgo;
    }

    public void setLastModifyDateAgo(String lastModifyDateAgo) {
        this.lastModifyDateAgo = lastModifyDateAgo;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getCreatedDateAgo() {
        return createdDateAgo;
    }

    public void setCreatedDateAgo(String createdDateAgo) {
        this.createdDateAgo = createdDateAgo;
    }

    public List<praiseBean> getPraiseList() {
        return praiseList;
    }

    public void setPraiseList(List<praiseBean> praiseList) {
        this.praiseList = praiseList;
    }

    public CreatorInfo getCreatorInfo() {
        return creatorInfo;
    }

    public void setCreatorInfo(CreatorInfo creatorInfo) {
        this.creatorInfo = creatorInfo;
    }
}
