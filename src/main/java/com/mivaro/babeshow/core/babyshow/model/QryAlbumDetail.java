/*
 * Returns an album's items as a list of AlbumDetail. Each item holds a URL, content text, an order
 * value and a picture time, all as Strings.
 */
package com.mivaro.babeshow.core.babyshow.model;

import com.mivaro.babeshow.model.Basebean;

import java.util.List;

public class QryAlbumDetail extends Basebean {
	public List<AlbumDetail> data;

	public List<AlbumDetail> getData() {
		return data;
	}

	public void setData(List<AlbumDetail> data) {
		this.data = data;
	}

	public class AlbumDetail {
		private String item_url;
		private String item_content;
		/**
		 * The order is a String, so comparing it as text puts "10" before "9"; parse it before
		 * sorting. The list itself keeps whatever order it was set in.
		 */
		private String item_order;
		private String pic_datetime;

		public String getItem_url() {
			return item_url;
		}

		public void setItem_url(String item_url) {
			this.item_url = item_url;
		}

		public String getItem_content() {
			return item_content;
		}

		public void setItem_content(String item_content) {
			this.item_content = item_content;
		}

		public String getItem_order() {
			return item_order;
		}

		public void setItem_order(String item_order) {
			this.item_order = item_order;
		}

		public String getPic_datetime() {
			return pic_datetime;
		}

		public void setPic_datetime(String pic_datetime) {
			this.pic_datetime = pic_datetime;
		}

	}

}
