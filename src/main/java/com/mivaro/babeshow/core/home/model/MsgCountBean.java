/*
 * Reads the single unread count, which arrives as a string in data.
 */
package com.mivaro.babeshow.core.home.model;

import com.mivaro.babeshow.model.Basebean;

/**
 * 未读消息数 msg/getMsgCount.do 返回数据，data 为未读数。
 */
public class MsgCountBean extends Basebean {

	/** 未读消息数 */
	private String data;

	public String getData() {
		return data;
	}

}
