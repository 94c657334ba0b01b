package com.mivaro.babeshow.core.photo.videoupload;

import com.mivaro.babeshow.model.Basebean;

/**
 * 添加视频（图片）picture/addPicJson.do 返回数据，data 为新图片ID。
 */
public class addPicJsonBean extends Basebean {

	/** 新图片ID */
	private String data;

	public String getData() {
		return data;
	}

}
