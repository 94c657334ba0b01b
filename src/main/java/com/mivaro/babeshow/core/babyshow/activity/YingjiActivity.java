/*
 * Shows one album's web page in an embedded WebView, with a comment-count badge and popup menus
 * for favouriting, sharing, deleting and reporting the album. The Picture passed in the launch
 * intent drives everything: its wap album URL is loaded, its comment count and favourite flag
 * label the controls, and its creator id decides whether delete or report is offered. Favourite
 * and delete requests go to the server through NetClient, and their outcomes are broadcast so
 * other screens can update. Ids whose favourite was removed are collected and returned through
 * setResult when the user leaves. A registered receiver keeps the comment badge current, and the
 * lifecycle methods pause, resume and finally destroy the WebView.
 */
package com.mivaro.babeshow.core.babyshow.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.config.BaiduEventConfig;
import com.mivaro.babeshow.core.album.model.Picture;
import com.mivaro.babeshow.core.album.model.SimpleWrapper;
import com.mivaro.babeshow.core.babyshow.model.ReportBean;
import com.mivaro.babeshow.core.share.ShareActivity;
import com.mivaro.babeshow.core.share.model.ShareBean;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;
import com.mivaro.babeshow.utils.LogBabyShow;
import com.mivaro.babeshow.utils.UITool;
import com.mivaro.babeshow.webview.ProgressWebView;

import java.io.Serializable;
import java.util.ArrayList;

import lib.niftymodaldialogeffects.Effectstype;
import lib.niftymodaldialogeffects.NiftyDialogBuilder;

import org.apache.http.Header;

/**
 * Implements IWeiboHandler.Response so the Weibo SDK can report a share result back to this screen
 * through onResponse.
 */
public class YingjiActivity extends BaseActivity implements View.OnClickListener, IWeiboHandler.Response {

