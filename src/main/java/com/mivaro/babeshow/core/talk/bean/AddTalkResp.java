package com.mivaro.babeshow.core.talk.bean;

import com.mivaro.babeshow.model.Basebean;

/**
 * 发表话题 topic/addTopic.do、跟帖 reply/addReply.do、回复 reply/addComment.do 返回数据，
 * data 为新话题、跟帖或回复的ID。ret 为 1400048 表示内容含敏感词。
 */
public class AddTalkResp extends Basebean {

	/** 新话题、跟帖或回复的ID */
	private String data;

	public String getData() {
		return data;
	}

}
