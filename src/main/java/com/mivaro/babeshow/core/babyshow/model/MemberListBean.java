/*
 * Wraps a page of members, each a MemberBean.Data, together with a refresh time string.
 */
package com.mivaro.babeshow.core.babyshow.model;

import com.mivaro.babeshow.model.Basebean;

import java.util.List;

/**
 * 成员列表
 * 
 */
public class MemberListBean extends Basebean {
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
		 * The elements are inner-class instances, so each one carries a reference to some
		 * MemberBean. This class never creates or checks them.
		 */
		List<MemberBean.Data> list;

		public String getRefreshTime() {
			return refreshTime;
		}

		public void setRefreshTime(String refreshTime) {
			this.refreshTime = refreshTime;
		}

		public List<MemberBean.Data> getList() {
			return list;
		}

		public void setList(List<MemberBean.Data> list) {
			this.list = list;
		}

	}

}
