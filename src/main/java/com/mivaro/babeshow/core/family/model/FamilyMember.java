/*
 * Response holder for the member list; data holds one Member per family member.
 */
package com.mivaro.babeshow.core.family.model;

import com.mivaro.babeshow.model.Basebean;

import java.util.List;

/**
 * 家庭成员列表 family/getMember.do 返回数据。
 */
public class FamilyMember extends Basebean {

	private List<Member> data;

	public List<Member> getData() {
		return data;
	}

}
