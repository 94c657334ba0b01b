/*
 * Mutable holder for one local image or video found on the phone, or for a cloud picture when
 * folderId and size are left null. Fields are set one at a time by whatever builds the object, and
 * getType only mirrors picType.
 */
package com.mivaro.babeshow.core.album.model;

import android.graphics.Bitmap;

/**
 * 手机中的一张图片或一段视频（由 FindImageHelper 从媒体库查出），是待导入项 ImportImageItem 的父类。
 * 云相册中的图片也用它表示：folderId 和 size 都为 null 时 image 是网络地址，否则是本地路径。
 */
public class ImageDetailBean {

	/** 所在文件夹（媒体库 BUCKET_ID），云端图片为 null */
	private Integer folderId;
	/** 本地路径或图片地址 */
	private String image;
	/** 时间 */
	private String time;
	/** 文件大小（字节），云端图片为 null */
	private Long size;
	/** 拍摄时间（毫秒） */
	private Long dateTaken;
	/** 是否为视频 */
	private boolean vedio;
	/** 视频缩略图 */
	private Bitmap mVedioThumbnail;
	/** 类型：1 照片，4 视频 */
	private int picType;
	/** 视频时长（毫秒） */
	private int duration;
	/** 热度 */
	private String hot;

	public Integer getFolderId() {
		return folderId;
	}

	public void setFolderId(Integer folderId) {
		this.folderId = folderId;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * Returns null until setSize is called; a null here is one half of how a cloud picture is told
	 * apart from a local file.
	 */
	public Long getSize() {
		return size;
	}

	/**
	 * Takes a primitive, so once size has been set it cannot be put back to null through this
	 * setter.
	 */
	public void setSize(long size) {
		this.size = size;
	}

	public Long getDateTaken() {
		return dateTaken;
	}

	public void setDateTaken(Long dateTaken) {
		this.dateTaken = dateTaken;
	}

	public boolean isVedio() {
		return vedio;
	}

	public void setVedio(boolean vedio) {
		this.vedio = vedio;
	}

	/**
	 * The Bitmap is held directly, so its memory stays in use for as long as this bean is
	 * reachable.
	 */
	public Bitmap getmVedioThumbnail() {
		return mVedioThumbnail;
	}

	public void setmVedioThumbnail(Bitmap mVedioThumbnail) {
		this.mVedioThumbnail = mVedioThumbnail;
	}

	public int getPicType() {
		return picType;
	}

	public void setPicType(int picType) {
		this.picType = picType;
	}

	/**
	 * 类型，即 getPicType()（写入扫描记录表的 PIC_TYPE 列）。
	 */
	public int getType() {
		// Delegates rather than reading the field, so any subclass that overrides getPicType also
		// changes this value.
		return getPicType();
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setHot(String hot) {
		this.hot = hot;
	}

}
