/*
 * Response wrapper that adds a PicList payload, kept in data, to the Basebean fields.
 */
package com.mivaro.babeshow.core.album.model;

import com.mivaro.babeshow.model.Basebean;

public class PicListWrapper extends Basebean {
	private PicList data;

	public PicList getData() {
		return data;
	}

	public void setData(PicList data) {
		this.data = data;
	}
	
}
