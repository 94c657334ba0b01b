package com.mivaro.babeshow.core.talk.bean;

/**
 * 话题或跟帖中的一张图片。
 */
public class topicPic {

    /** 图片地址 */
    private String picUrl;
    /** 类型：4、6 为视频 */
    private int picType;

    public String getPicUrl() {
        return picUrl;
    }

    public int getPicType() {
        return picType;
    }

}
