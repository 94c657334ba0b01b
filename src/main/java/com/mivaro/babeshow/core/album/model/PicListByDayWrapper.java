/*
 * Response wrapper that adds a PicListByDay payload, kept in data, to the common Basebean fields.
 */
package com.mivaro.babeshow.core.album.model;

import com.mivaro.babeshow.model.Basebean;

public class PicListByDayWrapper extends Basebean {
	private PicListByDay data;

	public PicListByDay getData() {
		return data;
	}

	public void setData(PicListByDay data) {
		this.data = data;
	}
	
}
