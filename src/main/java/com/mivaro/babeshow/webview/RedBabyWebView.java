/*
 * Configures a WebView for the app's pages when it is constructed, and offers a static helper that
 * deletes WebView cache files and databases from app storage. Every constructor runs init, so
 * XML-inflated and code-built views carry the same settings.
 */
package com.mivaro.babeshow.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mivaro.babeshow.utils.FileUtils;

import java.io.File;

/**
 * 应用内网页：打开 JavaScript 与 DOM 存储，页面内的链接在本控件中打开。
 * 登录态由 RedBabyCookieManager 写入 Cookie，原生能力由页面通过 addJavascriptInterface 注册的 SNNativeClient 调用。
 */
public class RedBabyWebView extends WebView {

	public RedBabyWebView(Context context) {
		super(context);
		init();
	}

	public RedBabyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RedBabyWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setSupportZoom(false);
		settings.setLoadsImagesAutomatically(true);
		// Every navigation is loaded in this same view and reported as handled, so no link leaves
		// the app for another browser.
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}

	/**
	 * 清除网页缓存：WebView 的缓存目录与缓存数据库。在后台线程调用（只删文件）。
	 */
	public static void clearWebViewCache(Context context) {
		// deleteDatabase simply returns false for a missing database; the catch covers any
		// exception thrown instead.
		try {
			context.deleteDatabase("webview.db");
			context.deleteDatabase("webviewCache.db");
		} catch (Exception e) {
			// 数据库不存在
		}
		// The parent of the files directory is the app's data directory, where WebView keeps its
		// app_webview folder.
		File dataDir = context.getFilesDir().getParentFile();
		if (dataDir != null) {
			FileUtils.DeleteFile(new File(dataDir, "app_webview/Cache"));
		}
		FileUtils.DeleteFile(new File(context.getCacheDir(), "webviewCache"));
		FileUtils.DeleteFile(new File(context.getCacheDir(), "org.chromium.android_webview"));
	}
}
