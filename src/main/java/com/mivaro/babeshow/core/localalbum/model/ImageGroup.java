/*
 * Serializable folder of images holding a directory name, a display name and a list of ImageData.
 * Equality depends on dirName alone. The loader tasks rely on this: they build a probe group and
 * use indexOf to find an existing group with the same folder name.
 */
package com.mivaro.babeshow.core.localalbum.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ImageGroup implements Serializable {

	private static final long serialVersionUID = -7615314869789261442L;
	
	private String dirName = "";
	private String displayName = "";
	private ArrayList<ImageData> imageList = new ArrayList<ImageData>();

	public String getDirName() {
		return dirName;
	}

	public void setDirName(String dirName) {
		this.dirName = dirName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public int getImageCount() {
		return imageList.size();
	}

	public ArrayList<ImageData> getImageList() {
		return imageList;
	}

	public void addImageData(ImageData imageData) {
		if (imageList == null) {
			imageList = new ArrayList<ImageData>();
		}
		imageList.add(imageData);
	}

	@Override
	public String toString() {
		return "ImageGroup [firstImgPath=" + getImageList() + ", dirName=" + dirName + ", imageCount=" + getImageCount() + "]";
	}
	

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ImageGroup))
			return false;
		// Two groups with equal dirName are equal even if their display names and image lists
		// differ.
		return this.dirName.equals(((ImageGroup) o).dirName);
	}
}
