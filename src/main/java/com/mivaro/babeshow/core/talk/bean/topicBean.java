/*
 * Plain data holder for topic fields in which every field has one getter and one setter that read
 * or write it directly, with no validation and no derived values. Fields left unset stay 0 for
 * ints and null for strings, lists and objects.
 */
package com.mivaro.babeshow.core.talk.bean;

import java.util.List;

public class topicBean {
    private int topicId;
    /**
     * The circle link is just an int id; this class does not check it against anything.
     */
    private int circleId;
    private String topicTitle;
    private String topicContent;
    /**
     * topicType, topicIsTop and topicIsGood are ints whose values get no meaning here, and no
     * setter limits them to any range.
     */
    private int topicType;
    private int topicIsTop;
    private int topicIsGood;
    /**
     * The reply, praise, click and act counts are independent stored values. Nothing here
     * recomputes them from topicPicList or any other field, so they stay as last set.
     */
    private int topicReplyCnt;
    private int topicPraiseCnt;
    private int topicClickCnt;
    /**
     * creator and lastModifier are int ids here, unlike the String creator and modifier in the
     * reply bean, so copying between the two needs a conversion.
     */
    private int creator;
    private String createdDate;
    private int lastModifier;
    /**
     * lastModifyDate and lastModifyDateAgo are stored separately as given; neither is derived from
     * the other.
     */
    private String lastModifyDate;
    private String lastModifyDateAgo;
    /**
     * getTopicPicList returns the stored list itself, so changes made through it alter this bean.
     */
    private List<topicPic> topicPicList;
    private String url;
    private CreatorInfo creatorInfo;
    private int topicActCnt;

    public int getTopicActCnt() {
        return topicActCnt;
    }

    public void setTopicActCnt(int topicActCnt) {
        this.topicActCnt = topicActCnt;
    }

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public int getCircleId() {
        return circleId;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public String getTopicTitle() {
        return topicTitle;
    }

    public void setTopicTitle(String topicTitle) {
        this.topicTitle = topicTitle;
    }

    public String getTopicContent() {
        return topicContent;
    }

    public void setTopicContent(String topicContent) {
        this.topicContent = topicContent;
    }

    public int getTopicType() {
        return topicType;
    }

    public void setTopicType(int topicType) {
        this.topicType = topicType;
    }

    public int getTopicIsTop() {
        return topicIsTop;
    }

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

    public int getTopicPraiseCnt() {
        return topicPraiseCnt;
    }

    public void setTopicPraiseCnt(int topicPraiseCnt) {
        this.topicPraiseCnt = topicPraiseCnt;
    }

    public int getTopicClickCnt() {
        return topicClickCnt;
    }

    public void setTopicClickCnt(int topicClickCnt) {
        this.topicClickCnt = topicClickCnt;
    }

    public int getCreator() {
        return creator;
    }

    public void setCreator(int creator) {
        this.creator = creator;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public int getLastModifier() {
        return lastModifier;
    }

    public void setLastModifier(int lastModifier) {
        this.lastModifier = lastModifier;
    }

    public String getLastModifyDate() {
        return lastModifyDate;
    }

    public void setLastModifyDate(String lastModifyDate) {
        this.lastModifyDate = lastModifyDate;
    }

    public String getLastModifyDateAgo() {
        return lastModifyDateAgo;
    }

    public void setLastModifyDateAgo(String lastModifyDateAgo) {
        this.lastModifyDateAgo = lastModifyDateAgo;
    }

    public List<topicPic> getTopicPicList() {
        return topicPicList;
    }

    public void setTopicPicList(List<topicPic> topicPicList) {
        this.topicPicList = topicPicList;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public CreatorInfo getCreatorInfo() {
        return creatorInfo;
    }

    public void setCreatorInfo(CreatorInfo creatorInfo) {
        this.creatorInfo = creatorInfo;
    }
}