	public static final int WECHAT_SHARE = 1;
	public static final int PYQ_SHARE = 2;
	public static final int WEIBO_SHARE = 3;
	public static final int QQZONE_SHARE = 4;
	private int shareAction;
	String sharePicUrl;
	String albumUrl;
	private WebView webYingji;
	private ProgressBar mProgressBar;
	private IWeiboShareAPI mWeiboShareAPI = null;
	private int shareType = 0;
	private Dialog loadingDialog;
	private int index;
	private String url;
	private View view;
	private ViewGroup rootView;
	private TextView tvRedu;
	private ImageView imgMore;
	private PopupWindow morePop;
	private ImageView imgShare;
	private ImageView imgCollection;
	private ImageView imgDelete;
	/**
	 * Registered in initView and unregistered in onDestroy, so the two calls must stay paired.
	 */
	private UpdateReceiver mUpdateReceiver;
	private EditText mEtReportContent;
	private TextView mBtnConfirm;
	private LinearLayout topview;
	private LinearLayout bottomview;
	private PopupWindow reportPopWindow;
	private View reportPopView;
	/**
	 * Holds the report text read in ReportWinClick just before sendReportRequest sends it as
	 * picCont.
	 */
	private String mReportstr;
	/**
	 * The album shown here, taken from the "pic" extra; its favourite flag and comment count are
	 * changed in place as requests and broadcasts succeed.
	 */
	private Picture pic;
	private View moreView;
	private TextView moreCollext, moreDelete, moreShare, moreReport,
			moreCancle;
	private PopupWindow morePopWin;
	/**
	 * Result code used on every exit path (back icon and back key) so the caller can recognise the
	 * returned list.
	 */
	private int FAV_RESULTCODE =7;
	/**
	 * Pic ids whose favourite was removed during this visit; re-favouriting removes the id again,
	 * so the list holds at most one copy of each id.
	 */
	private ArrayList<Integer> canclefavlist=new ArrayList<Integer>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yingji);
		// The Weibo API is created and registered before anything else so a share response can be
		// handled below.
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp();
		// A Weibo response is only handled when the activity is being recreated from saved state.
		if (savedInstanceState != null) {
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}
		// The Picture must be read before initView, because initView reads its comment count,
		// favourite flag and creator id.
		pic = (Picture) getIntent().getExtras().getSerializable("pic");
		initView();
		index = getIntent().getIntExtra("index", 0);
		url = pic.getWapAlbumUrl();
		// 是否关闭硬件加速
		if (MainApplication.getInstance().isCloseHardWareAcceleration()) {
			// Software layering is switched on only when the app-wide setting asks to turn
			// hardware acceleration off.
			webYingji.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		}
		// Page start and finish flip an app-wide flag that the chrome client below reads to decide
		// whether progress updates are shown.
		webYingji.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (webYingji.getSettings().getLoadsImagesAutomatically()) {
					webYingji.getSettings().setLoadsImagesAutomatically(true);
				}
				// Cleared here so late progress callbacks after the page has finished no longer
				// move the progress bar.
				MainApplication.getInstance().setEnableTalkProgressChange(false);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				MainApplication.getInstance().setEnableTalkProgressChange(true);
			}

		});

		// At 100 percent the bar is hidden and, from API 19 on, network images are unblocked;
		// below 100 the bar is shown and updated only while the page-started flag is on.
		WebChromeClient wvcc = new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {

				if (newProgress == 100) {
					mProgressBar.setVisibility(View.GONE);// 加载完网页进度条消失
					// Network image blocking is lifted only from API level 19 on; older versions
					// keep whatever setting the WebView already has.
					if (Build.VERSION.SDK_INT >= 19) {
						webYingji.getSettings().setBlockNetworkImage(false);
					}
				} else {
					// For example, progress 40 with the flag on shows the bar at 40; the same
					// value after onPageFinished is ignored.
					if (MainApplication.getInstance().getEnableTalkProgressChange()) {
						if (mProgressBar.getVisibility() == View.GONE) {
							mProgressBar.setVisibility(View.VISIBLE);// 开始加载网页时显示进度条
						}

						mProgressBar.setProgress(newProgress);// 设置进度值
						LogBabyShow.d("ProgressWebView", "newProgress :" + newProgress);
					}
				}
				super.onProgressChanged(view, newProgress);
			}
		};
		webYingji.setWebChromeClient(wvcc);
		webYingji.loadUrl(url);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking is paired with onPageEnd in onPause under the same page name.
		StatService.onPageStart(this, "影集详情页");
		webYingji.onResume();
		// WebView timers are process-wide, so they are resumed here to undo pauseTimers in
		// onPause.
		webYingji.resumeTimers();
	}

	private void initView() {
		loadingDialog = getLoadingDialog(this);
		rootView = (ViewGroup) findViewById(R.id.root);
		// The layout holds a ProgressWebView wrapper; the inner WebView it exposes is the one
		// configured and loaded in onCreate.
		ProgressWebView mWebviewTmp = (ProgressWebView) findViewById(R.id.web_yingji);
		webYingji = mWebviewTmp.getWebView();
		mProgressBar = (ProgressBar) findViewById(R.id.prgress_wv);
		tvRedu = (TextView) findViewById(R.id.tv_redu);
		imgMore = (ImageView) findViewById(R.id.img_more);
		tvRedu.setOnClickListener(this);
		imgMore.setOnClickListener(this);

		findViewById(R.id.img_back).setOnClickListener(this);
		// The comment count must be a numeric string, possibly padded with spaces; a non-numeric
		// value throws NumberFormatException here.
		int count = Integer.valueOf(pic.getCommentCount().trim());
		// Counts above 99 are capped in the badge, so 150 shows "99+" while 42 shows "42".
		tvRedu.setText((count > 99 ? "99+" : count)+"");

		initReportPop();

		initMorePopwin();

		// Listens for comment-count updates so the badge stays current while this screen is open.
		mUpdateReceiver = new UpdateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("broadcast_update_comment");
		registerReceiver(mUpdateReceiver, filter);

	}

	/**
	 * Builds the small icon popup lazily on the first call and shows it; later calls toggle it,
	 * refreshing only the favourite icon before showing again.
	 */
	protected void isShow() {
		if(morePop==null){
		morePop = new PopupWindow();
		morePop.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.more_bg));

		view = LayoutInflater.from(this).inflate(R.layout.pop_yingji_more, null);

		morePop.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		morePop.setContentView(view);
		morePop.setOutsideTouchable(true);
		morePop.setAnimationStyle(R.style.popwin_anim_style);

		imgCollection = (ImageView) view.findViewById(R.id.img_collection);
		imgShare = (ImageView) view.findViewById(R.id.img_share);
		imgDelete = (ImageView) view.findViewById(R.id.img_delete);
		imgCollection.setOnClickListener(this);
		imgShare.setOnClickListener(this);
		imgDelete.setOnClickListener(this);
		// Delete is offered only when the signed-in user's id matches the album's creator id, both
		// compared after trimming spaces.
		if (MainApplication.getInstance().getUser_2().getId().trim()
				.equals(pic.getCreatorId().trim())) {
			imgDelete.setVisibility(View.VISIBLE);
		} else {
			imgDelete.setVisibility(View.GONE);
		}
		if ("1".equals(pic.getIsFavor())) {
			imgCollection.setImageResource(R.drawable.btn_image_detail_has_share_selector);
		} else {
			imgCollection.setImageResource(R.drawable.btn_image_detail_share_selector);
		}
		morePop.showAtLocation(imgMore, Gravity.BOTTOM, 0, 0);
		}else{
		// Second and later calls reuse the inflated views, so only the favourite icon can change
		// between showings.
		if (morePop.isShowing()) {
			morePop.dismiss();
		} else {
			if ("1".equals(pic.getIsFavor())) {
				imgCollection.setImageResource(R.drawable.btn_image_detail_has_share_selector);
			} else {
				imgCollection.setImageResource(R.drawable.btn_image_detail_share_selector);
			}
			morePop.showAtLocation(imgMore, Gravity.BOTTOM, 0, 0);
		}
	}
	}

	@Override
	public void onClick(View v) {
		// Handles the toolbar views and the icons of the popup built in isShow; the list-style
		// popup has its own listener, MoreWinClick.
		switch (v.getId()) {

		// Leaving through the back icon returns the cancelled-favourite ids just as onBackPressed
		// does.
		case R.id.img_back:
			Bundle canclefavbundle=new Bundle();
			canclefavbundle.putIntegerArrayList("canclefav", canclefavlist);
			Intent cancleIntent=new Intent();
			cancleIntent.putExtras(canclefavbundle);
			
			setResult(FAV_RESULTCODE,cancleIntent);
			finish();
			break;
		// The "more" icon opens the list-style popup built in initMorePopwin, or closes it if it
		// is already open.
		case R.id.img_more:
			if(this.morePopWin.isShowing()){
				this.morePopWin.dismiss();
			}else{
				this.morePopWin.showAtLocation(moreView, Gravity.BOTTOM, 0, 0);
			}
			break;
		case R.id.tv_redu:
			Intent commentIntent = new Intent(YingjiActivity.this,
					BabyShowCommentActivity.class);
			commentIntent.putExtra("picture", pic);
			commentIntent.putExtra("index", index);
			UITool.openWindow(YingjiActivity.this, commentIntent,
					R.anim.activity_slide_right_in,
					R.anim.activity_slide_left_out);
			break;
		// The collection, share and delete icons belong to the popup built in isShow, so that
		// popup is dismissed before acting.
		case R.id.img_collection:
			morePop.dismiss();
			doCollectRequest();
			break;
		case R.id.img_share:
			morePop.dismiss();
			gotoShare();
			break;
		case R.id.img_delete:
			final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
					.getInstance(this);
			// Deletion runs only after the user confirms in the dialog; cancelling just closes the
			// popup and the dialog.
			dialogBuilder.withButton1Text("删除").withButton2Text("取消")
					.withMessage("您确定要删除这个影集么？").withEffect(Effectstype.Slit)
					.withDuration(400).setButton1Click(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							morePop.dismiss();
							dialogBuilder.dismiss();
							doDelRequest();

						}
					}).setButton2Click(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							morePop.dismiss();
							dialogBuilder.dismiss();
						}
					}).show();
			break;
		default:
			break;
		}

	}

	/**
	 * Packs the share title, texts, thumbnail and image URLs into a ShareBean and hands it, with
	 * the Picture itself, to ShareActivity, which does the actual sharing.
	 */
	private void gotoShare() {
		ShareBean shareBean = new ShareBean();
		shareBean.shareTitle = getString(R.string.app_name);
		shareBean.shareWxContent = getString(R.string.shareyingji_details_wx);
		shareBean.shareWbContent = getString(R.string.shareyingji_details_wb);
		shareBean.shareIconUrl = pic.getThubmnailUrl();
		shareBean.shareBitmapUrl = pic.getRpicUrl();
		Intent intent = new Intent(this, ShareActivity.class);
		intent.putExtra("sharefrom", 48);
		intent.putExtra("sharbean", (Serializable) shareBean);// 传递所有分享信息
		intent.putExtra("isSharePic", false);// 是否分享的图片
		intent.putExtra("sharepicId", pic.getPicId()); // 分享的图片ID
		intent.putExtra("shareType", "0");
		intent.putExtra("picture", (Serializable) pic); // 直接把图片信息传过去
		startActivity(intent);

	}

	/**
	 * Builds the list-style popup once; its labels are fixed here from the Picture and later
	 * updated by doCollectRequest after a favourite change.
	 */
	private void initMorePopwin() {
		this.moreView = LayoutInflater.from(this).inflate(
				R.layout.pop_yingji_moreview, null);
		// Full width and content height; being focusable lets it take touches and close on the
		// back key.
		this.morePopWin = new PopupWindow(this.moreView, -1, -2, true);
		// A background drawable is set so that touches outside the window dismiss it.
		this.morePopWin.setBackgroundDrawable(new BitmapDrawable());
		this.morePopWin.setOutsideTouchable(true);
		this.morePopWin.setAnimationStyle(R.style.popwin_anim_style);
		this.moreCollext = ((TextView) this.moreView
				.findViewById(R.id.txt_collection));
		this.moreDelete = ((TextView) this.moreView
				.findViewById(R.id.txt_delete));
		this.moreShare = ((TextView) this.moreView
				.findViewById(R.id.download_img));
		this.moreShare.setText("分享");
		this.moreReport = ((TextView) this.moreView
				.findViewById(R.id.txt_report));
		this.moreCancle = ((TextView) this.moreView
				.findViewById(R.id.txt_cancle));

		// The label shows the opposite of the current state: "1" means already a favourite, so the
		// item offers to cancel it.
		if ("1".equals(pic.getIsFavor())) {
			this.moreCollext.setText("取消收藏");
		} else {
			this.moreCollext.setText("收藏");
		}
		// Owners see Delete and never Report; everyone else sees Report and never Delete.
		String userId = MainApplication.getInstance().getUser_2().getId();
		if (pic.getCreatorId().equals(userId)) {
			this.moreReport.setVisibility(View.GONE);
			this.moreDelete.setVisibility(View.VISIBLE);
		} else {
			this.moreReport.setVisibility(View.VISIBLE);
			this.moreDelete.setVisibility(View.GONE);
		}

		MoreWinClick moreWinClick = new MoreWinClick();
		this.moreCollext.setOnClickListener(moreWinClick);
		this.moreDelete.setOnClickListener(moreWinClick);
		this.moreShare.setOnClickListener(moreWinClick);
		this.moreReport.setOnClickListener(moreWinClick);
		this.moreCancle.setOnClickListener(moreWinClick);
	}

	/**
	 * Builds the report popup once, full screen and transparent, so the areas above and below the
	 * dialog body act as tap-to-close zones.
	 */
	private void initReportPop() {
		reportPopView = LayoutInflater.from(this).inflate(
				R.layout.dialog_report, null);
		reportPopWindow = new PopupWindow(reportPopView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, false);
		ColorDrawable cd = new ColorDrawable(0x00000000);
		reportPopWindow.setBackgroundDrawable(cd);
		reportPopWindow.setOutsideTouchable(true);
		reportPopWindow.setAnimationStyle(R.style.popwin_anim_style);
		// Focus is needed so the EditText inside can receive keyboard input.
		reportPopWindow.setFocusable(true);
		// The popup resizes when the keyboard opens, keeping the input and confirm button visible.
		reportPopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mEtReportContent = (EditText) reportPopView.findViewById(R.id.ed_report);
		mBtnConfirm = (TextView) reportPopView.findViewById(R.id.btnreport_confirm);
		topview = (LinearLayout) reportPopView.findViewById(R.id.topview);
		bottomview = (LinearLayout) reportPopView.findViewById(R.id.bottomview);
		
		ReportWinClick reportWinClick = new ReportWinClick();
		mBtnConfirm.setOnClickListener(reportWinClick);
		topview.setOnClickListener(reportWinClick);
		bottomview.setOnClickListener(reportWinClick);
	}

	/**
	 * 删除影集
	 */
	private void doDelRequest() {
		// The loading dialog is shown for the duration of the request and dismissed in both
		// onSuccess and onFailure.
		if (loadingDialog != null) {
			loadingDialog.show();
		}
		RequestParams params = new RequestParams();
		String cpiUrl = pic.getCpicUrl();
		// The album id is the last path segment of the cover URL without its extension, e.g.
		// ".../album/1024.jpg" gives "1024"; the segment must contain a dot or substring throws.
		String albumId = cpiUrl.substring(cpiUrl.lastIndexOf("/") + 1,
				cpiUrl.lastIndexOf("."));
		params.add("albumId", albumId);
		NetClient.get(MainApplication.getInstance().getConfig().host
				+ "album/deleteAlbum.do", params,
				new CustomHttpResponseHandler<SimpleWrapper>() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							SimpleWrapper response) {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						// A null response means parseJson could not read the body, in which case
						// nothing beyond closing the dialog happens.
						if (statusCode == 200 && response != null) {
							// 成功
							if ("0".equals(response.getRet())) {
								StatService
										.onEvent(
												YingjiActivity.this,
												BaiduEventConfig
														.getIdByLabel("相片/影集详情-删除"),
												"相片/影集详情-删除");

								// Other screens receive this broadcast with the list index of the
								// deleted album so they can remove it.
								Intent updateIntent = new Intent();
								updateIntent
										.setAction("broadcast_del_babyshow");
								updateIntent.putExtra("type", "delpic");
								updateIntent.putExtra("index", index);
								sendBroadcast(updateIntent);

								// The screen closes only after a confirmed delete; on an error the
								// server message is shown and the screen stays.
								finish();
							} else {
								// 失败
								displayToast(response.getMsg());
								return;
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String errorResponse) {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						// Any transport failure gets the generic network-error toast.
						displayToast(R.string.net_error);
					}

					@Override
					public SimpleWrapper parseJson(String src) {
						// Malformed JSON yields null rather than an exception, which onSuccess
						// treats as no usable response.
						SimpleWrapper wrapper = null;
						try {
							Gson gson = new Gson();
							wrapper = gson.fromJson(src, SimpleWrapper.class);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
						return wrapper;
					}
				});
	}

	/**
	 * 发送照片/影集的举报
	 */
	private void sendReportRequest() {
		RequestParams params = new RequestParams();
		params.put("picId", pic.getPicId());
		params.put("picType", pic.getPicType());
		params.put("picCont", mReportstr);

		// The reply is handled by ReportHandler, which closes the report popup only when the
		// server accepts the report.
		NetClient.get(MainApplication.getInstance().getConfig().host
				+ "report/addReport.do", params, new ReportHandler());
	}

	/**
	 * Toggles the favourite state on the server: a flag of "0" adds a favourite, and any other
	 * value removes it.
	 */
	private void doCollectRequest() {

		RequestParams params = new RequestParams();

		params.put("picId", pic.getPicId());
		params.put("picType", pic.getPicType());
		params.put("familyId", MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyId());
		String s= "0".equals(pic.getIsFavor()) ? "comment/addFav.do"
				: "comment/delFav.do";
				// A final copy lets the callback tell whether this call was an add or a remove
				// once the reply arrives.
				final String requestUrl = s;
		NetClient.get(MainApplication.getInstance().getConfig().host + s,
				params, new CustomHttpResponseHandler<SimpleWrapper>() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							SimpleWrapper response) {
						// No loading dialog is opened for this request; it is only closed here if
						// one happens to be showing.
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						if (statusCode == 200 && response != null) {
							// 成功
							if ("0".equals(response.getRet())) {
								// On success the local flag is set to match the server, so the
								// next tap sends the opposite request.
								if (requestUrl.equals("comment/addFav.do")) {
									StatService
											.onEvent(
													YingjiActivity.this,
													BaiduEventConfig
															.getIdByLabel("相片/影集详情-收藏"),
													"相片/影集详情-收藏");
									pic.setIsFavor("1");

									Toast.makeText(
											YingjiActivity.this,
											YingjiActivity.this
													.getString(R.string.collect_add_success),
											Toast.LENGTH_SHORT).show();
								} else {
									StatService
											.onEvent(
													YingjiActivity.this,
													BaiduEventConfig
															.getIdByLabel("相片/影集详情-取消收藏"),
													"相片/影集详情-取消收藏");
									pic.setIsFavor("0");
									Toast.makeText(
											YingjiActivity.this,
											YingjiActivity.this
													.getString(R.string.collect_cancel_success),
											Toast.LENGTH_SHORT).show();
								}

								// 更新按钮的状态和取消收藏列表
								if ("1".equals(pic.getIsFavor())) {
									// After an add the id leaves the cancel list; after a remove
									// it is added only if absent, so repeated toggles never
									// duplicate an id.
									if(canclefavlist.contains(Integer.valueOf(pic.getPicId())))
										canclefavlist.remove(Integer.valueOf(pic.getPicId()));
									moreCollext.setText("取消收藏");
								} else {
									moreCollext.setText("收藏");
									if(!canclefavlist.contains(Integer.valueOf(pic.getPicId())))
										canclefavlist.add(Integer.valueOf(pic.getPicId()));
								}

								// 发送广播，更新收藏的状态
								Intent intent = new Intent(
										"broadcast_update_babyshow");
								// Other screens receive the new favourite flag and list index so
								// they can update their copy of this album.
								intent.putExtra("type", "updateFavor");
								intent.putExtra("isFavor", pic.getIsFavor());
								intent.putExtra("index", index);
								sendBroadcast(intent);
							} else {
								// 失败
								displayToast(response.getMsg());
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String errorResponse) {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						// On failure the local favourite flag is unchanged, so the menu label
						// stays as it was.
						displayToast(R.string.net_error);
					}

					@Override
					public SimpleWrapper parseJson(String src) {
						// Any parse exception is caught here, so onSuccess sees a null response
						// and does nothing.
						SimpleWrapper wrapper = null;
						try {
							Gson gson = new Gson();
							wrapper = gson.fromJson(src, SimpleWrapper.class);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return wrapper;
					}
				});
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// Weibo result codes 0, 1 and 2 map to success, cancelled and failed toasts; any other
		// code shows nothing.
		switch (baseResp.errCode) {
		case 0:
			displayToast(getString(R.string.weibosdk_demo_toast_share_success));
			break;
		case 1:
			displayToast(getString(R.string.weibosdk_demo_toast_share_canceled));
			break;
		case 2:
			displayToast(getString(R.string.weibosdk_demo_toast_share_failed));
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// The WebView is detached from its parent before removeAllViews and destroy, and the
		// comment receiver is released in between.
		super.onDestroy();
		((ViewGroup) webYingji.getParent()).removeView(webYingji);
		unregisterReceiver(mUpdateReceiver);
		webYingji.removeAllViews();
		webYingji.destroy();
	}

	@Override
	protected void onPause() {
		// The WebView is paused before the activity's own onPause runs.
		webYingji.onPause();
		super.onPause();
		StatService.onPageEnd(this, "影集详情页");
		// pauseTimers stops timers for every WebView in the process; onResume resumes them.
		webYingji.pauseTimers();
	}

	@Override
	protected void onStop() {
		// Pausing again on stop keeps the WebView paused even if onPause was skipped for this
		// transition.
		webYingji.onPause();
		super.onStop();
	}

	/**
	 * 举报请求的返回处理，ret 为 "0" 表示成功
	 */
	private final class ReportHandler extends
			CustomHttpResponseHandler<ReportBean> {

		/**
		 * Only a status of 200 with a parsed body is acted on; ret "0" closes the popup, and any
		 * other ret shows the server's message while the popup stays open for another try.
		 */
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				ReportBean response) {
			LogBabyShow.d("get onSuccess sendCheckRegiste= ");
			if (statusCode == 200 && response != null) {
				String ret = response.getRet();
				if ("0".equals(ret)) {
					displayToast("您的举报已提交");
					reportPopWindow.dismiss();
				} else {
					displayToast(response.getMsg());
				}

			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String errorResponse) {
			// Failures are only logged, so the popup stays open with the user's text in it.
			LogBabyShow.d("get onFailure Report= ");

		}

		@Override
		public ReportBean parseJson(String src) {
			LogBabyShow.d("get parseJson Report= " + src);
			// Returns null when the body cannot be parsed, which onSuccess then ignores.
			ReportBean bean = null;
			try {
				Gson gson = new Gson();
				bean = gson.fromJson(src, ReportBean.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bean;
		}
	}

	// 定义更新界面的广播接收器
	private final class UpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only broadcasts typed "comment" are handled; other types are ignored.
			String type = intent.getStringExtra("type");
			if ("comment".equals(type)) {
				int commentNum = intent.getIntExtra("comment_num", 0);

				// 再次更新界面
				tvRedu.setText((commentNum > 99 ? "99+" : commentNum) + "评论");

				// The Picture's count is also updated so that a comment screen opened later
				// receives the new number.
				pic.setCommentCount(String.valueOf(commentNum));
			} 
		}
	}
	/**
	 * 举报弹窗单击事件的处理逻辑
	 */
	private final class ReportWinClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Empty input is rejected with a toast; otherwise the text is stored in mReportstr and
			// sent.
			case R.id.btnreport_confirm:
				mReportstr = mEtReportContent.getText().toString();
				if (TextUtils.isEmpty(mReportstr)) {
					displayToast("请输入举报原因");
					return;
				} else {// 发送举报请求到服务器
					sendReportRequest();
				}
				break;
			// Both outer areas of the full-screen popup close it without sending anything.
			case R.id.topview:
				reportPopWindow.dismiss();
				break;
			case R.id.bottomview:
				reportPopWindow.dismiss();
				break;
			default:
				break;
			}
		}
		
	}
	/**
	 * Handles the items of the list-style popup; each branch first closes that popup before
	 * acting.
	 */
	private final class MoreWinClick implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			// Tapping Report while the report popup is already open closes it instead of reopening
			// it.
			case R.id.txt_report:
				morePopWin.dismiss();
				if (reportPopWindow.isShowing()) {
					reportPopWindow.dismiss();
				} else {
					// The input is cleared each time the report popup opens, so earlier text is
					// not resent.
					mEtReportContent.setText("");
					reportPopWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
				}
				break;
			case R.id.txt_delete:
				morePopWin.dismiss();
				// Same confirmation flow as the icon popup's delete in onClick: only confirming
				// starts doDelRequest.
				final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
						.getInstance(YingjiActivity.this);
				dialogBuilder.withButton1Text("删除").withButton2Text("取消")
						.withMessage("您确定要删除这个影集么？")
						.withEffect(Effectstype.Slit).withDuration(400)
						.setButton1Click(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								morePopWin.dismiss();
								dialogBuilder.dismiss();
								doDelRequest();

							}
						}).setButton2Click(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								morePopWin.dismiss();
								dialogBuilder.dismiss();
							}
						}).show();

				break;
			case R.id.txt_cancle:
				morePopWin.dismiss();
				break;
			// This item is relabelled "分享" in initMorePopwin, so it starts sharing.
			case R.id.download_img:
				morePopWin.dismiss();
				gotoShare();
				break;
			// The label of this item is updated by doCollectRequest once the server confirms the
			// change.
			case R.id.txt_collection:
				morePopWin.dismiss();
				doCollectRequest();
				break;
			
			
			}
		}
	}
	@Override
	public void onBackPressed() {
		// Back returns the ids whose favourite was cancelled, under "canclefav", so the caller can
		// update its list.
		Bundle canclefavbundle=new Bundle();
		canclefavbundle.putIntegerArrayList("canclefav", canclefavlist);
		Intent cancleIntent=new Intent();
		cancleIntent.putExtras(canclefavbundle);
		
		setResult(FAV_RESULTCODE,cancleIntent);
		finish();
		super.onBackPressed();
	}

}
