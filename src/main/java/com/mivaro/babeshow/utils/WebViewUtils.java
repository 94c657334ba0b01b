/*
 * Copies the signed-in user's name, id, avatar URL and token into the WebView cookie store for a
 * given URL, under a domain chosen from the configured host. Also replaces a WebView's user-agent
 * with a fixed string.
 */
package com.mivaro.babeshow.utils;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.config.Config;

public class WebViewUtils {

	/**
	 * The method is synchronized on the class, so two calls cannot interleave their cookie writes.
	 * It reads the four values from the application's current user on every call.
	 */
	public static synchronized void synCookies(Context context, String url) {

		String wapNickname = MainApplication.getInstance().getUser_2().getName();
		String accountId = MainApplication.getInstance().getUser_2().getId();
		String headImgUrl = MainApplication.getInstance().getUser_2().getIconUrl();
		String token = MainApplication.getInstance().getUser_2().getToken();
		// CookieSyncManager作用：synchronize the cookies from the WebView cache to the persistent store
		String domain = "";
		// The production domain is used only when the configured host equals this exact string,
		// trailing slash included; any other host gets the pre-release domain.
		if ("http://www.babyshow.example/mbss-web/".equals(Config.getInstance().host)) {
			// 正式地址
			domain = "www.babyshow.example";
		} else {
			// 预发布地址
			domain = "pre.babyshow.example";
		}

		// Must run before CookieSyncManager.getInstance below, which throws IllegalStateException
		// if no instance was created.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
        
		StringBuffer wapNicknameBuf = new StringBuffer();
		// Each cookie is written as "name=value;domain=..." with the value unescaped. A null value
		// becomes the text "null", since StringBuffer.append writes null that way.
		wapNicknameBuf.append("wapNickname=").append(wapNickname).append(";").append("domain=").append(domain);
		cookieManager.setCookie(url, wapNicknameBuf.toString());
		// Syncing after each cookie flushes it to persistent storage at once instead of waiting
		// for the periodic sync.
		CookieSyncManager.getInstance().sync();

		StringBuffer accountIdBuf = new StringBuffer();
		accountIdBuf.append("accountId=").append(accountId + "").append(";").append("domain=").append(domain);
		cookieManager.setCookie(url, accountIdBuf.toString());
		CookieSyncManager.getInstance().sync();

		StringBuffer headImgUrlBuf = new StringBuffer();
		headImgUrlBuf.append("headImgUrl=").append(headImgUrl).append(";").append("domain=").append(domain);
		cookieManager.setCookie(url, headImgUrlBuf.toString());
		CookieSyncManager.getInstance().sync();

		StringBuffer tokenBuf = new StringBuffer();
		tokenBuf.append("token=").append(token).append(";").append("domain=").append(domain);
		cookieManager.setCookie(url, tokenBuf.toString());
		CookieSyncManager.getInstance().sync();
	}
	/**
	 * 将WebView的UserAgent设置为固定值
	 */
	public static void setUserAgent(Context mContext, WebView webView_) {
		// The whole user-agent is replaced by the fixed string; the default read here is
		// overwritten, so pages receive only that value.
		WebSettings mSettings = webView_.getSettings();
		String mUserAgent = mSettings.getUserAgentString();
		mUserAgent = "babyshow";
		mSettings.setUserAgentString(mUserAgent);
	}

}
