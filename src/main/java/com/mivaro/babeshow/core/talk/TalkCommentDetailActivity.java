/*
 * Shows one follow-up reply in a web view and lets the user comment on it, share it, and use a
 * popup menu to report, unfollow, delete or reload. onCreate builds the views and the popup, then
 * initData picks the page address from the launching intent, syncs cookies and loads it. When a
 * page finishes, the WebViewClient runs two page scripts whose results come back to
 * getTopicReplyParams and getReplyCntParams, which fill the shared fields the other methods rely
 * on. Posting is a chain through mHandler: TALKCOMMEMTOUTPUT checks the text, sendisAuthPostReq
 * asks the server for permission, and a "0" answer triggers HASPUBLISHAUTH, which sends the
 * comment and later reloads the page. Count changes reach list screens by broadcast and EventBus.
 */
package com.mivaro.babeshow.core.talk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.album.model.Picture;
import com.mivaro.babeshow.core.babyshow.event.Event;
import com.mivaro.babeshow.core.babyshow.model.ReportBean;
import com.mivaro.babeshow.core.share.ShareActivity;
import com.mivaro.babeshow.core.share.model.ShareBean;
import com.mivaro.babeshow.core.talk.bean.AddCommentReq;
import com.mivaro.babeshow.core.talk.bean.AddTalkResp;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;
import com.mivaro.babeshow.utils.FunctionUtil;
import com.mivaro.babeshow.utils.LogBabyShow;
import com.mivaro.babeshow.utils.UITool;
import com.mivaro.babeshow.webview.ProgressWebView;
import com.mivaro.babeshow.webview.RedBabyCookieManager;
import com.mivaro.babeshow.webview.RedBabyWebView;
import com.mivaro.babeshow.webview.dao.JsCallJavaDao;
import com.mivaro.babeshow.webview.dao.JsCallJavaDao.OnReplyClickListener;

import de.greenrobot.event.EventBus;

import lib.niftymodaldialogeffects.Effectstype;
import lib.niftymodaldialogeffects.NiftyDialogBuilder;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论详情页面
 * 
 */
