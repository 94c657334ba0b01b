/*
 * Shows an activity topic's web page in a WebView and adds native controls for sharing, reporting,
 * deleting, marking elite or top, and unfollowing. It also shows the progress of a background
 * topic upload. onCreate builds the views and the popup menu, then initData reads the launch
 * extras, syncs cookies, loads the URL and registers two broadcast receivers. After each page
 * load, the page is asked to run getParams(); getTopicDetailParams takes a JSON reply of topic
 * fields and posts GETPARAMSSUCCESS, so checkAuthority sets the menu for the user's role on the
 * handler thread. The role IDs and the isTop/isGood flags are shared by the menu, the update
 * responses and the events sent when the page closes.
 */
package com.mivaro.babeshow.core.talk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.album.model.Picture;
import com.mivaro.babeshow.core.album.ui.ImportImageView;
import com.mivaro.babeshow.core.babyshow.event.Event;
import com.mivaro.babeshow.core.babyshow.model.ReportBean;
import com.mivaro.babeshow.core.home.model.UploadData;
import com.mivaro.babeshow.core.share.ShareActivity;
import com.mivaro.babeshow.core.share.model.ShareBean;
import com.mivaro.babeshow.core.talk.bean.AddTalkReq;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;
import com.mivaro.babeshow.utils.FunctionUtil;
import com.mivaro.babeshow.utils.LogBabyShow;
import com.mivaro.babeshow.webview.ProgressWebView;
import com.mivaro.babeshow.webview.RedBabyCookieManager;
import com.mivaro.babeshow.webview.RedBabyWebView;
import com.mivaro.babeshow.webview.dao.JsCallJavaDao;

import de.greenrobot.event.EventBus;

import lib.niftymodaldialogeffects.Effectstype;
import lib.niftymodaldialogeffects.NiftyDialogBuilder;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动话题模块的网页详情页
 *
 */
public class ActivityTalkDetailActivity extends BaseActivity implements OnClickListener {
	/**
	 * Inner WebView of the ProgressWebView. onDestroy sets it to null, so the handler and
	 * receivers check it before use.
	 */
	private RedBabyWebView mTalkWebview;
	private TextView mTalkTitle;
	private ImageView mTalkBack;
	private ImageView mTalkShare;
	private ImageView mTalkMore;
	/**
	 * Starts as "0" and is replaced by the launch extra or by getTopicDetailParams.
	 * getTopicCntParams parses it with Integer.valueOf, so it must hold digits by then.
	 */
	private String topicId = "0";
	private LinearLayout mBottomLl;
	private TextView mTxtreport, mTxtdelete, mTxtcancle, mTxtrefresh, mTxtup, mTxtelite, mTxtfocus;
	/**
	 * "1" means the flag is set. UpdateHandler flips both flags, and MoreWinClick reads them to
	 * choose between setting and clearing.
	 */
	private String isTop;//0认为是一般贴
	private String isGood;//0认为是一般贴
	private String accountAdminId;// 当前用户id
	private String circleAdminId;// 圈主id
	private String topicAdminId;// 话题发起者id
	/**
	 * Replaced by onNewIntent and forwarded unchanged to the upload service.
	 */
	private String isShare = "0";
	private TextView mUploadTalkNum;
	private RelativeLayout mUploadAlbumView;
	private ProgressBar mUploadProgressBar;
	private ImageView mReuploadmUploadAlbumViewTxt;
	private ImportImageView mUploadAlbumimgView;
	private ImageView mUploadshareViewclose;
	private TextView mUploadAlbumViewTxt;
	private Intent uploadIntent = null;
	private UploadData fileData;
	private AddTalkReq addtalkreq;
	private AddtalkReceiver mAddtalkReceiver;
	private PopupWindow morePopWin;
	private View morePopView;
	private String topicTitle;
	private String mtopicContent;
	private String sharePicUrl;
	private String webviewUrl;
	private String msgurl;
	private boolean fromMsg;
	private String circleId;
	/**
	 * Sent in the back broadcast: "0" when nothing changed, "1" after a successful topic update,
	 * "2" after a topic is published here.
	 */
	private String isrefreshAll = "0";
	/**
	 * Taken from the refresh broadcast; "1" makes the handler reload the whole page instead of
	 * calling refreshTopic.
	 */
	private String isdetailrefreshAll;
	private int isRemove = -1;// 话题状态变化：1 取消关注或删除，2 加精/置顶变更
	/**
	 * Operation code for updateTopic.do: 1 elite, 2 top, 3 delete, 4 clear elite, 5 clear top.
	 * MoreWinClick sets it before sendUpdateRequest.
	 */
	private int type;
	/**
	 * List index from the "position" extra, -1 when absent. When both this and isRemove are -1,
	 * getTopicCntParams posts no event.
	 */
	private int position_item = -1;
	private String refreshtopicId;
	private String refreshdetailId;
	private boolean isActivityTopic;//是否是活动跳转过来的

