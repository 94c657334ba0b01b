package com.mivaro.babeshow.utils;

import com.mivaro.babeshow.core.babyshow.model.TopicForSearchsList;

import java.util.Comparator;

public class TopicSortList implements Comparator {

	/**
	 * 先按置顶标记比较，置顶标记相同时再按最后修改日期比较
	 * 
	 */
	@Override
	public int compare(Object arg0, Object arg1) {

		TopicForSearchsList.TopicForSearch.Data tmpTopic1 = (TopicForSearchsList.TopicForSearch.Data) arg0;
		TopicForSearchsList.TopicForSearch.Data tmpTopic2 = (TopicForSearchsList.TopicForSearch.Data) arg1;

		int flag = String.valueOf(tmpTopic1.getTopicIsTop()).compareTo(String.valueOf(tmpTopic2.getTopicIsTop()));

		// Dates are compared only when the flags are equal; otherwise the flags' order is returned.
		if (flag == 0) {
			flag = tmpTopic1.getLastModifyDate().compareTo(tmpTopic2.getLastModifyDate());
		} 
		return flag;
	}
}
