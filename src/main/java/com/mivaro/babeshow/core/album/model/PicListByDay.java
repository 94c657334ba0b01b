/*
 * Wraps the list of pictures for one day, as returned by the by-day picture request.
 */
package com.mivaro.babeshow.core.album.model;

import java.util.List;

/**
 * picture/getPicListByDay.do 返回的 data：某一天的图片 list。
 */
public class PicListByDay {

	private List<Picture> list;

	public List<Picture> getList() {
		return list;
	}

}
