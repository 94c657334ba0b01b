/*
 * Builds the whole screen in code, with no layout file: a fixed-height title bar over a WebView
 * that fills the rest. The two back paths differ. The title bar's back closes the page at once,
 * while the hardware back key first steps back through the WebView's history and leaves only when
 * there is none.
 */
package com.mivaro.babeshow.core.Logon.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.mivaro.babeshow.BaseActivity;

/**
 * 条款网页：标题栏显示 extra "title"，下面的网页加载 extra "url"（如注册协议），点返回关闭。
 */
public class RuleWebActivity extends BaseActivity {

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra("title");
		String url = getIntent().getStringExtra("url");

		// Sizes below are dp times density; for example, the 48 dp title bar is 96 px at density
		// 2.0.
		float density = getResources().getDisplayMetrics().density;
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);

		LinearLayout titleBar = new LinearLayout(this);
		titleBar.setGravity(Gravity.CENTER_VERTICAL);
		titleBar.setBackgroundColor(Color.WHITE);
		TextView back = new TextView(this);
		back.setText("返回");
		back.setPadding((int) (12 * density), 0, (int) (12 * density), 0);
		back.setGravity(Gravity.CENTER);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView titleView = new TextView(this);
		titleView.setText(title);
		titleView.setTextColor(Color.BLACK);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setGravity(Gravity.CENTER);
		titleView.setSingleLine();
		titleBar.addView(back, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Width 0 with weight 1 gives the title whatever space the back button and the spacer
		// leave.
		titleBar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
		// 右侧留出与返回同宽的空白，标题居中
		View spacer = new View(this);
		titleBar.addView(spacer, new LinearLayout.LayoutParams((int) (60 * density), 1));
		root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (48 * density)));

		mWebView = new WebView(this);
		// With a WebViewClient set, links open inside this WebView instead of being handed to a
		// browser.
		mWebView.setWebViewClient(new WebViewClient());
		// Height 0 with weight 1 makes the WebView fill the space under the title bar.
		root.addView(mWebView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		setContentView(root);

		// With no url extra the page stays blank.
		if (url != null) {
			mWebView.loadUrl(url);
		}
	}

	@Override
	public void onBackPressed() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page name has to match the one in onPageEnd so the statistics can pair the two
		// calls.
		StatService.onPageStart(this, "注册条款");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "注册条款");
	}

	@Override
	protected void onDestroy() {
		// Frees the WebView's resources; it must not be touched after this.
		mWebView.destroy();
		super.onDestroy();
	}
}
