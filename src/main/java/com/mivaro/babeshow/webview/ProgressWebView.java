/*
 * Wraps a RedBabyWebView in a FrameLayout with a thin horizontal ProgressBar laid over its top
 * edge. init runs from every constructor, so inflated and code-created instances are built the
 * same way. Callers reach the web view through getWebView.
 */
package com.mivaro.babeshow.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.mivaro.babeshow.R;

/**
 * 带加载进度条的网页：RedBabyWebView 铺满，顶部叠一条 3dp 的横向进度条（id 为 R.id.prgress_wv）。
 * 默认的 WebChromeClient 随加载进度更新进度条，加载完成后隐藏；页面设置了自己的 WebChromeClient 时，
 * 可以按 R.id.prgress_wv 找到这条进度条自己更新。
 */
public class ProgressWebView extends FrameLayout {
	private RedBabyWebView mWebView;
	private ProgressBar mProgressBar;

	public ProgressWebView(Context context) {
		super(context);
		init(context);
	}

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ProgressWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mWebView = new RedBabyWebView(context);
		addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		mProgressBar.setId(R.id.prgress_wv);
		mProgressBar.setMax(100);
		// 3 dp rounded to pixels; for example, density 2.0 gives 6.5, which is truncated to 6.
		int height = (int) (3 * context.getResources().getDisplayMetrics().density + 0.5f);
		addView(mProgressBar, new LayoutParams(LayoutParams.MATCH_PARENT, height, Gravity.TOP));

		// Setting another WebChromeClient through getWebView replaces this one, and the bar then
		// stops moving unless the new client updates it.
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Full progress hides the bar; the next load that reports less than 100 shows it
				// again.
				if (newProgress >= 100) {
					mProgressBar.setVisibility(View.GONE);
				} else {
					if (mProgressBar.getVisibility() == View.GONE) {
						mProgressBar.setVisibility(View.VISIBLE);
					}
					mProgressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	/**
	 * 内部的网页控件
	 */
	public RedBabyWebView getWebView() {
		return mWebView;
	}
}
