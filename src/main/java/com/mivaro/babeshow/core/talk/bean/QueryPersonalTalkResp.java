package com.mivaro.babeshow.core.talk.bean;

import com.mivaro.babeshow.model.Basebean;

import java.util.List;

/**
 * 某人发表的话题列表 topic/getMyTopicList.do 返回数据。
 */
public class QueryPersonalTalkResp extends Basebean {

    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * 一页话题。
     */
    public static class Data {
        /** 话题列表 */
        private List<topicBean> topicList;

        public List<topicBean> getTopicList() {
            return topicList;
        }
    }

}
