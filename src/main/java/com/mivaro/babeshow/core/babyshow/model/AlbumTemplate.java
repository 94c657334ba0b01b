/*
 * Models a list of album templates: AlbumTemplate adds a data list to whatever Basebean carries.
 * Each Template entry holds ids, names, picture URLs at several sizes, counters and share text,
 * all as Strings. Callers read the list with getData, then read each entry through its getters or
 * its public fields. Both give the same values, since the setters do nothing but assign.
 */
package com.mivaro.babeshow.core.babyshow.model;

import com.mivaro.babeshow.model.Basebean;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * @ClassName: AlbumTemplate
 * @Package com.mivaro.babeshow.core.babyshow.model
 * @Description: 相册模板
 *
 */
public class AlbumTemplate extends Basebean implements Serializable{

	/**
	 * A fixed version id keeps serialized instances readable across builds while the fields stay
	 * compatible. Changing it makes older serialized forms fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 8241627912826851863L;

	/**
	 * Public and also exposed by the accessors. It is null until set, and setData stores the
	 * caller's list reference itself, so later changes to that list show through here.
	 */
	public List<Template> data;

	public List<Template> getData() {
		return data;
	}

	public void setData(List<Template> data) {
		this.data = data;
	}
	
	/**
	 * Static nested, so a Template can be created without an AlbumTemplate instance; it is
	 * Serializable on its own with its own version id.
	 */
	public static class Template implements Serializable{
		private static final long serialVersionUID = -8247902672021362995L;
		public String tpl_id;
		public String tpl_name;
		public String tpl_view_url;
		public String tpl_download_url;	
		/**
		 * Counts such as this one, tpl_v_cnt and cnt are kept as Strings, so code that needs a
		 * number must parse them. Integer.parseInt throws NumberFormatException on null or on
		 * non-numeric text such as "12a".
		 */
		public String tpl_pic_num;
		public String tpl_comment;		
		/**
		 * Two sets of size variants exist, big/middle/small and max/nor/min. Nothing here ties one
		 * set to the other or checks that any of them holds a URL.
		 */
		public String big_pic_url;
		public String middle_pic_url;
		public String small_pic_url;
		public String tpl_v_cnt;
		public String max_url;
		public String nor_url;
		public String min_url;
		public String tpl_pic_min;
		public String tpl_share_content;
		public String cnt;
		
		public String getCnt() {
			return cnt;
		}
		public void setCnt(String cnt) {
			this.cnt = cnt;
		}
		public String getTpl_share_content() {
			return tpl_share_content;
		}
		public void setTpl_share_content(String tpl_share_content) {
			this.tpl_share_content = tpl_share_content;
		}
		public String getTpl_pic_min() {
			return tpl_pic_min;
		}
		public void setTpl_pic_min(String tpl_pic_min) {
			this.tpl_pic_min = tpl_pic_min;
		}
		public String getTpl_id() {
			return tpl_id;
		}
		public void setTpl_id(String tpl_id) {
			this.tpl_id = tpl_id;
		}
		public String getTpl_name() {
			return tpl_name;
		}
		public void setTpl_name(String tpl_name) {
			this.tpl_name = tpl_name;
		}
		public String getTpl_view_url() {
			return tpl_view_url;
		}
		public void setTpl_view_url(String tpl_view_url) {
			this.tpl_view_url = tpl_view_url;
		}
		public String getTpl_download_url() {
			return tpl_download_url;
		}
		public void setTpl_download_url(String tpl_download_url) {
			this.tpl_download_url = tpl_download_url;
		}
		public String getTpl_pic_num() {
			return tpl_pic_num;
		}
		public void setTpl_pic_num(String tpl_pic_num) {
			this.tpl_pic_num = tpl_pic_num;
		}
		public String getTpl_comment() {
			return tpl_comment;
		}
		public void setTpl_comment(String tpl_comment) {
			this.tpl_comment = tpl_comment;
		}
		public String getBig_pic_url() {
			return big_pic_url;
		}
		public void setBig_pic_url(String big_pic_url) {
			this.big_pic_url = big_pic_url;
		}
		public String getMiddle_pic_url() {
			return middle_pic_url;
		}
		public void setMiddle_pic_url(String middle_pic_url) {
			this.middle_pic_url = middle_pic_url;
		}
		public String getSmall_pic_url() {
			return small_pic_url;
		}
		public void setSmall_pic_url(String small_pic_url) {
			this.small_pic_url = small_pic_url;
		}
		public String getTpl_v_cnt() {
			return tpl_v_cnt;
		}
		public void setTpl_v_cnt(String tpl_v_cnt) {
			this.tpl_v_cnt = tpl_v_cnt;
		}
		public String getMax_url() {
			return max_url;
		}
		public void setMax_url(String max_url) {
			this.max_url = max_url;
		}
		public String getNor_url() {
			return nor_url;
		}
		public void setNor_url(String nor_url) {
			this.nor_url = nor_url;
		}
		public String getMin_url() {
			return min_url;
		}
		public void setMin_url(String min_url) {
			this.min_url = min_url;
		}
		
		
	}
	
}
