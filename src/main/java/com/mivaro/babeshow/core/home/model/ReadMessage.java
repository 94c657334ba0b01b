package com.mivaro.babeshow.core.home.model;

import com.mivaro.babeshow.model.Basebean;

/**
 * 标记消息已读 msg/readMsg.do 返回数据（ret、msg）。
 */
public class ReadMessage extends Basebean {

}
