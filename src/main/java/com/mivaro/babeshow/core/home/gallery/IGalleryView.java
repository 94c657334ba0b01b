package com.mivaro.babeshow.core.home.gallery;

import android.view.View;

/**
 * pad is implicitly public static final, and implementations apply it as a margin in raw pixels.
 */
public interface IGalleryView {
	/** 内边界 */
	int pad = 10;
	
	/**
	 * 得到相册样式的view.
	 * 
	 * @return the gallery view
	 */
	View getGalleryView();
}
