/*
 * Writes the current user's login and device values from the application singleton into the
 * WebView cookie store, and can also remove expired and session cookies. Both entry points are
 * synchronized on the class, so a sync and a clear never interleave. obtainHost reduces a URL to
 * the host that the shared cookies are keyed on.
 */
package com.mivaro.babeshow.webview;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.utils.FunctionUtil;
import com.mivaro.babeshow.utils.LogBabyShow;

/**
 * 同步 webview 的 cookie 信息
 */
public class RedBabyCookieManager {

	private static final String TAG = "RedBabyCookieManager";
	 private static final char PERIOD = '.';
	 private static final String COLON = ":";
	 private static final String SLASH = "/";

	/**
	 * 同步 webview 信息
	 * 
	 * @param context
	 */
	public static synchronized void syncCookie(Context context) {
		syncCookie(context, null);
	}

	/**
	 * 同步 webview 信息
	 * 
	 * @param context
	 * @param loadurl
	 *            的cookie
	 */
	@SuppressWarnings("deprecation")
	public synchronized static void syncCookie(Context context, String loadurl) {
		String wapNickname = MainApplication.getInstance().getUser_2().getName();
		String accountId = MainApplication.getInstance().getUser_2().getId();
		String headImgUrl = MainApplication.getInstance().getUser_2().getIconUrl();
		String token = MainApplication.getInstance().getUser_2().getToken();
		String domain = MainApplication.getInstance().getConfig().domain;
		String deviceToken = FunctionUtil.getDeviceId(context);
		String suningdomain = MainApplication.getInstance().getConfig().suningdomain;
		String rdsMe = MainApplication.getInstance().getUser_2().getRdsMe();

		String TGC = MainApplication.getInstance().getUser_2().getTGC();
		String nick = MainApplication.getInstance().getUser_2().getnick();
		String custno = MainApplication.getInstance().getUser_2().getcustno();
		String authId = MainApplication.getInstance().getUser_2().getauthId();
		String secureToken = MainApplication.getInstance().getUser_2().getsecureToken();
		String logonStatus = MainApplication.getInstance().getUser_2().getlogonStatus();
		String idsLoginUserIdLastTime = MainApplication.getInstance().getUser_2().getidsLoginUserIdLastTime();
		// createInstance has to run before CookieSyncManager.getInstance() at the end, which
		// throws if no instance was created.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// A null loadurl falls back to the configured domain, so the shared values always go to
		// some host.
		String url = obtainHost(loadurl == null ? domain : loadurl);
		// 公参
		cookieManager.setCookie(url, "wapNickname=" + wapNickname);
		cookieManager.setCookie(url, "accountId=" + accountId);
		cookieManager.setCookie(url, "headImgUrl=" + headImgUrl);
		cookieManager.setCookie(url, "token=" + token);
		cookieManager.setCookie(url, "deviceToken=" + deviceToken);
		// 苏宁cookie
		cookieManager.setCookie(url, "custno=" + custno + ";domain=" + url + ";path=/");
		// The authId cookie goes to a fixed parent domain rather than the loaded host, so sibling
		// subdomains share it.
		cookieManager.setCookie(".mivaro.com", "authId=" + authId + ";domain=" + ".mivaro.com" + ";path=/");
		cookieManager.setCookie(suningdomain, "ids_r_me=" + rdsMe + ";domain=" + suningdomain + ";path=/");
		cookieManager.setCookie(suningdomain, "TGC=" + TGC + ";domain=" + suningdomain + ";path=/");
		// The stored cookies are read back only to be logged.
		String cookiesStr = cookieManager.getCookie(url);
		LogBabyShow.d(TAG, "district cookie=" + cookiesStr);
		// Flushes the cookies written above to persistent storage.
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * 获取当前的域名，将不需要的参数过滤掉
	 * 
	 * @param loadUrl
	 * @return
	 */
	public static String obtainHost(final String loadUrl) {
		String[] url = loadUrl.split(SLASH);
		String host = null;
		// 为新型url传递过来的参数，需要进行首次切割
		if (loadUrl.contains(COLON) && url.length > 2) {
			// Strips the port: "host:8080" becomes "host".
			if (url[2].contains(COLON)) {
				String[] urlTmp = url[2].split(COLON);
				url[2] = urlTmp[0];
			}
			host = url[2];
		} else {
			// A URL with no colon, such as "host/a", is taken as starting with its host and yields
			// "host"; "a:b", with a colon but no slash, returns "a:b" unchanged.
			host = url[0];
		}
		return host;
	}
	/**
	 * 清理cookie
	 * @param context
	 */
	public synchronized static void clearCookie(Context context) {
		CookieSyncManager ccc = CookieSyncManager.createInstance(context);
		CookieManager ddd = CookieManager.getInstance();// 用来管理cookie，负责将cookie注入，删除等工作。单例
		ddd.setAcceptCookie(true);
		try {
			// Only expired and session cookies are removed, so unexpired persistent cookies set by
			// syncCookie remain; a failure is logged and the sync below still runs.
			ddd.removeExpiredCookie();
			ddd.removeSessionCookie();
		} catch (Exception e) {
			LogBabyShow.d(TAG, e.getMessage());
		}
		ccc.sync();
	}

}
