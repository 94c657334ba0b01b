/*
 * Response wrapper whose data string carries the server time in seconds, kept as text.
 */
package com.mivaro.babeshow.core.mine.model;

import com.mivaro.babeshow.model.Basebean;

/**
 * 服务器时间 msg/getServerTimestamp.do 返回数据，data 为服务器时间（秒）。
 */
public class TimeDifferenceWrapper extends Basebean {

	/** 服务器时间（秒） */
	private String data;

	public String getData() {
		return data;
	}

}