	/**
	 * Message codes for mhandler. PUSH_OUT_SUCCESS is delayed after a publish so the success text
	 * stays visible briefly.
	 */
	public static final int REFRESH_WEBVIEW = 31;
	private static final int GETPARAMSSUCCESS = 33;
	public static final int PUSH_OUT_SUCCESS = 3;

	/**
	 * Bound to the looper of the thread that creates the activity, so broadcasts and the params
	 * callback reach the views through it.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_WEBVIEW:
				// A full refresh syncs cookies and reloads. Otherwise the page's refreshTopic is
				// called; JSONObject.quote turns an ID of 42 into refreshTopic("42"), escaping any
				// quotes.
				if ("1".equals(isdetailrefreshAll)) {
					RedBabyCookieManager.syncCookie(ActivityTalkDetailActivity.this, webviewUrl);
					if (mTalkWebview != null) {
						mTalkWebview.reload();
					}
				} else {
					try {
						if (mTalkWebview != null && refreshtopicId != null && !refreshtopicId.isEmpty()) {
							mTalkWebview.loadUrl("javascript:refreshTopic(" + JSONObject.quote(refreshtopicId) + ")");
						}
					} catch (Exception e) {

					}
				}

				break;
			case GETPARAMSSUCCESS:
				// checkAuthority calls equals on accountAdminId, so it is skipped while the user
				// ID is unknown.
				if (accountAdminId != null) {
					checkAuthority();
				}
				break;
			case PUSH_OUT_SUCCESS:
				// Hides the upload bar once the delay after a successful publish has run out.
				mUploadAlbumView.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views are found before the listeners and initData use them. The popup is built before
		// initData so its menu items exist when checkAuthority runs, and EventBus is registered
		// before any load can post events.
		setContentView(R.layout.activity_talk_detail);
		EventBus.getDefault().register(this);
		initView();
		initViewListener();
		initmorePopWin();
		initData();
	}

	private void initmorePopWin() {
		morePopView = LayoutInflater.from(this).inflate(R.layout.pop_addtalk_moreview, null);
		// Focusable popup at full width. The empty BitmapDrawable background is what lets outside
		// touches and the back key dismiss a PopupWindow on older Android releases.
		morePopWin = new PopupWindow(morePopView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		morePopWin.setBackgroundDrawable(new BitmapDrawable());
		morePopWin.setOutsideTouchable(true);
		morePopWin.setAnimationStyle(R.style.popwin_fade_anim_style);
		// Tapping the dim layer behind the menu closes it.
		morePopView.findViewById(R.id.bg_mengceng).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				morePopWin.dismiss();
			}
		});
		// Every dismissal, whether by tap, back key or a menu choice, plays the slide-down
		// animation on the panel.
		morePopWin.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				morePopView.findViewById(R.id.popview).startAnimation(
						AnimationUtils.loadAnimation(ActivityTalkDetailActivity.this, R.anim.popwin_down));
			}
		});
		mTxtreport = (TextView) morePopView.findViewById(R.id.txt_report);
		mTxtfocus = (TextView) morePopView.findViewById(R.id.txt_focus);
		mTxtdelete = (TextView) morePopView.findViewById(R.id.txt_delete);
		mTxtelite = (TextView) morePopView.findViewById(R.id.txt_elite);
		mTxtup = (TextView) morePopView.findViewById(R.id.txt_up);
		mTxtrefresh = (TextView) morePopView.findViewById(R.id.txt_refresh);
		mTxtcancle = (TextView) morePopView.findViewById(R.id.txt_cancle);
		// Only on devices reporting this exact model string, an extra stub view is shown in the
		// menu.
		if (Build.MODEL.equals("M353")) {
			morePopView.findViewById(R.id.txt_stub).setVisibility(View.VISIBLE);
		}

		// One listener serves all seven menu items and switches on the view ID.
		MoreWinClick moreWinClick = new MoreWinClick();
		mTxtreport.setOnClickListener(moreWinClick);
		mTxtfocus.setOnClickListener(moreWinClick);
		mTxtdelete.setOnClickListener(moreWinClick);
		mTxtelite.setOnClickListener(moreWinClick);
		mTxtup.setOnClickListener(moreWinClick);
		mTxtrefresh.setOnClickListener(moreWinClick);
		mTxtcancle.setOnClickListener(moreWinClick);
	}

	private void initView() {
		mTalkTitle = (TextView) findViewById(R.id.talk_title);
		mTalkBack = (ImageView) findViewById(R.id.talk_back);
		mTalkShare = (ImageView) findViewById(R.id.talk_detail_share);
		mTalkMore = (ImageView) findViewById(R.id.talk_detail_more);
		// Only the inner WebView is kept; the wrapper stays in the layout.
		ProgressWebView mTalkProgressWebview = (ProgressWebView) findViewById(R.id.talk_webview);
		mTalkWebview = mTalkProgressWebview.getWebView();
		mBottomLl = (LinearLayout) findViewById(R.id.bottom_ll);
		mUploadTalkNum = (TextView) findViewById(R.id.upload_talk_num);

		mUploadAlbumView = (RelativeLayout) findViewById(R.id.uploadalbum_view);
		mUploadProgressBar = (ProgressBar) findViewById(R.id.album_progress);
		mReuploadmUploadAlbumViewTxt = (ImageView) findViewById(R.id.reupload_btn);
		mUploadAlbumimgView = (ImportImageView) findViewById(R.id.album_fistimg);
		mUploadshareViewclose = (ImageView) findViewById(R.id.uploadalbum_close);
		mUploadAlbumViewTxt = (TextView) findViewById(R.id.uploading_info);


	}

	private void initViewListener() {
		mTalkBack.setOnClickListener(this);
		mTalkShare.setOnClickListener(this);
		mTalkMore.setOnClickListener(this);
		// The more button stays disabled until checkAuthority has adjusted the menu to the user's
		// role.
		mTalkMore.setEnabled(false);
		mBottomLl.setVisibility(View.GONE);
		mUploadTalkNum.setVisibility(View.GONE);
	}

	private void initWebViewClient() {
		// The bridge is named SNNativeClient. initData installs it before the first loadUrl, so
		// the first page can already see it.
		mTalkWebview.addJavascriptInterface(new JsCallJavaDao(this), "SNNativeClient");
		mTalkWebview.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The app-wide flag is true while a page is loading and turns false in
				// onPageFinished.
				MainApplication.getInstance().setEnableTalkProgressChange(true);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Image loading is switched back on if it had been turned off.
				if (!mTalkWebview.getSettings().getLoadsImagesAutomatically()) {
					mTalkWebview.getSettings().setLoadsImagesAutomatically(true);
				}
				// Runs after every finished load, reloads included, so the params and the menu are
				// refreshed each time.
				mTalkWebview.loadUrl("javascript:getParams()");
				MainApplication.getInstance().setEnableTalkProgressChange(false);
				super.onPageFinished(view, url);
			}
		});
	}

	private void initData() {
		// The title is fixed and never changes with the topic.
		mTalkTitle.setText("活动");
		String url0 = null;
		String topicId0 = null;
		if (getIntent() != null) {
			topicId0 = getIntent().getStringExtra("topicId");
			circleAdminId = getIntent().getStringExtra("circleAdminId");
			topicAdminId = getIntent().getStringExtra("topicAdminId");
			isTop = getIntent().getStringExtra("isTop");
			isGood = getIntent().getStringExtra("isGood");
			topicTitle = getIntent().getStringExtra("topicTitle");
			sharePicUrl = getIntent().getStringExtra("sharePicUrl");
			url0 = getIntent().getStringExtra("url");
			mtopicContent = getIntent().getStringExtra("topicContent");
			fromMsg = getIntent().getBooleanExtra("fromMsg", false);
			msgurl = getIntent().getStringExtra("targeturl");
			position_item = getIntent().getIntExtra("position", -1);
		}
		// From a message, only targeturl is used, and only when it starts with "http"; topicId
		// then stays "0" until the page supplies params. Otherwise the url and topicId extras are
		// used when present.
		if (fromMsg) {
			if (msgurl.startsWith("http")) {
				webviewUrl = msgurl;
			}
		} else {
			if (url0 != null) {
				webviewUrl = url0;
			}
			if (topicId0 != null) {
				topicId = topicId0;
			}
		}
		// ID of the signed-in user, compared with the circle admin and topic author IDs in
		// checkAuthority.
		accountAdminId = MainApplication.getInstance().getUser_2().getId();
		initWebViewClient();
		// With no usable URL, nothing is loaded and the menu stays disabled.
		if (webviewUrl != null) {
			RedBabyCookieManager.syncCookie(this, webviewUrl);
			mTalkWebview.loadUrl(webviewUrl);
		}
		// Reused by the retry button and the remind dialog, which add the stored upload data
		// before starting the service.
		uploadIntent = new Intent(this, UploadTalkService.class);
		mAddtalkReceiver = new AddtalkReceiver();
		IntentFilter showupload = new IntentFilter();
		showupload.addAction("talkdetail_broadcast_upload");
		// Both receivers registered here are unregistered in onDestroy.
		registerReceiver(mAddtalkReceiver, showupload);
		IntentFilter refreshTalkIf = new IntentFilter();
		refreshTalkIf.addAction("talkdetaillist_broadcast_refresh");
		refreshTalkIf.addAction("activity_talkdetaillist_broadcast_refresh");
		refreshTalkIf.addAction("talklist_broadcast_refresh");
		// talklist_broadcast_refresh is also the action this activity sends from onBackPressed, so
		// its own broadcast reaches this receiver too.
		registerReceiver(refreshTalkListBr, refreshTalkIf);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Upload data is kept only when it comes from AddTalkActivity. setIntent is not called, so
		// getIntent() still returns the original launch intent.
		if ("AddTalkActivity".equals(intent.getStringExtra("comefrom"))) {
			addtalkreq = (AddTalkReq) intent.getSerializableExtra("addTalkReq");
			fileData = (UploadData) intent.getSerializableExtra("file_data");
			isShare = intent.getStringExtra("isShare");
		}
		super.onNewIntent(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.talk_back:
			// When opened from a message, a WelcomeToHomeEvent is posted before leaving.
			if (fromMsg) {
				EventBus.getDefault().post(new Event.WelcomeToHomeEvent("ActivityTalkDetailActivity"));
			}
			onBackPressed();
			break;
		case R.id.talk_detail_share:
			gotoShare();
			break;
		case R.id.talk_detail_more:
			// Toggles the menu. The up animation starts just before the popup is shown at the
			// bottom of the window.
			if (morePopWin.isShowing()) {
				morePopWin.dismiss();
			} else {
				morePopView.findViewById(R.id.popview).startAnimation(
						AnimationUtils.loadAnimation(this, R.anim.popwin_up));
				morePopWin.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// pauseTimers pauses the timers of every WebView in the process; onResume resumes them.
		mTalkWebview.onPause();
		mTalkWebview.pauseTimers();
		StatService.onPageEnd(ActivityTalkDetailActivity.this, "活动话题详情页面");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (webviewUrl != null) {
			RedBabyCookieManager.syncCookie(this, webviewUrl);
		}
		// A refresh ID received earlier from a broadcast is replayed on every resume.
		if (mTalkWebview != null && refreshtopicId != null && !refreshtopicId.isEmpty()) {// 刷新话题
			mTalkWebview.loadUrl("javascript:refreshTopic(" + JSONObject.quote(refreshtopicId) + ")");
		}
		mTalkWebview.onResume();
		mTalkWebview.resumeTimers();
		StatService.onPageStart(ActivityTalkDetailActivity.this, "活动话题详情页面");
	}

	@Override
	protected void onDestroy() {
		// EventBus and both receivers are unregistered. The WebView is removed from its parent
		// before destroy, and the field is then nulled for the null checks elsewhere.
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		if (refreshTalkListBr != null) {
			unregisterReceiver(refreshTalkListBr);
		}
		if (mAddtalkReceiver != null) {
			unregisterReceiver(mAddtalkReceiver);
		}
		((ViewGroup) mTalkWebview.getParent()).removeView(mTalkWebview);
		mTalkWebview.removeAllViews();
		mTalkWebview.destroy();
		mTalkWebview = null;
	}

	/**
	 * 圈子事件：类型为6时刷新网页
	 * 
	 * @param event
	 */
	public void onEventMainThread(Event.CircleEvent event) {
		// Only update type 6 causes a reload; all other CircleEvents are ignored.
		if (event.getUpdateType() == 6) {
			if (mTalkWebview != null) {
				if (webviewUrl != null) {
					RedBabyCookieManager.syncCookie(this, webviewUrl);
				}
				mTalkWebview.reload();
			}
		}
	}

