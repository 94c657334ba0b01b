/*
 * Response model that extends Basebean and holds a list of BoxItemBean entries through a plain
 * getter and setter.
 */
package com.mivaro.babeshow.core.TreasureBox.model;

import com.mivaro.babeshow.model.Basebean;

import java.util.List;

public class BoxBean extends Basebean {
	
	private List<BoxItemBean> data; 

	public List<BoxItemBean> getData() {
		return data;
	}

	public void setData(List<BoxItemBean> data) {
		this.data = data;
	}
}
