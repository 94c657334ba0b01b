package com.mivaro.babeshow.core.welcome.model;

import com.mivaro.babeshow.model.Basebean;

/**
 * 版本检查 version/getVersion.do 返回数据：最新版本的信息。
 */
public class VersionInfo extends Basebean {

	private Data data;

	public Data getData() {
		return data;
	}

	/**
	 * 最新版本。
	 */
	public static class Data {
		/** 版本号 */
		private String versionNo;
		/** 版本名称 */
		private String versionName;
		/** 更新说明 */
		private String versionDesc;
		/** 版本类型 */
		private String versionType;
		/** 安装包下载地址 */
		private String versionUrl;
		/** 是否强制更新 */
		private boolean versionForce;
		/** 是否有新版本 */
		private boolean update;

		public String getVersionNo() {
			return versionNo;
		}

		public String getVersionName() {
			return versionName;
		}

		public String getVersionDesc() {
			return versionDesc;
		}

		public String getVersionType() {
			return versionType;
		}

		public String getVersionUrl() {
			return versionUrl;
		}

		public boolean isVersionForce() {
			return versionForce;
		}

		public boolean isUpdate() {
			return update;
		}
	}

}
