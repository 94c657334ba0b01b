/*
 * Section header for the cloud album list, holding only a title that is set in the constructor.
 */
package com.mivaro.babeshow.core.home.model;

/**
 * 云相册列表中的一个分组（按月份）。
 */
public class Group {

	/** 分组标题 */
	private String title;

	public Group(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

}
