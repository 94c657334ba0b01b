/*
 * Wraps a list of CircleComment.Data entries as the data of a Basebean. The list is private,
 * reached only through getData and setData, and null until set.
 */
package com.mivaro.babeshow.core.babyshow.model;

import com.mivaro.babeshow.model.Basebean;

import java.util.List;

public class CircleBeanList extends Basebean {
	private List<CircleComment.Data> data;

	public List<CircleComment.Data> getData() {
		return data;
	}

	public void setData(List<CircleComment.Data> data) {
		this.data = data;
	}
}
