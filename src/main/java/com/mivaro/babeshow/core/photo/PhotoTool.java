/*
 * Static helpers that check whether external storage is mounted and make time-based picture file
 * names.
 */
package com.mivaro.babeshow.core.photo;

import android.os.Environment;

public class PhotoTool {
	
	private static final String FILE_NAME_PREFIX = "babeshow_pic";

	public static boolean isExternalStorageAvilable() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}
	
	public static String genPictureFileName(){
		// The name is the prefix plus the current milliseconds, for example 123456 gives
		// "babeshow_pic_123456.png"; two calls within the same millisecond return the same name.
		return PhotoTool.FILE_NAME_PREFIX + "_" + System.currentTimeMillis() + ".png";
	}
}
