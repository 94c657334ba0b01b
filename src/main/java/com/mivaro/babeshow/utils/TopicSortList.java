package com.mivaro.babeshow.utils;

import com.mivaro.babeshow.core.babyshow.model.TopicForSearchsList;

import java.util.Comparator;

public class TopicSortList implements Comparator {

	/**
	 * 先按置顶标记比较，比较结果为1时再按最后修改日期比较
	 * 
	 */
	@Override
	public int compare(Object arg0, Object arg1) {

		TopicForSearchsList.TopicForSearch.Data tmpTopic1 = (TopicForSearchsList.TopicForSearch.Data) arg0;
		TopicForSearchsList.TopicForSearch.Data tmpTopic2 = (TopicForSearchsList.TopicForSearch.Data) arg1;

		int flag = String.valueOf(tmpTopic1.getTopicIsTop()).compareTo(String.valueOf(tmpTopic2.getTopicIsTop()));

		// Dates are compared only when the first flag's string sorts exactly one above the second.
		// Equal flags return 0, and any other result is returned unchanged.
		if (flag == 1) {
			flag = tmpTopic1.getLastModifyDate().compareTo(tmpTopic2.getLastModifyDate());
		} 
		return flag;
	}
}
