package com.mivaro.babeshow.config;

/**
 * 应用常量
 */
public class Constants {

	/**
	 * 页面之间的静态交接：启动方放入数据（例如未上传图片列表 List<ImageDetailBean>），
	 * 接收方读取一次后置为 null。
	 */
	public static Object bridge;
}
