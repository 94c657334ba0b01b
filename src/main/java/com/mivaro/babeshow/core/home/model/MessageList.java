/*
 * Response holder shared by several message list endpoints; data is a flat list of MessageItem
 * with no paging fields.
 */
package com.mivaro.babeshow.core.home.model;

import com.mivaro.babeshow.core.mine.model.MessageItem;
import com.mivaro.babeshow.model.Basebean;

import java.util.List;

/**
 * 消息列表（系统消息 msg/getSysMsg.do、通知 msg/getNoticeMsgList.do、评论点赞 msg/getCommentMsgList.do 等）返回数据。
 */
public class MessageList extends Basebean {

	private List<MessageItem> data;

	public List<MessageItem> getData() {
		return data;
	}

}
