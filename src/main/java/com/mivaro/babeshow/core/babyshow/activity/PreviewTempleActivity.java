/*
 * Previews an album template in a WebView and, when the user taps post, downloads and unzips that
 * template before opening the directory picker. getData reads the preview URL and the template
 * bean from the launching Intent, and it must run before initView, which loads that URL. Lifecycle
 * callbacks start and stop the page's audio through JavaScript calls and pause or resume the
 * WebView timers. Posting is refused while the app-wide upload flag is set; otherwise a loading
 * dialog stays up until a DownloadTemplateTask callback closes it.
 */
package com.mivaro.babeshow.core.babyshow.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.config.BaiduEventConfig;
import com.mivaro.babeshow.core.album.SeleteDirActivity;
import com.mivaro.babeshow.core.album.model.ImportImageItem;
import com.mivaro.babeshow.core.babyshow.DownloadTemplateTask;
import com.mivaro.babeshow.core.babyshow.adapter.GridTemplateAdapter;
import com.mivaro.babeshow.core.babyshow.model.AlbumTemplate;
import com.mivaro.babeshow.core.babyshow.model.ModelBean;
import com.mivaro.babeshow.utils.LogBabyShow;
import com.mivaro.babeshow.utils.UITool;

import java.util.ArrayList;

public class PreviewTempleActivity extends BaseActivity implements View.OnClickListener {

	
	/**
	 * Loading dialog that stays up while the template downloads and unzips; every task callback
	 * dismisses it only if it is still showing.
	 */
	private Dialog postDialog;
	private ViewGroup rootView;
	private TextView tvPost;
	private WebView webYingji;
	private String mPreviewTempleUrl;
	private boolean isPreviewModel;
	
	private Dialog dialog;
	
	//组图参数
	ArrayList<ImportImageItem> piclist; //需要发送的文件列表
	String tmpFile;
	private String fileName;
	private ModelBean.Model model;
	
