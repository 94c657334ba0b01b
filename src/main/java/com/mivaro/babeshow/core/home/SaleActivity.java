/*
 * Shows the web page passed in the loadurl extra, with a title bar, progress bar, and back, share
 * and close buttons. Page start and page finish toggle a flag on MainApplication, and that flag
 * decides whether the chrome client's progress updates show the bar. Sharing uses the adContent
 * and logoUrl extras, falls back to the page title, and opens ShareActivity. shareActivity instead
 * downloads an image and shares it through WeiXinIntegrated. Back and close post a
 * WelcomeToHomeEvent on EventBus, and the WebView is paused, resumed and destroyed along with the
 * activity.
 */
package com.mivaro.babeshow.core.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.Logon.util.WeiXinIntegrated;
import com.mivaro.babeshow.core.album.model.Picture;
import com.mivaro.babeshow.core.babyshow.event.Event;
import com.mivaro.babeshow.core.share.ShareActivity;
import com.mivaro.babeshow.core.share.model.ShareBean;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.mivaro.babeshow.utils.FileUtils;
import com.mivaro.babeshow.utils.LogBabyShow;
import com.mivaro.babeshow.webview.ProgressWebView;
import com.mivaro.babeshow.webview.RedBabyCookieManager;
import com.mivaro.babeshow.webview.RedBabyWebView;
import com.mivaro.babeshow.webview.dao.JsCallJavaDao;

import de.greenrobot.event.EventBus;

import java.io.File;

import org.apache.http.Header;

public class SaleActivity extends BaseActivity implements View.OnClickListener {

	private RedBabyWebView webview;

	private String url;
	private ImageView adShare, adBack, adClose;
	private TextView adtitle;
	/**
	 * Latest page title from onReceivedTitle; gotoShare uses it when adContent is empty.
	 */
	private String titlestr;
	private String shareTitle;
	private ProgressBar mProgressBar;
	private String mAdContent;//广告标题
	private String mAdlogoUrl;
	private String TAG = "SaleActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sale);

		// All three extras may be absent; a missing loadurl means nothing is loaded.
		url = getIntent().getStringExtra("loadurl");
		mAdContent = getIntent().getStringExtra("adContent");
		mAdlogoUrl=getIntent().getStringExtra("logoUrl");
		adtitle = (TextView) findViewById(R.id.ad_title);
		adShare = (ImageView) findViewById(R.id.ad_share);
		adClose = (ImageView) findViewById(R.id.ad_close);
		adBack = (ImageView) findViewById(R.id.tv_mobileback);
		mProgressBar = (ProgressBar) findViewById(R.id.prgress_wv);
		
		
		// URLs containing extendSpace get no share or close buttons, which leaves only back.
		if (url!=null&&url.contains("extendSpace")) {
			adShare.setVisibility(View.GONE);
			adClose.setVisibility(View.GONE);
		}
		
		
		adShare.setOnClickListener(this);
		adBack.setOnClickListener(this);
		adClose.setOnClickListener(this);
		ProgressWebView mWebviewTmp = (ProgressWebView) findViewById(R.id.web_sale);
		webview = mWebviewTmp.getWebView();
		webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		// Page scripts can call JsCallJavaDao methods through the global name SNNativeClient.
		webview.addJavascriptInterface(new JsCallJavaDao(this),
				"SNNativeClient");

		 webview.setWebViewClient(new WebViewClient() {
		 @Override
		 public void onLoadResource(WebView view, String url) {
		 super.onLoadResource(view, url);
		 }
		
		 @Override
		 public boolean shouldOverrideUrlLoading(WebView view, String url) {
		 return super.shouldOverrideUrlLoading(view, url);
		 }
		
		 @Override
		 public void onPageFinished(WebView view, String url) {
		 super.onPageFinished(view, url);
		 // Turns automatic image loading on once the page finishes, if it was off.
		 if(!webview.getSettings().getLoadsImagesAutomatically())
		 webview.getSettings().setLoadsImagesAutomatically(true);
		 // The shared progress flag is on from page start to page finish; onProgressChanged shows
		 // the bar only while it is on.
		 MainApplication.getInstance().setEnableTalkProgressChange(false);
		 }
		
		 @Override
		 public void onPageStarted(WebView view, String url, Bitmap favicon) {
		 super.onPageStarted(view, url, favicon);
		 MainApplication.getInstance().setEnableTalkProgressChange(
		 true);
		 }
		 });

