// Stand-in for the WeChat SDK (no registry serves it): a shared message (title, description, thumbnail, content object).
package com.tencent.mm.sdk.modelmsg;

public final class WXMediaMessage {
	/** 缩略图上限 32KB */
	public static final int THUMB_LENGTH_LIMIT = 32 * 1024;

	/** 消息内容：网页或图片 */
	public interface IMediaObject {
		boolean checkArgs();
	}

	public String title;
	public String description;
	/** JPEG 缩略图 */
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	/**
	 * Title and description lengths go unchecked here, unlike the WeChat SDK, which caps both.
	 */
	boolean checkArgs() {
		if (thumbData != null && thumbData.length > THUMB_LENGTH_LIMIT) {
			return false;
		}
		return mediaObject != null && mediaObject.checkArgs();
	}
}
