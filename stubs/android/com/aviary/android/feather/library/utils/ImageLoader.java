// Stand-in for the Aviary SDK's image loader: only its ImageSizes, which DecodeUtils.decode fills.
package com.aviary.android.feather.library.utils;

public class ImageLoader {

	/** decode 填入：图片原大小和解码后的大小(像素) */
	public static class ImageSizes {
		public int realWidth;
		public int realHeight;
		public int width;
		public int height;
	}
}