		WebChromeClient wvcc = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				titlestr = title;
				adtitle.setText(title);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {

				// At 100 the bar hides whatever the flag says, and on API 19 and above network
				// images are unblocked here.
				if (newProgress == 100) {
					mProgressBar.setVisibility(View.GONE);
					if (Build.VERSION.SDK_INT >= 19)
						webview.getSettings().setBlockNetworkImage(false);

				} else {
					// Below 100 the bar is shown and updated only while the shared flag marks a
					// load in progress; for example, 40 sets the bar to 40.
					if (MainApplication.getInstance()
							.getEnableTalkProgressChange()) {
						if (mProgressBar.getVisibility() == View.GONE)
							mProgressBar.setVisibility(View.VISIBLE);
						mProgressBar.setProgress(newProgress);
						LogBabyShow.d("ProgressWebView"
								, "newProgress :" + newProgress);
					}
				}

				super.onProgressChanged(view, newProgress);
			}
		};
		webview.setWebChromeClient(wvcc);
		LogBabyShow.d("sale url===" + url);
		if (url != null) {
			// Cookies are synced for this URL before the load starts.
			RedBabyCookieManager.syncCookie(this, url);
			webview.loadUrl(url);
		}

	}

	/*
	 * 弹出分享框
	 */
	public void popShareView() {
		gotoShare();

	}

	/**
	 * 分享界面
	 * */
	private void gotoShare() {
		// The share text comes from adContent when it is set, otherwise from the last received
		// page title; the shared link is always the original loadurl, not the page currently
		// shown.
		ShareBean shareBean = new ShareBean();

		if (TextUtils.isEmpty(mAdContent))
			shareTitle=titlestr;
		else shareTitle=mAdContent;
		
			
		
		shareBean.shareTitle = shareTitle;
		shareBean.shareWxContent = shareTitle;
		shareBean.shareWbContent = shareTitle;
		shareBean.shareWapUrl = url;

		// Without a logo, the icon and bitmap URLs are empty strings rather than null.
		if (!TextUtils.isEmpty(mAdlogoUrl)) {
			shareBean.shareIconUrl = mAdlogoUrl;
			shareBean.shareBitmapUrl = mAdlogoUrl;
		}else{
			shareBean.shareIconUrl = "";
			shareBean.shareBitmapUrl = "";
		}
		
		Intent intent = new Intent(this, ShareActivity.class);
		// ShareActivity receives fixed codes: sharefrom 43, shareType "5", picture id "0" and an
		// empty Picture, with isSharePic false.
		intent.putExtra("sharefrom", 43);
		intent.putExtra("sharbean", shareBean);
		intent.putExtra("isSharePic", false);
		intent.putExtra("sharepicId", "0");
		intent.putExtra("shareType", "5");
		intent.putExtra("picture", new Picture());
		startActivity(intent);

	}

	/**
	 * Downloads shareImgUrl into a fresh file, then shares the decoded image with the title, link
	 * and content through WeiXinIntegrated. shareWay is a numeric string shifted by one, so "0"
	 * becomes "1", and a non-numeric value throws NumberFormatException.
	 */
	public void shareActivity(final String shareTitle, final String shareContent,
			final String shareUrl, String shareImgUrl, final String shareWay) {
		File downloadFile = getEmptyFile();
		// With no usable folder there is no download, and only a log line is written.
		if (downloadFile == null) {
			LogBabyShow.d(TAG + "loaderror");
			return;
		}
		NetClient.get(shareImgUrl, null, new FileAsyncHttpResponseHandler(
				downloadFile) {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, File f) {
				LogBabyShow.d(TAG + "loaderror");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {

				// A missing or empty file counts as failure; otherwise ImageLoader decodes the
				// bitmap synchronously from the file URI.
				if (file.exists() && file.length() > 0) {
					Bitmap shareimageBitmap = ImageLoader.getInstance()
							.loadImageSync(
									"file://" + file.getAbsolutePath());
					int sWay = Integer.valueOf(shareWay) + 1;
					WeiXinIntegrated.SharePicToWX(SaleActivity.this, shareimageBitmap,
							shareTitle, shareUrl, shareContent,String.valueOf(sWay));
				} else {
					LogBabyShow.d(TAG + "loadfail");
				}
			}

		});
	}

	/**
	 * 取可写的文件
	 */
	private File getEmptyFile() {

		File mGalleryFolder = FileUtils.createFolders();

		File file = null;
		if (mGalleryFolder != null && mGalleryFolder.exists()) {
			// Only a path is built here, named download_ plus the current milliseconds;
			// FileAsyncHttpResponseHandler writes the file.
			file = new File(mGalleryFolder, "download_"
					+ System.currentTimeMillis() + ".jpg");
		}

		return file;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.tv_mobileback:
			// The title-bar back first walks the WebView history; only when there is none does it
			// finish and post the go-home event.
			if (webview != null && webview.canGoBack()) {
				webview.goBack();
			} else {
				finish();
				sendWelcomegoHome();
			}
			break;
		// 点击分享，弹出框
		case R.id.ad_share:
			gotoShare();
			break;
		case R.id.ad_close:
			// Close ignores the page history and always goes home.
			sendWelcomegoHome();
			finish();
			break;
		}

	}

	/** 发送回到主页事件 */
	private void sendWelcomegoHome() {
		// The event carries this class's simple name as its source.
		EventBus.getDefault().post(
				new Event.WelcomeToHomeEvent(SaleActivity.class.getSimpleName()));
	}

	@Override
	protected void onDestroy() {
		// After the base teardown, the WebView is detached from its parent, emptied and destroyed,
		// in that order.
		super.onDestroy();
		((ViewGroup) webview.getParent()).removeView(webview);
		webview.removeAllViews();
		webview.destroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// A request and result code of 201 carries a picked picture; its id and URL are passed to
		// the page's didPickCloundPic function as two single-quoted string arguments.
		if (requestCode == 201
				&& resultCode == 201) {
			String picId = intent.getStringExtra("printpicId");
			String picRUrl = intent.getStringExtra("printpicRUrl");
			LogBabyShow.d("SaleActivity============" + picId);
			String jsString = "javascript:didPickCloundPic(" + "'" + picId
					+ "','" + picRUrl + "')";
			webview.loadUrl(jsString);
		}
		super.onActivityResult(requestCode, resultCode, intent);

	}

	@Override
	protected void onResume() {
		super.onResume();
		webview.onResume();
		// resumeTimers and pauseTimers act on all WebViews in the process, so they are paired with
		// onResume and onPause, and the page-stat start and end calls are paired the same way.
		webview.resumeTimers();
		StatService.onPageStart(this, "广告页");
	}

	@Override
	protected void onPause() {
		super.onPause();
		webview.onPause();
		webview.pauseTimers();
		StatService.onPageEnd(this, "广告页");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Hardware back also walks the page history first; otherwise the default handling finishes
		// without posting the go-home event.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			webview.goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
