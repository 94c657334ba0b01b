/*
 * Pairs a Picture with a checked flag, so a selection state can travel with each picture in a
 * list.
 */
package com.mivaro.babeshow.core.family.model;

import com.mivaro.babeshow.core.album.model.Picture;

public class SpaceInfoBean {
	private Picture pictureinfo;
	private boolean isChecked;

	public Picture getPictureinfo() {
		return pictureinfo;
	}

	public void setPictureinfo(Picture pictureinfo) {
		this.pictureinfo = pictureinfo;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
}
