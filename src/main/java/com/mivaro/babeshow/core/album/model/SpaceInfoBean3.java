/*
 * Holds three SpaceInfoBean slots, each with its own getter and setter and null until set; nothing
 * in this class links the three values or checks them.
 */
package com.mivaro.babeshow.core.album.model;

import com.mivaro.babeshow.core.family.model.SpaceInfoBean;

public class SpaceInfoBean3 {
	
	/**
	 * Package-private, so code in the same package may read these fields without the accessors.
	 */
	SpaceInfoBean spaceInfoBean1;
	SpaceInfoBean spaceInfoBean2;
	SpaceInfoBean spaceInfoBean3;
	public SpaceInfoBean getSpaceInfoBean1() {
		return spaceInfoBean1;
	}
	public void setSpaceInfoBean1(SpaceInfoBean spaceInfoBean1) {
		this.spaceInfoBean1 = spaceInfoBean1;
	}
	public SpaceInfoBean getSpaceInfoBean2() {
		return spaceInfoBean2;
	}
	public void setSpaceInfoBean2(SpaceInfoBean spaceInfoBean2) {
		this.spaceInfoBean2 = spaceInfoBean2;
	}
	public SpaceInfoBean getSpaceInfoBean3() {
		return spaceInfoBean3;
	}
	public void setSpaceInfoBean3(SpaceInfoBean spaceInfoBean3) {
		this.spaceInfoBean3 = spaceInfoBean3;
	}
	

}
