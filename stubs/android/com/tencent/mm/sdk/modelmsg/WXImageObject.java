// Stand-in for the WeChat SDK (no registry serves it): a picture (JPEG bytes) as shared content.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WXImageObject implements WXMediaMessage.IMediaObject {
	/** 图片上限 10MB */
	private static final int CONTENT_LENGTH_LIMIT = 10 * 1024 * 1024;

	public byte[] imageData;

	public WXImageObject() {
	}

	public WXImageObject(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		imageData = out.toByteArray();
	}

	@Override
	public boolean checkArgs() {
		return imageData != null && imageData.length > 0 && imageData.length <= CONTENT_LENGTH_LIMIT;
	}
}
