/*
 * Maps a photo's EXIF orientation tag to a clockwise rotation in degrees. It returns 0 for a null
 * path, an unreadable file, a missing tag, or an orientation that is not a plain rotation, such as
 * a mirrored one.
 */
package com.mivaro.babeshow.core.album.utils;

import android.media.ExifInterface;

import java.io.IOException;

/**
 * 图片工具
 */
public class ImageUtils {

	/**
	 * 读取照片 EXIF 里的旋转角度：0、90、180 或 270；读不到时为 0
	 */
	public static int readPicDegree(String path) {
		if (path == null) {
			return 0;
		}
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}
}
