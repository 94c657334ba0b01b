/*
 * Response to creating a family, carrying the new family as the same FamilylistBean type that
 * SelectFamilyActivity lists.
 */
package com.mivaro.babeshow.core.babyinfo.model.resp;

import com.mivaro.babeshow.core.Logon.model.FamilylistBean;
import com.mivaro.babeshow.model.Basebean;

/**
 * 
 * 创建家庭返回对象
 *
 */
public class AddFamilyResp extends Basebean {
	private FamilylistBean data;

	public FamilylistBean getData() {
		return data;
	}

	public void setData(FamilylistBean data) {
		this.data = data;
	}

}
