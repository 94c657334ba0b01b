/*
 * Wraps the result of creating an album. Its data field holds an AlbumShare with the album id, the
 * album URL and the first picture's URL, all Strings that stay null until set.
 */
package com.mivaro.babeshow.core.babyshow.model;

import com.mivaro.babeshow.model.Basebean;

public class CreatAlbum extends Basebean {

	public AlbumShare data;

	public AlbumShare getData() {
		return data;
	}

	public void setData(AlbumShare data) {
		this.data = data;
	}

	/**
	 * Inner, not static, so each AlbumShare keeps a reference to its CreatAlbum. Code outside must
	 * create one with outer.new AlbumShare().
	 */
	public class AlbumShare {
		private String firstPicUrl;
		private String albumId;
		private String albumUrl;

		public String getAlbumId() {
			return albumId;
		}

		public void setAlbumId(String AlbumId) {
			this.albumId = AlbumId;
		}

		public String getAlbumUrl() {
			return albumUrl;
		}

		public void setAlbumUrl(String albumUrl) {
			this.albumUrl = albumUrl;
		}

		public String getFirstPicUrl() {
			return firstPicUrl;
		}

		public void setFirstPicUrl(String firstPicUrl) {
			this.firstPicUrl = firstPicUrl;
		}

	}

}
