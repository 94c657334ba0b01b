/*
 * Response wrapper whose nested Data holds the circle ranking page and the points page as address
 * strings, read only through getters.
 */
package com.mivaro.babeshow.core.mine.model;

import com.mivaro.babeshow.model.Basebean;

/**
 * 系统配置 sysconfig/getSysconfig/circle 返回数据：圈子排行和积分说明页面。
 */
public class SysconfigBean extends Basebean {

	private Data data;

	public Data getData() {
		return data;
	}

	/**
	 * 页面地址：完整地址，或相对于 host + "wap/topic/" 的名称。
	 */
	public static class Data {
		/** 圈子排行页面 */
		private String circle_rank;
		/** 积分说明页面 */
		private String circle_point;

		public String getCircle_rank() {
			return circle_rank;
		}

		public String getCircle_point() {
			return circle_point;
		}
	}

}
