package com.mivaro.babeshow.core.home.model;

import com.mivaro.babeshow.model.Basebean;

import java.util.List;

/**
 * 获取公告消息详情及列表，返回数据.
 * 
 */
public class NotifyMessage extends Basebean {

    /** 公告信息列表. */
    private List<NotifyMessageBean> data;

    /**
     * Gets the data.
     *
     * @return the data
     */
    public List<NotifyMessageBean> getData() {
        // The list is returned as stored, not copied, and is null until setData runs.
        return data;
    }

    /**
     * Sets the data.
     *
     * @param data the new data
     */
    public void setData(List<NotifyMessageBean> data) {
        this.data = data;
    }
    

}
