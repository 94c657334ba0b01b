/*
 * Shows one discussion topic as a web page and lets the user post a text reply with queued photos
 * and videos. The page calls back through the script bridge to fill in topic fields such as
 * circleId and the admin ids. A reply then goes through a local text check, a server permission
 * check (sendisAuthPostReq), and finally UploadTalkService, whose progress comes back as
 * broadcasts to AddtalkReceiver. Most UI work is routed through mhandler, which receives codes
 * from this class, the bridge callbacks and AddTalkAdapter. The "more" popup sends top, mark-good,
 * delete and unfollow requests, whose results update the flags that onBackPressed and
 * getTopicCntParams report to other screens.
 */
package com.mivaro.babeshow.core.talk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.config.BaiduEventConfig;
import com.mivaro.babeshow.core.Logon.model.FamilylistBean;
import com.mivaro.babeshow.core.album.SeleteFolderActivity;
import com.mivaro.babeshow.core.album.model.Picture;
import com.mivaro.babeshow.core.album.model.SimpleWrapper;
import com.mivaro.babeshow.core.album.recordervedio.CaptureVideoActivity;
import com.mivaro.babeshow.core.album.ui.ImportImageView;
import com.mivaro.babeshow.core.babyshow.activity.AddCircleActivity;
import com.mivaro.babeshow.core.babyshow.event.Event;
import com.mivaro.babeshow.core.babyshow.model.ReportBean;
import com.mivaro.babeshow.core.editimage.EditImageActivity;
import com.mivaro.babeshow.core.home.model.UploadBean;
import com.mivaro.babeshow.core.home.model.UploadData;
import com.mivaro.babeshow.core.photo.videoupload.NetworkHelper;
import com.mivaro.babeshow.core.share.ShareActivity;
import com.mivaro.babeshow.core.share.model.ShareBean;
import com.mivaro.babeshow.core.talk.adapter.AddTalkAdapter;
import com.mivaro.babeshow.core.talk.bean.AddReplyReq;
import com.mivaro.babeshow.model.User;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;
import com.mivaro.babeshow.utils.FileUtils;
import com.mivaro.babeshow.utils.FunctionUtil;
import com.mivaro.babeshow.utils.LogBabyShow;
import com.mivaro.babeshow.utils.PlayVideoUtils;
import com.mivaro.babeshow.utils.UITool;
import com.mivaro.babeshow.webview.ProgressWebView;
import com.mivaro.babeshow.webview.RedBabyCookieManager;
import com.mivaro.babeshow.webview.RedBabyWebView;
import com.mivaro.babeshow.webview.dao.JsCallJavaDao;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import lib.niftymodaldialogeffects.Effectstype;
import lib.niftymodaldialogeffects.NiftyDialogBuilder;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 话题详情页面
 */