public class TalkCommentDetailActivity extends BaseActivity implements
		OnClickListener {
	private ImageView mtalkBack, mtalkShare, mtalkMore;

	private EditText mtalkComment;

	private Button mSubmit;

	/**
	 * Reply key sent by the add, delete, report and unfollow requests and parsed as an integer for
	 * the FocusEvent; the "1" default stays only if neither the intent nor the page supplies a
	 * value.
	 */
	private String replyId = "1";

	private IWeiboShareAPI mWeiboShareAPI = null;

	public static final String TAG = "TalkCommentDetailActivity";

	private Bitmap mshareBitmap;

	private View morePopView;

	private PopupWindow morePopWin;

	private TextView mTxtreport, mTxtfocus, mTxtdelete, mTxtrefresh, mTxtcancle;

	/**
	 * Text used as the share content in gotoShare; when it is empty, both share channels fall back
	 * to a default string resource.
	 */
	private String mreplyContent;

	private String topicId;

	/**
	 * Person the next comment answers; popReplyComment sets it, focus loss clears it, and
	 * addTalkRequest sends it only when it is non-null.
	 */
	private String replyToPerson;

	/**
	 * Sent as picCont by sendReportRequest; nothing in this class changes it from "0".
	 */
	private String mReportstr = "0";

	/**
	 * Logged-in user's id, compared with the three admin ids in checkAuthority and sent as
	 * accountId to the permission check.
	 */
	private String accountAdminId;

	private String topicAdminId;

	private String circleAdminId;

	private String replyAdminId;

	private String sharePicUrl;

	/**
	 * When it equals "1", GETPARAMSSUCCESS forces the soft keyboard open.
	 */
	private String isNeedPopKeyboard;

	/**
	 * Page address, replaced by the intent's address, then by the "url" value the page returns; it
	 * is reused for cookie sync, reloads and the share link.
	 */
	private String url = "http://frontend.example/mbss-web/wap/res/BY1XW2H1ecHN3KrKimGZ.do";

	private LinearLayout mBottom;

	// 第一次加载时的评论与赞数量
	private String firstCommentCnt = "zero";
	/**
	 * The "zero" marker, not a count, means no counts have been recorded yet, so the first
	 * getReplyCntParams call only stores values and never broadcasts.
	 */
	private String firstPraiseCnt = "zero";
	/**
	 * The four codes below are the msg.what values mHandler dispatches on, one per step of
	 * focusing, sending and post-load setup.
	 */
	protected static final int REFRESHTAILCOMMENT = 0;
	protected static final int HASPUBLISHAUTH = 1;
	private static final int TALKCOMMEMTOUTPUT = 2;
	private static final int GETPARAMSSUCCESS = 3;

	private Context mContext;

	/**
	 * List position passed by the caller, -1 when absent; a value other than -1 makes
	 * getReplyCntParams post a FocusEvent.
	 */
	private int position_item = -1;

	/**
	 * Stays -1 until an action succeeds: 3 after a posted comment, 1 after delete or unfollow; any
	 * other value also causes the FocusEvent.
	 */
	private int isRemove = -1; // 判断是否需要刷新

	/**
	 * When true, only a targeturl that starts with "http" may replace url, and replyId is not
	 * taken from the intent.
	 */
	private boolean fromMsg;

	private String msgurl;

	private String circleType;

	private String joinState;

	private InputMethodManager inputMethodManager;

	private RedBabyWebView mtalkWebview;

	/**
	 * Comes only from the page's parameters; while it is null or empty, sendisAuthPostReq refuses
	 * to send and asks the user to wait.
	 */
	private String circleId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters: initView must run before initData because initData loads into
		// mtalkWebview, and initmorePopWin creates the menu items that checkAuthority later hides
		// or shows.
		setContentView(R.layout.activity_talk_comment);
		mContext = this;
		initView();
		initmorePopWin();
		initData(getIntent());
	}

	/**
	 * Intent extras only seed the fields; getTopicReplyParams overwrites most of them once the
	 * page reports its own values.
	 */
	private void initData(Intent i) {
		if (i != null) {
			String extraReplyId = i.getStringExtra("replyId"); // 跟帖id
			circleAdminId = i.getStringExtra("circleAdminId");
			topicAdminId = i.getStringExtra("topicAdminId");
			topicId = i.getStringExtra("topicId");
			replyAdminId = i.getStringExtra("replyAdminId"); // 跟帖作者
			String extraUrl = i.getStringExtra("url");
			sharePicUrl = i.getStringExtra("sharePicUrl");
			isNeedPopKeyboard = i.getStringExtra("isNeedPopKeyboard");
			mreplyContent = i.getStringExtra("replyContent");
			fromMsg = i.getBooleanExtra("fromMsg", false);
			msgurl = i.getStringExtra("targeturl");
			position_item = i.getIntExtra("position", -1);

			if (fromMsg) {
				if(null != msgurl && msgurl.startsWith("http"))
					url = msgurl;
			} else {
				if (null != extraUrl)
					url = extraUrl;
				if (null != extraReplyId)
					replyId = extraReplyId;
			}
		}
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Cookies are synced before loadUrl so the first page request already carries the session.
		RedBabyCookieManager.syncCookie(this, url);
		LogBabyShow.d(TAG + "==url=" + url);
		mtalkWebview.loadUrl(url);
		// GETPARAMSSUCCESS checks this id for null before it calls checkAuthority.
		accountAdminId = MainApplication.getInstance().getUser_2().getId();
	}

	/**
	 * Visibility changes only go one way here: unfollow is shown and delete is hidden, so a later
	 * call with different ids never restores them.
	 */
	private void checkAuthority() {
		// 不是自己且是来自关注页面的则显示关注
		if (!accountAdminId.equals(replyAdminId)) {
			if ("FocusFragment".equals(
					getIntent().getStringExtra("comefrom")))
				mTxtfocus.setVisibility(View.VISIBLE);
		}
		// 不是自己圈子、自己贴子或自己跟帖则隐藏删除
		if (!accountAdminId.equals(circleAdminId) && !accountAdminId.equals(topicAdminId) && !accountAdminId.equals(replyAdminId))
			mTxtdelete.setVisibility(View.GONE);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Reuses initData, so the new intent's page loads into the same web view.
		initData(intent);
		super.onNewIntent(intent);
	}

	/**
	 * Created on the activity's thread, so work queued from page callbacks and network handlers
	 * runs on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESHTAILCOMMENT:
				// Runs 500 ms after popReplyComment, so the edit box takes focus after the page's
				// touch handling has ended.
				mtalkComment.setFocusable(true);
				mtalkComment.setFocusableInTouchMode(true);
				mtalkComment.requestFocus();
				break;
			case HASPUBLISHAUTH:
				// The text is captured before the field is cleared, so the request still carries
				// what the user typed.
				CharSequence replyContent = mtalkComment.getText();
				mtalkComment.setText("");
				inputMethodManager.hideSoftInputFromWindow(mtalkComment.getWindowToken(), 0);

				// Only the content is read back from acr; addTalkRequest takes replyId and
				// replyToPerson straight from the fields.
				AddCommentReq acr = new AddCommentReq();
				acr.setCommentContent(replyContent.toString());
				acr.setReplyToPerson(replyToPerson);
				acr.setReplyId(replyId);
				addTalkRequest(acr);
				break;
			case TALKCOMMEMTOUTPUT:
				CharSequence commentText = mtalkComment.getText();
				// Example: "   " is not empty but trims to length 0, so the toast appears and no
				// permission request is sent.
				if ((TextUtils.isEmpty(commentText))
						|| (commentText.toString().trim().length() == 0)) {
					displayToast(R.string.talkcommemt_content_tooshort);
					return;
				}
				sendisAuthPostReq();
				break;
			case GETPARAMSSUCCESS:
				if ("1".equals(isNeedPopKeyboard))
					inputMethodManager.showSoftInput(getWindow().getDecorView(), InputMethodManager.SHOW_FORCED);
				if (null != accountAdminId)
					checkAuthority();
				break;
			}
		}
	};

	@SuppressLint("NewApi")
	private void initView() {
		mtalkBack = (ImageView) findViewById(R.id.talk_back);
		mtalkShare = (ImageView) findViewById(R.id.talk_detail_share);
		mtalkMore = (ImageView) findViewById(R.id.talk_detail_more);

		mtalkComment = (EditText) findViewById(R.id.talk_commemt);
		mSubmit = (Button) findViewById(R.id.submit);
		mBottom = (LinearLayout) findViewById(R.id.bottom);
		mtalkComment.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Consumes hardware Enter so it adds no line break; IME action buttons arrive with
				// a null event and fall through to false.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					return true;
				}
				return false;
			}
		});
		mtalkComment.addTextChangedListener(new MaxLengthWatcher(
				140, mtalkComment));
		mtalkBack.setOnClickListener(this);
		mtalkShare.setOnClickListener(this);
		mtalkMore.setOnClickListener(this);
		mtalkComment.setOnClickListener(this);
		mSubmit.setOnClickListener(this);
		ProgressWebView talkWebview = (ProgressWebView) findViewById(R.id.talk_webview);
		mtalkWebview = talkWebview.getWebView();
		// Page scripts reach native code through the object registered under "SNNativeClient";
		// popReplyComment runs off the UI thread, so the hint change is posted to mHandler.
		mtalkWebview.addJavascriptInterface(new JsCallJavaDao(this, new OnReplyClickListener() {

			@Override
			public void popReplyComment(String replyToPersonId, String nickname) {
				mtalkComment.setFocusable(true);
				// 这里千万要考虑延时
				mHandler.sendEmptyMessageDelayed(REFRESHTAILCOMMENT, 500);
				// The forced keyboard toggle uses the same 500 ms delay as the focus message, so
				// both happen after the page callback returns.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						InputMethodManager inputManager = (InputMethodManager) TalkCommentDetailActivity.this
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.toggleSoftInput(0,
								InputMethodManager.SHOW_FORCED);
						mtalkComment.setFocusable(true);
					}
				}, 500);
				// Stored before the user types, so the next submit addresses this person unless
				// focus is lost first.
				replyToPerson = replyToPersonId;
				// 添加提示“回复..”（网页在自己的线程里调用，界面在主线程里改）
				final String hint = "回复" + nickname + ":";
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mtalkComment.setHint(hint);
					}
				});
			}
		}), "SNNativeClient");
		
		mtalkComment.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean isFocus) {
				// Losing focus turns a pending reply-to-person back into a plain comment and
				// restores the default hint.
				if (!isFocus) {
					replyToPerson = null;
					mtalkComment.setHint(getString(R.string.commemt_hint));
					// 同时要用软键盘收回
					inputMethodManager.hideSoftInputFromWindow(mtalkComment.getWindowToken(), 0);
				}
			}
		});

		// Switches the web view to a software layer when the app setting asks to close hardware
		// acceleration.
		if (MainApplication.getInstance().isCloseHardWareAcceleration())
			mtalkWebview.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		mtalkWebview.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				//开启ProgressBar监听
				MainApplication.getInstance().setEnableTalkProgressChange(true);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}
			
			@Override
			public void onPageFinished(WebView webView, String url) {
				// Turns automatic image loading back on if a setting left it off.
				if (!mtalkWebview.getSettings().getLoadsImagesAutomatically())
					mtalkWebview.getSettings().setLoadsImagesAutomatically(true);

				// Runs after every finished load, including the reload after posting, so the page
				// parameters and counts are refreshed each time.
				mtalkWebview.loadUrl("javascript:getParams()");// 取出webview中的帖子id
				mtalkWebview.loadUrl("javascript:getReplyCntParams()");
				// 结束Progressbar监听
				MainApplication.getInstance().setEnableTalkProgressChange(false);
			}
		
		});
		
	}

	/**
	 * webview中调用方法，对应调用的get方法
	 * 
	 * @param json
	 */
	public void getTopicReplyParams(String json) {
		// Replaces the admin ids, replyId, url and circle data with the page's values, so later
		// requests use what the page reports rather than the intent.
		try {
			JSONObject js = new JSONObject(json);
			circleAdminId = FunctionUtil.getJSONValue(js, "circleAdminId");
			topicAdminId = FunctionUtil.getJSONValue(js, "topicAdminId");
			replyAdminId = FunctionUtil.getJSONValue(js, "replyAdminId");
			sharePicUrl = FunctionUtil.getJSONValue(js, "sharePicUrl");
			isNeedPopKeyboard = FunctionUtil.getJSONValue(js, "isNeedPopKeyboard");
			mreplyContent = FunctionUtil.getJSONValue(js, "replyContent");
			replyId = FunctionUtil.getJSONValue(js, "replyId"); // 跟帖id
			url = FunctionUtil.getJSONValue(js, "url");

			circleType = FunctionUtil.getJSONValue(js, "circleType");
			joinState = FunctionUtil.getJSONValue(js, "joinState");
			circleId = FunctionUtil.getJSONValue(js, "circleId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Sent even when parsing fails, so the keyboard and authority step still runs with
		// whatever the fields hold.
		mHandler.sendEmptyMessage(GETPARAMSSUCCESS);
	}

	public void getReplyCntParams(String json) {
		try {
			JSONObject js = new JSONObject(json);
			String praiseCnt = FunctionUtil.getJSONValue(js, "praiseCnt");
			String commentCnt = FunctionUtil.getJSONValue(js, "commentCnt");
			String isPraised = FunctionUtil.getJSONValue(js, "isPraised");
			// Any missing value stops the method before the stored counts change.
			if (null == praiseCnt || null == commentCnt || null == isPraised)
				return;
			// 首次加载时，不会发送该广播
			if ((null != firstPraiseCnt && !firstPraiseCnt.equals("zero"))
					|| (null != firstCommentCnt && !firstCommentCnt.equals("zero"))) {
				// Example: the first call with praise 3 and comment 5 only stores 3/5; a later
				// call returning comment 6 differs, so the list refresh broadcast goes out; a
				// repeat of 3/5 sends nothing.
				if (!praiseCnt.equals(firstPraiseCnt)
						|| !commentCnt.equals(firstCommentCnt)) {
					Intent i = new Intent(
							"talkdetaillist_broadcast_refresh");
					i.putExtra("isdetailrefreshAll", "0");
					sendBroadcast(i);
				}
			}
			firstCommentCnt = commentCnt;
			firstPraiseCnt = praiseCnt;

			// The event carries fixed update type 113, the counts, and isPraised mapped to 1 for
			// "true" and 0 for anything else.
			if (position_item != -1 || isRemove != -1) {
				Event.FocusEvent event = new Event.FocusEvent();
				event.setUpdateType(113);
				event.setUpdateTypeItemNum(position_item);
				event.setUpdateTypeReplyId(Integer.valueOf(replyId));// 为了作比较
				event.setUpdateTypeIsRemove(isRemove);
				event.setPraiseCnt(Integer.valueOf(praiseCnt));
				event.setCommentCnt(Integer.valueOf(commentCnt));
				if (isPraised.equals("true"))
					event.setIsPraise(1);
				else
					event.setIsPraise(0);
				EventBus.getDefault().post(event);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((ViewGroup) mtalkWebview.getParent()).removeView(mtalkWebview);
		mtalkWebview.removeAllViews();
		mtalkWebview.destroy();
		mtalkWebview = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "跟帖详情页面");
		mtalkWebview.onPause();
		// pauseTimers pauses JavaScript timers for all web views in the process, and onResume
		// resumes them.
		mtalkWebview.pauseTimers();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "跟帖详情页面");
		// Cookies are synced again on every resume, so a reload uses the current session.
		if (null != url)
			RedBabyCookieManager.syncCookie(this, url);
		mtalkWebview.onResume();
		mtalkWebview.resumeTimers();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.talk_back:
			onBackPressed();
			break;
		case R.id.talk_detail_share:
			gotoShare();
			break;
		case R.id.submit:
			// isFastClick filters rapid repeat taps, so one tap starts only one send chain.
			if (!UITool.isFastClick())
				mHandler.sendEmptyMessage(TALKCOMMEMTOUTPUT);
			break;
		case R.id.talk_detail_more:
			if (morePopWin.isShowing()) {
				morePopWin.dismiss();
			} else {
				// The slide-up animation is started on the inner view, then the window is shown at
				// the bottom of the screen.
				View popView = morePopView.findViewById(R.id.popview);
				Animation anim = AnimationUtils.loadAnimation(
						TalkCommentDetailActivity.this, R.anim.popwin_up);
				popView.startAnimation(anim);
				morePopWin.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			}
			break;
		default:
			break;
		}
	}

	private void addTalkRequest(AddCommentReq acr) {
		// This local url holds the service address; the success handler reaches the page address
		// through TalkCommentDetailActivity.this.url.
		String url = MainApplication.getInstance().getConfig().host
				+ "reply/addComment.do?";
		RequestParams params = new RequestParams();
		params.put("replyId", replyId);
		params.put("commentContent", acr.getCommentContent());
		if (null != replyToPerson)
			params.put("replyToPerson", replyToPerson);
		NetClient.post(url, params, new addTalkDataHandler());
	}

	/**
	 * 处理发表回复的返回结果
	 */
	private class addTalkDataHandler extends
			CustomHttpResponseHandler<AddTalkResp> {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				AddTalkResp response) {
			LogBabyShow.d(TAG + "onSuccess getAccount= ");
			// Any status other than 200 or a null parse result stops with a toast and leaves
			// isRemove unchanged.
			if (statusCode != 200) {
				displayToast("网络请求错误");
				return;
			}
			if (response == null) {
				displayToast("无数据返回");
				return;
			}
			String errorMsg = response.getMsg();
			String ret = response.getRet();
			response.getData();
			if ("0".equals(ret)) {
				LogBabyShow.d(TAG + "成功");
				displayToast("回复成功");
				// Reloading the page runs onPageFinished again, so getReplyCntParams can see the
				// new comment count, broadcast, and post a FocusEvent marked with isRemove 3.
				isRemove = 3;
				if (null != mtalkWebview)
					mtalkWebview.loadUrl(TalkCommentDetailActivity.this.url);
			} else if ("1400048".equals(ret)) {
				displayToast("内容有误，请检查后重新输入");
			} else {
				displayToast("内容有误，请检查后重新输入");
				LogBabyShow.d(TAG + "失败=" + errorMsg);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String errorResponse) {
			LogBabyShow.d(TAG + "parseJson AddTalkResp= "
					+ errorResponse.toString());
			displayToast("请求失败，请检查网络");
		}

		@Override
		public AddTalkResp parseJson(String src) {
			LogBabyShow.d(TAG + "parseJson AddTalkResp= " + src);
			AddTalkResp resp;
			try {
				Gson gson = new Gson();
				resp = gson.fromJson(src, AddTalkResp.class);
			} catch (Exception e) {
				e.printStackTrace();
				resp = null;
			}
			return resp;
		}
	}

	/**
	 * Shares the page-supplied picture and address; the same text is used for both share channels.
	 */
	private void gotoShare() {
		String shareContent = mreplyContent;
		ShareBean shareBean = new ShareBean();
		shareBean.shareTitle = getString(R.string.sharereply_title);
		shareBean.shareBitmapUrl = sharePicUrl;
		shareBean.shareWapUrl = url;
		Intent intent = new Intent(TalkCommentDetailActivity.this,
				ShareActivity.class);
		intent.putExtra("sharefrom", 49);
		intent.putExtra("isSharePic", false);
		if (TextUtils.isEmpty(shareContent)) {
			shareBean.shareWxContent = getString(R.string.sharereply_details_wx);
			shareBean.shareWbContent = getString(R.string.sharereply_details_wx);
		} else {
			shareBean.shareWxContent = shareContent;
			shareBean.shareWbContent = shareContent;
		}
		intent.putExtra("sharbean", shareBean);
		intent.putExtra("sharepicId", "");
		intent.putExtra("shareType", "");
		intent.putExtra("circleSource", "talkdetail");
		intent.putExtra("picture", new Picture());
		startActivity(intent);
	}

	private void initmorePopWin() {
		morePopView = LayoutInflater.from(this).inflate(
				R.layout.pop_commentdetail_moreview, null);

		// The popup is focusable, and a background is set together with outside touch, so tapping
		// outside closes it.
		morePopWin = new PopupWindow(morePopView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		morePopWin.setBackgroundDrawable(new BitmapDrawable());
		morePopWin.setOutsideTouchable(true);
		morePopWin.setAnimationStyle(R.style.popwin_fade_anim_style);
		// Tapping the dimmed overlay inside the popup layout also closes the window.
		morePopView.findViewById(R.id.bg_mengceng).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						morePopWin.dismiss();
					}
				});
		// The slide-down animation plays on the inner view on every dismissal, whether it came
		// from a menu item or an outside tap.
		morePopWin.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				View popView = morePopView.findViewById(R.id.popview);
				Animation anim = AnimationUtils.loadAnimation(
						TalkCommentDetailActivity.this, R.anim.popwin_down);
				popView.startAnimation(anim);
			}
		});
		mTxtreport = (TextView) morePopView.findViewById(R.id.txt_report);
		mTxtfocus = (TextView) morePopView.findViewById(R.id.txt_focus);
		mTxtdelete = (TextView) morePopView.findViewById(R.id.txt_delete);
		mTxtrefresh = (TextView) morePopView.findViewById(R.id.txt_refresh);
		mTxtcancle = (TextView) morePopView.findViewById(R.id.txt_cancle);
		// 适配M353手机
		if(Build.MODEL.equals("M353"))
			morePopView.findViewById(R.id.txt_stub).setVisibility(View.VISIBLE);
		MoreWinClick moreWinClick = new MoreWinClick();
		mTxtreport.setOnClickListener(moreWinClick);
		mTxtfocus.setOnClickListener(moreWinClick);
		mTxtdelete.setOnClickListener(moreWinClick);
		mTxtrefresh.setOnClickListener(moreWinClick);
		mTxtcancle.setOnClickListener(moreWinClick);
	}

	/**
	 * 
	 * popwindow按钮点击事件
	 * 
	 * 
	 */
	private class MoreWinClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			// The menu closes first for every item, including cancel, which needs no other case.
			morePopWin.dismiss();
			switch (v.getId()) {
			case R.id.txt_report:
				Intent i = new Intent(TalkCommentDetailActivity.this,
						TalkReportActivity.class);
				// The report screen receives the reply id under the "topicId" key, with type "5".
				i.putExtra("topicId", replyId);
				i.putExtra("picType", "5");
				startActivity(i);
				break;
			case R.id.txt_focus: // 取消关注
				senddelAboutMeReq();
				break;
			case R.id.txt_delete:
				displayDeleteTalk();
				break;
			case R.id.txt_refresh:
				// Cookies are synced before the reload, so the refreshed page sees the current
				// session.
				RedBabyCookieManager.syncCookie(
						TalkCommentDetailActivity.this, url);
				if (null != mtalkWebview)
					mtalkWebview.reload();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 处理举报的返回结果
	 */
	private final class ReportHandler extends
			CustomHttpResponseHandler<ReportBean> {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				ReportBean response) {
			LogBabyShow.d("get onSuccess sendCheckRegiste= ");
			if (statusCode != 200 || response == null)
				return;
			String ret = response.getRet();
			if ("0".equals(ret)) {
				displayToast("举报成功");
				if (null != mtalkWebview)
					mtalkWebview.loadUrl("javascript:refreshReplyList()");
			} else {
				displayToast("举报失败");
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String errorResponse) {
			LogBabyShow.d("get onFailure Report= ");
		}

		@Override
		public ReportBean parseJson(String src) {
			LogBabyShow.d("get parseJson Report= " + src);
			ReportBean bean;
			try {
				Gson gson = new Gson();
				bean = gson.fromJson(src, ReportBean.class);
			} catch (Exception e) {
				e.printStackTrace();
				bean = null;
			}
			return bean;
		}
	}

	private void sendReportRequest() {
		RequestParams params = new RequestParams();
		// The reply id is sent as picId with type 5, the same pairing the report screen receives.
		params.put("picId", replyId);
		params.put("picType", 5);
		params.put("picCont", mReportstr);
		NetClient.get(MainApplication.getInstance().getConfig().host
				+ "report/addReport.do?", params, new ReportHandler());
	}

	/**
	 * 处理删除跟帖的返回结果
	 */
	private final class UpdateHandler extends
			CustomHttpResponseHandler<ReportBean> {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				ReportBean response) {
			LogBabyShow.d("get onSuccess sendCheckRegiste= ");
			if (statusCode != 200 || response == null)
				return;
			String ret = response.getRet();
			if ("0".equals(ret)) {
				displayToast("删除成功");
				// isRemove is set and the list refresh broadcast sent before finish, so list
				// screens update after the reply is deleted.
				isRemove = 1;
				// 删除完要调用刷新调用列表页面更新
				Intent i = new Intent(
						"talkdetaillist_broadcast_refresh");
				i.putExtra("isdetailrefreshAll", "0");
				sendBroadcast(i);
				TalkCommentDetailActivity.this.finish();
			} else {
				displayToast("删除失败");
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String errorResponse) {
			LogBabyShow.d("get onFailure Report= ");
		}

		@Override
		public ReportBean parseJson(String src) {
			LogBabyShow.d("get parseJson Report= " + src);
			ReportBean bean;
			try {
				Gson gson = new Gson();
				bean = gson.fromJson(src, ReportBean.class);
			} catch (Exception e) {
				e.printStackTrace();
				bean = null;
			}
			return bean;
		}
	}

	private void sendUpdateRequest() {
		RequestParams params = new RequestParams();
		// Deletion is keyed only by replyId; the confirmation dialog in displayDeleteTalk is the
		// only caller.
		params.put("replyId", replyId);
		NetClient.get(MainApplication.getInstance().getConfig().host
				+ "reply/delReply.do?", params, new UpdateHandler());
	}

	/******** 取消关注 ********/
	private final class delAboutMeHandler extends
			CustomHttpResponseHandler<ReportBean> {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				ReportBean response) {
			LogBabyShow.d("get onSuccess sendCheckRegiste= ");
			if (statusCode != 200 || response == null)
				return;
			String ret = response.getRet();
			if ("0".equals(ret)) {
				displayToast("取消关注成功");
				// The unfollow item is hidden after success, so the same request cannot be
				// repeated from this screen.
				mTxtfocus.setVisibility(View.GONE);
				isRemove = 1;
			} else {
				displayToast("取消关注失败");
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String errorResponse) {
			LogBabyShow.d("get onFailure Report= ");
		}

		@Override
		public ReportBean parseJson(String src) {
			LogBabyShow.d("get parseJson Report= " + src);
			ReportBean bean;
			try {
				Gson gson = new Gson();
				bean = gson.fromJson(src, ReportBean.class);
			} catch (Exception e) {
				e.printStackTrace();
				bean = null;
			}
			return bean;
		}
	}

	private void senddelAboutMeReq() {
		RequestParams params = new RequestParams();
		// topicId only comes from the intent, while circleId and replyId may have been replaced by
		// the page's values.
		params.put("circleId", circleId);
		params.put("topicId", topicId);
		params.put("replyId", replyId);
		NetClient
				.get(MainApplication.getInstance().getConfig().host
						+ "circle/delAboutMe.do?", params,
						new delAboutMeHandler());
	}

	/**
	 * 鉴权
	 */
	private void sendisAuthPostReq() {
		if (null != circleId && !circleId.isEmpty()) {
			displayToast("正在发送，请稍等...");
			// Submit stays disabled until the handler answers, which blocks a second permission
			// request for the same text.
			mSubmit.setEnabled(false);
			RequestParams params = new RequestParams();
			params.put("circleId", circleId);
			params.put("accountId", accountAdminId);
			params.put("content", mtalkComment.getText());
			NetClient.get(MainApplication.getInstance().getConfig().host
					+ "topic/isAuthPost.do?", params, new disAuthPostHandler());
		} else
			Toast.makeText(this, "请耐心等待页面加载结束!", Toast.LENGTH_SHORT).show();
	}

	private final class disAuthPostHandler extends
			CustomHttpResponseHandler<ReportBean> {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				ReportBean response) {
			LogBabyShow.d("get onSuccess sendCheckRegiste= ");
			try {
				if (statusCode != 200) {
					displayToast("网络请求错误");
					return;
				}
				if (response == null) {
					displayToast("无数据返回");
					return;
				}
				String ret = response.getRet();
				// Only ret "0" continues to HASPUBLISHAUTH; every other code ends the chain with a
				// toast, and the typed text stays in the box.
				if ("0".equals(ret)) {
					mHandler.sendEmptyMessage(HASPUBLISHAUTH);
					// 操作成功
				} else if ("1400045".equals(ret)) {
					displayToast("权限不足");
				} else if ("1400046".equals(ret)) {
					displayToast("加入圈子才能发话题和跟贴哦！");
				} else if ("1400047".equals(ret)) {
					displayToast("正在审核中...");
				} else if ("1400048".equals(ret)) {
					displayToast("内容有误，请检查后重新输入");
				} else {
					// 操作失败
					displayToast("错误信息:" + response.getMsg());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs on every onSuccess path, including the early returns, so the button never
				// stays disabled after an answer.
				mSubmit.setEnabled(true);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String errorResponse) {
			LogBabyShow.d("get onFailure Report= ");
			displayToast("请求失败");
			// A failed request also re-enables submit, so the user can try again.
			mSubmit.setEnabled(true);
		}

		@Override
		public ReportBean parseJson(String src) {
			LogBabyShow.d("get parseJson Report= " + src);
			ReportBean bean;
			try {
				Gson gson = new Gson();
				bean = gson.fromJson(src, ReportBean.class);
			} catch (Exception e) {
				e.printStackTrace();
				bean = null;
			}
			return bean;
		}
	}

	private void displayDeleteTalk() {
		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
				.getInstance(mContext);
		dialogBuilder.withButton1Text("删除").withButton2Text("否")
				.withMessage("确认删除此跟帖吗？")
				.withEffect(Effectstype.RotateBottom).withDuration(200)
				.setButton1Click(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The delete request is sent only from the confirm button; the second
						// button just closes the dialog.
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
	 * 隐藏软键盘
	 * 
	 * @param v
	 */
	private void hintKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The hide request is skipped when the input method manager reports no active input.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
		}
	}

	@Override
	public void onBackPressed() {
		if (null != mtalkComment)
			hintKeyboard(mtalkComment);
		if (null != mtalkWebview)
			mtalkWebview.loadUrl("javascript:getReplyCntParams()");
		this.finish();
	}

}
