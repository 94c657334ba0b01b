/*
 * Wraps a page of circle entries, each a CircleComment.Data, with a refresh time string. It has
 * the same shape as FocusListBean but a different element type.
 */
package com.mivaro.babeshow.core.babyshow.model;

import com.mivaro.babeshow.model.Basebean;

import java.util.List;

/**
 * @Description: 圈子列表
 * 
 */
public class MoreCircleListBean extends Basebean {

	public Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data {
		String refreshTime;
		/**
		 * Package-private like refreshTime. getList returns this same reference, so edits to the
		 * returned list change this object.
		 */
		List<CircleComment.Data> list;

		public String getRefreshTime() {
			return refreshTime;
		}

		public void setRefreshTime(String refreshTime) {
			this.refreshTime = refreshTime;
		}

		public List<CircleComment.Data> getList() {
			return list;
		}

		public void setList(List<CircleComment.Data> list) {
			this.list = list;
		}

	}
}
