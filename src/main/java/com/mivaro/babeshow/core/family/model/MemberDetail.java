/*
 * Response holder for one member's details, wrapping a single Member rather than a list.
 */
package com.mivaro.babeshow.core.family.model;

import com.mivaro.babeshow.model.Basebean;

/**
 * 成员详情 family/getMemberDetail.do 返回数据。
 */
public class MemberDetail extends Basebean {

	private Member data;

	public Member getData() {
		return data;
	}

}
