package com.mivaro.babeshow.core.photo.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 列表里的本地图片缩略图加载（交给图片加载器异步解码和缓存）
 */
public class ImageWorker {

	/**
	 * 显示本地文件路径或网络地址的图片
	 */
	public void loadImage(String path, ImageView imageView) {
		if (path == null || imageView == null) {
			return;
		}
		String uri = path.startsWith("/") ? "file://" + path : path;
		ImageLoader.getInstance().displayImage(uri, imageView);
	}
}
