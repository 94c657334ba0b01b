/*
 * Shows a circle's topic list in a web view and draws the progress of background topic uploads
 * over it. onCreate builds the views first, then reads the circle from the launching intent and
 * loads its URL, then registers two receivers: one for upload status broadcasts that drives the
 * upload bar, and one that schedules a delayed web view refresh through mhandler. Each finished
 * page runs getParams() in the page, and getTopicReplyParams takes circle data as JSON and
 * retitles the screen through the handler. Intents coming back from AddTalkActivity store the
 * upload request, so that re-upload and the mobile-network prompt can restart UploadTalkService
 * with the same extras.
 */
package com.mivaro.babeshow.core.talk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.album.ui.ImportImageView;
import com.mivaro.babeshow.core.babyshow.activity.AddCircleActivity;
import com.mivaro.babeshow.core.babyshow.event.Event;
import com.mivaro.babeshow.core.babyshow.model.CircleInterfaceModel;
import com.mivaro.babeshow.core.home.model.UploadData;
import com.mivaro.babeshow.core.talk.bean.AddTalkReq;
import com.mivaro.babeshow.utils.FunctionUtil;
import com.mivaro.babeshow.utils.LogBabyShow;
import com.mivaro.babeshow.utils.TaskExecutor;
import com.mivaro.babeshow.webview.ProgressWebView;
import com.mivaro.babeshow.webview.RedBabyCookieManager;
import com.mivaro.babeshow.webview.RedBabyWebView;
import com.mivaro.babeshow.webview.dao.JsCallJavaDao;

import de.greenrobot.event.EventBus;