	/**
	 * Share data comes from the intent or from the page params. When the topic content is empty,
	 * the text falls back to string resources.
	 */
	private void gotoShare() {
		ShareBean shareBean = new ShareBean();
		shareBean.shareTitle = topicTitle;
		shareBean.shareBitmapUrl = sharePicUrl;
		shareBean.shareWapUrl = webviewUrl;
		Intent intent_share = new Intent(this, ShareActivity.class);
		intent_share.putExtra("sharefrom", 49);
		intent_share.putExtra("sharbean", shareBean);
		intent_share.putExtra("isSharePic", false);
		if (TextUtils.isEmpty(mtopicContent)) {
			shareBean.shareWxContent = getString(R.string.sharetopic_details_wx);
			shareBean.shareWbContent = getString(R.string.sharetopic_details_wb);
		} else {
			shareBean.shareWxContent = mtopicContent;
			shareBean.shareWbContent = mtopicContent;
		}
		intent_share.putExtra("sharepicId", "");
		intent_share.putExtra("shareType", "");
		intent_share.putExtra("circleSource", "talkdetail");
		intent_share.putExtra("picture", new Picture());
		startActivity(intent_share);
	}

	/**
	 * Shown on the "remind" upload status. Confirming sets UploadTalkService.forceUpload and
	 * restarts the service with the stored request; cancelling only hides the upload bar.
	 */
	public void showRemindUploadDialog() {
		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
		dialogBuilder.withButton1Text("上传").withButton2Text("取消").withMessage("当前为4G/3G/2G网络环境，是否继续上传？")
				.withEffect(Effectstype.RotateBottom).withDuration(200).setButton1Click(new OnClickListener() {

					@Override
					public void onClick(View v) {
						UploadTalkService.forceUpload.set(true);
						uploadIntent.putExtra("addTalkReq", addtalkreq);
						uploadIntent.putExtra("file_data", fileData);
						uploadIntent.putExtra("isShare", isShare);
						startService(uploadIntent);
						dialogBuilder.dismiss();
					}
				}).setButton2Click(new OnClickListener() {

					@Override
					public void onClick(View v) {
						mUploadAlbumView.setVisibility(View.INVISIBLE);
						dialogBuilder.dismiss();
					}
				}).show();
	}

