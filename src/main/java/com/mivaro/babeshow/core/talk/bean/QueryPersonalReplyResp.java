package com.mivaro.babeshow.core.talk.bean;

import com.mivaro.babeshow.model.Basebean;

import java.util.List;

/**
 * 某人的跟帖列表 reply/getMyReplyList.do 返回数据。
 */
public class QueryPersonalReplyResp extends Basebean {

    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * 一页跟帖。
     */
    public static class Data {
        /** 跟帖列表 */
        private List<replyBean> replyList;

        public List<replyBean> getReplyList() {
            return replyList;
        }
    }

}
