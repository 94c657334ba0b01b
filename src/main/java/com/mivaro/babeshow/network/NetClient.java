/*
 * Static helpers that send asynchronous GET and POST requests after preparing the HTTP client with
 * an auth header, an optional XMLHttpRequest header and two cookies built from the current user.
 * get and post prepare the shared client through addTokenAndCookie. getReg and postReg repeat the
 * same steps inline but send the registration token instead, and scope their cookies to a
 * different domain. doBootLoader builds a throwaway client with short timeouts, so its headers and
 * cookies never reach the shared one. Results reach the caller only through the supplied response
 * handler.
 */
package com.mivaro.babeshow.network;

import android.os.Build;

import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.utils.LogBabyShow;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.util.Locale;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

public class NetClient {
	public static final String REGTOKEN = "registerToken";
	public static final String TOKEN = "token";
	/**
	 * One client shared by get, getReg, post and postReg. Headers and a cookie store set on it by
	 * one call stay on this instance for the next call. The static block sets a 30000 ms response
	 * timeout and a browser-style user agent built from the Android release, the default locale
	 * language and the device model.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	static {
		client.setResponseTimeout(30000);
		client.setUserAgent("Mozilla/5.0(Linux; U; Android " + Build.VERSION.RELEASE + "; " + Locale.getDefault().getLanguage() + "; " + android.os.Build.MODEL + ") AppleWebKit/533.0 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");
	}

	/**
	 * Uses its own client with 3000 ms connect and response timeouts, a tenth of the shared
	 * client's response timeout. This keeps its headers and cookie store separate from every other
	 * method here.
	 */
	public static void doBootLoader(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		AsyncHttpClient ayncHttpClient=new AsyncHttpClient();
		ayncHttpClient.setResponseTimeout(3000);
		ayncHttpClient.setTimeout(3000);
		ayncHttpClient.setUserAgent("Mozilla/5.0(Linux; U; Android " + Build.VERSION.RELEASE + "; " + Locale.getDefault().getLanguage() + "; " + android.os.Build.MODEL + ") AppleWebKit/533.0 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");
		if (MainApplication.getInstance().getUser_2()!= null) {
			ayncHttpClient.addHeader(TOKEN,MainApplication.getInstance().getUser_2().getToken());
		}
		
		// The check is a substring match, so "needVerifyCode" anywhere in the URL, including the
		// query string, adds the header.
		if (url.contains("needVerifyCode")) {
			ayncHttpClient.addHeader("X-Requested-With", "XMLHttpRequest");
		}
		
		// The store is created against the application context each call. The two cookies below
		// are added to it before it is attached to the client.
		PersistentCookieStore cookieStore = new PersistentCookieStore(MainApplication.getInstance());
		// The value is read from the current user. Version 1, the fixed domain and path "/" decide
		// which request URLs the cookie is sent with.
		BasicClientCookie ids_r_me = new BasicClientCookie("ids_r_me", MainApplication.getInstance().getUser_2().getRdsMe());
		ids_r_me.setVersion(1);
		ids_r_me.setDomain("auth-test.example");
		ids_r_me.setPath("/");
		BasicClientCookie TGC = new BasicClientCookie("TGC", MainApplication.getInstance().getUser_2().getTGC());
		TGC.setVersion(1);
		TGC.setDomain("auth-test.example");
		TGC.setPath("/");
		cookieStore.addCookie(ids_r_me);
		cookieStore.addCookie(TGC);
		// Logs each cookie name in the store at error level, including any already held by the
		// store.
		for (Cookie coo : cookieStore.getCookies()) {
			  LogBabyShow.e("netClient doBootLoader" +  coo.getName());
			  }
		ayncHttpClient.setCookieStore(cookieStore);
		ayncHttpClient.get(url, params, responseHandler);
	}

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
	
