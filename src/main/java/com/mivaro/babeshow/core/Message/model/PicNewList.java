/*
 * Carries the picture list returned by the new-picture request; the other response fields come
 * from Basebean.
 */
package com.mivaro.babeshow.core.Message.model;

import com.mivaro.babeshow.core.album.model.Picture;
import com.mivaro.babeshow.model.Basebean;

import java.util.List;

/**
 * 新上传图片列表 picture/getPicNewList.do 返回数据，data 为图片列表。
 */
public class PicNewList extends Basebean {

	private List<Picture> data;

	public List<Picture> getData() {
		return data;
	}

}
