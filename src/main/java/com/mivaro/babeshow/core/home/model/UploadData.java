package com.mivaro.babeshow.core.home.model;

import java.io.Serializable;
import java.util.List;

/**
 * Serializes only if the stored list instance is itself serializable. fileList is null until set.
 */
public class UploadData implements Serializable{
	private List<UploadBean> fileList ;
	
	private static final long serialVersionUID = 7375213260501239186L;

	/**
	 * @return the fileList
	 */
	public List<UploadBean> getFileList() {
		return fileList;
	}

	/**
	 * @param fileList the fileList to set
	 */
	public void setFileList(List<UploadBean> fileList) {
		this.fileList = fileList;
	}

}
