/*
 * Response holder for one page of a member's space; the pictures sit one level down, so callers
 * read getData().getList().
 */
package com.mivaro.babeshow.core.family.model;

import com.mivaro.babeshow.core.album.model.Picture;
import com.mivaro.babeshow.model.Basebean;

import java.util.List;

/**
 * 个人空间 family/getSpaceInfo.do 返回数据：某成员上传的图片、趣图影集或收藏（按 type），分页。
 */
public class SpaceInfo extends Basebean {

	private Data data;

	public Data getData() {
		return data;
	}

	/**
	 * 一页图片。
	 */
	public static class Data {
		/** 图片列表，第一页以后为空表示没有更多 */
		private List<Picture> list;

		public List<Picture> getList() {
			return list;
		}
	}

}
