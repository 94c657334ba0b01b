/*
 * Response bean whose data field carries one Picture, on top of the fields inherited from
 * Basebean.
 */
package com.mivaro.babeshow.core.Message.model;

import com.mivaro.babeshow.core.album.model.Picture;
import com.mivaro.babeshow.model.Basebean;

public class GetPicDetail extends Basebean {
	private Picture data;

	public Picture getData() {
		return data;
	}

	public void setData(Picture data) {
		this.data = data;
	}




	
}
