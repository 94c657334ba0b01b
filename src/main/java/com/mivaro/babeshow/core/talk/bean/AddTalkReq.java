package com.mivaro.babeshow.core.talk.bean;

import java.io.Serializable;

/**
 * 发表话题 topic/addTopic.do 的参数，随上传任务交给 UploadTalkService。
 */
public class AddTalkReq implements Serializable {

    private static final long serialVersionUID = 4893165718307440871L;

    /** 圈子ID */
    private String circleId;
    /** 标题 */
    private String topicTitle;
    /** 内容 */
    private String topicContent;
    /** 话题类型 */
    private String topicType;
    /** 所属活动话题ID（参与活动时） */
    private String parentId;
    /** 图片ID，以逗号分隔 */
    private String picIds;

    public String getCircleId() {
        return circleId;
    }

    public void setCircleId(String circleId) {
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

    public String getTopicType() {
        return topicType;
    }

    public void setTopicType(String topicType) {
        this.topicType = topicType;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getPicIds() {
        return picIds;
    }

    public void setPicIds(String picIds) {
        this.picIds = picIds;
    }

}