		addTokenAndCookie(url);
		
		
		LogBabyShow.d("final get url=" + url);
		if (params != null) {
			LogBabyShow.d("final get params=" + params.toString());
		}
		client.get(url, params, responseHandler);
	}

	/**
	 * Same preparation as get, except the header is the registration token under REGTOKEN. The
	 * cookies also use the domain that doBootLoader uses, not the one set by addTokenAndCookie.
	 */
	public static void getReg(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {

		if (MainApplication.getInstance().getUser_2()!= null) {
			client.addHeader(REGTOKEN,MainApplication.getInstance().getUser_2().getRegToken());
		}

		
		if (url.contains("needVerifyCode")) {
			client.addHeader("X-Requested-With", "XMLHttpRequest");
		}
		PersistentCookieStore cookieStore = new PersistentCookieStore(MainApplication.getInstance());
		BasicClientCookie ids_r_me = new BasicClientCookie("ids_r_me", MainApplication.getInstance().getUser_2().getRdsMe());
		ids_r_me.setVersion(1);
		ids_r_me.setDomain("auth-test.example");
		ids_r_me.setPath("/");
		BasicClientCookie TGC = new BasicClientCookie("TGC", MainApplication.getInstance().getUser_2().getTGC());
		TGC.setVersion(1);
		TGC.setDomain("auth-test.example");
		TGC.setPath("/");
		cookieStore.addCookie(ids_r_me);
		cookieStore.addCookie(TGC);
		client.setCookieStore(cookieStore);

		
		LogBabyShow.d("final get url=" + url);
		client.get(url, params, responseHandler);
	}
	
	/**
	 * Prepares the shared client exactly as get does. It logs the URL and any params before
	 * posting them asynchronously.
	 */
	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		addTokenAndCookie(url);
		
		LogBabyShow.d("final post url=" + url);
		if (params != null) {
			LogBabyShow.d("final post params=" + params.toString());
		}
		StringBuffer buffer=new StringBuffer(url);
		client.post(url, params, responseHandler);
	}

	/**
	 * Registration-token counterpart of post; it prepares the shared client the same way getReg
	 * does.
	 */
	public static void postReg(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		
		if (MainApplication.getInstance().getUser_2()!= null) {
			client.addHeader(REGTOKEN,MainApplication.getInstance().getUser_2().getRegToken());
		}

		
		if (url.contains("needVerifyCode")) {
			client.addHeader("X-Requested-With", "XMLHttpRequest");
		}
		PersistentCookieStore cookieStore = new PersistentCookieStore(MainApplication.getInstance());
		BasicClientCookie ids_r_me = new BasicClientCookie("ids_r_me", MainApplication.getInstance().getUser_2().getRdsMe());
		ids_r_me.setVersion(1);
		ids_r_me.setDomain("auth-test.example");
		ids_r_me.setPath("/");
		BasicClientCookie TGC = new BasicClientCookie("TGC", MainApplication.getInstance().getUser_2().getTGC());
		TGC.setVersion(1);
		TGC.setDomain("auth-test.example");
		TGC.setPath("/");
		cookieStore.addCookie(ids_r_me);
		cookieStore.addCookie(TGC);
		client.setCookieStore(cookieStore);

		
		LogBabyShow.d("final postReg url=" + url);
		StringBuffer buffer=new StringBuffer(url);
		client.post(buffer.toString(), params, responseHandler);
	}
	
	/**
	 * Changes the shared client in place and must run before client.get or client.post, or the
	 * request goes out without this token and these cookies. The cookie domain here is distinct
	 * from the one used by doBootLoader, getReg and postReg.
	 */
	private static void addTokenAndCookie(String url){
		if (MainApplication.getInstance().getUser_2()!= null) {
			client.addHeader(TOKEN,MainApplication.getInstance().getUser_2().getToken());
		}
		if (url.contains("needVerifyCode")) {
			client.addHeader("X-Requested-With", "XMLHttpRequest");
		}

		PersistentCookieStore cookieStore = new PersistentCookieStore(MainApplication.getInstance());
		BasicClientCookie ids_r_me = new BasicClientCookie("ids_r_me", MainApplication.getInstance().getUser_2().getRdsMe());
		ids_r_me.setVersion(1);
		ids_r_me.setDomain("auth.example");
		ids_r_me.setPath("/");
		BasicClientCookie TGC = new BasicClientCookie("TGC", MainApplication.getInstance().getUser_2().getTGC());
		TGC.setVersion(1);
		TGC.setDomain("auth.example");
		TGC.setPath("/");
		
		cookieStore.addCookie(ids_r_me);
		cookieStore.addCookie(TGC);
		for (Cookie coo : cookieStore.getCookies()) {
			  LogBabyShow.e("netClient addtokenand ==" +  coo.getName());
			  }
		client.setCookieStore(cookieStore);
	}
}
