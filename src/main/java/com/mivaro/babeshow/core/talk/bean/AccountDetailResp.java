package com.mivaro.babeshow.core.talk.bean;

import com.mivaro.babeshow.model.Basebean;

/**
 * 个人主页信息 topic/getAccountDetail.do 返回数据。
 */
public class AccountDetailResp extends Basebean {

    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * 个人信息。
     */
    public static class Data {
        /** 昵称 */
        private String creatorName;
        /** 头像 */
        private String creatorIconUrl;
        /** 积分 */
        private String accountScore;
        /** 家庭ID */
        private String familyId;
        /** 宝宝年龄（显示用） */
        private String age;
        /** 等级 L1…L10 */
        private String rankName;

        public String getCreatorName() {
            return creatorName;
        }

        public String getCreatorIconUrl() {
            return creatorIconUrl;
        }

        public String getAccountScore() {
            return accountScore;
        }

        public String getFamilyId() {
            return familyId;
        }

        public String getAge() {
            return age;
        }

        public String getRankName() {
            return rankName;
        }
    }

}
