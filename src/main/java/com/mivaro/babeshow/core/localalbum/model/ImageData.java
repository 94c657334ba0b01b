/*
 * Serializable record of one picture on the device, filled through setters. Equality and hashing
 * use only path, so objects with the same path stand in for each other in sets and maps even when
 * their other fields differ. A null path equals only another null path and hashes to 0.
 */
package com.mivaro.babeshow.core.localalbum.model;

import java.io.Serializable;

/**
 * 手机中的一张图片。同一路径即同一张图片：equals 和 hashCode 只看 path，
 * 选中的图片放在 HashSet 中，重新加载得到的新对象也能找到。
 */
public class ImageData implements Serializable {

	private static final long serialVersionUID = 3071428547781322908L;

	/** 图片路径 */
	private String path;
	/** 拍摄日期，用于按天分组 */
	private String token;
	/** 拍摄时间（毫秒） */
	private String originalToken;
	/** 所在文件夹名 */
	private String dirName;
	/** 类型：拍照或系统文件夹图片 */
	private int picType;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getOriginalToken() {
		return originalToken;
	}

	public void setOriginalToken(String originalToken) {
		this.originalToken = originalToken;
	}

	public String getDirName() {
		return dirName;
	}

	public void setDirName(String dirName) {
		this.dirName = dirName;
	}

	public int getPicType() {
		return picType;
	}

	public void setPicType(int picType) {
		this.picType = picType;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ImageData)) {
			return false;
		}
		String otherPath = ((ImageData) o).path;
		return path == null ? otherPath == null : path.equals(otherPath);
	}

	@Override
	public int hashCode() {
		// This matches equals, so objects that are equal by path always share a hash code.
		return path == null ? 0 : path.hashCode();
	}

	@Override
	public String toString() {
		return "ImageData [path=" + path + ", token=" + token + ", originalToken=" + originalToken + ", dirName="
				+ dirName + "]";
	}

}
