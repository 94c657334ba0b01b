/*
 * Shows one day of a family album diary in a single ListView: a header with the diary text, baby
 * ages and recorder names, then the pictures in rows of three, then the diary's comments. onCreate
 * reads the intent and builds the views and receivers. It then replays any cached JSON for the
 * diary through DateHandler with status -1001, and after that either asks the server for the day
 * or shows the pictures of a diary passed in directly. A successful reply replaces picList and
 * comList and, when there are pictures, rebuilds pic3List and uploadcheckList through picToPic3;
 * the adapter reads all of these by position. Posting or deleting a comment, and batch deleting or
 * re-dating selected pictures, each end by calling sendRequest again, and broadcasts tell other
 * screens what changed.
 */
package com.mivaro.babeshow.core.album;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.config.ErrorCode;
import com.mivaro.babeshow.core.Logon.model.FamilylistBean;
import com.mivaro.babeshow.core.Logon.view.RoundImageView;
import com.mivaro.babeshow.core.album.commit.ImageStoryActivity;
import com.mivaro.babeshow.core.album.model.Baby;
import com.mivaro.babeshow.core.album.model.Diary;
import com.mivaro.babeshow.core.album.model.DiaryComment;
import com.mivaro.babeshow.core.album.model.DiaryPicAndCommentBean;
import com.mivaro.babeshow.core.album.model.DiaryPicAndCommentWrap;
import com.mivaro.babeshow.core.album.model.Picture;
import com.mivaro.babeshow.core.album.model.Pictures3;
import com.mivaro.babeshow.core.album.model.SimpleWrapper;
import com.mivaro.babeshow.core.album.model.SpaceInfoBean3;
import com.mivaro.babeshow.core.album.utils.DatePickerDialogUtils;
import com.mivaro.babeshow.core.album.utils.DateUtils;
import com.mivaro.babeshow.core.family.model.DeletePictureBean;
import com.mivaro.babeshow.core.family.model.SpaceInfoBean;
import com.mivaro.babeshow.core.netcache.ACache;
import com.mivaro.babeshow.core.share.ShareActivity;
import com.mivaro.babeshow.core.share.model.ShareBean;
import com.mivaro.babeshow.db.DatabaseService;
import com.mivaro.babeshow.model.User;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;
import com.mivaro.babeshow.utils.DataUtils;
import com.mivaro.babeshow.utils.LogBabyShow;
import com.mivaro.babeshow.utils.UITool;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import lib.niftymodaldialogeffects.Effectstype;
import lib.niftymodaldialogeffects.NiftyDialogBuilder;

import org.apache.http.Header;

public class AlbumItemActivity extends BaseActivity implements OnClickListener {

	/**
	 * Set to this at the start of initView, before the header and adapter are built, because both
	 * inflate through it; toasts, intents and the receivers also use it.
	 */
	public AlbumItemActivity mContext;

	/**
	 * Header views: tips holds the diary text or a placeholder, the two live-days lines show up to
	 * two babies' ages, and the two record-man views hold the recorder names for the one-baby and
	 * two-baby layouts.
	 */
	TextView tips, liveDaysText, liveDaysText2, recordManTextView,
			recordManTextView2;
	/**
	 * Header control that opens the story editor; it is shown only when the diary has no text and
	 * is not local data.
	 */
	View eidtText;
	private ImageLoader imageLoader;
	private Dialog loadingDialog;
	/**
	 * Flat list of the day's pictures in display order. GridItemClick turns a grid cell back into
	 * an index here, and gotoShare uses its first entry; showLocalPics makes it refer to the
	 * diary's own list.
	 */
	private List<Picture> picList = new LinkedList<Picture>();
	private List<DiaryComment> comList = new LinkedList<DiaryComment>();
	/**
	 * picList grouped into rows of three by picToPic3; the adapter's first pic3List.size()
	 * positions are these rows and the remaining positions are comments.
	 */
	private List<Pictures3> pic3List = new LinkedList<Pictures3>();
	private List<Baby> babies = new LinkedList<Baby>();
	/**
	 * Action CloseReceiver listens for; any broadcast with it finishes this screen.
	 */
	protected static final String BROADCAST_CLOSE_ALBUMITEM = "album_item_close_broadcast";
	private ListView listView;
	private View headView;
	private TextView title;
	private View writeComment;
	/**
	 * Sent as pageNo, and with pageCnt 10000 one page carries the whole day. Nothing in this class
	 * changes it from 1, so sendRequest's loading-dialog check depends only on the cache.
	 */
	private int pageNumber = 1;
	private String refreshTime = "";
	private String diaryID;
	private Diary diary;
	/**
	 * Position given by the caller, -1 when absent; it is handed back in the comment-count
	 * broadcast and passed to the story editor.
	 */
	private int index = -1;
	private mListAdapter mListAdapter;
	private TextView allComment;
	private View shareByDay;
	private EditText commentText;
	private View submit;
	private View backBtn;
	private View quanziShareBtn;
	private View weixinShareBtn;
	private View weiboShareBtn;
	private View friendShareBtn;
	private View closeShare;
	private PopupWindow sharePop;
	/**
	 * Popup with the comment field and submit button, built once in initView and reused both for
	 * new comments and for replies.
	 */
	private PopupWindow commentPopupWindow;
	private LayoutInflater mInflater;
	private DatabaseService dbService;
	private DataMerge mDataMerge;
	/**
	 * Comment being replied to; null means a top-level comment. onCommentItemClick sets it, the
	 * comment popup's dismiss and the delete path clear it, and SubmitClick reads it.
	 */
	private DiaryComment selectedComment = null;
	private CloseReceiver mCloseReceiver;
	private UpdateImageReceiver mUpdateImageReceiver;
	private InputMethodManager mInputMethodManager;
	/**
	 * When true, the next successful reply scrolls the list to the first comment; it is cleared
	 * only once that scroll has happened.
	 */
	private boolean isFromComment = false;
	/**
	 * True when the screen was opened with only a diary id; GridItemClick then also passes that id
	 * to the detail screen.
	 */
	private boolean isFromMsg = false;
	private View view;
	private View popView;

	/************************* share ***************************/
	private File imageFile;
	/**
	 * Bitmap of the first picture, loaded synchronously by DateHandler after a reply that has
	 * pictures.
	 */
	private Bitmap mSharebm;
	private int shareType;
	private LinearLayout mBottomButtons;

	/******************* 本页面进行的删除，选择，修改日期时间相关布局 ********************/
	private View moreView;
	/**
	 * Bar with delete, re-date and the selected count, shown only in select mode in place of
	 * mBottomButtons.
	 */
	private LinearLayout mLbottomview;
	private TextView mTvDelecte;
	private TextView mTvSelectNum;
	private TextView moreDelete, moreCancle;
	private TextView mChangeTime;

	private onCommentItemClick onCommentItemClick;
	/**
	 * Toggles select mode through selectlistener; UpdateHeadView decides whether it is visible.
	 */
	private CheckBox modifyDateBox;
	private View mEmptyView;
	/**
	 * Bottom popup offered when the user taps their own comment; initMorePopwin builds it once.
	 */
	private PopupWindow morePopWin;
	private View mengcengView;
	/**
	 * Select-mode flag driven by modifyDateBox; getView shows checkboxes, and CheckBoxListener
	 * records choices, only while it is true.
	 */
	private boolean isSelect = false;
	/**
	 * Picks DeletePicHandler's success toast: true for batch delete, false for a date change.
	 */
	private boolean isDelete = false;
	/**
	 * Reused buffer for the comma-joined ids built by getSelectPicIds; it is emptied again after a
	 * successful batch update.
	 */
	private StringBuffer selectIds = new StringBuffer();

	/**
	 * The order matters. getData must set diary and diaryID before initView reads diary, and
	 * readCache needs both the adapter from initView and diaryID. readCache runs before
	 * sendRequest so AlbumItemListCache is known when sendRequest decides whether to show the
	 * loading dialog. When neither a diary nor an id arrived, nothing is loaded.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ablum_item);
		mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imageLoader = ImageLoader.getInstance();
		getData();
		initView();
		addCloseBroadcastReceiver();
		initMorePopwin();
		readCache();
		// A known id always means asking the server, even when a diary object came in; only a
		// diary without an id is shown straight from its own picture list.
		if (diaryID != null) {
			sendRequest();
		} else if (diary != null) {
			showLocalPics();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Baidu page statistics; onPause ends the page under the same name, so each start is
		// paired with an end.
		StatService.onPageStart(this, "云相册当天详情列表页");

	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "云相册当天详情列表页");
	}

	/**
	 * A passed diary takes priority over a bare id: its own id is used and isFromMsg stays false.
	 * Without one, only the "diaryId" string extra is known and isFromMsg is set.
	 */
	private void getData() {
		index = getIntent().getIntExtra("index", -1);
		diary = (Diary) getIntent().getSerializableExtra("diary");
		isFromComment = getIntent().getBooleanExtra("comment", false);
		if (diary != null) {
			diaryID = diary.getDiaryId();
			isFromMsg = false;
		} else {
			diaryID = getIntent().getStringExtra("diaryId");
			isFromMsg = true;
		}
	}

