package com.mivaro.babeshow.core.talk.bean;

import java.io.Serializable;

/**
 * 跟帖 reply/addReply.do 的参数，随上传任务交给 UploadTalkService。
 */
public class AddReplyReq implements Serializable {

    private static final long serialVersionUID = -2215879043716450925L;

    /** 话题ID */
    private String topicId;
    /** 跟帖内容 */
    private String replyContent;
    /** 图片ID，以逗号分隔 */
    private String picIds;

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }

    public String getPicIds() {
        return picIds;
    }

    public void setPicIds(String picIds) {
        this.picIds = picIds;
    }

}
