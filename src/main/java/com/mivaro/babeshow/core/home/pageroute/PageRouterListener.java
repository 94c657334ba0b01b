package com.mivaro.babeshow.core.home.pageroute;

/**
 * 界面路由事件回调接口
 */
public interface PageRouterListener {

	/**
	 * 启动首页
	 */
	public void startDefaultPage();

}