	private void initView() {
		// Must be assigned first, because DatabaseService, InitHeadView and the adapter
		// constructor all use mContext.
		mContext = this;
		dbService = new DatabaseService(mContext);
		mDataMerge = new DataMerge(dbService);
		title = (TextView) findViewById(R.id.title);
		if (diary != null) {
			title.setText(diary.getDiaryDateString());
		}
		modifyDateBox = (CheckBox) findViewById(R.id.modify_date);
		modifyDateBox.setOnCheckedChangeListener(selectlistener);
		mTvDelecte = (TextView) findViewById(R.id.delete_text);
		mTvSelectNum = (TextView) findViewById(R.id.tv_selectnum);
		mChangeTime = (TextView) findViewById(R.id.changetime_text);
		mLbottomview = (LinearLayout) findViewById(R.id.ll_bottomview);
		mTvDelecte.setOnClickListener(this);
		mChangeTime.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.album_list);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		// The header is added before setAdapter, which older ListView versions require.
		InitHeadView();
		mListAdapter = new mListAdapter();
		listView.setAdapter(mListAdapter);
		mInflater = LayoutInflater.from(this);
		mEmptyView = mInflater.inflate(R.layout.view_list_no_content, null);

		// Created here because UpdateHeadView attaches it to the header's text and edit controls.
		mEditTextClick = new EditTextClick();
		backBtn = findViewById(R.id.back_btn);

		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// Listens on broadcast_update_image for diary text edits and picture deletions made on
		// other screens. The types this activity sends on that same action match neither branch of
		// the receiver and are ignored.
		mUpdateImageReceiver = new UpdateImageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("broadcast_update_image");
		registerReceiver(mUpdateImageReceiver, filter);

		writeComment = findViewById(R.id.writeComment);
		allComment = (TextView) findViewById(R.id.allComment);
		// Bottom bar with the comment and share buttons; select mode hides it and shows
		// mLbottomview instead.
		mBottomButtons = (LinearLayout) findViewById(R.id.bottom_buttons);
		shareByDay = findViewById(R.id.shareByDay);
		writeComment.setOnClickListener(this);
		shareByDay.setOnClickListener(this);

