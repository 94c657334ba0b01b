package com.mivaro.babeshow.core.talk.bean;

/**
 * 话题或跟帖的发表人信息。
 */
public class CreatorInfo {

    /** 发表人头像 */
    private String creatorIconUrl;
    /** 发表人昵称 */
    private String creatorName;
    /** 所在圈子名称 */
    private String circleName;

    public String getCreatorIconUrl() {
        return creatorIconUrl;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public String getCircleName() {
        return circleName;
    }

}
