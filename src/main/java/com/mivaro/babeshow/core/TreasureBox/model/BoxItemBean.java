/*
 * Plain holder for one treasure-box entry. boxId has only a setter, while every other field has
 * only a getter, so in this class the id can be written but never read back.
 */
package com.mivaro.babeshow.core.TreasureBox.model;

/**
 * 百宝箱列表 box/getList.do 中的一项。
 */
public class BoxItemBean {

	/** 百宝箱项ID，"-1" 表示空列表的占位项 */
	private String boxId;
	/** 名称 */
	private String boxName;
	/** 图标地址 */
	private String boxUrl;
	/** 角标图片地址 */
	private String tagImgUrl;
	/** 点击后跳转的地址（http…、inside_页面号 等） */
	private String boxAddress;
	/** 类型 */
	private String boxType;

	/**
	 * This is the only way in this class to change an entry after it is built, for example to set
	 * the "-1" placeholder id.
	 */
	public void setBoxId(String boxId) {
		this.boxId = boxId;
	}

	public String getBoxName() {
		return boxName;
	}

	public String getBoxUrl() {
		return boxUrl;
	}

	public String getTagImgUrl() {
		return tagImgUrl;
	}

	public String getBoxAddress() {
		return boxAddress;
	}

	public String getBoxType() {
		return boxType;
	}

}
