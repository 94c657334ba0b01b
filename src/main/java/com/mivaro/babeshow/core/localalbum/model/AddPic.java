/*
 * Response wrapper whose only added field is the ID string of a newly added picture.
 */
package com.mivaro.babeshow.core.localalbum.model;

import com.mivaro.babeshow.model.Basebean;

/**
 * 添加图片 picture/addPic.do 返回数据，data 为新图片ID。
 */
public class AddPic extends Basebean {

	/** 新图片ID */
	private String data;

	public String getData() {
		return data;
	}

}
