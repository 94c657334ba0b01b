/*
 * Describes one topic as serializable private fields: ids, author nickname and icon URL, last
 * change date, title, top and good flags, content and reply count, all Strings, plus an image
 * array.
 */
package com.mivaro.babeshow.core.babyshow.model;

import java.io.Serializable;

/**
 * @ClassName: TopicModel
 * @Package com.mivaro.babeshow.core.babyshow.model
 * @Description: 话题信息
 * 
 */
public class TopicModel implements Serializable {
	private static final long serialVersionUID = 1825881165940131199L;

	private String topicId;

	private String circleId;

	private String nickname;

	private String iconUrl;

	private String lastModifyDate;

	private String accountId;

	private String topicTitle;

	private String topicIsTop;

	private String topicIsGood;

	private String topicContent;

	private String topicReplyCnt;

	private String[] imgs;

}