	/**
	 * Stores the refresh IDs and mode, then posts REFRESH_WEBVIEW 500 ms later instead of
	 * refreshing at once.
	 */
	private BroadcastReceiver refreshTalkListBr = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent intent) {
			refreshtopicId = intent.getStringExtra("refreshId");
			refreshdetailId = intent.getStringExtra("refreshdetailId");
			isdetailrefreshAll = intent.getStringExtra("isrefreshAll");
			Message msg = new Message();
			msg.what = REFRESH_WEBVIEW;
			mhandler.sendMessageDelayed(msg, 500);
		}
	};

	/**
	 * Plain GET with the current type and topicId. UpdateHandler receives the type now, so a later
	 * menu choice cannot change how this response is read.
	 */
	private void sendUpdateRequest() {
		RequestParams params = new RequestParams();
		params.put("type", type);
		params.put("topicId", topicId);
		NetClient.get(MainApplication.getInstance().getConfig().host + "topic/updateTopic.do?", params, new UpdateHandler(
				type));
	}

	/**
	 * Unfollows the topic in circleId with replyId 0. circleId is set only by
	 * getTopicDetailParams.
	 */
	private void senddelAboutMeReq() {
		RequestParams params = new RequestParams();
		params.put("circleId", circleId);
		params.put("topicId", topicId);
		params.put("replyId", 0);
		NetClient.get(MainApplication.getInstance().getConfig().host + "circle/delAboutMe.do?", params,
				new delAboutMeHandler());
	}

	private final class UpdateHandler extends CustomHttpResponseHandler<ReportBean> {
		int type1;

		public UpdateHandler(int type) {
			type1 = type;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, ReportBean response) {
			LogBabyShow.d("get onSuccess sendCheckRegiste= ");
			// Only status 200 with a parsed bean is handled, and ret "0" means success; onFailure
			// only logs.
			if (statusCode == 200 && response != null) {
				String ret = response.getRet();
				if ("0".equals(ret)) {
					// Success marks the list for a full refresh and flips the local flag. For
					// example, type 4 sets isGood to "0", so the next elite tap sends type 1.
					isrefreshAll = "1";
					if (type1 == 1) {
						displayToast("加精成功");
						isGood = "1";
						isRemove = 2;
					} else if (type1 == 2) {
						displayToast("置顶成功");
						isTop = "1";
						isRemove = 2;
					} else if (type1 == 3) {
						// onBackPressed broadcasts and calls finish, and execution then continues
						// to the reload and checkAuthority below.
						displayToast("删除成功");
						isRemove = 1;
						onBackPressed();
					} else if (type1 == 4) {
						isGood = "0";
						isRemove = 2;
						displayToast("取消加精成功");
					} else if (type1 == 5) {
						isTop = "0";
						isRemove = 2;
						displayToast("取消置顶成功");
					}
					// Reloading re-runs getParams. checkAuthority relabels the elite and top items
					// from the flipped flags.
					RedBabyCookieManager.syncCookie(ActivityTalkDetailActivity.this, webviewUrl);
					mTalkWebview.reload();
					checkAuthority();
				} else {
					if (type1 == 1) {
						displayToast("加精失败");
					} else if (type1 == 2) {
						displayToast("置顶失败");
					} else if (type1 == 3) {
						displayToast("删除失败");
					} else if (type1 == 4) {
						displayToast("取消加精失败");
					} else if (type1 == 5) {
						displayToast("取消置顶失败");
					}
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
			LogBabyShow.d("get onFailure Report= ");
		}

		/**
		 * Returns null when Gson cannot parse the body, and onSuccess then does nothing.
		 */
		@Override
		public ReportBean parseJson(String src) {
			LogBabyShow.d("get parseJson Report= " + src);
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

	private class MoreWinClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			// The menu closes before any action, so a dialog or a new screen never opens over it.
			morePopWin.dismiss();
			switch (v.getId()) {
			case R.id.txt_report:
				Intent intent = new Intent(ActivityTalkDetailActivity.this, TalkReportActivity.class);
				// Report passes picType "4" along with the topic ID.
				intent.putExtra("topicId", topicId);
				intent.putExtra("picType", "4");
				startActivity(intent);
				break;
			case R.id.txt_focus:
				senddelAboutMeReq();
				break;
			case R.id.txt_delete:
				// The type is set now and read when the confirmation dialog's delete button calls
				// sendUpdateRequest.
				type = 3;
				displayDeleteTalk();
				break;
			case R.id.txt_elite:
				// Chooses set or clear from the current flag: isGood "1" sends 4, anything else,
				// null included, sends 1.
				if ("1".equals(isGood)) {
					type = 4;
				} else {
					type = 1;
				}
				sendUpdateRequest();
				break;
			case R.id.txt_up:
				if ("1".equals(isTop)) {
					type = 5;
				} else {
					type = 2;
				}
				sendUpdateRequest();
				break;
			// Manual refresh syncs cookies first so the reloaded page carries the current session.
			case R.id.txt_refresh:
				RedBabyCookieManager.syncCookie(ActivityTalkDetailActivity.this, webviewUrl);
				mTalkWebview.reload();
				break;
			default:
				break;

			}

		}

	}

	/**
	 * On success, isRemove becomes 1 so the list is told the topic was dropped, and the menu item
	 * is hidden to prevent a second unfollow.
	 */
	private final class delAboutMeHandler extends CustomHttpResponseHandler<ReportBean> {
		@Override
		public void onSuccess(int statusCode, Header[] headers, ReportBean response) {
			LogBabyShow.d("get onSuccess sendCheckRegiste= ");
			if (statusCode == 200 && response != null) {
				String ret = response.getRet();
				if ("0".equals(ret)) {
					isRemove = 1;
					displayToast("取消关注成功");
					mTxtfocus.setVisibility(View.GONE);
				} else {
					displayToast("取消关注失败");
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
			LogBabyShow.d("get onFailure Report= ");
		}

		@Override
		public ReportBean parseJson(String src) {
			LogBabyShow.d("get parseJson Report= " + src);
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

	/**
	 * 用wap端获取话题详情页所需参数
	 * @param response
	 */
	public void getTopicDetailParams(String response) {
		try {
			JSONObject js = new JSONObject(response);
			topicId = FunctionUtil.getJSONValue(js, "topicId");
			circleAdminId = FunctionUtil.getJSONValue(js, "circleAdminId");
			topicAdminId = FunctionUtil.getJSONValue(js, "topicAdminId");
			isTop = FunctionUtil.getJSONValue(js, "isTop");
			isGood = FunctionUtil.getJSONValue(js, "isGood");
			topicTitle = FunctionUtil.getJSONValue(js, "topicTitle");
			sharePicUrl = FunctionUtil.getJSONValue(js, "sharePicUrl");
			webviewUrl = FunctionUtil.getJSONValue(js, "url");
			mtopicContent = FunctionUtil.getJSONValue(js, "topicContent");
			circleId = FunctionUtil.getJSONValue(js, "circleId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mhandler.sendEmptyMessage(GETPARAMSSUCCESS);
	}

	/**
	 * Circle admins get set/clear labels and, when the page was opened from FocusFragment for
	 * another user's topic, the unfollow item. Topic authors lose elite and top but keep delete.
	 * Everyone else also loses delete and sees unfollow only when opened from FocusFragment.
	 */
	private void checkAuthority() {
		if (accountAdminId.equals(circleAdminId)) {// 版主
			if ("1".equals(isTop)) {
				mTxtup.setText("取消置顶");
			} else {
				mTxtup.setText("置顶");
			}
			if ("1".equals(isGood)) {
				mTxtelite.setText("取消加精");
			} else {
				mTxtelite.setText("加精");
			}
			if ("FocusFragment".equals(getIntent().getStringExtra("comefrom"))
					&& !accountAdminId.equals(topicAdminId)) {
				mTxtfocus.setVisibility(View.VISIBLE);
			}
		} else if (accountAdminId.equals(topicAdminId)) {// 楼主
			mTxtelite.setVisibility(View.GONE);
			mTxtup.setVisibility(View.GONE);
		} else {
			mTxtelite.setVisibility(View.GONE);
			mTxtup.setVisibility(View.GONE);
			mTxtdelete.setVisibility(View.GONE);
			if ("FocusFragment".equals(getIntent().getStringExtra("comefrom"))) {
				mTxtfocus.setVisibility(View.VISIBLE);
			}
		}
		// Enables the menu only after the items match the role.
		mTalkMore.setEnabled(true);
	}

	@Override
	public void onBackPressed() {
		Intent intentlist = new Intent("talklist_broadcast_refresh");
		intentlist.putExtra("refreshId", topicId);
		intentlist.putExtra("isrefreshAll", isrefreshAll);
		sendBroadcast(intentlist);
		if (mTalkWebview != null) {
			mTalkWebview.loadUrl("javascript:getTopicCntParams()");
		}
		finish();
	}

	/**
	 * 给js调用的-获取话题回复数PV条数
	 */
	public void getTopicCntParams(String response) {
		try {
			JSONObject js = new JSONObject(response);
			String pvStr = FunctionUtil.getJSONValue(js, "pv");
			String replyCntStr = FunctionUtil.getJSONValue(js, "replyCnt");
			if (pvStr != null && replyCntStr != null) {
				if (position_item == -1 && isRemove == -1) {
					return;
				} else {
					Event.FocusEvent updateEvent = new Event.FocusEvent();
					updateEvent.setUpdateType(116);
					updateEvent.setUpdateTypeItemNum(position_item);
					updateEvent.setUpdateTypeTopicId(Integer.valueOf(topicId));
					updateEvent.setUpdateTypeIsRemove(isRemove);
					updateEvent.setUpdateTypeIsGood(isGood);
					updateEvent.setUpdateTypeIsTop(isTop);
					updateEvent.setPv(Integer.valueOf(pvStr));
					updateEvent.setReplyCnt(Integer.valueOf(replyCntStr));
					EventBus.getDefault().post(updateEvent);
					LogBabyShow.d(pvStr + ",replyCnt = " + replyCntStr);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Confirmation before a delete. The type field, already set to 3, is sent when the user
	 * confirms.
	 */
	private void displayDeleteTalk() {
		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
		dialogBuilder.withButton1Text("删除").withButton2Text("否").withMessage("确认删除此话题吗？")
				.withEffect(Effectstype.RotateBottom).withDuration(200).setButton1Click(new OnClickListener() {

					@Override
					public void onClick(View v) {
						sendUpdateRequest();
						dialogBuilder.dismiss();
					}
				}).setButton2Click(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
					}
				}).show();
	}

	/**
	 * Drives the upload bar from the service's uploadTalkstatus broadcasts, and also handles the
	 * retry button click.
	 */
	private final class AddtalkReceiver extends BroadcastReceiver implements OnClickListener {

		@Override
		public void onReceive(Context arg0, Intent intent) {
			String uploadstatus = intent.getStringExtra("uploadTalkstatus");
			if ("pushoutsuccess".equals(uploadstatus)) {
				if (mTalkWebview != null) {
					if (webviewUrl != null) {
						RedBabyCookieManager.syncCookie(ActivityTalkDetailActivity.this, webviewUrl);
					}
					mTalkWebview.reload();
				}
				// After a publish, the page is reloaded and asked to refresh its reply list, a
				// FocusEvent of type 0 is posted, and the bar is hidden 2000 ms later.
				isrefreshAll = "2";
				mUploadAlbumViewTxt.setText("话题发布成功");
				mTalkWebview.loadUrl("javascript:refreshReplyList()");
				Event.FocusEvent newEvent = new Event.FocusEvent();
				newEvent.setUpdateType(0);
				EventBus.getDefault().post(newEvent);
				mhandler.sendEmptyMessageDelayed(PUSH_OUT_SUCCESS, 2 * 1000);
			} else if ("hasSensitivewords".equals(uploadstatus) || "addtalkfail".equals(uploadstatus)) {
				mUploadAlbumView.setVisibility(View.INVISIBLE);
			} else if ("success".equals(uploadstatus)) {
				mReuploadmUploadAlbumViewTxt.setVisibility(View.GONE);
				mUploadProgressBar.setVisibility(View.GONE);
				mUploadshareViewclose.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						mUploadAlbumView.setVisibility(View.GONE);
						// Closing after success clears the shared TalkTaskList.
						TalkTaskList.clear();
					}
				});
			} else if ("start".equals(uploadstatus)) {
				// Reset on every start, so only a start that carries the marker extra marks the
				// topic as coming from an activity.
				isActivityTopic = false;
				if (intent.getStringExtra("is_activity_topic") != null
						&& intent.getStringExtra("is_activity_topic").equals("is_activity_topic")) {
					isActivityTopic = true;
				}
				mUploadAlbumView.setVisibility(View.VISIBLE);
				mReuploadmUploadAlbumViewTxt.setVisibility(View.GONE);
				mUploadshareViewclose.setVisibility(View.GONE);
				mUploadAlbumViewTxt.setText("正在发布中...");
			} else if ("fail".equals(uploadstatus)||"pause".equals(uploadstatus)||"forcePause".equals(uploadstatus)) {
				mUploadAlbumView.setVisibility(View.VISIBLE);
				mUploadAlbumViewTxt.setText("话题发布失败");
				mReuploadmUploadAlbumViewTxt.setVisibility(View.VISIBLE);
				mReuploadmUploadAlbumViewTxt.setOnClickListener(this);
				mUploadProgressBar.setVisibility(View.GONE);
				mUploadshareViewclose.setVisibility(View.VISIBLE);
				mUploadshareViewclose.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						mUploadAlbumView.setVisibility(View.GONE);
						TalkTaskList.clear();
						// Closing after a failure also clears the task list and stops the upload
						// service.
						stopService(uploadIntent);
					}
				});
			} else if ("update".equals(uploadstatus) || "update_each_picture".equals(uploadstatus)) {
				long currentsize = intent.getLongExtra("crrentsize", 0);
				long totalsize = intent.getLongExtra("totalsize", 1);
				// The multiplication comes before the long division so the percentage keeps
				// precision: 300 of 1200 bytes gives 30000 / 1200 = 25. totalsize defaults to 1
				// when the extra is missing.
				int showProgress = (int) (100 * currentsize / totalsize);
				mUploadProgressBar.setVisibility(View.VISIBLE);
				mUploadProgressBar.setProgress(showProgress);
			} else if ("remind".equals(uploadstatus)) {
				showRemindUploadDialog();
			}
		}

		@Override
		public void onClick(View view) {
			mUploadAlbumView.setVisibility(View.VISIBLE);
			mReuploadmUploadAlbumViewTxt.setVisibility(View.GONE);
			mUploadshareViewclose.setVisibility(View.GONE);
			mUploadProgressBar.setVisibility(View.VISIBLE);
			mUploadAlbumViewTxt.setText("正在发布中...");
			uploadIntent.putExtra("activity_topic", "activity_topic");
			uploadIntent.putExtra("addTalkReq", addtalkreq);
			uploadIntent.putExtra("file_data", fileData);
			uploadIntent.putExtra("isShare", isShare);
			startService(uploadIntent);
		}
	}
}