public class TalkDetailActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Log prefix used by getFinishedStatus and by the REFRESH_WEBVIEW error path.
	 */
	private String TAG = "TalkDetailActivity";

	private ImageView mtalkBack;
	private ImageView mtalkMore;
	private ImageView mtalkShare;
	private EditText mtalkComment;
	private Button mtalkSubmit;
	private InputMethodManager inputMethodManager;
	private ImageView mtalkDetailAdd;
	private ImageView reuploadtxtAlbumView;
	/**
	 * Static, so the queue outlives any one instance and is shared with AddTalkAdapter, which gets
	 * the same list reference. initData, clearAfterClickPublish and onDestroy empty it. Handler
	 * messages and activity results index into it by position, so the order of items matters.
	 * upDateNum's text assumes room for nine entries.
	 */
	public static List<UploadBean> uploadList = new LinkedList<>();// 待上传的图片/视频
	private ImportImageView uploadAlbumimgView;// 图片信息
	private TextView mUploadNum;// 上传图片数
	private ProgressBar uploadProgressBar;
	private TextView txtAlbumView;
	private RelativeLayout uploadAlbumView;
	private GridView mtalkCommentPic;
	private LinearLayout mtalkCommentll;
	private LinearLayout mBottomll;
	private ImageView uploadshareViewclose;
	private TextView mTxtreport;
	private TextView mTxtup;
	private TextView mTxtdelete;
	private TextView mTxtelite;
	private TextView mTxtfocus;
	private TextView mTxtrefresh;
	private TextView mTxtcancle;
	private TextView uploadImport;
	private TextView uploadPhoto;
	private TextView uploadVideo;
	private TextView uploadCancle;
	private TextView mtalkSelectNum;

	private AddTalkAdapter atAdapter;
	private AddtalkReceiver mAddtalkReceiver;
	private String accountAdminId;
	private String circleAdminId;
	private String topicAdminId;
	private String isTop;
	private String isGood;
	private String topicTitle;
	private String sharePicUrl;
	/**
	 * Starting page address. An intent extra, a message target or the page callback can replace
	 * it. It is also used for cookie sync, reloads and the share link.
	 */
	private String url = "http://topic.example/web/wap/res/BY1XW2H1ecHN3KrKimGZ.do";
	/**
	 * Starts as "0" until an intent extra or the page callback supplies the real id.
	 * getTopicCntParams passes it to Integer.valueOf, so it must stay numeric.
	 */
	private String topicId = "0";
	private String mtopicContent;
	private String circleType;
	private boolean fromMsg;
	private String msgurl;
	private String joinState;
	private String circleId;
	private String topicReplyCnt;

	private PopupWindow uploadPopWin;
	private View uploadView;
	private PopupWindow morePopWin;
	private View morePopView;
	private RedBabyWebView mtalkWebview;

	/**
	 * Action code for topic/updateTopic.do. MoreWinClick sets it just before sendUpdateRequest.
	 * The delete dialog reads it again when confirmed, so it must still hold 3 at that point.
	 */
	private int type;
	private String mEditRatio;
	private String mEditTplId;
	private int mEditPosition;
	/**
	 * List position passed by the caller in the "position" extra, with -1 when absent. Together
	 * with isRemove, it decides whether getTopicCntParams posts an update event.
	 */
	private int position_item = -1;
	/**
	 * UpdateHandler writes 1 or 2, delAboutMeHandler writes 1 and AddtalkReceiver writes 3. The
	 * value rides in the FocusEvent posted from getTopicCntParams.
	 */
	private int isRemove = -1;// -1无变化，1移除，2修改，3发布跟帖
	/**
	 * Becomes "1" after any successful top, mark-good or delete action. onBackPressed broadcasts
	 * it to the list screens.
	 */
	private String isrefreshAll = "0";
	/**
	 * Filled by refreshTalkListBr. "1" makes REFRESH_WEBVIEW reload the whole page; any other
	 * value only calls the page's refreshReplyList().
	 */
	private String isdetailrefreshAll;
	private String topicType;

	private Context mContext;
	private boolean isuploading = false;
	private boolean iscloseupload = false;
	/**
	 * For photos this is set before the camera starts, and handleFromCamera reads it back from
	 * here rather than from the result. For videos it comes from the "capturePath" extra of the
	 * result.
	 */
	private String capturePath;
	private boolean isuploadshare = false;
	private List<String> unUsedPicUrl = new ArrayList<>();
	private IWeiboShareAPI mWeiboShareAPI = null;

	/**
	 * Message code for mhandler. It must differ from every other code in the switch (0–4 and
	 * 30–33).
	 */
	public static final int REFRESH_WEBVIEW = 31;
	private String refreshdetailId;

	// 网页回调：获取话题详情参数
	public void getTopicDetailParams(String obj) {
		// Called by the page with a JSON string. Each field is overwritten in turn, so a
		// JSONException midway leaves earlier fields updated and later ones unchanged.
		// GETPARAMSSUCCESS is still sent either way.
		try {
			JSONObject json = new JSONObject(obj);
			topicId = FunctionUtil.getJSONValue(json, "topicId");
			circleAdminId = FunctionUtil.getJSONValue(json, "circleAdminId");
			topicAdminId = FunctionUtil.getJSONValue(json, "topicAdminId");
			isTop = FunctionUtil.getJSONValue(json, "isTop");
			isGood = FunctionUtil.getJSONValue(json, "isGood");
			topicTitle = FunctionUtil.getJSONValue(json, "topicTitle");
			sharePicUrl = FunctionUtil.getJSONValue(json, "sharePicUrl");
			url = FunctionUtil.getJSONValue(json, "url");
			mtopicContent = FunctionUtil.getJSONValue(json, "topicContent");
			circleType = FunctionUtil.getJSONValue(json, "circleType");
			joinState = FunctionUtil.getJSONValue(json, "joinState");
			circleId = FunctionUtil.getJSONValue(json, "circleId");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Goes through mhandler because checkAuthority touches views. The handler was built during
		// activity construction, so it runs on the main thread.
		mhandler.sendEmptyMessage(GETPARAMSSUCCESS);
	}

	private static final int GETPARAMSSUCCESS = 33;

	// 网页回调：获取浏览数和回复数
	public void getTopicCntParams(String obj) {
		// Runs after onBackPressed asks the page for counts. An event goes out only when both
		// values exist and either the screen was opened from a list position or an action changed
		// isRemove. Example: position_item 3, isRemove -1, pv "120", replyCnt "8" gives an event
		// for item 3 with those counts.
		try {
			JSONObject json = new JSONObject(obj);
			String pv = FunctionUtil.getJSONValue(json, "pv");
			String replyCnt = FunctionUtil.getJSONValue(json, "replyCnt");
			if (pv != null && replyCnt != null) {
				if (position_item != -1 || isRemove != -1) {
					Event.FocusEvent gKClass = new Event.FocusEvent();
					gKClass.setUpdateType(114);
					gKClass.setUpdateTypeItemNum(position_item);
					gKClass.setUpdateTypeTopicId(Integer.valueOf(topicId));
					gKClass.setUpdateTypeIsRemove(isRemove);
					gKClass.setUpdateTypeIsGood(isGood);
					gKClass.setUpdateTypeIsTop(isTop);
					gKClass.setPv(Integer.valueOf(pv));
					gKClass.setReplyCnt(Integer.valueOf(replyCnt));
					EventBus.getDefault().post(gKClass);
					LogBabyShow.d(pv + ",replyCnt = " + replyCnt);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 重新上传时使用的跟帖请求
	private AddReplyReq addreplyReqForReupload;
	// 重新上传时使用的文件数据
	private UploadData fileDataForReupload;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here. initView creates the grid and the web view that initData uses.
		// initmorePopWin creates the menu items that checkAuthority changes when the page callback
		// arrives. upDateNum runs after initData has emptied the queue.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talk_detail);
		initView();
		initmorePopWin();
		initData(getIntent());
		upDateNum();
		registerReceiver();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// An intent carrying isTalkImportPhotoActivity appends imported files to the draft. Any
		// other intent reloads the page through initData, which also empties the queue. setIntent
		// is not called, so getIntent() keeps returning the first intent.
		boolean isTalkImportPhotoActivity = intent.getBooleanExtra(
				"isTalkImportPhotoActivity", false);
		if (isTalkImportPhotoActivity) {
			initAddTalkData(intent);
		} else {
			initData(intent);
		}
		super.onNewIntent(intent);
	}

	private void initAddTalkData(Intent i) {
		// The grid is made visible before upDateNum, so the count is shown as text instead of the
		// badge. Example: 2 queued plus 3 imported gives "已选5个文件，还可以添加4个文件".
		mtalkCommentPic.setVisibility(View.VISIBLE);
		UploadData fileData = (UploadData) i
				.getSerializableExtra("file_data");
		uploadList.addAll(fileData.getFileList());
		upDateNum();
		atAdapter = new AddTalkAdapter(this, uploadList, mhandler);
		mtalkCommentPic.setAdapter(atAdapter);
	}

	/**
	 * Two receivers are registered: upload status from UploadTalkService, and refresh requests
	 * from other screens. onDestroy unregisters both.
	 */
	private void registerReceiver() {
		mAddtalkReceiver = new AddtalkReceiver();
		IntentFilter showupload = new IntentFilter();
		showupload.addAction("talkdetail_broadcast_upload");
		registerReceiver(mAddtalkReceiver, showupload);
		IntentFilter refreshTalkIf = new IntentFilter();
		refreshTalkIf
				.addAction("talkdetaillist_broadcast_refresh");
		registerReceiver(refreshTalkListBr, refreshTalkIf);
	}

	private void initData(Intent i) {
		// Reads every intent extra once. The fromMsg path switches to targeturl only when it
		// starts with "http" and leaves topicId as it was, to be filled by the page callback.
		// Otherwise url and topicId change only when the extras are present.
		String topicId0 = null;
		String url0 = null;
		if (null != i) {
			topicId0 = i.getStringExtra("topicId");
			circleAdminId = i.getStringExtra("circleAdminId");
			topicAdminId = i.getStringExtra("topicAdminId");
			isTop = i.getStringExtra("isTop");
			isGood = i.getStringExtra("isGood");
			topicTitle = i.getStringExtra("topicTitle");
			sharePicUrl = i.getStringExtra("sharePicUrl");
			url0 = i.getStringExtra("url");
			mtopicContent = i.getStringExtra("topicContent");
			circleType = i.getStringExtra("circleType");
			joinState = i.getStringExtra("joinState");
			fromMsg = i.getBooleanExtra("fromMsg", false);
			msgurl = i.getStringExtra("targeturl");
			position_item = i.getIntExtra("position", -1);
			topicType = i.getStringExtra("topicType");
			topicReplyCnt = i.getStringExtra("topicReplyCnt");
		}

		if (fromMsg) {
			if (msgurl.startsWith("http")) {
				url = msgurl;
			}
		} else {
			if (url0 != null) {
				url = url0;
			}
			if (topicId0 != null) {
				topicId = topicId0;
			}
		}
		atAdapter = new AddTalkAdapter(this, uploadList, mhandler);
		mtalkCommentPic.setAdapter(atAdapter);

		// Cookies are synced before loading, so the page request carries the current session.
		RedBabyCookieManager.syncCookie(this, url);
		mtalkWebview.loadUrl(url);
		// The logged-in user's id, which checkAuthority compares against the circle admin and
		// topic admin ids.
		accountAdminId = MainApplication.getInstance().getUser_2().getId();
		uploadList.clear();
		mContext = this;
		// 话题类型为1且没有回复时隐藏输入框
		if (topicType != null && topicType.equals("1") && topicReplyCnt != null
				&& topicReplyCnt.equals("0")) {
			// Example: topicType "1" with topicReplyCnt "0" hides both the input row and the
			// bottom bar. Any other combination, including missing extras, shows them.
			mtalkCommentll.setVisibility(View.GONE);
			mBottomll.setVisibility(View.GONE);
		} else {
			mtalkCommentll.setVisibility(View.VISIBLE);
			mBottomll.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The circle admin branch is checked first, so an admin who also wrote the topic keeps the top
	 * and mark-good items. Their labels follow isTop and isGood. The unfollow item appears only
	 * when the first intent's "comefrom" is FocusFragment, and for admins only on other people's
	 * topics. The more button is enabled at the end.
	 */
	private void checkAuthority() {
		// 1.圈子管理员：可置顶、加精、删除
		if (accountAdminId.equals(circleAdminId)) {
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
			if ("FocusFragment".equals(getIntent().getStringExtra("comefrom"))) {
				if (!accountAdminId.equals(topicAdminId)) {
					mTxtfocus.setVisibility(View.VISIBLE);
				}
			}
		}
		// 2.话题作者：隐藏置顶、加精
		else if (accountAdminId.equals(topicAdminId)) {
			mTxtelite.setVisibility(View.GONE);
			mTxtup.setVisibility(View.GONE);
		}
		// 3.其他用户：隐藏置顶、加精、删除
		else {
			mTxtelite.setVisibility(View.GONE);
			mTxtup.setVisibility(View.GONE);
			mTxtdelete.setVisibility(View.GONE);
			if ("FocusFragment".equals(getIntent().getStringExtra("comefrom"))) {
				mTxtfocus.setVisibility(View.VISIBLE);
			}
		}
		mtalkMore.setEnabled(true);
	}

	private void initView() {
		mtalkBack = (ImageView) findViewById(R.id.talk_back);
		mtalkShare = (ImageView) findViewById(R.id.talk_detail_share);
		mtalkMore = (ImageView) findViewById(R.id.talk_detail_more);
		// Stays disabled until the page callback has run checkAuthority, so the menu cannot open
		// before its items are set up.
		mtalkMore.setEnabled(false);

		mtalkComment = (EditText) findViewById(R.id.talk_commemt);
		mtalkSelectNum = (TextView) findViewById(R.id.talk_commemt_pic_num);
		mtalkComment.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Consumes hardware Enter key events so the comment stays on one line. IME actions
				// arrive with a null event and return false, so the default handling happens.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					return true;
				}
				return false;
			}
		});
		mtalkComment.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFIcus) {
				// Collapsing the grid makes upDateNum switch from the "已选…" text to the badge
				// count.
				if (hasFIcus) {
					mtalkCommentPic.setVisibility(View.GONE);
					mtalkSelectNum.setVisibility(View.GONE);
					upDateNum();
				}
			}
		});
		// MaxLengthWatcher is given a limit of 140 and the comment field it watches.
		mtalkComment.addTextChangedListener(new MaxLengthWatcher(
				140, mtalkComment));
		mtalkSubmit = (Button) findViewById(R.id.submit);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mtalkDetailAdd = (ImageView) findViewById(R.id.talk_detail_add);

		uploadAlbumView = (RelativeLayout) findViewById(R.id.uploadalbum_view);
		mtalkCommentPic = (GridView) findViewById(R.id.talk_commemt_pic);
		mtalkCommentll = (LinearLayout) findViewById(R.id.talk_commemt_ll);
		mBottomll = (LinearLayout) findViewById(R.id.bottom_ll);
		txtAlbumView = (TextView) findViewById(R.id.uploading_info);
		mUploadNum = (TextView) findViewById(R.id.upload_talk_num);
		uploadProgressBar = (ProgressBar) findViewById(R.id.album_progress);
		reuploadtxtAlbumView = (ImageView) findViewById(R.id.reupload_btn);
		uploadAlbumimgView = (ImportImageView) findViewById(R.id.album_fistimg);
		uploadshareViewclose = (ImageView) findViewById(R.id.uploadalbum_close);

		mtalkBack.setOnClickListener(this);
		mtalkShare.setOnClickListener(this);
		mtalkMore.setOnClickListener(this);
		mtalkComment.setOnClickListener(this);
		mtalkSubmit.setOnClickListener(this);
		mtalkDetailAdd.setOnClickListener(this);
		mtalkComment.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Forces the keyboard up and collapses the grid if it appears. Returning false
				// lets the EditText still process the touch, for example to place the cursor.
				boolean b = inputMethodManager.showSoftInput(v,
						InputMethodManager.SHOW_FORCED);
				if (b) {
					mtalkCommentPic.setVisibility(View.GONE);
					upDateNum();
				}
				return false;
			}
		});
		// -----------------加载进度条页面----------------------------
		ProgressWebView mtalkWebviewTmp = (ProgressWebView) findViewById(R.id.talk_webview);
		// ProgressWebView wraps the actual web view. Page scripts reach the app through the
		// JsCallJavaDao object registered under the name SNNativeClient.
		mtalkWebview = mtalkWebviewTmp.getWebView();
		mtalkWebview
				.addJavascriptInterface(new JsCallJavaDao(this), "SNNativeClient");
		// App-wide setting that renders this web view in software instead of with hardware
		// acceleration.
		if(MainApplication.getInstance().isCloseHardWareAcceleration()){
			mtalkWebview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		mtalkWebview.setWebViewClient(new WebViewClient() {
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The talk-progress flag in MainApplication is true from page start until
				// onPageFinished clears it.
				MainApplication.getInstance().setEnableTalkProgressChange(true);
				super.onPageStarted(view, url, favicon);
			}

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Turns automatic image loading back on after the first finish, for the case where
				// settings turned it off at start.
				if (!mtalkWebview.getSettings().getLoadsImagesAutomatically()) {
					mtalkWebview.getSettings().setLoadsImagesAutomatically(
							true);
				}
				// 页面加载完成后，让网页回传话题参数
				mtalkWebview.loadUrl("javascript:getParams()");
				// Asks the page for its parameters. The page answers through getTopicDetailParams,
				// which triggers checkAuthority.
				MainApplication.getInstance().setEnableTalkProgressChange(false);
				super.onPageFinished(view, url);
			}
		});
		initupLoadPopwin();
	}

	@Override
	protected void onDestroy() {
		// The web view is detached from its parent before destroy and then set to null. Later
		// handler messages therefore check it for null. The static queue is emptied so a new
		// instance starts with an empty draft.
		super.onDestroy();
		if (mAddtalkReceiver != null) {
			unregisterReceiver(mAddtalkReceiver);
		}
		if (refreshTalkListBr != null) {
			unregisterReceiver(refreshTalkListBr);
		}
		((ViewGroup) mtalkWebview.getParent()).removeView(mtalkWebview);
		mtalkWebview.removeAllViews();
		mtalkWebview.destroy();
		mtalkWebview = null;
		uploadList.clear();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// pauseTimers affects every WebView in the process, which is why onResume must call
		// resumeTimers.
		mtalkWebview.onPause();
		mtalkWebview.pauseTimers();// 会停掉所有的webview
		StatService.onPageEnd(this,"话题详情页面");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cookies are re-synced on return, so the page's next requests carry the current session.
		if (url != null) {
			RedBabyCookieManager.syncCookie(mContext, url);
		}
		mtalkWebview.onResume();
		mtalkWebview.resumeTimers();
		StatService.onPageStart(this,"话题详情页面");
	}

	@Override
	public void onClick(View v) {
		// All header and input-bar buttons route through this switch. The popup items have their
		// own listeners.
		switch (v.getId()) {
		case R.id.talk_back:
			onBackPressed();
			break;
		case R.id.talk_detail_share:
			gotoShare();
			break;
		case R.id.submit:
			// isFastClick filters double taps. The chain is TALK_PUTOUT (text check), then
			// sendisAuthPostReq, then disAuthPostHandler, then HASPUBLISHAUTH, and finally
			// startUpoadService.
			if (!UITool.isFastClick()) {
				// 先校验内容，再检查发帖权限
				mhandler.sendEmptyMessage(TALK_PUTOUT);
			}
			break;
		case R.id.talk_detail_more:
			if (morePopWin.isShowing()) {
				morePopWin.dismiss();
			} else {
				morePopView
						.findViewById(R.id.popview)
						.startAnimation(
								AnimationUtils.loadAnimation(this,
										R.anim.popwin_up));
				morePopWin.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			}
			break;
		case R.id.talk_detail_add:
			inputMethodManager.hideSoftInputFromWindow(mtalkComment.getWindowToken(), 0);
			// With nothing queued, the add button opens the picker popup. Otherwise it reopens the
			// grid of queued files.
			if (uploadList.size() == 0) {
				mhandler.sendEmptyMessage(ADD_PICVEDIO);
			} else {
				mtalkCommentPic.setVisibility(View.VISIBLE);
				upDateNum();
			}
			break;
		}
	}

	private void hintKeyboard(View v) {
		// 得到InputMethodManager的实例
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard only while the input method service reports itself active.
		if (imm.isActive()) {
			// 如果开启，关闭软键盘
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),0);
		}
	}

	@Override
	public void onBackPressed() {
		// 退出页面
		if (mtalkComment != null) {
			hintKeyboard(mtalkComment);
		}
		// Tells the two list screens which topic to refresh and whether to refresh everything. It
		// then asks the page for counts, which answers through getTopicCntParams, and finishes the
		// activity.
		Intent i = new Intent();

		i.setAction("talklist_broadcast_refresh");
		i.putExtra("refreshId", topicId);
		i.putExtra("isrefreshAll", isrefreshAll);
		sendBroadcast(i);

		Intent xi = new Intent();
		xi.setAction("activity_talkdetaillist_broadcast_refresh");
		xi.putExtra("refreshId", topicId);
		xi.putExtra("isrefreshAll",
				isrefreshAll);
		sendBroadcast(xi);
		if(mtalkWebview!=null){
			mtalkWebview.loadUrl("javascript:getTopicCntParams()");
		}
		finish();
	}

	private static final int TALK_PUTOUT = 4;
	public static final int PUSH_OUT_SUCCESS = 3;
	public static final int HASPUBLISHAUTH = 30;
	protected static final int HAS_SENSITIVE_WORDS = 32;

	/**
	 * Central dispatcher. Codes 0–2 come from AddTalkAdapter, which receives this handler, and the
	 * rest come from this class. All codes must be unique: 0, 1, 2, 3, 4 and 30–33.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ADD_PICVEDIO:
				uploadView.findViewById(R.id.popview).startAnimation(
						AnimationUtils.loadAnimation(TalkDetailActivity.this,
								R.anim.popwin_up));
				uploadPopWin.showAtLocation(getWindow().getDecorView(),
						Gravity.BOTTOM, 0, 0);
				break;
			case DEL_PICVEDIO:
				// msg.obj carries the list position. It is turned into a string and parsed, then
				// that entry is removed and the count and grid are refreshed.
				if (msg.obj != null) {
					int position = Integer.parseInt(String.valueOf(msg.obj));
					uploadList.remove(position);
					upDateNum();
					atAdapter.notifyDataSetChanged();
				}
				break;
			case MOTIFY_PICVEDIO:
				// 点击已选文件：图片进入编辑，视频播放

				motifyPosition = Integer.parseInt(String.valueOf(msg.obj));
				final UploadBean uploadItem = uploadList.get(motifyPosition);
				if (5 == uploadItem.getPicType()
						&& uploadItem.getFilepath() != null) {
					// A photo with no picId was added locally and goes straight to the editor. One
					// with a picId and an http path is downloaded first, and downLoad opens the
					// editor when the download succeeds.
					if (uploadItem.getPicId() == null) {
						// 新增的图片
						isFirstAddPic = false;
						startCropImageActivity(uploadItem.getFilepath(),
								0, "1", null);
					} else {
						String downUrl = uploadItem.getFilepath();
						if (null != downUrl) {
							if (downUrl.startsWith("http://")) {
								displayToast("云相册图片下载中，请稍等。。。");
								MainApplication.getInstance()
										.setIsTalkPpyPicDownloading(true);
								downLoad(uploadItem.getFilepath(),
										uploadItem.getPicId());
							} else {
								// 本地图片
								startCropImageActivity(uploadItem.getFilepath(),
										0, "1", null);
							}
						}

					}
				} else {
					// A video with no picId plays from its local file. One with a picId asks for
					// its transcoding status on a worker thread, because getFinishedStatus blocks
					// on the network.
					if (uploadItem.getPicId() == null) {
						if (uploadItem.getFilepath() != null) {
							// 手机本地视频点击播放
							PlayVideoUtils.PlayLocalVideo(
									uploadItem.getFilepath(), mContext);
						}
					} else {
						// 云相册获取视频状态方法
						new Thread(new Runnable() {

							@Override
							public void run() {
								// The default of 200 means an item with no fid is treated as
								// ready. It plays only if it has a channelWebId.
								int ret = 200;
								if (uploadItem.getFid() != null) {
									ret = getFinishedStatus(uploadItem.getFid());
								}
								Message msg = getFinishedStatusHandler
										.obtainMessage();
								msg.what = ret;
								msg.obj = uploadItem;
								getFinishedStatusHandler.sendMessage(msg);
							}
						}).start();
					}
				}
				break;
			case PUSH_OUT_SUCCESS:
				// Runs two seconds after the "pushoutsuccess" broadcast, so the success text stays
				// visible briefly before the banner hides.
				uploadAlbumView.setVisibility(View.INVISIBLE);
				break;
			case TALK_PUTOUT:
				// 获取edit内容
				CharSequence editTextInFo = mtalkComment.getText();
				if (TextUtils.isEmpty(editTextInFo)
						|| editTextInFo.toString().trim().length() == 0) {
					displayToast(R.string.talkdetail_content_tooshort);
				} else {
					sendisAuthPostReq();// 检查发帖权限
				}
				break;
			case HASPUBLISHAUTH:
				// 有发帖权限，启动上传服务
				CharSequence replyContent = mtalkComment.getText();
				// The text is read again here, after the server's check, so the posted reply
				// matches the field at this moment.
				AddReplyReq addtalkPutoutData = new AddReplyReq();

				addtalkPutoutData.setTopicId(topicId);
				addtalkPutoutData.setReplyContent(String
						.valueOf(replyContent));
				startUpoadService(addtalkPutoutData);
				break;
			case REFRESH_WEBVIEW:
				// A full reload syncs cookies first. Otherwise only the reply list is refreshed
				// through page script, and failures are just logged.
				if ("1".equals(isdetailrefreshAll)) {
					RedBabyCookieManager.syncCookie(mContext, url);
					if (mtalkWebview != null) {
						mtalkWebview.reload();
					}
				} else {
					try {
						if (mtalkWebview != null) {
							mtalkWebview
									.loadUrl("javascript:refreshReplyList()");
						}
					} catch (Exception e) {
						LogBabyShow.e(TAG, e.getMessage());
					}
				}
				break;
			case HAS_SENSITIVE_WORDS:
				uploadAlbumView.setVisibility(View.INVISIBLE);
				break;
			case GETPARAMSSUCCESS:
				// accountAdminId is set in initData, so early callbacks before that point skip the
				// authority check.
				if (accountAdminId != null) {
					checkAuthority();
				}
				break;
			}
		}
	};

	/**
	 * Empties the draft after handing it off: files, counts, text, keyboard and grid.
	 * startUpoadService has already copied the list, so the copy kept for re-upload survives.
	 */
	private void clearAfterClickPublish() {
		uploadList.clear();
		atAdapter.notifyDataSetChanged();// 动态刷新
		upDateNum();
		mtalkSelectNum.setVisibility(View.GONE);
		mtalkComment.setText("");
		inputMethodManager.hideSoftInputFromWindow(mtalkCommentPic.getWindowToken(), 0);
		mtalkCommentPic.setVisibility(View.GONE);
	}

	/**
	 * Offers to open AddCircleActivity for the current circleId. Shown when the permission check
	 * reports the user must join first.
	 */
	private void displayAddCircleDiag() {
		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
				.getInstance(this);
		dialogBuilder.withButton1Text("申请加入").withButton2Text("取消")
				.withMessage("加入圈子才能发表话题和跟帖哦！")
				.withEffect(Effectstype.RotateBottom).withDuration(200)
				.setButton1Click(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 跳转申请界面
						Intent i = new Intent(TalkDetailActivity.this, AddCircleActivity.class);
						i.putExtra("circle_id", circleId);
						dialogBuilder.dismiss();
						startActivity(i);
					}
				}).setButton2Click(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
					}
				}).show();
	}

	/**
	 * Interprets getFinishedStatus results. 200 plays the video, 150 offers to delete it, and -1
	 * reports a request failure. Any other value is treated as still transcoding. The default
	 * label is listed first, but that does not change how the switch matches.
	 */
	private Handler getFinishedStatusHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				Toast.makeText(getApplicationContext(), "视频转码中，请稍等...",
						Toast.LENGTH_SHORT).show();
				break;
			case 200:
				UploadBean itemData = (UploadBean) msg.obj;
				if (itemData != null) {
					if (itemData.getChannelWebId() != null) {
						PlayVideoUtils.PlayVideo(itemData, mContext);
					}
				}
				break;
			case 150:
				// 视频转码失败
				UploadBean deleteItem = (UploadBean) msg.obj;
				displayDeleteVideo(deleteItem);
				break;
			case -1:
				// 访问pptv服务请求失败,可能是没网了
				Toast.makeText(getApplicationContext(), "请求失败，请检查网络状态...",
						Toast.LENGTH_SHORT).show();

				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intentData) {
		super.onActivityResult(requestCode, resultCode, intentData);
		// Only RESULT_OK results are handled, so a cancelled camera or editor leaves the queue
		// unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TAKE_PHOTO_CODE:
				handleFromCamera(intentData, TAKE_PHOTO_CODE);
				break;
			case TAKE_VEDIO_CODE:
				handleFromCamera(intentData, TAKE_VEDIO_CODE);
				break;
			case ACTION_REQUEST_EDITIMAGE:
				// 编辑是否被取消
				boolean iscancel = intentData.getBooleanExtra("iscancel", false);
				if (iscancel) {
					if (isFirstAddPic) {
						uploadList.remove(uploadList.size() - 1);
						upDateNum();
					}
				} else {
					uploadList.get(motifyPosition).setFilepath(
							intentData.getStringExtra("save_file_path"));
					uploadList.get(motifyPosition).setPicId(null);
					uploadList.get(motifyPosition).setDateTaken(System.currentTimeMillis());
				}
				atAdapter.notifyDataSetChanged();// 动态刷新
				break;
			}
		}
	}

	private void handleFromCamera(Intent intentData, int type) {
		// Photos rely on the capturePath set before the camera was launched. Videos take the path
		// and duration from the result. The media scan runs before the existence check, and
		// nothing is queued when the file is missing.
		int videoDuration = 0;
		if (TAKE_VEDIO_CODE == type) {
			capturePath = intentData.getStringExtra("capturePath");
			videoDuration = intentData.getIntExtra("captureDuration", 0);
		}

		if (!TextUtils.isEmpty(capturePath)) {
			File imageFile = new File(capturePath);
			updateMedia(imageFile.getAbsolutePath());// 告诉媒体刷新一下目录
			if (imageFile.exists()) {
				UploadBean bean = new UploadBean();
				if (TAKE_PHOTO_CODE == type) {
					bean.setPicType(5);
					bean.isTakePhoto = true;
				} else if (TAKE_VEDIO_CODE == type) {
					// A 480×640 cover is made with thumbnail kind 1. If no frame can be read, the
					// method returns without queuing the video.
					Bitmap bm = this
							.getVideoThumbnail(capturePath, 480, 640, 1);
					if (bm == null) {
						return;
					}
					String imgPath = vediopath(bm);
					bean.setPicType(6);
					bean.setmVediocoverPath(imgPath);
					// The cover path is written here and then replaced by the video path below.
					// The cover stays available through mVediocoverPath.
					bean.setFilepath(imgPath);
					bean.setDuration(videoDuration);
				}

				// Every queued item records its file time and size, plus the current family id
				// when a user and family exist.
				bean.setDateTaken(imageFile.lastModified());
				bean.setFilepath(imageFile.getAbsolutePath());
				bean.setOrgSize(imageFile.length());
				User user = MainApplication.getInstance().getUser_2();
				if (user != null) {
					FamilylistBean family = user.getCurrentFamily();
					if (family != null) {
						bean.setFamilyId(family.getFamilyId());
					}
				}
				uploadList.add(bean);
				upDateNum();
				atAdapter.notifyDataSetChanged();// 动态刷新
			}
		}
	}

	private String vediopath(Bitmap bm) {
		// A timestamp in the file name keeps each saved cover distinct. The path comes from
		// FileUtils.saveBitmap.
		String vedioCoverimgname = "coverimg" + System.currentTimeMillis()
				+ ".jpeg";
		String vedioCoverimgpath = FileUtils.saveBitmap(vedioCoverimgname, bm);
		return vedioCoverimgpath;
	}

	// 获取视频的缩率图
	private Bitmap getVideoThumbnail(String videoPath, int width, int height,
			int kind) {
		// extractThumbnail returns null for a null source and recycles the full-size frame. The
		// caller's null check therefore covers a video with no readable frame.
		Bitmap bitmap = null;
		// 获取视频的缩略图
		bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}

	private void updateMedia(String filepath) {
		// Asks the media scanner to index the new file so galleries can see it.
		MediaScannerConnection.scanFile(getApplicationContext(),
				new String[] { filepath }, null, null);
	}

	/**
	 * Index of the last tapped queue item. The editor result and DeletePicDataHandler both use it.
	 */
	private int motifyPosition;
	private Boolean isFirstAddPic = false;
	/**
	 * Read once when the activity object is created. UploadWinClick compares it with
	 * MEDIA_MOUNTED.
	 */
	private String state = Environment.getExternalStorageState();

	private String mOutputFilePath;

	/**
	 * Request codes 19–22 for onActivityResult. Codes 0–2 below are mhandler message codes shared
	 * with AddTalkAdapter.
	 */
	private static final int TAKE_PHOTO_CODE = 19;
	public static final int TAKE_VEDIO_CODE = 20;
	private static final int SELECTPHOTOVIDEO = 21;
	public static final int ACTION_REQUEST_EDITIMAGE = 22;
	protected static final int ADD_PICVEDIO = 0;
	protected static final int DEL_PICVEDIO = 1;
	protected static final int MOTIFY_PICVEDIO = 2;

	/**
	 * Shown on the "remind" broadcast. Confirming sets UploadTalkService.forceUpload and restarts
	 * the upload from the saved request and files. Cancelling hides the banner.
	 */
	public void showRemindUploadDialog() {
		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
		dialogBuilder.withButton1Text("上传").withButton2Text("取消")
				.withMessage("当前为4G/3G/2G网络环境，是否继续上传？")
				.withEffect(Effectstype.RotateBottom)
				.withDuration(200)
				.setButton1Click(new OnClickListener() {
					@Override
					public void onClick(View v) {
						UploadTalkService.forceUpload.set(true);
						restartUploadService();
						dialogBuilder.dismiss();
					}
				})
				.setButton2Click(new OnClickListener() {
					@Override
					public void onClick(View v) {
						uploadAlbumView.setVisibility(View.INVISIBLE);
						dialogBuilder.dismiss();
					}
				}).show();
	}

	private void restartUploadService() {
		// Uses the copies saved by startUpoadService, so re-upload works even after the draft and
		// the static queue have been emptied.
		Intent reuploadIntent = new Intent(this, UploadTalkService.class);
		reuploadIntent.putExtra("addreplyReq", addreplyReqForReupload);
		reuploadIntent.putExtra("file_data", fileDataForReupload);
		startService(reuploadIntent);
	}

	// ----------------添加图片/视频pop---------------
	private void initupLoadPopwin() {
		// Setting a background drawable and outside-touchable lets taps outside close the popup.
		// The dim layer also closes it, and the dismiss listener plays the slide-down animation.
		uploadView = LayoutInflater.from(this).inflate(
				R.layout.pop_addtalk_uploadview, null);

		uploadPopWin = new PopupWindow(uploadView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		uploadPopWin.setBackgroundDrawable(new BitmapDrawable());
		uploadPopWin.setOutsideTouchable(true);
		uploadPopWin.setAnimationStyle(R.style.popwin_fade_anim_style);

		uploadView.findViewById(R.id.bg_mengceng).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						uploadPopWin.dismiss();
					}
				});
		uploadPopWin.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				uploadView.findViewById(R.id.popview).startAnimation(
						AnimationUtils.loadAnimation(TalkDetailActivity.this,
								R.anim.popwin_down));
			}
		});
		uploadImport = (TextView) uploadView.findViewById(R.id.txt_import);
		uploadPhoto = (TextView) uploadView.findViewById(R.id.txt_photo);
		uploadVideo = (TextView) uploadView.findViewById(R.id.txt_video);
		uploadCancle = (TextView) uploadView.findViewById(R.id.txt_cancle);
		// ---------M353机型需要显示占位视图-----------
		if (Build.MODEL.equals("M353")) {
			uploadView.findViewById(R.id.txt_stub).setVisibility(View.VISIBLE);
		}

		UploadWinClick uploadWinClick = new UploadWinClick();
		uploadImport.setOnClickListener(uploadWinClick);
		uploadPhoto.setOnClickListener(uploadWinClick);
		uploadVideo.setOnClickListener(uploadWinClick);
		uploadCancle.setOnClickListener(uploadWinClick);
	}

	private Intent uploadIntent = null;


	private void startUpoadService(AddReplyReq addreplyReqData) {
		// The queue is copied into a new list before the hand-off, so the clear in
		// clearAfterClickPublish does not empty the data kept for restartUploadService. The
		// "start" broadcast is sent only when files are attached, so a text-only reply shows no
		// progress banner.
		uploadIntent = new Intent(this, UploadTalkService.class);
		uploadIntent.putExtra("addreplyReq", addreplyReqData);
		fileDataForReupload = new UploadData();
		addreplyReqForReupload = addreplyReqData;
		List<UploadBean> listCopy = new ArrayList<>();
		listCopy.addAll(uploadList);
		fileDataForReupload.setFileList(listCopy);

		uploadIntent.putExtra("file_data", fileDataForReupload);
		startService(uploadIntent);
		if (uploadList.size() > 0) {
			Intent intent = new Intent();
			intent.setAction("talkdetail_broadcast_upload");
			intent.putExtra("uploadTalkstatus", "start");
			sendBroadcast(intent);
		}
		clearAfterClickPublish();
	}

	public void startCropImageActivity(String pathStr, int position,
			String ratio, String tplId) {
		// The editor writes to a new timestamped file and returns the saved path as
		// "save_file_path", which onActivityResult reads.
		Intent it = new Intent(this, EditImageActivity.class);
		it.putExtra("imageRatio", ratio);
		it.putExtra("file_path", pathStr);
		// 编辑完图片存放的文件
		File outputFile = FileUtils.getEmptyFile("addtalk"
				+ System.currentTimeMillis() + ".jpg");
		mOutputFilePath = outputFile.getAbsolutePath();
		it.putExtra("extra_output", mOutputFilePath);
		it.putExtra("comefrom", "AddTalkActivity");
		startActivityForResult(it, ACTION_REQUEST_EDITIMAGE);
	}

	private void gotoShare() {
		// Shares the title, picture and page url. When the topic content is empty, the WeChat and
		// Weibo texts fall back to string resources.
		ShareBean shareBean = new ShareBean();
		shareBean.shareTitle = topicTitle;
		shareBean.shareBitmapUrl = sharePicUrl;
		shareBean.shareWapUrl = url;
		Intent intent = new Intent(this, ShareActivity.class);
		intent.putExtra("sharefrom", 49);
		intent.putExtra("sharbean", shareBean);
		intent.putExtra("isSharePic", false);
		if (TextUtils.isEmpty(mtopicContent)) {
			shareBean.shareWxContent = getString(R.string.sharetopic_details_wx);
			shareBean.shareWbContent = getString(R.string.sharetopic_details_wb);
		} else {
			shareBean.shareWxContent = mtopicContent;
			shareBean.shareWbContent = mtopicContent;
		}
		intent.putExtra("sharepicId", "");
		intent.putExtra("shareType", "");
		intent.putExtra("circleSource", "talkdetail");
		intent.putExtra("picture", new Picture());
		startActivity(intent);
	}

	// -----------上传pop上点击事件---------------
	private class UploadWinClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.txt_photo:
				// The camera saves straight to the file passed in EXTRA_OUTPUT, and its path is
				// stored in capturePath for handleFromCamera. When no file can be created, the
				// popup closes and nothing is launched.
				if (state.equals(Environment.MEDIA_MOUNTED)) {
					Intent getImageByCamera = new Intent(
							"android.media.action.IMAGE_CAPTURE");
					File file = FileUtils.getNextFileName();
					if (file == null) {
						displayToast("无法创建照片文件");
						uploadPopWin.dismiss();
						break;
					}
					capturePath = file.getAbsolutePath();
					getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(file));
					startActivityForResult(getImageByCamera, TAKE_PHOTO_CODE);
					StatService.onEvent(TalkDetailActivity.this, BaiduEventConfig.getIdByLabel("上传相片-拍照上传"),"上传相片-拍照上传");
				}
				uploadPopWin.dismiss();
				break;
			case R.id.txt_import:
				uploadPopWin.dismiss();
				// The app-wide cloud and result selections are reset before the folder picker
				// opens, so an earlier pick does not carry over.
				MainApplication.getInstance().setTalkCloundData(
						new ArrayList<>());
				MainApplication.getInstance().setResultList(
						new ArrayList<>());
				Intent i = new Intent();
				i.setClass(TalkDetailActivity.this, SeleteFolderActivity.class);
				i.putExtra("comeFrom", "TalkDetailActivity");
				startActivity(i);
				break;
			case R.id.txt_video:
				// Recording runs in CaptureVideoActivity, which returns the path and duration to
				// onActivityResult.
				if (state.equals(Environment.MEDIA_MOUNTED)) {
					Intent getImageByCamera = new Intent(
							TalkDetailActivity.this, CaptureVideoActivity.class);
					startActivityForResult(getImageByCamera, TAKE_VEDIO_CODE);
					StatService.onEvent(TalkDetailActivity.this, BaiduEventConfig.getIdByLabel("上传相片-录像上传"),"上传相片-录像上传");
				} else {
					Toast.makeText(getApplicationContext(), "请确认已经插入SD卡",
							Toast.LENGTH_LONG).show();
				}
				uploadPopWin.dismiss();
				break;
			case R.id.txt_cancle:
				uploadPopWin.dismiss();
				break;
			}
		}
	}

	// ----------------更多操作pop---------------
	private void initmorePopWin() {
		// Built the same way as the upload popup. checkAuthority later changes the visibility and
		// labels of the items found here.
		morePopView = LayoutInflater.from(this).inflate(
				R.layout.pop_addtalk_moreview, null);

		morePopWin = new PopupWindow(morePopView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		morePopWin.setBackgroundDrawable(new BitmapDrawable());
		morePopWin.setOutsideTouchable(true);
		morePopWin.setAnimationStyle(R.style.popwin_fade_anim_style);

		morePopView.findViewById(R.id.bg_mengceng).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						morePopWin.dismiss();
					}
				});
		morePopWin.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				morePopView.findViewById(R.id.popview).startAnimation(
						AnimationUtils.loadAnimation(TalkDetailActivity.this,
								R.anim.popwin_down));
			}
		});
		mTxtreport = (TextView) morePopView.findViewById(R.id.txt_report);
		mTxtfocus = (TextView) morePopView.findViewById(R.id.txt_focus);
		mTxtdelete = (TextView) morePopView.findViewById(R.id.txt_delete);
		mTxtelite = (TextView) morePopView.findViewById(R.id.txt_elite);
		mTxtup = (TextView) morePopView.findViewById(R.id.txt_up);
		mTxtrefresh = (TextView) morePopView.findViewById(R.id.txt_refresh);
		mTxtcancle = (TextView) morePopView.findViewById(R.id.txt_cancle);
		// ---------M353机型需要显示占位视图-----------
		if (Build.MODEL.equals("M353")) {
			morePopView.findViewById(R.id.txt_stub).setVisibility(View.VISIBLE);
		}

		MoreWinClick moreWinClick = new MoreWinClick();
		mTxtreport.setOnClickListener(moreWinClick);
		mTxtfocus.setOnClickListener(moreWinClick);
		mTxtdelete.setOnClickListener(moreWinClick);
		mTxtelite.setOnClickListener(moreWinClick);
		mTxtup.setOnClickListener(moreWinClick);
		mTxtrefresh.setOnClickListener(moreWinClick);
		mTxtcancle.setOnClickListener(moreWinClick);
	}

	private class MoreWinClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			// The menu closes before any action, so dialogs and new screens open with no popup on
			// top.
			morePopWin.dismiss();
			switch (v.getId()) {
			case R.id.txt_report:
				// 举报此话题
				Intent i = new Intent(TalkDetailActivity.this, TalkReportActivity.class);
				i.putExtra("topicId", topicId);
				i.putExtra("picType", "4");
				startActivity(i);
				break;
			case R.id.txt_focus:
				//删除我关注
				senddelAboutMeReq();
				break;
			case R.id.txt_delete:
				// 删除本话题
				type = 3;
				displayDeleteTalk();
				break;
			case R.id.txt_elite:
				// 加精本话题
				if ("1".equals(isGood)) {
					type = 4;
					// 取消加精
				} else {
					type = 1;
				}
				sendUpdateRequest();
				break;
			case R.id.txt_up:
				// 置顶本话题
				if ("1".equals(isTop)) {
					type = 5;
				} else {
					type = 2;
				}
				sendUpdateRequest();
				break;
			case R.id.txt_refresh:
				RedBabyCookieManager.syncCookie(mContext, url);
				mtalkWebview.reload();
				break;
			}
		}
	}

	private void sendUpdateRequest() {
		// type is copied into UpdateHandler when the request is sent, so the response is handled
		// as the action that was actually sent.
		RequestParams reqParams = new RequestParams();
		reqParams.put("type", type);
		reqParams.put("topicId", topicId);

		NetClient.get(MainApplication.getInstance().getConfig().host
				+ "topic/updateTopic.do?", reqParams, new UpdateHandler(type));
	}

	private final class UpdateHandler extends
			CustomHttpResponseHandler<ReportBean> {
		int actionType; // 1:加精;2:置顶;3:删除;4:取消加精;5:取消置顶

		public UpdateHandler(int type) {
			this.actionType = type;
		}

		@Override
		public ReportBean parseJson(String src) {
			LogBabyShow.d("get parseJson Report= " + src);
			ReportBean userWrapper = null;
			try {
				Gson gson = new Gson();
				userWrapper = gson.fromJson(src, ReportBean.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return userWrapper;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				ReportBean response) {
			LogBabyShow.d("get onSuccess sendCheckRegiste= ");
			// On ret "0", the flags are updated, the page is reloaded and checkAuthority runs
			// again so the menu labels flip. After a delete, onBackPressed finishes the screen,
			// but the reload and checkAuthority below still run. Any other ret shows a failure
			// toast for that action.
			if (statusCode == 200 && null != response) {
				String ret = response.getRet();
				if ("0".equals(ret)) {
					isrefreshAll = "1";
					if (actionType == 1) {
						displayToast("加精成功");
						isGood = "1";
						isRemove = 2;
					} else if (actionType == 2) {
						displayToast("置顶成功");
						isTop = "1";
						isRemove = 2;
					} else if (actionType == 3) {
						displayToast("删除成功");
						isRemove = 1;
						EventBus.getDefault().post(
								new Event.CircleEvent(
										6,
										""));
						onBackPressed();// 删除成功
					} else if (actionType == 4) {
						isGood = "0";
						isRemove = 2;
						displayToast("取消加精成功");
					} else if (actionType == 5) {
						isTop = "0";
						isRemove = 2;
						displayToast("取消置顶成功");
					}
					RedBabyCookieManager.syncCookie(mContext, url);
					mtalkWebview.reload();
					checkAuthority();
				} else {
					if (actionType == 1) {
						displayToast("加精失败");
					} else if (actionType == 2) {
						displayToast("置顶失败");
					} else if (actionType == 3) {
						displayToast("删除失败");
					} else if (actionType == 4) {
						displayToast("取消加精失败");
					} else if (actionType == 5) {
						displayToast("取消置顶失败");
					}
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String errorResponse) {
			LogBabyShow.d("get onFailure Report= ");

		}

	}

	private void upDateNum() {
		// Two displays are used. While the grid is open, text shows how many are chosen and how
		// many remain; otherwise a badge shows the count. Example: 3 queued with the grid open
		// gives "已选3个文件，还可以添加6个文件", and with it closed the badge shows "3". With 0, both are
		// hidden and the grid collapses.
		int num = uploadList.size();
		if (num == 0 || mtalkCommentPic.getVisibility() == View.VISIBLE) {
			mUploadNum.setVisibility(View.INVISIBLE);
			if (num > 0) {
				mtalkSelectNum.setText("已选" + num + "个文件，还可以添加"
						+ (9 - num) + "个文件");
				mtalkSelectNum.setVisibility(View.VISIBLE);
			} else {
				mtalkSelectNum.setVisibility(View.GONE);
				mtalkCommentPic.setVisibility(View.GONE);
			}
		} else {
			mUploadNum.setText(num + "");
			mUploadNum.setVisibility(View.VISIBLE);
			mtalkSelectNum.setVisibility(View.GONE);
		}
	}

	// 删除图片操作 DeletePicReq
	private void requestDeleteImage(UploadBean picture) {
		RequestParams reqParams = new RequestParams();
		// The server delete is keyed by picId. On success, the local entry is removed at
		// motifyPosition.
		reqParams.put("picId", picture.getPicId());
		NetClient.get(MainApplication.getInstance().getConfig().host
				+ "picture/delPic.do", reqParams, new DeletePicDataHandler(
				picture));
	}

	private final class DeletePicDataHandler extends
			CustomHttpResponseHandler<SimpleWrapper> {

		/**
		 * The picture argument is not stored. The success path relies on motifyPosition instead.
		 */
		public DeletePicDataHandler(UploadBean pic) {

		}

		@Override
		public SimpleWrapper parseJson(String src) {

			SimpleWrapper userWrapper = null;
			try {
				Gson gson = new Gson();
				userWrapper = gson.fromJson(src, SimpleWrapper.class);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return userWrapper;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				SimpleWrapper response) {
			if (statusCode == 200 && null != response && "0".equals(response.getRet())) {

				Toast.makeText(mContext, R.string.delete_picture_success,
						Toast.LENGTH_SHORT).show();
				uploadList.remove(motifyPosition);
				atAdapter.notifyDataSetChanged();// 动态刷新
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String errorResponse) {
			Toast.makeText(mContext, R.string.net_error, Toast.LENGTH_SHORT)
					.show();
		}

	}

	// 取消关注此话题
	private void senddelAboutMeReq() {
		// Removes this topic from the user's follow list. replyId 0 is sent with the circle and
		// topic ids.
		RequestParams reqParams = new RequestParams();
		reqParams.put("circleId", circleId);
		reqParams.put("topicId", topicId);
		reqParams.put("replyId", 0);

		NetClient.get(MainApplication.getInstance().getConfig().host
				+ "circle/delAboutMe.do?", reqParams, new delAboutMeHandler());
	}

	private final class delAboutMeHandler extends
			CustomHttpResponseHandler<ReportBean> {

		@Override
		public ReportBean parseJson(String src) {
			LogBabyShow.d("get parseJson Report= " + src);
			ReportBean userWrapper = null;
			try {
				Gson gson = new Gson();
				userWrapper = gson.fromJson(src, ReportBean.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return userWrapper;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				ReportBean response) {
			LogBabyShow.d("get onSuccess sendCheckRegiste= ");
			if (statusCode == 200 && null != response) {
				String ret = response.getRet();
				if ("0".equals(ret)) {
					// isRemove 1 is later reported by getTopicCntParams. The menu item is hidden
					// so it cannot be sent twice.
					isRemove = 1;
					displayToast("取消关注成功");
					mTxtfocus.setVisibility(View.GONE);
				} else {
					displayToast("取消关注失败");
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String errorResponse) {
			LogBabyShow.d("get onFailure Report= ");

		}

	}

	private void sendisAuthPostReq() {
		// circleId arrives with the page callback. Until then no request is sent and the user is
		// asked to wait.
		if(circleId==null||circleId.isEmpty()){
			Toast.makeText(this, "请耐心等待页面加载结束!",
					Toast.LENGTH_SHORT).show();
		}else{
			displayToast("正在发送，请稍等...");
			// Submit stays disabled until the response. Both the finally block and onFailure turn
			// it back on.
			mtalkSubmit.setEnabled(false);
			RequestParams reqParams = new RequestParams();
			reqParams.put("circleId", circleId);
			reqParams.put("accountId", accountAdminId);
			// The reply text goes along with the permission check, and a content rejection comes
			// back as its own ret value.
			reqParams.put("content", mtalkComment.getText());

			NetClient.get(MainApplication.getInstance().getConfig().host
					+ "topic/isAuthPost.do?", reqParams,
					new disAuthPostHandler());
		}
	}

	private final class disAuthPostHandler extends
			CustomHttpResponseHandler<ReportBean> {

		@Override
		public ReportBean parseJson(String src) {
			LogBabyShow.d("get parseJson Report= " + src);
			ReportBean userWrapper = null;
			try {
				Gson gson = new Gson();
				userWrapper = gson.fromJson(src, ReportBean.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return userWrapper;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				ReportBean response) {
			LogBabyShow.d("get onSuccess sendCheckRegiste= ");
			try {
				if (statusCode == 200) {
					if (null != response) {
						String ret = response.getRet();
						// Only ret "0" continues to the upload. The listed codes show their own
						// toasts, one opens the join dialog and clears the draft, and unknown
						// codes show the server message.
						if ("0".equals(ret)) {
							mhandler.sendEmptyMessage(HASPUBLISHAUTH);
						} else if ("1400045".equals(ret)) {
							displayToast("权限不足");
						} else if ("1400046".equals(ret)) {
							displayAddCircleDiag();
							clearAfterClickPublish();
						} else if ("1400047".equals(ret)) {
							displayToast("正在审核中...");
						} else if ("1400048".equals(ret)) {
							displayToast("内容有误，请检查后重新输入");
						} else {
							displayToast("错误信息:" + response.getMsg());
						}
					} else {
						displayToast("无数据返回");
					}
				} else {
					displayToast("网络请求错误");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mtalkSubmit.setEnabled(true);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String errorResponse) {
			LogBabyShow.d("get onFailure Report= ");
			displayToast("请求失败");
			mtalkSubmit.setEnabled(true);
		}

	}

	/**
	 * Blocking call, run on a worker thread from MOTIFY_PICVEDIO. The fid is put into the path,
	 * and the returned array holds the body first and the status code second. Example:
	 * {"err":0,"data":{"status":150}} returns 150. A non-zero err, a blank body or a parse error
	 * returns -1.
	 */
	public int getFinishedStatus(String fid) {
		int statusInt = -1;

		String url = "http://api.cloudplay.pptv.com"
				+ "/fsvc/1/file/{fid}/uploading?";
		url = url.replace("{fid}", fid);
		url = url.concat("fromcp=" + "ppcloud");
		LogBabyShow.d(TAG + "url = " + url);

		String responseStr = "";
		String[] httpResult = NetworkHelper.getInstance().getWithStatusCode(
				url);
		responseStr = httpResult[0];
		String statusCode = httpResult[1];
		LogBabyShow.d(TAG + "responseStr = " + responseStr);
		LogBabyShow.d(TAG + "statusCode = " + statusCode);

		if (checkErrIsZero(responseStr)) {
			try {
				JSONObject root;
				root = new JSONObject(responseStr);
				JSONObject data = root.getJSONObject("data");
				statusInt = data.getInt("status");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return statusInt;
	}

	public boolean checkErrIsZero(String responseStr) {
		boolean isZero = false;
		// A null or blank body, invalid JSON or a missing "err" key all count as not zero.
		if (responseStr == null || responseStr.trim().equals("")) {
			return isZero;
		}

		JSONObject root;
		try {
			root = new JSONObject(responseStr);
			if (root.has("err") && root.getInt("err") == 0) {
				isZero = true;
			} else {
				isZero = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isZero;
	}

	/**
	 * Offered when transcoding reports 150. Confirming deletes the picture on the server, and
	 * DeletePicDataHandler then removes it from the queue.
	 */
	private void displayDeleteVideo(final UploadBean picture) {
		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
				.getInstance(mContext);
		dialogBuilder
				.withButton1Text("删除")
				.withButton2Text("否")
				.withMessage("抱歉，视频转码失败，您可以重新上传，现在是否删除该失效视频？")
				.withEffect(Effectstype.RotateBottom).withDuration(200)
				.setButton1Click(new OnClickListener() {
					@Override
					public void onClick(View v) {
						requestDeleteImage(picture);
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
	 * MoreWinClick has already set type to 3, so confirming sends a delete through UpdateHandler.
	 */
	private void displayDeleteTalk() {
		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
				.getInstance(mContext);
		dialogBuilder
				.withButton1Text("删除")
				.withButton2Text("否")
				.withMessage("确认删除此话题吗？")
				.withEffect(Effectstype.RotateBottom).withDuration(200)
				.setButton1Click(new OnClickListener() {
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

	private final class AddtalkReceiver extends BroadcastReceiver implements
			OnClickListener {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Driven by "uploadTalkstatus" from the broadcast. The banner moves through start,
			// progress, success or fail, and finally pushoutsuccess, which refreshes the reply
			// list and hides the banner after two seconds.
			String uploadstatus = intent.getStringExtra("uploadTalkstatus");
			// 帖子发布成功
			if ("pushoutsuccess".equals(uploadstatus)) {
				txtAlbumView.setText("跟帖发布成功");
				mtalkWebview.loadUrl("javascript:refreshReplyList()");
				isRemove = 3;
				mhandler.sendEmptyMessageDelayed(PUSH_OUT_SUCCESS, 2000);
			} else if ("hasSensitivewords".equals(uploadstatus)
					|| "addtalkfail".equals(uploadstatus)) {
				mhandler.sendEmptyMessage(HAS_SENSITIVE_WORDS);
			} else if ("success".equals(uploadstatus)) {
				isuploading = false;
				// -----------------隐藏重传按钮和上传进度条--------------------
				reuploadtxtAlbumView.setVisibility(View.GONE);
				uploadProgressBar.setVisibility(View.GONE);
				uploadshareViewclose.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						iscloseupload = true;
						uploadAlbumView.setVisibility(View.GONE);
						// Closing after success hides the banner and empties TalkTaskList.
						TalkTaskList.clear();
					}
				});
			} else if ("start".equals(uploadstatus)) {
				isuploading = true;
				uploadAlbumView.setVisibility(View.VISIBLE);
				// -----------------隐藏重传按钮和关闭按钮--------------------
				reuploadtxtAlbumView.setVisibility(View.GONE);
				uploadshareViewclose.setVisibility(View.GONE);
				txtAlbumView.setText("正在发布中...");
			} else if ("fail".equals(uploadstatus)
					|| "pause".equals(uploadstatus)
					|| "forcePause".equals(uploadstatus)) {
				isuploading = true;
				uploadAlbumView.setVisibility(View.VISIBLE);
				txtAlbumView.setText("话题发布失败");
				// -----------------显示失败，隐藏上传进度条--------------------
				reuploadtxtAlbumView.setVisibility(View.VISIBLE);
				// The retry button uses this receiver's own onClick, which restarts the upload.
				reuploadtxtAlbumView.setOnClickListener(this);
				uploadProgressBar.setVisibility(View.GONE);
				uploadshareViewclose.setVisibility(View.VISIBLE);
				uploadshareViewclose.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						uploadAlbumView.setVisibility(View.GONE);
						isuploading = false;
						// Closing after a failure also stops the service started from
						// uploadIntent, when one exists.
						iscloseupload = true;
						TalkTaskList.clear();
						if (uploadIntent != null) {
							stopService(uploadIntent);
						}
					}
				});
			} else if ("update".equals(uploadstatus)
					|| "update_each_picture".equals(uploadstatus)) {
				long currentsize = intent.getLongExtra("crrentsize", 0);
				long totalsize = intent.getLongExtra("totalsize", 1);
				// Percent of bytes sent. Example: 512000 of 2048000 gives 25. When the total extra
				// is missing, it defaults to 1.
				int showProgress = (int) (currentsize * 100 / totalsize);
				uploadProgressBar.setVisibility(View.VISIBLE);
				uploadProgressBar.setProgress(showProgress);
			} else if ("remind".equals(uploadstatus)) {
				showRemindUploadDialog();
			}
		}

		// 重新上传
		@Override
		public void onClick(View view) {
			// Resets the banner to its uploading state, then restarts from the saved request and
			// files.
			uploadAlbumView.setVisibility(View.VISIBLE);
			reuploadtxtAlbumView.setVisibility(View.GONE);
			uploadshareViewclose.setVisibility(View.GONE);

			uploadProgressBar.setVisibility(View.VISIBLE);
			txtAlbumView.setText("正在发布中...");
			restartUploadService();
		}

	}

	private BroadcastReceiver refreshTalkListBr = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent i) {
			// Saves the refresh mode and posts REFRESH_WEBVIEW after 500 ms. The handler then
			// chooses between a full reload and a reply-list refresh.
			refreshdetailId = i.getStringExtra("refreshdetailId");
			isdetailrefreshAll = i.getStringExtra("isdetailrefreshAll");
			mhandler.sendEmptyMessageDelayed(REFRESH_WEBVIEW, 500);
		}
	};

	public void downLoad(String sharePicUrl,String pictoken)
	{
		// Each download goes to a new timestamped file. Both outcomes clear the app-wide
		// downloading flag. Success opens the editor on the file, and failure marks the file for
		// deletion on exit.
		String uuid = System.currentTimeMillis() + "";
		final File outputFile = FileUtils.getEmptyFile("addtalk" + uuid
				+ ".jpg");
		if (outputFile != null) {
			NetClient.get(sharePicUrl, null, new FileAsyncHttpResponseHandler(
					outputFile) {
				@Override
				public void onFailure(int statusCode,
						Header[] headers, Throwable throwable, File file) {
					MainApplication.getInstance().setIsTalkPpyPicDownloading(false);
					displayToast("下载云相册图片失败，请检查网络状态");
					file.deleteOnExit();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, File file) {
					MainApplication.getInstance().setIsTalkPpyPicDownloading(false);
					startCropImageActivity(file.getAbsolutePath(), 0, "1", null);
				}
			});
		}
	}
}
