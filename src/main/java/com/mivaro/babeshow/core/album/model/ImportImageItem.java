/*
 * An image item for importing that extends ImageDetailBean with selection and upload flags,
 * duration, type, an edit description and a time string. equals counts two items as the same
 * picture when their image strings match and their taken times match once both are turned into
 * text with String.valueOf.
 */
package com.mivaro.babeshow.core.album.model;

import java.io.Serializable;

public class ImportImageItem extends ImageDetailBean implements Serializable {
	private static final long serialVersionUID = 5822093425581566936L;
	/**
	 * Public selection flag, false until set.
	 */
	public boolean selected = false;

	private int duration;

	private int picType;
	private String editStory;// 图片编辑的描述

	/**
	 * Duration and picType are overridden to use this class's own fields rather than the parent's
	 * accessors.
	 */
	@Override
	public int getDuration() {
		return duration;
	}

	@Override
	public void setDuration(int duration) {
		this.duration = duration;
	}

	@Override
	public int getPicType() {
		return picType;
	}

	@Override
	public void setPicType(int picType) {
		this.picType = picType;
	}

	public String getEditStory() {
		return editStory;
	}

	public void setEditStory(String editStory) {
		this.editStory = editStory;
	}

	private String timeStr;

	public String getTimeStr() {
		return timeStr;
	}

	public void setTimeStr(String timeStr) {
		this.timeStr = timeStr;
	}

	/**
	 * Upload flag, false until setUpload is called.
	 */
	private boolean isUpload = false;

	public boolean isUpload() {
		return isUpload;
	}

	public void setUpload(boolean isUpload) {
		this.isUpload = isUpload;
	}
	
	@Override
    public boolean equals(Object obj) {
        // 若是同一个对象
        if (this == obj) {
            return true;
        }
        // 若对象为null,或者类信息不同
        if (obj == null || (obj instanceof ImportImageItem) == false) {
            return false;
        }
        ImportImageItem o = (ImportImageItem) obj;
        // 判断图片地址与拍摄时间是否相同
        if ((getImage().equals(o.getImage())) &&
        		(String.valueOf(getDateTaken()).equals(String.valueOf(o.getDateTaken())) ) 
        		){
        	return true;
        }
            
        else {
        	return false;
        }
    }
}
