/*
 * Forgot-password screen that shows a web page instead of native input fields. The page address
 * comes from the app config's getNewPwdUrl. initView pulls the real web view out of the
 * ProgressWebView container and wires the back button. initData then registers a JavaScript
 * bridge, installs the page and chrome clients, syncs cookies for the URL and finally loads it.
 * The page client sets a global progress flag in MainApplication while a page loads, and it closes
 * the activity when navigation reaches a certain host. The chrome client copies each page title
 * into the header view. onDestroy tears the web view down.
 */
package com.mivaro.babeshow.core.Logon.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.utils.LogBabyShow;
import com.mivaro.babeshow.webview.ProgressWebView;
import com.mivaro.babeshow.webview.RedBabyCookieManager;
import com.mivaro.babeshow.webview.RedBabyWebView;
import com.mivaro.babeshow.webview.dao.JsCallJavaDao;

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {
	private RedBabyWebView webview;
	private ImageView backimg;
	/**
	 * url is read once in initData and is used both for the cookie sync and for loadPage; titlestr
	 * keeps the last title reported by the page.
	 */
	private String url, titlestr;
	private TextView titiView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpwd);
		initView();
		initData();
	}

	private void initView() {
		backimg = (ImageView) findViewById(R.id.tv_mobileback);
		ProgressWebView mWebviewTmp = (ProgressWebView) findViewById(R.id.web_pwd);
		webview = mWebviewTmp.getWebView();
		titiView = (TextView) findViewById(R.id.pwd_title);

		backimg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initData() {
		url = MainApplication.getInstance().getConfig().getNewPwdUrl;
		// Exposes JsCallJavaDao's methods to page scripts under the name SNNativeClient. It is
		// added before the first loadUrl so the first page can already reach it.
		webview.addJavascriptInterface(new JsCallJavaDao(this),
				"SNNativeClient");
		webview.setWebViewClient(new WebViewClient() {

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogBabyShow.d("shouldOverrideUrlLoading==" + url);
				// Any navigation whose URL contains this host ends the flow by finishing the
				// activity, so the reset page can send the user back to the app.
				if (url.contains("m.shop.example")) {
					finish();
				} else {

					view.loadUrl(url);
				}
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (webview.getSettings().getLoadsImagesAutomatically()) {
					webview.getSettings().setLoadsImagesAutomatically(true);
				}
				// Set false here and true in onPageStarted, so the flag is true only while a page
				// load is in progress.
				MainApplication.getInstance().setEnableTalkProgressChange(false);
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				MainApplication.getInstance().setEnableTalkProgressChange(true);
			}
		});
		 
		 
        WebChromeClient wvcc = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                titlestr = title;
                // The header text follows whatever title the currently loaded page reports.
                titiView.setText(title);
            }

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Once loading reaches 100, on API 19 and above, network image blocking is lifted
				// so images appear after the rest of the page.
				if (newProgress == 100) {
					if (Build.VERSION.SDK_INT >= 19) {
						webview.getSettings().setBlockNetworkImage(false);
					}
				}
			}
        };
        webview.setWebChromeClient(wvcc);
 
		// Cookies are synced for the target URL before loadPage, so the first request already
		// carries them.
		RedBabyCookieManager.syncCookie(this, url);

		loadPage();
	}

	private void loadPage() {
		LogBabyShow.d("sale url===" + url);
		// If the configured URL contains isSNMobileLogin, the screen closes without loading
		// anything.
		if (url.contains("isSNMobileLogin")) {
			finish();
		} else {
			webview.loadUrl(url);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "忘记密码");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "忘记密码");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_titleregister:
			Intent intents = new Intent(this, RegisterActivity.class);
			startActivity(intents);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy; once destroy is called the web view must not be touched
		// again.
		webview.removeAllViews();
		webview.destroy();
	}
}
