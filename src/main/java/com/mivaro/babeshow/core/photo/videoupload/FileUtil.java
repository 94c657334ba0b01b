package com.mivaro.babeshow.core.photo.videoupload;

import android.os.Environment;

import java.io.File;

/**
 * 视频上传用的文件工具
 */
public class FileUtil {

	/** 存储卡根目录，以 "/" 结尾 */
	public static String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;

	/**
	 * 去掉扩展名的文件名，例如 "a.b.mp4" → "a.b"；没有扩展名时原样返回
	 */
	public static String getFileNameNoEx(String filename) {
		if (filename == null) {
			return null;
		}
		int dot = filename.lastIndexOf('.');
		if (dot > 0) {
			return filename.substring(0, dot);
		}
		return filename;
	}
}
