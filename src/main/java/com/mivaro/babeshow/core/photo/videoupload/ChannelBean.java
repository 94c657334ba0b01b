package com.mivaro.babeshow.core.photo.videoupload;

/**
 * 视频云创建的频道（createFid 的结果）：文件ID fId 和频道页面ID。
 */
public class ChannelBean {

	/** 视频云文件ID，大于 0 才有效 */
	private int fId;
	/** 频道页面ID */
	private String channelWebId;

	public int getfId() {
		return fId;
	}

	public void setfId(int fId) {
		this.fId = fId;
	}

	public void setChannelWebId(String channelWebId) {
		this.channelWebId = channelWebId;
	}

}
