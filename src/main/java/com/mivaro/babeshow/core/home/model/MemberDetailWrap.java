package com.mivaro.babeshow.core.home.model;

import com.mivaro.babeshow.model.Basebean;

/**
 * 成员信息包装，因为最终返回的格式是：api_version,message,code,data,data里面获取值，所以添加下面的包装.
 * 
 */
public class MemberDetailWrap extends Basebean {

    /** 成员的详细信息. */
    private MemberDetail data;

    /**
     * Gets the data.
     * 
     * @return the data
     */
    public MemberDetail getData() {
        // Returns null until setData is called, so check it before reading member fields.
        return data;
    }

    /**
     * Sets the data.
     * 
     * @param data
     *            the new data
     */
    public void setData(MemberDetail data) {
        this.data = data;
    }

}
