/*
 * Describes one page of an album template: its image source, aspect ratio text and caption. All
 * three are kept as strings with setters, and the class is Serializable, so a page can be
 * serialized whole.
 */
package com.mivaro.babeshow.core.babyshow.model;

import java.io.Serializable;

/**
 * 影集模板的一页，读自模板的 src/config.js：{"src":…,"ratio":…,"info":…}。
 */
public class PageData implements Serializable {

	/**
	 * A fixed serialization id keeps serialized pages readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1856520376498224873L;

	/** 图片地址，以 src 开头时相对于模板解压目录 */
	private String src;
	/** 图片宽高比 */
	private String ratio;
	/** 页面文字 */
	private String info;

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public String getRatio() {
		return ratio;
	}

	public void setRatio(String ratio) {
		this.ratio = ratio;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

}
