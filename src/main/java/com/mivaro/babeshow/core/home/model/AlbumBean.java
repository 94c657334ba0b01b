/*
 * Plain holder for album groups; it does not extend Basebean and is filled through its setter.
 */
package com.mivaro.babeshow.core.home.model;

import java.util.List;

/**
 * 新发现的照片，按时间分组的相册列表。
 */
public class AlbumBean {

	private List<Album> albumList;

	public List<Album> getAlbumList() {
		return albumList;
	}

	public void setAlbumList(List<Album> albumList) {
		this.albumList = albumList;
	}

}
