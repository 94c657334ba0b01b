/*
 * Response holder for one page of fun pictures and albums. Data carries the page's Picture list
 * and the refreshTime to send with the request for the next page.
 */
package com.mivaro.babeshow.core.home.model;

import com.mivaro.babeshow.core.album.model.Picture;
import com.mivaro.babeshow.model.Basebean;

import java.util.List;

/**
 * 趣图影集列表 picture/getBabyPicList.do 返回数据，分页。
 */
public class BabyShowBean extends Basebean {

	private Data data;

	public Data getData() {
		return data;
	}

	/**
	 * 一页趣图、影集。
	 */
	public static class Data {
		/** 刷新时间，取下一页时带上 */
		private String refreshTime;
		/** 趣图、影集列表 */
		private List<Picture> list;

		public String getRefreshTime() {
			return refreshTime;
		}

		public List<Picture> getList() {
			return list;
		}
	}

}
