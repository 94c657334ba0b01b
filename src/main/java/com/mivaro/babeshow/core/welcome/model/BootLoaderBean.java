package com.mivaro.babeshow.core.welcome.model;

/**
 * 一条广告（启动页、百宝箱、圈子页的广告 ad/getAdV2.do 返回列表中的一项）。
 */
public class BootLoaderBean {

	/** 广告适用的最低版本，应用版本不低于它才显示 */
	private String androidVersion;
	/** 广告图片地址 */
	private String picPath;
	/** 点击后跳转的地址：http…、outside_地址、reply_ID、topic_ID、circle_ID、inside_页面号 */
	private String url;
	/** 广告类型 */
	private String urlType;
	/** 广告标题 */
	private String adContent;
	/** 分享用的图标地址 */
	private String logoUrl;

	public String getAndroidVersion() {
		return androidVersion;
	}

	public String getPicPath() {
		return picPath;
	}

	public String getUrl() {
		return url;
	}

	public String getUrlType() {
		return urlType;
	}

	public String getAdContent() {
		return adContent;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

}
