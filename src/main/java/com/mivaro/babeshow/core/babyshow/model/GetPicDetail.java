/*
 * Wraps a single Picture as the data of a Basebean. The data field is public and null until set,
 * and the setter just stores the reference it is given.
 */
package com.mivaro.babeshow.core.babyshow.model;

import com.mivaro.babeshow.core.album.model.Picture;
import com.mivaro.babeshow.model.Basebean;

/**
 * 
 * @ClassName: GetPicDetail 相册图片详情
 * @Package com.mivaro.babeshow.core.babyshow.model
 * 
 */
public class GetPicDetail extends Basebean {
	public Picture data;

	public Picture getData() {
		return data;
	}

	public void setData(Picture data) {
		this.data = data;
	}

}
