/*
 * Pairs one family from the family list with a selected flag for the switch-family list. The flag
 * is a public field and also has accessors, so either route can change it.
 */
package com.mivaro.babeshow.core.mine.model;

import com.mivaro.babeshow.core.Logon.model.FamilylistBean;

/**
 * 切换家庭列表中的一项：一个家庭及其是否被选中。
 */
public class FamilySelectBean {

	/** 是否选中 */
	public boolean selected;
	/** 家庭 */
	private FamilylistBean familybean;

	public FamilylistBean getFamilybean() {
		return familybean;
	}

	public void setFamilybean(FamilylistBean familybean) {
		this.familybean = familybean;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
