package com.mivaro.babeshow.core.photo.videoupload;

import java.io.Serializable;

/**
 * 视频云要求上传的一段文件：字节区间 [start, end]、分段ID和上传地址（uploadrange 接口返回的 ranges 中的一项）。
 */
public class PPYunRange implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 起始字节 */
	private int start;
	/** 结束字节 */
	private int end;
	/** 分段ID */
	private String bid;
	/** 上传地址 */
	private String upload_url;

	public PPYunRange(int start, int end, String bid, String upload_url) {
		this.start = start;
		this.end = end;
		this.bid = bid;
		this.upload_url = upload_url;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

	public String getBid() {
		return bid;
	}

	public String getUpload_url() {
		return upload_url;
	}

}
