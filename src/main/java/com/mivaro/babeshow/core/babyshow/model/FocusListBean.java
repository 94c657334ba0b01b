/*
 * Wraps a page of FocusComment.Data entries together with a refresh time string under data.
 */
package com.mivaro.babeshow.core.babyshow.model;

import com.mivaro.babeshow.model.Basebean;

import java.util.List;

/**
 * @Description: 关注的人发的话题列表
 * 
 */
public class FocusListBean extends Basebean {

	public Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data {
		/**
		 * These fields are package-private, so classes in this package can also read or write them
		 * without the accessors.
		 */
		String refreshTime;
		List<FocusComment.Data> list;

		public String getRefreshTime() {
			return refreshTime;
		}

		public void setRefreshTime(String refreshTime) {
			this.refreshTime = refreshTime;
		}

		public List<FocusComment.Data> getList() {
			return list;
		}

		public void setList(List<FocusComment.Data> list) {
			this.list = list;
		}

	}

}
