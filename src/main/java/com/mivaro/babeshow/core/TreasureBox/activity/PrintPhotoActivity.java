/*
 * Hosts a web page whose address comes from the app config, gives it a native bridge, and passes
 * photo picks back into it. onCreate finds the views and reads the ad extras from the launching
 * intent. It then turns on JavaScript and DOM storage and installs clients that keep same-host
 * navigation in the view, show a loading dialog while pages load, and record the page title. The
 * title and ad extras later fill the share screen. The bridge's cloud-photo request comes back
 * through onActivityResult, which calls a page function with the chosen picture's id and address.
 */
package com.mivaro.babeshow.core.TreasureBox.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.TreasureBox.model.PrintNativeClientJsApi;
import com.mivaro.babeshow.core.album.model.Picture;
import com.mivaro.babeshow.core.share.ShareActivity;
import com.mivaro.babeshow.core.share.model.ShareBean;
import com.mivaro.babeshow.utils.LogBabyShow;
import com.mivaro.babeshow.utils.WebViewUtils;

public class PrintPhotoActivity extends BaseActivity implements View.OnClickListener {

	private WebView wb;
	private String titlestr;
	private TextView title;
	private ImageView Share;
	private ImageView  Back;
	private Dialog dialog;
	private String url;
	private PrintNativeClientJsApi mJSPrintApi;
	private boolean fromAd;
	private String mAdContent;
	private String mAdlogoUrl;
	private String mAdurl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_printphoto);
		 title = (TextView)findViewById(R.id.ad_title);
		 Share = (ImageView)findViewById(R.id.ad_share);
Back = (ImageView)  findViewById(R.id.tv_mobileback);
		
		mJSPrintApi=new PrintNativeClientJsApi(this);
		url=MainApplication.getInstance().getConfig().printPhotoUrl;
		mAdContent = getIntent().getStringExtra("adContent");
		mAdlogoUrl = getIntent().getStringExtra("logoUrl");
		fromAd = getIntent().getBooleanExtra("fromAd", false);
		// The share button shows only when the launcher passed fromAd as true; its click listener
		// is still set either way.
		if (fromAd == false) {
			Share.setVisibility(View.GONE);
		}
		Share.setOnClickListener(this);
		Back.setOnClickListener(this);
			
		wb = (WebView) findViewById(R.id.web_printptoto);
		dialog = getLoadingDialog(this);
		WebSettings ws = wb.getSettings();  
        ws.setUseWideViewPort(true); 
        ws.setJavaScriptEnabled(true);   
        // Page scripts reach the bridge's annotated methods through the global name
        // SNNativeClient. It is registered before loadUrl, so the first page can already see it.
        wb.addJavascriptInterface(mJSPrintApi, "SNNativeClient");
        ws.setDomStorageEnabled(true);   
        ws.setLoadWithOverviewMode(true); 
		wb.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The outer url field is named explicitly because the parameter of the same name
				// hides it. Only hosts are compared. A link to another host, or any link when the
				// configured address has no host, goes to the system as a view intent and is not
				// loaded here; if no app can handle it, the exception is ignored.
				String trustedHost = Uri.parse(PrintPhotoActivity.this.url).getHost();
				String host = Uri.parse(url).getHost();
				if (trustedHost == null || !trustedHost.equalsIgnoreCase(host)) {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (Exception e) {
					}
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The dismiss is skipped once the activity is finishing, so a load that ends
				// during shutdown does not touch the dialog; any exception is ignored.
				try {
					if (!PrintPhotoActivity.this.isFinishing()) {
						dialog.dismiss();
					}
					} catch (Exception e) {
					}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if (!PrintPhotoActivity.this.isFinishing()) {
					dialog.show();
				}
			}

		});
		
      final	 WebChromeClient wvcc = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {  
				super.onReceivedTitle(view, title);  
				// Kept as the share title for when the launcher gave no ad text.
				titlestr = title;
				 
			} 
		};
		wb.setWebChromeClient(wvcc);
		 
		WebViewUtils.setUserAgent(this, wb);
		// Cookies for the configured address are synced before the load, so the first request
		// carries them.
		WebViewUtils.synCookies(this, url);
		LogBabyShow.d("sale url===" + url);
		wb.loadUrl(url);
	} 

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_mobileback:
			// Back walks the WebView history first and closes the activity only when there is no
			// earlier page.
			if (wb.canGoBack()) {
				wb.goBack();
			} else {
				finish();
			}
			break;
		case R.id.ad_share:
			ShareBean shareBean = new ShareBean();
			// Example: with empty ad text and page title "X", the title and both content fields
			// become "X". An empty logo gives an empty icon address. The shared link is always the
			// configured address, not the page currently shown.
			shareBean.shareTitle = TextUtils.isEmpty(mAdContent) ? titlestr : mAdContent;
			shareBean.shareWxContent = shareBean.shareTitle;
			shareBean.shareWbContent = shareBean.shareTitle;
			shareBean.shareWapUrl = url;
			shareBean.shareIconUrl = TextUtils.isEmpty(mAdlogoUrl) ? "" : mAdlogoUrl;
			shareBean.shareBitmapUrl = shareBean.shareIconUrl;
			Intent intent = new Intent(this, ShareActivity.class);
			intent.putExtra("sharefrom", 43);
			intent.putExtra("sharbean", shareBean);
			intent.putExtra("isSharePic", false);
			intent.putExtra("sharepicId", "0");
			intent.putExtra("shareType", "5");
			intent.putExtra("picture", new Picture());
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// 云相册选中的照片交给页面
		if (requestCode == 201 && resultCode == 201) {
			// Request code 201 matches the bridge's goToPickCloudPhotos call, and the result code
			// must also be 201. The two extras are placed inside single quotes in a javascript:
			// URL, so the page receives them as string arguments.
			wb.loadUrl("javascript:didPickCloundPic('" + intent.getStringExtra("printpicId") + "','"
					+ intent.getStringExtra("printpicRUrl") + "')");
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

}
