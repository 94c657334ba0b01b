/*
 * Carries three circle counts under data: the user's own, the total, and one named
 * lastCircleCount. All three are ints that read 0 until set, and nothing here keeps them
 * consistent with one another.
 */
package com.mivaro.babeshow.core.babyshow.model;

import com.mivaro.babeshow.model.Basebean;

import java.io.Serializable;

public class MyCircleNumBean extends Basebean {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	/**
	 * Inner, not static, and held in a private field of the outer class. Creating a Data needs a
	 * MyCircleNumBean, via outer.new Data().
	 */
	public class Data implements Serializable {
		private static final long serialVersionUID = -5483667073283259871L;

		private int myCircleCount;
		private int totalCircleCount;
		private int lastCircleCount;

		public int getMyCircleCount() {
			return myCircleCount;
		}

		public void setMyCircleCount(int myCircleCount) {
			this.myCircleCount = myCircleCount;
		}

		public int getTotalCircleCount() {
			return totalCircleCount;
		}

		public void setTotalCircleCount(int totalCircleCount) {
			this.totalCircleCount = totalCircleCount;
		}

		public int getLastCircleCount() {
			return lastCircleCount;
		}

		public void setLastCircleCount(int lastCircleCount) {
			this.lastCircleCount = lastCircleCount;
		}

	}

}
