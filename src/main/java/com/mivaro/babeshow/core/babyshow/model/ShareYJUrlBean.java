/*
 * Holds the share link and share text in data, beside the inherited status fields. data stays null
 * until filled.
 */
package com.mivaro.babeshow.core.babyshow.model;

import com.mivaro.babeshow.model.Basebean;

/**
 * 获取分享链接 share/getShareUrlV2.do 返回数据。
 */
public class ShareYJUrlBean extends Basebean {

	private Data data;

	public Data getData() {
		return data;
	}

	/**
	 * 分享链接和分享文案。
	 */
	public static class Data {
		/** 分享链接 */
		private String shareUrl;
		/** 分享文案 */
		private String shareContent;

		public String getShareUrl() {
			return shareUrl;
		}

		public String getShareContent() {
			return shareContent;
		}
	}

}
