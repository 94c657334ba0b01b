/*
 * Mutable holder for one phone album folder. FolderListFragment sets id, name and cover path once
 * while scanning the media store, then raises the image count for each row.
 */
package com.mivaro.babeshow.core.album.model;

/**
 * 手机相册中的一个文件夹（媒体库的一个 BUCKET）。
 */
public class FolderItem {

	/** 文件夹ID（BUCKET_ID） */
	private int id;
	/** 文件夹名称 */
	private String name;
	/** 封面图片地址 */
	private String path;
	/** 图片数 */
	private int images;
	/** 已选中的图片数 */
	private Integer selectedImages;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getImages() {
		return images;
	}

	public void setImages(int images) {
		this.images = images;
	}

	/**
	 * Boxed, so it stays null until a selection count is set; callers that unbox it must check for
	 * null first.
	 */
	public Integer getSelectedImages() {
		return selectedImages;
	}

	public void setSelectedImages(Integer selectedImages) {
		this.selectedImages = selectedImages;
	}

}