import lib.niftymodaldialogeffects.Effectstype;
import lib.niftymodaldialogeffects.NiftyDialogBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class TalklistActivity extends BaseActivity
		implements View.OnClickListener {
	private String url;
	/**
	 * Circle id; 0 until initData or getTopicReplyParams sets it, and sent as a string to
	 * AddTalkActivity and AddCircleActivity.
	 */
	private int cirId = 0;
	private int circleType;
	/**
	 * Join state; onClick treats the value 2 as joined, which allows posting.
	 */
	private int isJoined;
	private String joinState;
	private String circleName;
	/**
	 * Topic id from the last refresh broadcast; it is read only when isrefreshAll is neither "1"
	 * nor "2".
	 */
	private String refreshId;
	private TextView mtalkInfo;
	private TextView mtalkTitle;
	private boolean isuploading = false;
	private boolean iscloseupload = false;
	private boolean isuploadshare = false;
	private RedBabyWebView mtalkWebview;
	private ImageView mtalkBack;
	private ImageView mEnterAddTalk;
	private RelativeLayout uploadAlbumView;
	private ImportImageView uploadAlbumimgView;
	private ImageView reuploadtxtAlbumView;
	private ProgressBar uploadProgressBar;
	private TextView txtAlbumView;
	/**
	 * These three hold the last request received from AddTalkActivity in onNewIntent, and are put
	 * again into uploadIntent on re-upload or on confirming a mobile-network upload.
	 */
	private AddTalkReq addtalkreq;
	private UploadData fileData;
	/**
	 * Built once in onCreate and reused for every startService and stopService call, so its extras
	 * are overwritten in place each time.
	 */
	private Intent uploadIntent = null;
	private String isShare = "0";
	private AddtalkReceiver mAddtalkReceiver;
	private ImageView uploadshareViewclose;
	/**
	 * Refresh mode from the broadcast: "1" syncs cookies and reloads the whole page, "2" re-runs
	 * the current list in the page, and anything else (null included) refreshes the single topic
	 * refreshId.
	 */
	private String isrefreshAll;
	private boolean fromMsg;
	private String msgurl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talk_list);
		initView();
		initData(getIntent());
		uploadIntent = new Intent(this, UploadTalkService.class);
		// Registered after uploadIntent exists, because an upload broadcast can reach the
		// receiver, and its handlers use that intent.
		registerReceiver();
	}

	private void registerReceiver() {
		mAddtalkReceiver = new AddtalkReceiver();
		IntentFilter showupload = new IntentFilter();
		showupload.addAction("talk_broadcast_upload");
		registerReceiver(mAddtalkReceiver, showupload);
		IntentFilter refreshTalkIf = new IntentFilter();
		refreshTalkIf.addAction("talklist_broadcast_refresh");
		// Both receivers are unregistered in onDestroy; a registration missing here would make
		// that unregister call throw.
		registerReceiver(refreshTalkListBr, refreshTalkIf);
	}

	/**
	 * What codes for mhandler; GOTOADDCIRCLEREQ is the request code used when opening
	 * AddCircleActivity.
	 */
	public final static int PUSH_OUT_SUCCESS = 0;
	public static final int REFRESH_WEBVIEW = 1;
	protected static final int GOTOADDCIRCLEREQ = 20;
	protected static final int HAS_SENSITIVE_WORDS = 21;
	protected static final int REFRESH_TALKTITLE = 22;

	/**
	 * Created with the no-argument Handler, so it runs on the looper of the thread that builds the
	 * activity; delayed UI changes from the receivers and title updates go through it.
	 */
	private Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PUSH_OUT_SUCCESS:
				uploadAlbumView.setVisibility(View.INVISIBLE);
				break;
			case REFRESH_WEBVIEW:
				LogBabyShow.d("ProgressWebView","REFRESH_WEBVIEW :");
				if ("1".equals(isrefreshAll)) {
					RedBabyCookieManager.syncCookie(TalklistActivity.this, url);
					if (mtalkWebview != null) {
						mtalkWebview.reload();
					}
				} else if ("2".equals(isrefreshAll)) {
					// The label names the list the user can switch to, so this re-runs whichever
					// list is current. For example, with the label showing common_talk the
					// good-topics list is current, so goToGoodTopics runs again and the label
					// keeps its value.
					if (!getString(R.string.good_talk).equals(mtalkInfo.getText())) {
						mtalkWebview.loadUrl("javascript:goToGoodTopics()");
						mtalkInfo.setText(getString(R.string.common_talk));
					} else {
						mtalkWebview.loadUrl("javascript:goToAllTopics()");
						mtalkInfo.setText(getString(R.string.good_talk));
					}
				} else {
					if (refreshId != null && mtalkWebview != null) {
						// escape the id so it stays inside the JavaScript string literal
						String safeRefreshId = refreshId.replace("\\", "\\\\").replace("'", "\\'");
						mtalkWebview.loadUrl("javascript:refreshTopic('" + safeRefreshId + "')");
					}
				}
				break;
			case HAS_SENSITIVE_WORDS:
				uploadAlbumView.setVisibility(View.INVISIBLE);
				break;
			case REFRESH_TALKTITLE:
				mtalkTitle.setText(circleName);
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Parses circleId, circleName, circleType and joinState from a JSON string; joinState goes
	 * into isJoined. Only JSONException is caught, so fields parsed before a bad key keep their
	 * new values, and the title update is still posted either way.
	 */
	public void getTopicReplyParams(String params){
		JSONObject js = null;
		try {
			js = new JSONObject(params);
			cirId = FunctionUtil.getIntJSONValue(js, "circleId");
			circleName = FunctionUtil.getJSONValue(js, "circleName");
			circleType = Integer.valueOf(FunctionUtil.getJSONValue(js, "circleType"));
			isJoined = FunctionUtil.getIntJSONValue(js, "joinState");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		LogBabyShow.d("ProgressWebView","getTopicReplyParams :");
		// The title goes through mhandler rather than a direct setText, so it is applied on the
		// handler's thread whatever thread calls this method.
		mhandler.sendEmptyMessage(REFRESH_TALKTITLE);
	}

	/**
	 * Called from onCreate after initView and from onNewIntent; it relies on mtalkTitle and
	 * mtalkWebview already existing. A serialized CircleInterfaceModel takes priority; otherwise,
	 * for a message launch, targeturl is used only when it starts with "http".
	 */
	private void initData(Intent i) {

		final CircleInterfaceModel mydata = (CircleInterfaceModel) i
				.getSerializableExtra("circle_goto_topic_list");
		fromMsg = i.getBooleanExtra("fromMsg",false);
		msgurl = i.getStringExtra("targeturl");
		if (mydata != null) {
			cirId = mydata.getCircleId();
			circleName = mydata.getCircleName();
			url = mydata.getUrl();
			circleType = mydata.getCircleType();
			isJoined = mydata.getIsJoined();
		} else {
			if (fromMsg){
				if (msgurl.startsWith("http")){
					url = msgurl;
				}
			}
		}
		// Cookies are synced before the load is queued, so the first request carries the session;
		// when url stays null nothing loads, and the title is set to whatever circleName holds.
		if (url != null) {
			RedBabyCookieManager.syncCookie(this, url);
			if (mtalkWebview != null) {
				TaskExecutor.executeTask(mRunnable);
			}
		}
		mtalkTitle.setText(circleName);
	}

	/**
	 * Passed to TaskExecutor and then hopped back onto the UI thread, because WebView.loadUrl has
	 * to be called on the UI thread.
	 */
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				TaskExecutor.runTaskOnUiThread(new Runnable() {
					@Override
					public void run() {
						mtalkWebview.loadUrl(url);
					}
				});
			} catch (Exception e) {
				LogBabyShow.i("MineWebView Exception:" + e.getMessage());
			}
		}
	};

	private void initView() {
		mtalkBack = (ImageView) findViewById(R.id.talk_back);
		mtalkInfo = (TextView) findViewById(R.id.talk_info);
		mtalkBack.setOnClickListener(this);
		mtalkInfo.setOnClickListener(this);

		ProgressWebView mtalkWebviewTmp = (ProgressWebView) findViewById(R.id.talk_webview);
		mtalkWebview = mtalkWebviewTmp.getWebView();

		mEnterAddTalk = (ImageView) findViewById(R.id.enter_addtalk);
		mEnterAddTalk.setOnClickListener(this);
		uploadAlbumView = (RelativeLayout) findViewById(R.id.uploadalbum_view);
		mtalkTitle = (TextView) findViewById(R.id.talk_title);
		txtAlbumView = (TextView) findViewById(R.id.uploading_info);
		uploadProgressBar = (ProgressBar) findViewById(R.id.album_progress);
		reuploadtxtAlbumView = (ImageView) findViewById(R.id.reupload_btn);
		uploadAlbumimgView = (ImportImageView) findViewById(R.id.album_fistimg);
		uploadshareViewclose = (ImageView) findViewById(R.id.uploadalbum_close);
		// The page can reach JsCallJavaDao under the JavaScript name SNNativeClient.
		mtalkWebview.addJavascriptInterface(new JsCallJavaDao(this),
				"SNNativeClient");

		// Software layering is applied only when the application flag asks for it; otherwise the
		// default layer type stays.
		if(MainApplication.getInstance().isCloseHardWareAcceleration()){
			mtalkWebview.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
		}

		mtalkWebview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url,
									  Bitmap favicon) {
				LogBabyShow.d("ProgressWebView","onPageStarted :");
				// The application-wide talk progress flag is on only between page start and page
				// finish.
				MainApplication.getInstance().setEnableTalkProgressChange(true);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(final WebView view, final int errorCode,
					final String description, final String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(final WebView view,
					final String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(final WebView view, final String url) {
				// Image loading is switched back on after each page, in case the settings had it
				// off during the load.
				if (!mtalkWebview.getSettings().getLoadsImagesAutomatically()) {
					mtalkWebview.getSettings().setLoadsImagesAutomatically(true);
				}
                // Asks the page to run its getParams() function after every load, reloads
                // included.
                mtalkWebview.loadUrl("javascript:getParams()");
				MainApplication.getInstance().setEnableTalkProgressChange(false);
				LogBabyShow.d("ProgressWebView","onPageFinished :");
				super.onPageFinished(view, url);
			}
		});
	}

	/**
	 * Returns from AddTalkActivity only store the upload request and leave the page alone; any
	 * other new intent re-runs initData and resets the tab label to good_talk, matching a fresh
	 * list load.
	 */
	@Override
	protected void onNewIntent(Intent i) {
		String comefrom = i.getStringExtra("comefrom");
		if ("AddTalkActivity".equals(comefrom)) {
			addtalkreq = (AddTalkReq) i.getSerializableExtra("addTalkReq");
			fileData = (UploadData) i.getSerializableExtra("file_data");
			isShare = i.getStringExtra("isShare");
		} else {
			initData(i);
			mtalkInfo.setText(getString(R.string.good_talk));
		}
		super.onNewIntent(i);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled; cancelled results and request code GOTOADDCIRCLEREQ
		// fall through without action.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Code 104 stores the returned circle name and reloads with fresh cookies, but does
			// not rewrite the title here.
			case 104:
				circleName = data.getStringExtra("circleName");
				RedBabyCookieManager.syncCookie(this, url);
				if (mtalkWebview != null) {
					mtalkWebview.reload();
				}
				break;
            //圈子编辑数据返回
            case 101:
                //圈子编辑操作类型
                int type = data.getIntExtra
                        ("oper_circle_info_type", 0);
                switch (type){

                    // 110 closes this screen; 111 retitles it and reloads the page.
                    case 110:
                        finish();
                        break;

                    case 111:
						//更新标题
                        circleName = data.getStringExtra("circleName");
                        mtalkTitle.setText(circleName);
                        RedBabyCookieManager.syncCookie(this, url);
                        if (mtalkWebview != null) {
                            mtalkWebview.reload();
                        }
                        break;

					default:
						break;
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Each broadcast stores its extras in fields and queues a REFRESH_WEBVIEW 500 ms later. The
	 * handler reads the fields when it runs, so if two broadcasts arrive within that window, both
	 * messages act on the second one's extras.
	 */
	private BroadcastReceiver refreshTalkListBr = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent i) {
			refreshId = i.getStringExtra("refreshId");
			isrefreshAll = i.getStringExtra("isrefreshAll");
			Message msg = new Message();
			msg.what = REFRESH_WEBVIEW;
			mhandler.sendMessageDelayed(msg, 500);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both receivers are always non-null once onCreate has run; the checks only guard against
		// an early failure.
		if (mAddtalkReceiver != null) {
			unregisterReceiver(mAddtalkReceiver);
		}
		if (refreshTalkListBr != null) {
			unregisterReceiver(refreshTalkListBr);
		}
		((ViewGroup) mtalkWebview.getParent()).removeView(mtalkWebview);
		mtalkWebview.removeAllViews();
		mtalkWebview.destroy();
		mhandler.removeMessages(REFRESH_WEBVIEW);
		mtalkWebview = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		mtalkWebview.onPause();
		// pauseTimers is process-wide for WebView JavaScript timers, so it must pair with
		// resumeTimers in onResume.
		mtalkWebview.pauseTimers();
		StatService.onPageEnd(this, "话题列表页面");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cookies are synced again on resume, so a session changed on another screen reaches the
		// page's next request.
		if (url != null) {
			RedBabyCookieManager.syncCookie(this, url);
		}
		mtalkWebview.onResume();
		mtalkWebview.resumeTimers();
		StatService.onPageStart(this, "话题列表页面");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.talk_back:
			finish();
			break;
		case R.id.talk_info:
			if (getString(R.string.good_talk).equals(mtalkInfo.getText())) {
				mtalkWebview.loadUrl("javascript:goToGoodTopics()");
				mtalkInfo.setText(getString(R.string.common_talk));
			} else {
				mtalkWebview.loadUrl("javascript:goToAllTopics()");
				mtalkInfo.setText(getString(R.string.good_talk));
			}
			break;
		case R.id.enter_addtalk:
			// Posting is allowed when circleType is 1 or isJoined is 2; otherwise the join dialog
			// opens. For example, circleType 0 with isJoined 1 shows the dialog.
			if (!("1".equals(circleType + "") || "2".equals(isJoined + ""))) {
				displayAddCircleDiag();
			} else {
				Intent i = new Intent(this, AddTalkActivity.class);
				// Numbers are sent as strings, and comefrom tells AddTalkActivity where it was
				// opened from.
				i.putExtra("cirId", cirId+"");
                i.putExtra("circleName", circleName);
				i.putExtra("circleType", circleType+"");
				i.putExtra("joinState", isJoined+"");
				i.putExtra("comefrom", "TalklistActivity");
				startActivity(i);
			}
			break;
		default:
			break;
		}
	}

	private void displayAddCircleDiag() {
		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
				.getInstance(this);
		dialogBuilder
				.withButton1Text("申请加入")
				.withButton2Text("取消")
				.withMessage("加入圈子才能发表话题和跟帖哦！")
				.withEffect(Effectstype.RotateBottom)
				.withDuration(200)
				.setButton1Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(TalklistActivity.this,
								AddCircleActivity.class);
						i.putExtra("circle_id", cirId+"");
						dialogBuilder.dismiss();
						// The dialog is dismissed before the join screen starts, and the result
						// comes back with GOTOADDCIRCLEREQ.
						startActivityForResult(i, GOTOADDCIRCLEREQ);
					}
				})
				.setButton2Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
					}
				}).show();
	}

	// 提示用户是否在非wifi环境上传
	public void showRemindUploadDialog() {
		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
				.getInstance(this);
		dialogBuilder
				.withButton1Text("上传")
				.withButton2Text("取消")
				.withMessage("当前为4G/3G/2G网络环境，是否继续上传？")
				.withEffect(Effectstype.RotateBottom)
				.withDuration(200)
				.setButton1Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Setting forceUpload before startService lets the service go ahead on a
						// mobile network; the extras come from the last onNewIntent from
						// AddTalkActivity.
						UploadTalkService.forceUpload.set(true);
						uploadIntent.putExtra("addTalkReq", addtalkreq);
						uploadIntent.putExtra("file_data", fileData);
						uploadIntent.putExtra("isShare", isShare);
						startService(uploadIntent);
						dialogBuilder.dismiss();
					}
				})
				.setButton2Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancelling only hides the upload bar; the stored request stays in place
						// for a later re-upload.
						uploadAlbumView.setVisibility(View.INVISIBLE);
						dialogBuilder.dismiss();

					}
				}).show();
	}

	/**
	 * Receives topic upload status broadcasts and updates the upload bar;
	 * also handles the re-upload button.
	 */
	private final class AddtalkReceiver extends BroadcastReceiver implements
			View.OnClickListener {

		@Override
		public void onReceive(Context arg0, Intent intent) {
			// Status strings: start shows the bar, update and update_each_picture move the
			// progress, success hides the progress and lets close clear the task list,
			// pushoutsuccess reloads the page and hides the bar after 2 s, the failure and pause
			// states offer re-upload or close, and remind asks about mobile data.
			String uploadstatus = intent.getStringExtra("uploadTalkstatus");
			if ("pushoutsuccess".equals(uploadstatus)) {
				txtAlbumView.setText("话题发布成功");
				if (mtalkWebview != null) {
					if (url != null) {
						RedBabyCookieManager.syncCookie(TalklistActivity.this,
								url);
					}
					mtalkWebview.reload();
				}

				// The bar stays up for 2 s so the success text can be read, and a FocusEvent with
				// update type 0 is posted on the default EventBus.
				mhandler.sendEmptyMessageDelayed(PUSH_OUT_SUCCESS, 2000);
				Event.FocusEvent event = new Event.FocusEvent();
				event.setUpdateType(0);
				EventBus.getDefault().post(event);
			} else if ("hasSensitivewords".equals(uploadstatus)
					|| "addtalkfail".equals(uploadstatus)) {
				mhandler.sendEmptyMessageDelayed(HAS_SENSITIVE_WORDS, 2000);
			} else if ("success".equals(uploadstatus)) {
				isuploading = false;
				reuploadtxtAlbumView.setVisibility(View.GONE);
				uploadProgressBar.setVisibility(View.GONE);
				uploadshareViewclose.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						iscloseupload = true;
						uploadAlbumView.setVisibility(View.GONE);
						// Closing after success clears the task list without stopping the service.
						TalkTaskList.clear();
					}
				});
			} else if ("start".equals(uploadstatus)) {
				isuploading = true;
				uploadAlbumView.setVisibility(View.VISIBLE);
				reuploadtxtAlbumView.setVisibility(View.GONE);
				uploadshareViewclose.setVisibility(View.GONE);
				txtAlbumView.setText("正在发布中...");
			} else if ("fail".equals(uploadstatus)
					|| "pause".equals(uploadstatus)
					|| "forcePause".equals(uploadstatus)) {
				isuploading = true;
				uploadAlbumView.setVisibility(View.VISIBLE);
				txtAlbumView.setText("话题发布失败");
				reuploadtxtAlbumView.setVisibility(View.VISIBLE);
				// The receiver itself is the re-upload click listener; see onClick below.
				reuploadtxtAlbumView.setOnClickListener(this);
				uploadProgressBar.setVisibility(View.GONE);
				uploadshareViewclose.setVisibility(View.VISIBLE);
				uploadshareViewclose.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						uploadAlbumView.setVisibility(View.GONE);
						isuploading = false;
						iscloseupload = true;
						TalkTaskList.clear();
						// Closing after a failure clears pending tasks and also stops the service.
						stopService(uploadIntent);
					}
				});
			} else if ("update".equals(uploadstatus)
					|| "update_each_picture".equals(uploadstatus)) {
				long crrentsize = intent.getLongExtra("crrentsize", 0);
				// totalsize defaults to 1 so a missing extra cannot divide by zero; an explicit 0
				// leaves percent at 0. Multiplying before dividing keeps integer precision: 30 of
				// 120 bytes gives 3000 / 120 = 25.
				long totalsize = intent.getLongExtra("totalsize", 1);
				long percent = 0;
				if (totalsize != 0) {
					percent = 100 * crrentsize / totalsize;
				}
				uploadProgressBar.setVisibility(View.VISIBLE);
				uploadProgressBar.setProgress((int) percent);
			} else if ("remind".equals(uploadstatus)) {
				showRemindUploadDialog();
				return;
			}
		}

		@Override
		public void onClick(View v) {
			// Re-upload resets the bar to its in-progress look and restarts the service with the
			// stored request, without setting forceUpload.
			uploadAlbumView.setVisibility(View.VISIBLE);
			reuploadtxtAlbumView.setVisibility(View.GONE);
			uploadshareViewclose.setVisibility(View.GONE);
			uploadProgressBar.setVisibility(View.VISIBLE);
			txtAlbumView.setText("正在发布中...");
			uploadIntent.putExtra("addTalkReq", addtalkreq);
			uploadIntent.putExtra("file_data", fileData);
			uploadIntent.putExtra("isShare", isShare);
			startService(uploadIntent);
		}
	}
}
