/*
 * Response carrying three URL strings for a file in a nested Data object: fileUrl, salUrl and
 * downloadUrl.
 */
package com.mivaro.babeshow.core.babyinfo.model.resp;

import com.mivaro.babeshow.model.Basebean;

public class GetFileUrlResp extends Basebean {

	/**
	 * Stays null until it is set or filled in by deserialization, so callers must check it before
	 * reading any URL.
	 */
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data {
		String fileUrl;
		String salUrl;// SALURL
		String downloadUrl;

		public String getFileUrl() {
			return fileUrl;
		}

		public void setFileUrl(String fileUrl) {
			this.fileUrl = fileUrl;
		}

		public String getSalUrl() {
			return salUrl;
		}

		public void setSalUrl(String salUrl) {
			this.salUrl = salUrl;
		}

		public String getDownloadUrl() {
			return downloadUrl;
		}

		public void setDownloadUrl(String downloadUrl) {
			this.downloadUrl = downloadUrl;
		}
	}
}
