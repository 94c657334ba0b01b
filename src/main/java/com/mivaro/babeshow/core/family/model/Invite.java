/*
 * Response holder for the invite link; both invite endpoints share it, and data is its only field
 * beyond the base bean.
 */
package com.mivaro.babeshow.core.family.model;

import com.mivaro.babeshow.model.Basebean;

/**
 * 获取邀请链接 family/getInviteUrl.do、family/getInviteUrlV2.do 返回数据，data 为邀请链接。
 */
public class Invite extends Basebean {

	/** 邀请链接（生成二维码、分享、短信） */
	private String data;

	public String getData() {
		return data;
	}

}
