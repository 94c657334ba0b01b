/*
 * Carries the files of an album upload as a list of GetFileUrlReq entries. Unlike the response
 * wrappers in this package, it does not extend Basebean.
 */
package com.mivaro.babeshow.core.babyshow.model;

import com.mivaro.babeshow.core.babyinfo.model.req.GetFileUrlReq;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * @ClassName: UploadAlbumData
 * @Package com.mivaro.babeshow.core.babyshow.model
 * @Description: 上传相册数据
 * 
 */
public class UploadAlbumData implements Serializable {
	private static final long serialVersionUID = 3655544797895466666L;

	/**
	 * Null until set. setFileList stores the given list reference without copying it.
	 */
	private List<GetFileUrlReq> fileList;

	public List<GetFileUrlReq> getFileList() {
		return fileList;
	}

	public void setFileList(List<GetFileUrlReq> fileList) {
		this.fileList = fileList;
	}

}
