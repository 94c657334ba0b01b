/*
 * Holds the single string data returned beside the status fields; what it identifies depends on
 * the call that produced it.
 */
package com.mivaro.babeshow.core.babyshow.model;

import com.mivaro.babeshow.model.Basebean;

/**
 * 创建、修改、通过邀请码加入圈子返回数据；创建圈子时 data 为新圈子ID（上传圈子头像时 data 为图片ID）。
 */
public class NewCircleBean extends Basebean {

	/** 新圈子ID或图片ID */
	private String data;

	public String getData() {
		return data;
	}

}
