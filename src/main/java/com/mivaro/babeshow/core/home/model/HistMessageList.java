package com.mivaro.babeshow.core.home.model;

import com.mivaro.babeshow.core.mine.model.MessageItem;
import com.mivaro.babeshow.model.Basebean;

import java.util.List;

/**
 * 历史消息.
 * 
 */
public class HistMessageList extends Basebean {
    /** 具体信息 */
    private Data data;

    /**
     * Returns the api field inherited from Basebean unchanged.
     */
    @Override
    public String getApi() {
        return api;
    }

    /**
     * Gets the data.
     * 
     * @return the data
     */
    public Data getData() {
        // This is null until setData is called, so check it before reading the message list.
        return data;
    }

    /**
     * Sets the data.
     * 
     * @param data
     *            the new data
     */
    public void setData(Data data) {
        this.data = data;
    }

    /**
     * 具体数据.
     * 
     */
    public static class Data {

        /** 最后刷新时间. */
        private String refreshTime;
        /** 历史消息列表. */
        private List<MessageItem> accountMsgList;

        /**
         * Gets the refresh time.
         * 
         * @return the refresh time
         */
        public String getRefreshTime() {
            // refreshTime is kept as the raw string; nothing here parses or checks it.
            return refreshTime;
        }

        /**
         * Sets the refresh time.
         * 
         * @param refreshTime
         *            the new refresh time
         */
        public void setRefreshTime(String refreshTime) {
            this.refreshTime = refreshTime;
        }

        /**
         * Gets the account msg list.
         * 
         * @return the account msg list
         */
        public List<MessageItem> getAccountMsgList() {
            // Null until set, which is a different state from an empty list.
            return accountMsgList;
        }

        /**
         * Sets the account msg list.
         * 
         * @param accountMsgList
         *            the new account msg list
         */
        public void setAccountMsgList(List<MessageItem> accountMsgList) {
            this.accountMsgList = accountMsgList;
        }

    }

}
