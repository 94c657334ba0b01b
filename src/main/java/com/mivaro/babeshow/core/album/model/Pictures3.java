/*
 * One display row of up to three picture slots, each with a check flag. Slots with no picture stay
 * null, and the flags have setters but no getters in this class.
 */
package com.mivaro.babeshow.core.album.model;

/**
 * 当天图片列表中的一行：最多三张图片及其选中状态。
 */
public class Pictures3 {

	private Picture picture1;
	private Picture picture2;
	private Picture picture3;
	/**
	 * Flags default to false, so a new row starts with nothing selected.
	 */
	private boolean checked1;
	private boolean checked2;
	private boolean checked3;

	public Picture getPicture1() {
		return picture1;
	}

	public void setPicture1(Picture picture1) {
		this.picture1 = picture1;
	}

	public Picture getPicture2() {
		return picture2;
	}

	public void setPicture2(Picture picture2) {
		this.picture2 = picture2;
	}

	public Picture getPicture3() {
		return picture3;
	}

	public void setPicture3(Picture picture3) {
		this.picture3 = picture3;
	}

	public void setChecked1(boolean checked1) {
		this.checked1 = checked1;
	}

	public void setChecked2(boolean checked2) {
		this.checked2 = checked2;
	}

	public void setChecked3(boolean checked3) {
		this.checked3 = checked3;
	}

}