		// Built once. Its dismiss listener drops focus and any reply target, so the next time it
		// opens it starts as a top-level comment.
		if (commentPopupWindow == null) {
			view = mInflater.inflate(R.layout.stub_album_list_comment, null);
			commentPopupWindow = new PopupWindow(view,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			commentPopupWindow.setOnDismissListener(new OnDismissListener() {
				public void onDismiss() {
					commentPopupWindow.setFocusable(false);
					selectedComment = null;
					commentText.setHint(R.string.comment_hint);
				}
			});
			// A non-null background together with setOutsideTouchable lets a touch outside the
			// popup dismiss it.
			commentPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			commentText = (EditText) view.findViewById(R.id.comment_text);
			submit = view.findViewById(R.id.submit);
			submit.setOnClickListener(new SubmitClick());
			commentText
					.setOnFocusChangeListener(new View.OnFocusChangeListener() {

						public void onFocusChange(View focusedView,
								boolean hasFocus) {
							// 获得焦点时显示输入法，失去焦点时隐藏
							if (focusedView.isFocused()) {
								mInputMethodManager.showSoftInput(focusedView,
										0);
							} else {
								mInputMethodManager.hideSoftInputFromWindow(
										focusedView.getWindowToken(), 0);
							}
						}
					});
			// Only warns once the trimmed text reaches 140 characters and does not stop typing;
			// SubmitClick enforces the limit.
			commentText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					String input = s.toString().trim();
					if (input.length() >= 140) {
						displayToast("最多支持140个字哦~");
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
			commentPopupWindow.setOutsideTouchable(true);
			// ADJUST_RESIZE resizes the popup's window when the soft keyboard opens, so the field
			// stays above the keyboard.
			commentPopupWindow
					.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}

	}

	/**
	 * Builds the popup offered for the user's own comments. Its collect and download entries are
	 * hidden, which leaves delete and cancel; showPopWindow sets their listeners each time with
	 * the comment they act on. Tapping mengcengView dismisses it.
	 */
	private void initMorePopwin() {
		moreView = LayoutInflater.from(this).inflate(
				R.layout.pop_album_moreview, null);
		morePopWin = new PopupWindow(moreView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		morePopWin.setBackgroundDrawable(new BitmapDrawable());
		morePopWin.setOutsideTouchable(true);
		morePopWin.setFocusable(true);
		morePopWin.setAnimationStyle(R.style.popwin_anim_style);
		morePopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
		mengcengView = moreView.findViewById(R.id.mengceng_view);
		mengcengView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (morePopWin.isShowing()) {
					morePopWin.dismiss();
				}
			}
		});
		moreView.findViewById(R.id.collect).setVisibility(View.GONE);
		moreView.findViewById(R.id.download_img).setVisibility(View.GONE);
		moreDelete = (TextView) moreView.findViewById(R.id.deleteImage);
		moreCancle = (TextView) moreView.findViewById(R.id.txt_cancle);
	}

	/**
	 * A new MoreWinClick is attached on every show, so the delete button always targets the
	 * comment that was just tapped.
	 */
	private void showPopWindow(DiaryComment curComment) {
		MoreWinClick moreWinClick = new MoreWinClick(curComment);
		moreDelete.setOnClickListener(moreWinClick);
		moreCancle.setOnClickListener(moreWinClick);
		morePopWin.showAtLocation(moreView, Gravity.BOTTOM, 0, 0);
	}

	private void InitHeadView() {
		headView = LayoutInflater.from(mContext).inflate(
				R.layout.view_album_item_list_head, null);
		tips = (TextView) headView.findViewById(R.id.tips);
		liveDaysText = (TextView) headView.findViewById(R.id.live_days);
		liveDaysText2 = (TextView) headView.findViewById(R.id.live_days2);
		eidtText = headView.findViewById(R.id.edit_text);
		recordManTextView = (TextView) headView.findViewById(R.id.record_man);
		recordManTextView2 = (TextView) headView.findViewById(R.id.record_man2);
		listView.addHeaderView(headView);
	}

	/**
	 * Fills the header from diary and babies, so both must be set first; it runs after each
	 * successful reply, from showLocalPics and when the diary text changes. Recorder names go to
	 * the first recorder view when there is one baby and to the second when there are two or more.
	 * With no babies, only the age lines are hidden and the recorder views keep their previous
	 * state.
	 */
	private void UpdateHeadView() {
		/**************** 编辑日志内容的文字或者添加按钮 **********************/
		if (TextUtils.isEmpty(diary.getDiaryContent())) {
			tips.setText(R.string.no_diary_text);
			tips.setTextColor(Color.parseColor("#A2A2A2"));
			eidtText.setVisibility(View.VISIBLE);
		} else {
			tips.setText(diary.getDiaryContent());
			tips.setTextColor(Color.parseColor("#313131"));
			eidtText.setVisibility(View.GONE);
		}

		/**************** 宝贝生日，记录人 **********************/
		if (babies.size() > 0) {
			liveDaysText.setVisibility(View.VISIBLE);
			String baby1 = DateUtils.birthDayToLivingTime2(babies.get(0)
					.getBabyBirthdayString(), diary.getDiaryDateStamp());
			if (baby1 != null && baby1 != "") {
				liveDaysText.setText(babies.get(0).getBabyName() + "(" + baby1
						+ ")");
			} else {
				liveDaysText.setVisibility(View.GONE);
			}

			if (babies.size() > 1) {
				liveDaysText2.setVisibility(View.VISIBLE);
				String baby2 = DateUtils.birthDayToLivingTime2(babies.get(1)
						.getBabyBirthdayString(), diary.getDiaryDateStamp());
				if (baby2 != null && baby2 != "") {
					liveDaysText2.setText(babies.get(1).getBabyName() + "("
							+ baby2 + ")");
				} else {
					liveDaysText2.setVisibility(View.GONE);
				}
				recordManTextView.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(diary.getRoleNames())) {
					// Names longer than six characters are cut to their first five plus "..记录": a
					// nine-character string shows five characters, while a six-character one is
					// shown whole followed by "记录".
					if (diary.getRoleNames().length() > 6) {
						recordManTextView2.setText(diary.getRoleNames()
								.substring(0, 5)
								+ "..记录");
					} else {
						recordManTextView2.setText(diary.getRoleNames() + "记录");
					}
					recordManTextView2.setVisibility(View.VISIBLE);
				} else {
					recordManTextView2.setVisibility(View.GONE);
				}

			} else {
				recordManTextView2.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(diary.getRoleNames())) {
					if (diary.getRoleNames().length() > 6) {
						recordManTextView.setText(diary.getRoleNames()
								.substring(0, 5)
								+ "..记录");
					} else {
						recordManTextView.setText(diary.getRoleNames() + "记录");
					}
					recordManTextView.setVisibility(View.VISIBLE);
				} else {
					recordManTextView.setVisibility(View.GONE);
				}
			}
		} else {
			liveDaysText.setVisibility(View.GONE);
			liveDaysText2.setVisibility(View.GONE);
		}

		/**************** 编辑日志内容的文字或者添加按钮的监听 **********************/
		tips.setOnClickListener(mEditTextClick);
		eidtText.setOnClickListener(mEditTextClick);

		// Local diaries cannot be edited from here, so the edit control is hidden even when there
		// is no text.
		if (diary.isLocalData) {
			eidtText.setVisibility(View.GONE);
		}

		title.setText(diary.getDiaryDateString());

		// The select box for batch delete and re-date appears only on editable diaries, and only
		// when the current user is the creator of the current family.
		if (!diary.canEdit) {
			modifyDateBox.setVisibility(View.INVISIBLE);
		} else {
			User user = MainApplication.getInstance().getUser_2();
			if (user.getId().equals(
					user.getCurrentFamily().getCreatorId())) {
				modifyDateBox.setVisibility(View.VISIBLE);
			} else {
				modifyDateBox.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mUpdateImageReceiver != null) {
			unregisterReceiver(mUpdateImageReceiver);
		}

		if (mCloseReceiver != null) {
			unregisterReceiver(mCloseReceiver);
		}

		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Fetches the pictures and comments of diaryID in one page and hands the reply to
	 * mDataHandler. The loading dialog appears only on the first page and only when no cached JSON
	 * was found, because cached content is already on screen.
	 */
	private void sendRequest() {
		RequestParams params = new RequestParams();
		params.put("pageNo", pageNumber);
		params.put("pageCnt", 10000);
		params.put("diaryId", diaryID);
		params.put("refreshTime", "");
		NetClient.get(
				MainApplication.getInstance().getConfig().host
						+ "picture/getPicCmtListByDiaryId.do", params,
				mDataHandler);
		if (pageNumber == 1 && TextUtils.isEmpty(AlbumItemListCache)) {
			loadingDialog = getLoadingDialog(this);
			loadingDialog.show();
		}
	}

	/**
	 * Shows a diary that came without an id straight from its own picture list, and picList then
	 * refers to that list. An empty list closes the screen with a toast.
	 */
	private void showLocalPics() {
		picList = diary.getList();
		if (picList.size() == 0) {
			Toast.makeText(mContext, "没有这一天的图片和视频了哦~",
					Toast.LENGTH_SHORT).show();
			finish();
		} else {
			picToPic3();
			UpdateHeadView();
		}
		mListAdapter.notifyDataSetChanged();
	}

	/**
	 * Each child fades in over 300 ms while sliding down from one of its own heights above its
	 * place; the 0.5f delay starts each child 150 ms after the previous one.
	 */
	protected LayoutAnimationController getAnimationController() {
		int duration = 300;
		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(duration);
		set.addAnimation(animation);

		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(duration);
		set.addAnimation(animation);

		LayoutAnimationController controller = new LayoutAnimationController(
				set, 0.5f);
		controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
		return controller;
	}

	/**
	 * 把图片数据处理成每三张一行
	 */
	private void picToPic3() {
		// Rows are filled in picList order, so cell (row, column) holds picList[row * 3 + column].
		// For 7 pictures, j is 2 full rows covering indices 0 to 5 and left is 1, giving a third
		// row with only index 6 in its first slot. Empty slots stay null, which getView shows as
		// invisible cells, and initData then rebuilds uploadcheckList to match the new rows.
		pic3List.clear();
		int j = picList.size() / 3;
		for (int i = 0; i < j; i++) {
			Pictures3 pictures3 = new Pictures3();
			pictures3.setPicture1(picList.get(i * 3));
			pictures3.setPicture2(picList.get(i * 3 + 1));
			pictures3.setPicture3(picList.get(i * 3 + 2));
			pictures3.setChecked1(false); // 图片选中情况
			pictures3.setChecked2(false);
			pictures3.setChecked3(false);
			pic3List.add(pictures3);
		}
		int left = picList.size() % 3;
		if (left > 0) {
			Pictures3 pictures3 = new Pictures3();
			switch (left) {
			case 1:
				pictures3.setPicture1(picList.get(picList.size() - 1));
				pictures3.setChecked1(false);
				break;
			case 2:
				pictures3.setPicture1(picList.get(picList.size() - 2));
				pictures3.setPicture2(picList.get(picList.size() - 1));
				pictures3.setChecked1(false);
				pictures3.setChecked2(false);
				break;
			default:
				break;
			}
			pic3List.add(pictures3);
		}
		mListAdapter.notifyDataSetChanged();
		initData(pic3List);
	}

	/**
	 * Posts a comment on the diary for the current family. When toComment is set, its author is
	 * sent as replyToPerson so the comment becomes a reply. SubmitClick disabled the submit button
	 * before calling this, and both callbacks enable it again.
	 */
	private void submitComment(String content, DiaryComment toComment) {
		RequestParams params = new RequestParams();
		params.put("diaryId", diary.getDiaryId());
		params.put("commentContent", content);
		params.put("familyId", MainApplication.getInstance().getUser_2()
				.getCurrentFamily().getFamilyId());

		if (toComment != null) {
			params.put("replyToPerson", toComment.getCommentPerson());
		}

		NetClient.get(MainApplication.getInstance().getConfig().host
				+ "diary/addComment.do", params,
				new CustomHttpResponseHandler<SimpleWrapper>() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							SimpleWrapper response) {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						submit.setEnabled(true);

						// On ret "0" the keyboard is hidden, the text is cleared and the day
						// reloads. isFromComment makes that reload scroll to the comments, and
						// isCommentChanged makes it broadcast the new comment count.
						if (statusCode == 200 && response != null) {
							if ("0".equals(response.getRet())) {
								InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
								boolean isOpen = imm.isActive();
								if (isOpen) {
									imm.hideSoftInputFromWindow(commentText
											.getWindowToken(), 0);
								}
								commentText.setText("");
								isFromComment = true;
								sendRequest();
								isCommentChanged = true;

								commentPopupWindow.dismiss();
								Toast.makeText(AlbumItemActivity.this,
										R.string.comment_commit_success,
										Toast.LENGTH_SHORT).show();
							} else {

								Toast.makeText(mContext,
										ErrorCode.findStringByCode(response
												.getRet()), Toast.LENGTH_SHORT)
										.show();

							}
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String errorResponse) {
						Toast.makeText(mContext, R.string.net_error,
								Toast.LENGTH_SHORT).show();
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						submit.setEnabled(true);
					}

					@Override
					public SimpleWrapper parseJson(String src) {
						// Malformed JSON is caught and yields null, which onSuccess skips after
						// re-enabling the button.
						SimpleWrapper wrapper = null;
						try {
							Gson gson = new Gson();
							wrapper = gson
									.fromJson(src, SimpleWrapper.class);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return wrapper;
					}

				});
	}

	private boolean checkContent(String content) {
		return true;
	}

	/**
	 * Asks for confirmation; only the confirm button sends the delete, and it sets isFromComment
	 * so the reload scrolls back to the comments.
	 */
	private void showDeleteCommentWin(final DiaryComment deleteComment) {
		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
				.getInstance(this);
		dialogBuilder
				.withButton1Text("删除")
				.withButton2Text("取消")
				.withMessage("确认删除此条评论吗?")
				.withEffect(Effectstype.RotateBottom)
				.withDuration(200)
				.setButton1Click(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
						isFromComment = true;
						requestDeleteCommit(deleteComment);
					}
				})
				.setButton2Click(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
					}
				}).show();
	}

	/**
	 * The server's message is shown whatever the result code; only ret "0" marks the comments as
	 * changed and reloads the day.
	 */
	private void requestDeleteCommit(final DiaryComment deleteComment) {
		RequestParams params = new RequestParams();
		params.put("commentId", deleteComment.getCommentId());
		params.put("diaryId", diary.getDiaryId());
		NetClient
				.get(MainApplication.getInstance().getConfig().host
						+ "diary/delComment.do", params,
						new CustomHttpResponseHandler<SimpleWrapper>() {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, SimpleWrapper response) {
								if (statusCode == 200 && response != null) {
									Toast.makeText(mContext,
											response.getMsg(),
											Toast.LENGTH_SHORT).show();
									if ("0".equals(response.getRet())) {
										isCommentChanged = true;
										sendRequest();
									}
								}

							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									String errorResponse) {
								Toast.makeText(mContext, R.string.net_error,
										Toast.LENGTH_SHORT).show();
							}

							@Override
							public SimpleWrapper parseJson(String src) {
								SimpleWrapper wrapper = null;
								try {
									Gson gson = new Gson();
									wrapper = gson.fromJson(src,
											SimpleWrapper.class);
								} catch (Exception e) {
									e.printStackTrace();
								}
								return wrapper;
							}

						});
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Batch delete needs at least one selected picture. The confirmation names the count, and
		// isDelete chooses the success message.
		case R.id.delete_text:
			if(selectList.size() <=0){
				displayToast("至少选择一个文件");
			}else{
				isDelete = true;
				String msg = "确认删除这" + selectList.size() + "个文件吗";
				final NiftyDialogBuilder iscleandialog = NiftyDialogBuilder.getInstance(this);
				iscleandialog
						.withButton1Text("确定")
						.withButton2Text("取消")
						.withMessage(msg)
						.withEffect(Effectstype.RotateBottom)
						.withDuration(200)
						.setButton1Click(new OnClickListener() {
							@Override
							public void onClick(View v) {
								sendDeletePicRequest(getSelectPicIds());
								iscleandialog.dismiss();	
							}
						})
						.setButton2Click(new OnClickListener() {
							@Override
							public void onClick(View v) {
								iscleandialog.dismiss();
							}
						}).show();
			}
			break;
		// Re-dating opens a date picker that reports to mHandler, and datapick_flag makes mHandler
		// act only on a pick started here.
		case R.id.changetime_text:
			if(selectList.size() <=0){
				displayToast("至少选择一个文件");
			}else{
				isDelete = false;
				datapick_flag = true;
				DatePickerDialogUtils.show(this,mHandler, false,
						"");
			}
			break;
		// Commenting and sharing need a diary whose canEdit is set; otherwise the photo_not_upload
		// message is shown.
		case R.id.writeComment:
			if (diary.canEdit) {
				showPopComment();
			} else {
				displayToast(R.string.photo_not_upload);
			}
			break;
		// Posted so the scroll runs after layout. Position pic3List.size() + 1 is the first
		// comment because the header takes list position 0: with 3 picture rows, the first comment
		// is at 4.
		case R.id.allComment:
			listView.post(new Runnable() {
				@Override
				public void run() {
					if (comList.size() > 0 && listView.getHeaderViewsCount() > 0) {
						listView.setSelection(pic3List.size() + 1);
					}
				}
			});
			break;
		case R.id.shareByDay:
			if (diary.canEdit) {
				gotoShare();
			} else {
				displayToast(R.string.photo_not_upload);
			}
			break;
		}
	}

	/**
	 * Toggles the comment popup; when opening, the keyboard is toggled through mHandler 500 ms
	 * later.
	 */
	private void showPopComment() {
		if (commentPopupWindow.isShowing()) {
			commentPopupWindow.dismiss();
		} else {
			commentPopupWindow.setFocusable(true);
			mHandler.postDelayed(new Runnable() {
				// 显示键盘
				public void run() {
					((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
							.toggleSoftInput(0,
									InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}, 500);
			commentPopupWindow.showAtLocation((View) findViewById(R.id.bottom_buttons),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	/**
	 * Builds a share title and text and opens ShareActivity. One random index picks matching
	 * entries from the title and text arrays. With exactly one baby both start with that baby's
	 * name, otherwise with the current family's name, and diary text, when present, replaces the
	 * generated text. The first picture's URL becomes the share image, so picList must not be
	 * empty.
	 */
	private void gotoShare() {
		StringBuffer shareTitle = new StringBuffer();
		StringBuffer shareContent = new StringBuffer();

		String str = diary.getDiaryContent();
		if (str != null) {
			shareContent.append(str);
		}
		int[] sharepic_note = new int[3];
		sharepic_note[0] = R.string.sharepiclist_details;

		sharepic_note[1] = R.string.sharepiclist_details2;
		sharepic_note[2] = R.string.sharepiclist_details3;
		int[] sharepic2_note = new int[] { R.string.sharepiclist_details4,
				R.string.sharepiclist_details5, R.string.sharepiclist_details6 };

		int rndNumber = new Random().nextInt(3);
		String familyid = MainApplication.getInstance().getUser_2()
				.getCurrentFamily().getFamilyName();
		String babyidString = "";

		if (babies.size() > 0) {
			babyidString = babies.get(0).getBabyName();
		}
		new Random().nextInt(3);
		int[] diarynote = new int[] { R.string.sharepiclist_title1,
				R.string.sharepiclist_title2, R.string.sharepiclist_title3 };
		int[] diarynote2 = new int[] {
		R.string.sharepiclist_title4,
		R.string.sharepiclist_title5,
		R.string.sharepiclist_title6 };

		/**
		 * 分享标题
		 */
		if (1 == babies.size()) {
			if (TextUtils.isEmpty(shareContent.toString())) {
				shareContent.append(babyidString).append(
						getString(sharepic_note[rndNumber]));
			}
			shareTitle.append(babyidString).append(
					getString(diarynote[rndNumber]));

		} else {
			if (TextUtils.isEmpty(shareContent.toString())) {
				shareContent.append(familyid).append(
						getString(sharepic2_note[rndNumber]));
			}
			shareTitle.append(familyid).append(
					getString(diarynote2[rndNumber]));

		}

		// 日期
		String diarytime = diary.getDiaryDateString();
		// A date string that splits on "-" into at least three parts adds its second and third
		// parts to the title followed by "月" and "日"; otherwise no date is added.
		String[] time = diarytime.split("-");
		if (time.length > 2) {
			String year = time[0];
			String month = time[1];
			String day = time[2];
			shareTitle.append(month).append("月").append(day).append("日");
		}
		ShareBean shareBean = new ShareBean();
		shareBean.shareTitle = shareTitle.toString();
		shareBean.shareWxContent = shareContent.toString();
		shareBean.shareBitmapUrl = picList.get(0).getCpicUrl();

		Intent intent = new Intent(mContext, ShareActivity.class);
		intent.putExtra("sharefrom", 47);
		intent.putExtra("sharbean", shareBean);
		intent.putExtra("isSharePic", false);
		intent.putExtra("sharepicId", diary.getDiaryId());
		intent.putExtra("shareType", "1");
		mContext.startActivity(intent);

	}

	/**
	 * One SpaceInfoBean3 per pic3List row, in the same order, holding the checked state of that
	 * row's three cells. getView indexes it by row position, so it must be rebuilt whenever
	 * pic3List is.
	 */
	public List<SpaceInfoBean3> uploadcheckList = new ArrayList<SpaceInfoBean3>();
	/**
	 * Maps each on-screen cell CheckBox to the bean it currently shows. getView overwrites the
	 * entry on every bind because recycled rows reuse the same CheckBox for a different picture;
	 * CheckBoxListener and showCheckBox read it.
	 */
	public HashMap<CheckBox, SpaceInfoBean> maps = new HashMap<CheckBox, SpaceInfoBean>();

	/**
	 * Records selection changes into selectList, but only in select mode. A check adds the bean at
	 * most once; an uncheck removes it and clears the matching cell flag in pic3List by picture
	 * id. The count label is refreshed after either change.
	 */
	private final class CheckBoxListener implements OnCheckedChangeListener {
		public CheckBoxListener() {
		}

		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			CheckBox checkBoxView = (CheckBox) buttonView;
			SpaceInfoBean item = maps.get(checkBoxView);
			LogBabyShow.d("ydq===checkboxitem===itemPicId="
					+ item.getPictureinfo().getPicId());
			LogBabyShow.d("ydq===checkboxitem===change=" + isChecked);
			if (isSelect) {
				if (item != null) {
					item.setChecked(isChecked);
				}
				if (isChecked) {
					if (selectList.contains(item)) {
						return;
					}
					int i = selectList.size() + 1;
					LogBabyShow.d("ydq===checkboxitem===change=1");
					if (!selectList.contains(item)) {
						selectList.add(item);
					}
				} else {
					int i = selectList.size() - 1;
					if (selectList.contains(item)) {
						selectList.remove(item);
					}
					// Every row is scanned, and each slot whose picture id equals the unchecked
					// bean's id has its flag cleared.
					for(int i1 =0;i1<pic3List.size();i1++){
						if(pic3List.get(i1).getPicture1() !=null){
							if(pic3List.get(i1).getPicture1().getPicId().equals(item.getPictureinfo().getPicId())){
								pic3List.get(i1).setChecked1(isChecked);
							}
						}
						if(pic3List.get(i1).getPicture2() !=null){
							if(pic3List.get(i1).getPicture2().getPicId().equals(item.getPictureinfo().getPicId())){
								pic3List.get(i1).setChecked2(isChecked);
							}

						}
						if(pic3List.get(i1).getPicture3() !=null){
							if(pic3List.get(i1).getPicture3().getPicId().equals(item.getPictureinfo().getPicId())){
								pic3List.get(i1).setChecked3(isChecked);
							}
						}
						
					}
					LogBabyShow.d("ydq===checkboxitem===change=2");
				}
				mTvSelectNum.setText("已选择"+ selectList.size()+ "个");
			}
		}
	};
	/**
	 * modifyDateBox toggles select mode, and showCheckBox switches the bottom bars and checkbox
	 * visibility to match.
	 */
	private OnCheckedChangeListener selectlistener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton arg0, boolean ischeck){
			LogBabyShow.d("uploadphone===" + ischeck);
			isSelect = ischeck;
			showCheckBox(ischeck);
		}
	};
	/**
	 * Beans the user has checked, without duplicates. Its size drives the count label and the
	 * delete and re-date guards, and getSelectPicIds joins their ids.
	 */
	private ArrayList<SpaceInfoBean> selectList = new ArrayList<SpaceInfoBean>();

	/**
	 * Handles both live replies and cached JSON. When the status is -1001 (cached data), an empty
	 * or failed result never shows the toast or finishes the screen.
	 */
	private final class DateHandler extends
			CustomHttpResponseHandler<DiaryPicAndCommentWrap> {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				DiaryPicAndCommentWrap response) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}

			// -1001 表示数据来自本地缓存
			if (response != null) {
				if (statusCode == -1001
						|| statusCode == 200) {
					// For ret "00004", the day's local pictures go through the merge helpers, then
					// picList is refilled from the new empty addPicList, so it ends empty. A live
					// reply then shows the toast and finishes, while a cached one leaves the
					// screen open.
					if (response.getRet().equals("00004")) {
						List<Picture> addPicList = new ArrayList<Picture>();
						mDataMerge.clearLocalPicsByDay(picList);
						if (diary != null) {
							mDataMerge.mergeDaysPicturesByNull(diary.getDiaryDateString(), picList, MainApplication
											.getInstance().getUser_2()
											.getCurrentFamily().getFamilyId());
						}
						picList.clear();
						picList.addAll(addPicList);
						if (picList.size() == 0) {
							if (statusCode != -1001) {
								Toast.makeText(mContext,
										"没有这一天的图片和视频了哦~", Toast.LENGTH_SHORT)
										.show();
								finish();
							}
						} else {
							picToPic3();
							UpdateHeadView();
						}
						mListAdapter.notifyDataSetChanged();

					} else if (!"0".equals(response.getRet())) {
						if (statusCode != -1001) {
							Toast.makeText(mContext,
									"没有这一天的图片和视频了哦~", Toast.LENGTH_SHORT)
									.show();
							finish();
						}
					} else {
						DiaryPicAndCommentBean picAndCommentBean = response
								.getData();
						if (picAndCommentBean != null) {
							// The reply replaces diary and babies, so later header updates, shares
							// and edits use the server's copy.
							refreshTime = picAndCommentBean.getRefreshTime();

							diary = picAndCommentBean.getDiary();
							babies = picAndCommentBean.getBabyList();
							List<Picture> addPicList = diary.getList();
							picList.clear();
							// With server pictures, picList takes them and goes through
							// mergeDaysPictures with the day and family id before the rows are
							// rebuilt; then the first picture's bitmap is loaded synchronously
							// into mSharebm.
							if (addPicList != null && addPicList.size() > 0) {
								mDataMerge.clearLocalPicsByDay(picList);
								picList.addAll(addPicList);
								mDataMerge
								.mergeDaysPictures(diary
										.getDiaryDateString(), picList,
										MainApplication.getInstance()
												.getUser_2()
												.getCurrentFamily()
												.getFamilyId());
								picToPic3();
								mSharebm = ImageLoader.getInstance().loadImageSync(
										picList.get(0).getCpicUrl());
							} else {
								// Without server pictures, picList starts empty and holds only
								// what mergeDaysPictures adds to it; if it stays empty, a live
								// reply closes the screen.
								List<Picture> addPicList1 = new ArrayList<Picture>();
								mDataMerge.clearLocalPicsByDay(picList);
								mDataMerge
										.mergeDaysPictures(diary.getDiaryDateString(),picList,MainApplication
														.getInstance().getUser_2()
														.getCurrentFamily().getFamilyId());
								picList.addAll(addPicList1);
								if (picList.size() > 0) {
									picToPic3();
									mSharebm = ImageLoader.getInstance()
											.loadImageSync(
													picList.get(0).getCpicUrl());
								} else {
									if (statusCode != -1001) {
										Toast.makeText(mContext,
												"没有这一天的图片和视频了哦~",
												Toast.LENGTH_SHORT).show();
										finish();
									}
								}
							}

							comList.clear();
							comList.addAll(diary.getDiaryCmtList());
							// With no comments, the count label is greyed out and not clickable;
							// otherwise a tap scrolls to the comments through onClick.
							if (comList.size() == 0) {
								allComment.setTextColor(getResources().getColor(R.color.hint_text_color));
								allComment.setOnClickListener(null);
							} else {
								allComment.setTextColor(getResources().getColor(R.color.share_text_color));
								allComment.setOnClickListener(AlbumItemActivity.this);
							}
							allComment.setText("查看" + comList.size() + "条评论");
							// The scroll target pic3List.size() + 1 skips the header; the flag
							// stays set when no rows or no comments exist yet.
							if (isFromComment) {
								listView.post(new Runnable() {
									@Override
									public void run() {
										if (comList.size() > 0
												&& listView.getHeaderViewsCount() > 0
												&& pic3List.size() > 0) {
											listView.setSelection(pic3List.size()+1);
											isFromComment = false;
										}

									}
								});

							}
							UpdateHeadView();
							mListAdapter.notifyDataSetChanged();

							// Only reloads triggered by a comment post or delete carry this flag,
							// so plain reloads send no broadcast.
							if (isCommentChanged) {
								sendDiaryCommentUpdateBroadcast();
							}
						}
					}

				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String errorResponse) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			// On network failure, the last successful JSON for this diary, stored by parseJson, is
			// replayed through onSuccess with status -1001 and no headers.
			ACache mCache = getmCache();
			String src = mCache.getAsString(MainApplication.getInstance()
					.getConfig().host
					+ "picture/getPicCmtListByDiaryId.do?diaryID=" + diaryID);
			if (src != null) {
				onSuccess(-1001, null, parseJson(src));
			}
		}

		/**
		 * Only replies with ret "0" are cached, under the request URL plus "?diaryID=" and the id,
		 * the same key that readCache and onFailure read. A null result from Gson makes
		 * wrap.getRet() throw inside the try, so any failure returns null.
		 */
		@Override
		public DiaryPicAndCommentWrap parseJson(String src) {
			DiaryPicAndCommentWrap wrap = null;
			try {
				Gson gson = new Gson();
				wrap = gson.fromJson(src, DiaryPicAndCommentWrap.class);
				if ("0".equals(wrap.getRet())) {
					ACache mCache = getmCache();
					mCache.put(
							MainApplication.getInstance().getConfig().host
									+ "picture/getPicCmtListByDiaryId.do?diaryID="
									+ diaryID, src);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return wrap;
		}
	}

	/**
	 * Serves one list with two view types: positions below pic3List.size() are picture rows, and
	 * later positions are comments at that position minus the row count. Positions exclude the
	 * ListView header. getView needs uploadcheckList to have an entry for each pic3List row.
	 */
	private final class mListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		final int VIEW_TYPE = 2;
		final int TYPE_0 = 0;
		final int TYPE_1 = 1;
		CheckBoxListener mCheckBoxListener = new CheckBoxListener();

		public mListAdapter() {
			mInflater = LayoutInflater.from(mContext);
		}

		/**
		 * The header is not counted here; ListView adds it around the adapter's items.
		 */
		public int getCount() {
			return pic3List.size() + comList.size();
		}

		@Override
		public int getItemViewType(int position) {
			if (position < pic3List.size()) {
				return TYPE_0;
			} else {
				return TYPE_1;
			}
		}

		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE;
		}

		public Object getItem(int position) {
			if (position < pic3List.size()) {
				return pic3List.get(position);
			} else {
				return comList.get(position - pic3List.size());
			}
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderPic holderPic = null;
			ViewHolderComment holderComment = null;
			int type = getItemViewType(position);

			// Each view type keeps its own holder in the view's tag; because of getViewTypeCount
			// and getItemViewType, ListView hands back only a convertView of the matching type.
			if (convertView == null) {
				switch (type) {
				case TYPE_0:
					holderPic = new ViewHolderPic();
					convertView = mInflater.inflate(
							R.layout.view_album_list_pic_item, null);
					holderPic.img1 = (ImageView) convertView
							.findViewById(R.id.list_img1);
					holderPic.img2 = (ImageView) convertView
							.findViewById(R.id.list_img2);
					holderPic.img3 = (ImageView) convertView
							.findViewById(R.id.list_img3);
					holderPic.img1_video = (ImageView) convertView
							.findViewById(R.id.video_list_img1);
					holderPic.img2_video = (ImageView) convertView
							.findViewById(R.id.video_list_img2);
					holderPic.img3_video = (ImageView) convertView
							.findViewById(R.id.video_list_img3);
					holderPic.cb1 = (CheckBox) convertView
							.findViewById(R.id.uploadpic_checkbox1);
					holderPic.cb2 = (CheckBox) convertView
							.findViewById(R.id.uploadpic_checkbox2);
					holderPic.cb3 = (CheckBox) convertView
							.findViewById(R.id.uploadpic_checkbox3);

					convertView.setTag(holderPic);
					break;
				case TYPE_1:
					holderComment = new ViewHolderComment();
					convertView = mInflater.inflate(
							R.layout.view_comment_list_item, null);
					holderComment.headImage = (RoundImageView) convertView
							.findViewById(R.id.head_img);
					holderComment.contentText = (TextView) convertView
							.findViewById(R.id.content);
					holderComment.nameText = (TextView) convertView
							.findViewById(R.id.name);
					holderComment.timeText = (TextView) convertView
							.findViewById(R.id.time);
					holderComment.replyName = (TextView) convertView
							.findViewById(R.id.reply_name);
					holderComment.replyText = (TextView) convertView
							.findViewById(R.id.reply_text);
					holderComment.hengxian2 = (View) convertView
							.findViewById(R.id.hengxian2);

					holderComment.itemll = (LinearLayout) convertView
							.findViewById(R.id.comment_item_swip_ll);
					convertView.setTag(holderComment);
					break;
				}
			} else {
				switch (type) {
				case TYPE_0:
					holderPic = (ViewHolderPic) convertView.getTag();
					break;
				case TYPE_1:
					holderComment = (ViewHolderComment) convertView.getTag();
					break;
				}
			}

			switch (type) {
			case TYPE_0:
				Pictures3 pictures3 = pic3List.get(position);
				if (pictures3.getPicture1() != null) {
					holderPic.img1.setVisibility(View.VISIBLE);
					imageLoader.displayImage(pictures3.getPicture1()
							.getThubmnailUrl(), holderPic.img1,
							imageOptionsFadeSmallImage);
					// picType 4 shows the img1_video overlay on the cell; any other type hides it.
					if (pictures3.getPicture1().getPicType() == 4) {
						holderPic.img1_video.setVisibility(View.VISIBLE);
					} else {
						holderPic.img1_video.setVisibility(View.GONE);
					}
					// GridItemClick receives the row and column so it can turn them back into a
					// picList index.
					holderPic.img1.setOnClickListener(new GridItemClick(
							position, 0));
					// maps is updated before setChecked, so if the shared listener fires on a
					// recycled box it finds this cell's bean, whose checked state equals the value
					// being set.
					SpaceInfoBean spacebean1 = uploadcheckList.get(position)
							.getSpaceInfoBean1();
					maps.put(holderPic.cb1, spacebean1);
					holderPic.cb1.setChecked(spacebean1.isChecked());
					// A picture without an id, or whose rpic URL starts with "file:", gets no
					// checkbox and so cannot be deleted or re-dated here; other pictures show one
					// only in select mode.
					if(pictures3.getPicture1().getPicId() == null ||pictures3.getPicture1().getRpicUrl().startsWith("file:")){
						holderPic.cb1.setVisibility(View.GONE);
					}
					else{
						if(isSelect){
							holderPic.cb1.setVisibility(View.VISIBLE);
						}
						else{
							holderPic.cb1.setVisibility(View.GONE);
						}
					}
					holderPic.cb1.setOnCheckedChangeListener(mCheckBoxListener);

				} else {
					// Empty slots in a short last row are made INVISIBLE rather than GONE, so they
					// keep their layout space.
					holderPic.img1.setVisibility(View.INVISIBLE);
					holderPic.img1_video.setVisibility(View.GONE);
					holderPic.cb1.setVisibility(View.GONE);
				}
				// The second and third slots repeat the first slot's binding with their own views
				// and the row's second and third beans.
				if (pic3List.get(position).getPicture2() != null) {
					holderPic.img2.setVisibility(View.VISIBLE);
					imageLoader.displayImage(pictures3.getPicture2()
							.getThubmnailUrl(), holderPic.img2,
							imageOptionsFadeSmallImage);
					if (pictures3.getPicture2().getPicType() == 4) {
						holderPic.img2_video.setVisibility(View.VISIBLE);
					} else {
						holderPic.img2_video.setVisibility(View.GONE);
					}
					holderPic.img2.setOnClickListener(new GridItemClick(
							position, 1));
					SpaceInfoBean spacebean2 = uploadcheckList.get(position)
							.getSpaceInfoBean2();
					maps.put(holderPic.cb2, spacebean2);
					holderPic.cb2.setChecked(spacebean2.isChecked());
					if(pictures3.getPicture2().getPicId() == null ||pictures3.getPicture2().getRpicUrl().startsWith("file:")){
						holderPic.cb2.setVisibility(View.GONE);
					}
					else{
						if(isSelect){
							holderPic.cb2.setVisibility(View.VISIBLE);
						}
						else{
							holderPic.cb2.setVisibility(View.GONE);
						}
						
					}
					holderPic.cb2.setOnCheckedChangeListener(mCheckBoxListener);

				} else {
					holderPic.img2.setVisibility(View.INVISIBLE);
					holderPic.img2_video.setVisibility(View.GONE);
					holderPic.cb2.setVisibility(View.GONE);
				}

				if (pic3List.get(position).getPicture3() != null) {
					holderPic.img3.setVisibility(View.VISIBLE);
					imageLoader.displayImage(pictures3.getPicture3()
							.getThubmnailUrl(), holderPic.img3,
							imageOptionsFadeSmallImage);
					if (pictures3.getPicture3().getPicType() == 4) {
						holderPic.img3_video.setVisibility(View.VISIBLE);

					} else {
						holderPic.img3_video.setVisibility(View.GONE);
					}

					holderPic.img3.setOnClickListener(new GridItemClick(
							position, 2));
					SpaceInfoBean spacebean3 = uploadcheckList.get(position)
							.getSpaceInfoBean3();
					maps.put(holderPic.cb3, spacebean3);
					holderPic.cb3.setChecked(spacebean3.isChecked());
					if(pictures3.getPicture3().getPicId() == null ||pictures3.getPicture3().getRpicUrl().startsWith("file:")){
						holderPic.cb3.setVisibility(View.GONE);
					}
					else{
						if(isSelect){
							holderPic.cb3.setVisibility(View.VISIBLE);
						}
						else{
							holderPic.cb3.setVisibility(View.GONE);
						}
					}
					holderPic.cb3.setOnCheckedChangeListener(mCheckBoxListener);

				} else {
					holderPic.img3.setVisibility(View.INVISIBLE);
					holderPic.img3_video.setVisibility(View.GONE);
					holderPic.cb3.setVisibility(View.GONE);
				}
				break;
			case TYPE_1:
				DiaryComment itemData = comList.get(position
						- pic3List.size());
				LogBabyShow.d("icon_url==position=="+position+itemData.getCommentContent());
				LogBabyShow.d("icon_url====" + itemData.getCommentPersonName()
						+ "###" + itemData.getCommentIconUrl());
				// Comments without an icon URL load a fixed drawable URI through the image loader
				// instead.
				if(TextUtils.isEmpty(itemData.getCommentIconUrl())){
					imageLoader.displayImage("drawable://2130837839",
							holderComment.headImage, imageOptionsFade);
				}else{
					imageLoader.displayImage(itemData.getCommentIconUrl(),
							holderComment.headImage, imageOptionsFade);
				}

				holderComment.contentText.setText(itemData.getCommentContent());
				String commentTime = itemData.getCommentDatetime();
				holderComment.timeText.setText(DataUtils.getDateAgo(commentTime));
				holderComment.nameText.setText(itemData.getCommentPersonName());
				// The reply name and its companion text are shown together, and only when the
				// comment answers someone.
				if (TextUtils.isEmpty(itemData.getReplyToPersonName())) {
					holderComment.replyName.setVisibility(View.GONE);
					holderComment.replyText.setVisibility(View.GONE);
				} else {
					holderComment.replyName.setVisibility(View.VISIBLE);
					holderComment.replyText.setVisibility(View.VISIBLE);
					holderComment.replyName.setText(itemData
							.getReplyToPersonName());
				}
				holderComment.hengxian2.setVisibility(View.VISIBLE);
				// A new listener on every bind ties the tapped row to the comment it currently
				// shows.
				onCommentItemClick = new onCommentItemClick(itemData);
				holderComment.itemll.setOnClickListener(onCommentItemClick);
				break;
			}
			return convertView;
		}

	}

	/**
	 * Turns a grid cell into a picList index as row * 3 + column, which matches picToPic3's order:
	 * row 2, column 1 gives 7. The detail screen gets that index, the whole diary and the
	 * picture's id.
	 */
	private final class GridItemClick implements OnClickListener {
		private int index;

		public GridItemClick(int pos1, int pos2) {
			index = pos1 * 3 + pos2;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(AlbumItemActivity.this,
					ImageDetailActivity.class);
			intent.putExtra("index", index);
			intent.putExtra("diary", diary);
			intent.putExtra("picId", picList.get(index).getPicId());
			if (isFromMsg) {
				intent.putExtra("diaryID", diaryID);
			}
			UITool.openWindow(AlbumItemActivity.this, intent,
					R.anim.activity_zoom_out, R.anim.activity_zoom_in);
		}
	}

	private final class SubmitClick implements OnClickListener {
		public SubmitClick() {
		}

		/**
		 * Trimmed text of 1 to 139 characters is sent; empty text or 140 characters and more only
		 * shows a toast. The button stays disabled until submitComment's callbacks enable it
		 * again, which blocks a second post while one is pending.
		 */
		@Override
		public void onClick(View v) {
			String content = commentText.getText().toString().trim();
			if (content.length() >= 140) {
				displayToast("最多支持140个字哦~");
			} else if (content.length() == 0) {
				displayToast("请输入1~140字的评论");
			} else {
				submit.setEnabled(false);
				submitComment(content, selectedComment);
			}

		}
	}

	/************************* broadcast ***************************************/
	private final class UpdateImageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// diary_update carries the new story text and editor name and refreshes only the
			// header; delete_picture reloads the day the same way onCreate first loaded it.
			String type = intent.getStringExtra("type");
			if ("diary_update".equals(type)) {
				String storyContent = intent.getStringExtra("content");
				diary.setDiaryContent(storyContent);
				String updateName = intent.getStringExtra("updateName");
				diary.setUpdateName(updateName);
				UpdateHeadView();
			} else if ("delete_picture".equals(type)) {
				if (diaryID != null) {
					sendRequest();
				} else if (diary != null) {
					showLocalPics();
				}
			}

		}
	}

	/**
	 * Views of one comment row, kept in the row's tag for reuse.
	 */
	class ViewHolderComment {
		private RoundImageView headImage;
		private TextView contentText;
		private TextView nameText;
		private TextView timeText;
		private TextView replyName;
		private TextView replyText;
		private View hengxian2;
		private LinearLayout itemll;

	}

	/******************** editTextClick *****************/
	private EditTextClick mEditTextClick;

	/**
	 * Opens ImageStoryActivity in DIARY mode with the diary, its current text and this screen's
	 * index.
	 */
	private final class EditTextClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			Intent editIntent = new Intent(mContext, ImageStoryActivity.class);
			editIntent.putExtra("type", ImageStoryActivity.Type.DIARY);
			editIntent.putExtra("index", index);
			editIntent.putExtra("data", diary);
			editIntent.putExtra("fromAlbumItem", true);
			editIntent.putExtra("editcontent", diary.getDiaryContent());
			UITool.openWindow(mContext, editIntent,
					R.anim.activity_slide_right_in,
					R.anim.activity_slide_left_out);
		}
	}

	/************************* receiver of close ***************************/
	private final class CloseReceiver extends BroadcastReceiver {
		/**
		 * Any broadcast with BROADCAST_CLOSE_ALBUMITEM finishes this screen.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			mContext.finish();
		}
	}

	/**
	 * Set after a comment is posted or deleted; the next successful reply broadcasts the new
	 * count, and sendDiaryCommentUpdateBroadcast then clears it.
	 */
	private boolean isCommentChanged = false;

	/**
	 * Tells listeners on broadcast_update_image the new comment count and this screen's index;
	 * this screen's own UpdateImageReceiver ignores the type.
	 */
	private void sendDiaryCommentUpdateBroadcast() {
		Intent updateIntent = new Intent();
		updateIntent.setAction("broadcast_update_image");
		updateIntent.putExtra("type", "diaryComment_update");
		updateIntent.putExtra("count", comList.size());
		updateIntent.putExtra("index", index);
		mContext.sendBroadcast(updateIntent);
		isCommentChanged = false;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		mContext.finish();
	}

	class ViewHolderPic {
		ImageView img1;
		ImageView img2;
		ImageView img3;
		ImageView img1_video;
		ImageView img2_video;
		ImageView img3_video;
		CheckBox cb1, cb2, cb3;
	}

	/**
	 * Delete first dismisses the popup and resets any reply target and hint, then asks for
	 * confirmation before deleting curComment.
	 */
	private final class MoreWinClick implements OnClickListener {

		private DiaryComment curComment;

		private MoreWinClick(DiaryComment curComment) {
			this.curComment = curComment;
		}

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.txt_cancle:
				morePopWin.dismiss();
				break;
			case R.id.deleteImage:
				morePopWin.dismiss();
				selectedComment = null;
				commentText.setHint(R.string.comment_hint);
				showDeleteCommentWin(curComment);
				break;
			}
		}
	}

	/**
	 * Tapping one's own comment, judged by equals on the author and user ids, toggles the delete
	 * popup. Tapping someone else's opens the comment popup as a reply, with a hint naming that
	 * person and the keyboard toggled 500 ms later.
	 */
	private final class onCommentItemClick implements OnClickListener {
		private DiaryComment curComment;

		public onCommentItemClick(DiaryComment curComment) {
			this.curComment = curComment;
		}

		@Override
		public void onClick(View view) {
			if (curComment.getCommentPerson().equals(
					MainApplication.getInstance().getUser_2().getId())) {
				if (morePopWin.isShowing()) {
					morePopWin.dismiss();
					morePopWin.setFocusable(false);
				} else {
					morePopWin.setFocusable(true);
					showPopWindow(curComment);
				}
			} else {
				LogBabyShow.d("CommentPerson:" + curComment.getCommentPerson()
						+ "...UserID:"
						+ MainApplication.getInstance().getUser_2().getId());
				selectedComment = curComment;
				commentPopupWindow.setFocusable(true);
				mHandler.postDelayed(new Runnable() {
					// 显示键盘
					public void run() {
						((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
								.toggleSoftInput(0,
										InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}, 500);
				commentPopupWindow.showAtLocation(
						(View) findViewById(R.id.bottom_buttons),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				commentText.setHint("回复"
						+ selectedComment.getCommentPersonName());
			}
		}
	}

	/************************* 本页面删除，修改时间等 ***************************/
	private boolean datapick_flag = false;

	/**
	 * Leaves select mode after a batch update. Unchecking modifyDateBox fires selectlistener when
	 * the box was checked, which restores the bottom buttons and clears the selection. The box is
	 * made visible here, and on success the reload that follows runs UpdateHeadView, which sets
	 * its visibility again from canEdit and the creator check.
	 */
	private void refreshCheckbox() {
		modifyDateBox.setVisibility(View.VISIBLE);
		modifyDateBox.setChecked(false);
		mLbottomview.setVisibility(View.GONE);
	}

	private String getSelectPicIds() {
		// The ids are appended with a trailing comma, for example "12,15,". The buffer is emptied
		// first, so a failed request's ids are not sent again with the next one.
		selectIds.setLength(0);
		for (SpaceInfoBean bean : selectList) {
			selectIds.append(bean.getPictureinfo().getPicId() + ",");
		}
		LogBabyShow.d("deleteSelectPicids========" + selectIds.toString());
		return selectIds.toString();
	}

	/**
	 * Entering select mode shows the delete and re-date bar and unchecks every known checkbox,
	 * then re-binds the list so getView hides boxes for pictures without an id or with a file URL.
	 * Leaving it clears every bean's flag and selectList, resets the count and hides all boxes.
	 */
	private void showCheckBox(boolean isCheck) {
		if(isCheck){
			modifyDateBox.setText("取消");
			mLbottomview.setVisibility(View.VISIBLE);
			mBottomButtons.setVisibility(View.GONE);
			for(CheckBox  checkBox : maps.keySet()){
				checkBox.setVisibility(View.VISIBLE);
				checkBox.setChecked(false);
			}
			mListAdapter.notifyDataSetChanged();
			
		}else{
			modifyDateBox.setText("选择");
			refreshUploadCheckList();
			selectList.clear();
			mTvSelectNum.setText("已选择"+selectList.size()+"个");
			mLbottomview.setVisibility(View.GONE);
			mBottomButtons.setVisibility(View.VISIBLE);
			for(CheckBox  checkBox : maps.keySet()){
				checkBox.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Batch delete and re-date share updatePicBatch.do and DeletePicHandler; isDel is 1 here and 0
	 * in sendChangePicTimeRequest. Ids is the comma-ended list from getSelectPicIds.
	 */
	private void sendDeletePicRequest(String Ids) {
		RequestParams params = new RequestParams();
		params.put("picIds", Ids);
		params.put("isDel", 1);
		params.put("familyIds", MainApplication.getInstance().getUser_2()
				.getCurrentFamily().getFamilyId());
		NetClient.get(MainApplication.getInstance().getConfig().host
				+ "picture/updatePicBatch.do", params, new DeletePicHandler());
	}

	/**
	 * Also used for the delayed keyboard toggles. Case 56 reads year, month and day from the
	 * message data and appends the current clock time as HH:mm:ss. The numbers are joined without
	 * padding, so month 3 and day 5 become "-3-5 ". The request goes out only when the re-date
	 * button set datapick_flag, which is then cleared.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 56:
				int selectYear = msg.getData().getInt("year");
				int selectMonth = msg.getData().getInt("month");
				int selectDay = msg.getData().getInt("day");
				SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
				Date curDate = new Date(System.currentTimeMillis());
				String time = formatter.format(curDate);
				StringBuffer newtime = new StringBuffer();
				newtime.append(selectYear + "-" + selectMonth + "-"
						+ selectDay + " ");
				newtime.append(time);
				if (datapick_flag) {
					sendChangePicTimeRequest(getSelectPicIds(),
							newtime.toString());
					datapick_flag = false;
				}
				break;

			}

		}
	};

	/**
	 * Sends the selected ids with the new date-time string and isDel 0, scoped to the current
	 * family's id.
	 */
	private void sendChangePicTimeRequest(String ids, String newtime) {
		StringBuffer familyids = new StringBuffer();
		List<FamilylistBean> familylists = MainApplication.getInstance()
				.getUser_2().getFamilyList();
		for (FamilylistBean bean : familylists) {
			familyids.append(bean.getFamilyId() + ",");
		}
		RequestParams params = new RequestParams();
		params.put("picIds", ids);
		params.put("picDate", newtime);
		params.put("isDel", 0);
		LogBabyShow.d("修改时间的新时间==" + newtime);
		params.put("familyIds", MainApplication.getInstance().getUser_2()
				.getCurrentFamily().getFamilyId());
		NetClient.get(MainApplication.getInstance().getConfig().host
				+ "picture/updatePicBatch.do", params, new DeletePicHandler());
	}

	/**
	 * Both outcomes first hide the select bar and the select box. On ret "0" the selection is
	 * cleared, select mode ends, the day reloads and other screens get an album_item_update
	 * broadcast; on any other code select mode ends and the server's message is shown.
	 */
	private final class DeletePicHandler extends
			CustomHttpResponseHandler<DeletePictureBean> {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				DeletePictureBean response) {
			mLbottomview.setVisibility(View.GONE);
			modifyDateBox.setVisibility(View.GONE);
			if (statusCode == 200 && response != null) {
				if ("0".equals(response.getRet())) {
					if (isDelete) {
						displayToast("删除成功");
					} else {
						displayToast("修改成功");
					}
					selectIds.setLength(0);
					selectList.clear();
					refreshCheckbox();
					sendRequest();
					sendPicUpdateBroadcast();
				} else {
					refreshCheckbox();
					displayToast(response.getMsg());
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String errorResponse) {
			mLbottomview.setVisibility(View.GONE);
			modifyDateBox.setVisibility(View.GONE);
			displayToast(R.string.net_error);
		}

		@Override
		public DeletePictureBean parseJson(String src) {
			LogBabyShow.d("DeletePicHandler==parseJson=" + src);
			DeletePictureBean bean = null;
			try {
				Gson gson = new Gson();
				bean = gson.fromJson(src, DeletePictureBean.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			return bean;
		}
	}

	/**
	 * Tells other screens on broadcast_update_image that this day's pictures changed;
	 * UpdateImageReceiver does not handle this type, so this screen does not reload a second time.
	 */
	private void sendPicUpdateBroadcast() {
		Intent updateIntent = new Intent();
		updateIntent.setAction("broadcast_update_image");
		updateIntent.putExtra("type", "album_item_update");
		mContext.sendBroadcast(updateIntent);
	}

	/**
	 * Clears the checked flag on all three beans of every row, including beans whose picture is
	 * null in a short last row.
	 */
	private void refreshUploadCheckList() {
		for (SpaceInfoBean3 sb3 : uploadcheckList) {
			sb3.getSpaceInfoBean1().setChecked(false);
			sb3.getSpaceInfoBean2().setChecked(false);
			sb3.getSpaceInfoBean3().setChecked(false);
		}
	}

	/**
	 * Builds one SpaceInfoBean3 per row with unchecked beans wrapping that row's three pictures.
	 * Slots without a picture still get a bean holding null, so getView and refreshUploadCheckList
	 * can read all three beans without null checks.
	 */
	private void initData(List<Pictures3> uplist) {
		uploadcheckList.clear();
		for (Pictures3 pic3 : uplist) {
			SpaceInfoBean3 sib3 = new SpaceInfoBean3();
			SpaceInfoBean spbean1 = new SpaceInfoBean();
			spbean1.setPictureinfo(pic3.getPicture1());
			spbean1.setChecked(false);
			sib3.setSpaceInfoBean1(spbean1);
			SpaceInfoBean spbean2 = new SpaceInfoBean();
			spbean2.setPictureinfo(pic3.getPicture2());
			spbean2.setChecked(false);
			sib3.setSpaceInfoBean2(spbean2);
			SpaceInfoBean spbean3 = new SpaceInfoBean();
			spbean3.setPictureinfo(pic3.getPicture3());
			spbean3.setChecked(false);
			sib3.setSpaceInfoBean3(spbean3);
			uploadcheckList.add(sib3);
		}
	}

	/**
	 * Registered during onCreate and unregistered in onDestroy.
	 */
	private void addCloseBroadcastReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(BROADCAST_CLOSE_ALBUMITEM);
		mCloseReceiver = new CloseReceiver();
		registerReceiver(mCloseReceiver, filter);
	}

	/**
	 * Avatar images use the disk cache and EXIF orientation, with image_touxiang_default shown
	 * while loading.
	 */
	public DisplayImageOptions imageOptionsFade = new DisplayImageOptions.Builder()
			.considerExifParams(true).cacheOnDisk(true)
			.showImageOnLoading(R.drawable.image_touxiang_default).build();
	/**
	 * Grid thumbnails use the same settings, with bg_zhanweitu1 shown while loading.
	 */
	public DisplayImageOptions imageOptionsFadeSmallImage = new DisplayImageOptions.Builder()
			.considerExifParams(true).cacheOnDisk(true)
			.showImageOnLoading(R.drawable.bg_zhanweitu1).build();
	/**
	 * A single handler instance, so readCache, sendRequest and onFailure all parse and cache
	 * through the same code.
	 */
	private DateHandler mDataHandler = new DateHandler();
	/**
	 * Cached JSON for diaryID read by readCache; when it is non-empty, sendRequest skips the
	 * loading dialog.
	 */
	private String AlbumItemListCache;
	private int selectYear;
	private int selectMonth;
	private int selectDay;
	private int mYear;
	private int mMonth;
	private int mDay;

	/**************************************** 本地缓存 ********************************/
	private void readCache() {
		// Looks up the JSON stored by DateHandler.parseJson under the request URL plus the id and,
		// when found, shows it at once through onSuccess with status -1001, so an empty or error
		// result from the cache never closes the screen. Parsing it again rewrites the same cache
		// entry when ret is "0".
		mCache = getmCache();
		if (diaryID != null) {
			AlbumItemListCache = mCache.getAsString(MainApplication
					.getInstance().getConfig().host
					+ "picture/getPicCmtListByDiaryId.do?diaryID=" + diaryID);
		}
		if (!TextUtils.isEmpty(AlbumItemListCache)) {
			DiaryPicAndCommentWrap bean = mDataHandler
					.parseJson(AlbumItemListCache);
			mDataHandler.onSuccess(-1001, null, bean);
		}
	}

}