	/**
	 * Created on the first post tap and kept, so later taps call download() again on the same task
	 * and the same listener.
	 */
	private DownloadTemplateTask downloadTemplateTask;
	private AlbumTemplate.Template mTemplate;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_preview_temple);
		getData();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "影集模板预览页");
		// Runs the page function appAudioPlay through a javascript: URL, queued on the WebView; it
		// needs JavaScript enabled in initView.
		webYingji.post(new Runnable() {
			@Override
			public void run() {
				webYingji.loadUrl("javascript:appAudioPlay()");
				
			}
		});
		webYingji.onResume();
		// resumeTimers is process-wide, so it undoes the pauseTimers from onPause for every
		// WebView in the app.
		webYingji.resumeTimers();
	}

	private void getData() {
		isPreviewModel = getIntent().getBooleanExtra("isPreviewModel", false);
		mPreviewTempleUrl = getIntent().getStringExtra("previewurl");
		mTemplate = (AlbumTemplate.Template) getIntent().getSerializableExtra("templateBean");
		
	}

	private void initView() {
		dialog=getLoadingDialog(PreviewTempleActivity.this);
		postDialog = getLoadingDialog(this, "正在加载...", false);
		rootView = (ViewGroup) findViewById(R.id.root);
		tvPost = (TextView) findViewById(R.id.tv_post);
		webYingji = (WebView) findViewById(R.id.web_previewmodel);
		// An application-level switch forces this WebView onto a software layer.
		if(MainApplication.getInstance().isCloseHardWareAcceleration()){
			webYingji.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		webYingji.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The app-wide flag is true from onPageStarted until the page finishes loading,
				// and false from then on.
				MainApplication.getInstance().setEnableTalkProgressChange(false);
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				MainApplication.getInstance().setEnableTalkProgressChange(true);
			}
		});
		// Needed both by the template page and by the javascript: audio calls in onResume and
		// onPause.
		webYingji.getSettings().setJavaScriptEnabled(true);
		
		WebChromeClient  wvcc = new WebChromeClient(){
		    @Override
		    public void onProgressChanged(WebView view, int newProgress) {
		    	LogBabyShow.d("ProgressWebView","newProgress :"+newProgress);
		        super.onProgressChanged(view, newProgress);
		    }
		};
		webYingji.setWebChromeClient(wvcc);
		webYingji.loadUrl(mPreviewTempleUrl);
		findViewById(R.id.img_back).setOnClickListener(this);
		tvPost.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.tv_post://使用模板
			//判断是否有影集正在发布中

			if (!MainApplication.getInstance().getBoolean("isuploadingAlbum",false)){

				// Reached only when the isuploadingAlbum preference is false, which is also its
				// value when unset; the dialog goes up before the asynchronous download starts.
				if(postDialog!=null){
					postDialog.show();
				}
				useTemple();
			}else {
				displayToast("当前有影集正在发布中，请稍等~");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Logs the usage event, builds the SeleteDirActivity intent with type 11 and sets the
	 * adapter's static photo-count bounds, then starts the download; the intent is launched only
	 * from unzipSuccess.
	 */
	private void useTemple() {
		StatService.onEvent(this, BaiduEventConfig.getIdByLabel("影集模板使用"), "影集模板使用");
		final Intent selectDir = new Intent(this, SeleteDirActivity.class);
		selectDir.putExtra("type", 11);
		AlbumTemplate.Template template = MainApplication.getInstance().getTemplate();
		// The bounds are parsed from the template that MainApplication holds, while the download
		// below uses the Intent's templateBean; a non-numeric string throws NumberFormatException
		// before any download starts.
		GridTemplateAdapter.MIN_SELECT_COUNT = Integer.valueOf(template.getTpl_pic_min());
		GridTemplateAdapter.MAX_SELECT_COUNT = Integer.valueOf(template.getTpl_pic_num());
		if (downloadTemplateTask == null) {
			downloadTemplateTask = new DownloadTemplateTask(mTemplate,
					new DownloadTemplateTask.TemplateListenner() {

						@Override
						public void unzipSuccess() {
							if (postDialog != null && postDialog.isShowing()) {
								postDialog.dismiss();
							}
							UITool.openWindow(PreviewTempleActivity.this,
									selectDir,
									R.anim.activity_slide_right_in,
									R.anim.activity_slide_left_out);
						}

						@Override
						public void unzipFail(String returnMsg) {
							if (postDialog != null && postDialog.isShowing()) {
								postDialog.dismiss();
							}
							if (returnMsg.equals("FileNotFoundException")
									|| returnMsg.equals("IOException")
									|| !returnMsg.equals("badZip")) {
							}
							// This toast is shown for every unzip failure, whatever returnMsg
							// holds.
							displayToast("加载模板出现异常");
						}

						@Override
						public void downloadSuccess() {
							// A successful download leads straight into unzip on the same task,
							// and only the unzip result decides whether the next screen opens.
							downloadTemplateTask.unzip();
						}

						@Override
						public void downloadFail(String returnMsg) {
							// A download failure only closes the dialog, with no toast and no
							// navigation.
							if (postDialog != null && postDialog.isShowing()) {
								postDialog.dismiss();
							}
						}
					});
		}
		downloadTemplateTask.download();
		}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		((ViewGroup) webYingji.getParent()).removeView(webYingji);
		webYingji.removeAllViews();
		webYingji.destroy();
		webYingji = null;
	}
	@Override
	protected void onPause() {
		// Pauses page audio through the page function appAudioPause, queued on the WebView the
		// same way as in onResume.
		webYingji.post(new Runnable() {
			@Override
			public void run() {
				webYingji.loadUrl("javascript:appAudioPause()");
				
			}
		});
		webYingji.onPause();
		StatService.onPageEnd(this, "影集模板预览页");
		super.onPause();
		// pauseTimers halts JavaScript timers for all WebViews in the process until onResume calls
		// resumeTimers.
		webYingji.pauseTimers();
	}
	@Override
	protected void onStop() {
		// Pauses the WebView a second time when the activity is no longer visible.
		webYingji.onPause();
		super.onStop();
	}
	@Override 
	public void onBackPressed() {
		finish(); 
		super.onBackPressed();
	}
}
