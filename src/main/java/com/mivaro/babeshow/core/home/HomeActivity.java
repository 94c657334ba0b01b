/*
 * Runs the app's tabbed home screen: a sliding left menu holding MenuLeftFragment plus a five-tab
 * TabHost whose fragments are declared in the layout and looked up by id. Setup in onCreate
 * registers four broadcast receivers and starts two message services; onDestroy unregisters the
 * receivers and stops GetNewMsgService. The toggle button opens a reusable popup to pick an upload
 * source; camera and video results come back through onActivityResult into handleFromCamera, which
 * records the file in the database and starts UploadService. First-run guide overlays disable the
 * tab bar until the user taps through them. Flags kept in MainApplication's preferences drive
 * which guide or tab shows.
 */
package com.mivaro.babeshow.core.home;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.config.BaiduEventConfig;
import com.mivaro.babeshow.core.Logon.activity.LoginActivity;
import com.mivaro.babeshow.core.Logon.util.WeiXinIntegrated;
import com.mivaro.babeshow.core.album.SeleteFolderActivity;
import com.mivaro.babeshow.core.album.recordervedio.CaptureVideoActivity;
import com.mivaro.babeshow.core.album.service.CheckUploadNetService;
import com.mivaro.babeshow.core.babyinfo.activity.AddBabyActivity;
import com.mivaro.babeshow.core.babyinfo.activity.SelectFamilyActivity;
import com.mivaro.babeshow.core.babyshow.event.Event;
import com.mivaro.babeshow.core.family.model.Invite;
import com.mivaro.babeshow.core.home.fragment.AlbumFragment;
import com.mivaro.babeshow.core.home.fragment.BoxFragment;
import com.mivaro.babeshow.core.home.fragment.MenuLeftFragment;
import com.mivaro.babeshow.core.home.fragment.MyFragment;
import com.mivaro.babeshow.core.home.model.UploadBean;
import com.mivaro.babeshow.core.home.model.UploadData;
import com.mivaro.babeshow.core.home.service.AlarmReceiver;
import com.mivaro.babeshow.core.home.service.GetNewMsgService;
import com.mivaro.babeshow.core.home.service.GetSysTermMsgService;
import com.mivaro.babeshow.core.photo.fileupload.NetWorkUtils;
import com.mivaro.babeshow.core.photo.fileupload.TaskList;
import com.mivaro.babeshow.core.photo.fileupload.UploadService;
import com.mivaro.babeshow.db.DatabaseService;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;
import com.mivaro.babeshow.utils.BabeshowVersionUpdate;
import com.mivaro.babeshow.utils.FileUtils;
import com.mivaro.babeshow.utils.FunctionUtil;
import com.mivaro.babeshow.utils.LogBabyShow;
import com.mivaro.babeshow.utils.PlayVideoUtils;
import com.mivaro.babeshow.utils.SystemUtils;
import com.mivaro.babeshow.utils.UITool;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import lib.niftymodaldialogeffects.Effectstype;
import lib.niftymodaldialogeffects.NiftyDialogBuilder;
import lib.slidingmenu.SlidingFragmentActivity;
import lib.slidingmenu.SlidingMenu;

import org.apache.http.Header;

/**
 * Implements UpdateMsgNumListener, but the red-dot and count updates are actually driven by
 * UpdateMessageReceiver and onActivityResult. The listener method itself has an empty body.
 */
public class HomeActivity extends SlidingFragmentActivity implements UpdateMsgNumListener
{

	/**
	 * Tabs are added in initView in this order: AlbumFragment, BabeshowFragment, PhotoFragment,
	 * BoxFragment, MyFragment. So index 0 through 4 in setCurrentTab matches that order.
	 */
	private TabHost tabHost;
	private DatabaseService dbService;

	/**
	 * Both fragments are resolved from the layout in initView and must be set before any receiver
	 * or result that calls showMsgNum or hideMsgNum on them.
	 */
	public AlbumFragment albumFragment;
	public MyFragment myFragment;
	private BoxFragment boxFrag;

	private View albumIndicatorView;
	private View photoIndicatorView;
	private View messageIndicatorView;
	private View babeshowIndicatorView;
	private View myIndicatorView;

	private View albumGuideView;
	private View myGuideView;
	private View babyGuideView;
	private View weixinGuideView;

	/**
	 * All four receivers are registered in initView and unregistered in onDestroy, so their
	 * lifetime matches this activity.
	 */
	private QuiteFamilyreceiver quiteFamilyreceiver;
	private CloseHomereceiver closehomereceiver;
	private UpdateMessageReceiver upmsgreceiver;

	private TextView txt_jump;
	private TextView familyName;
	private ImageView myInvite;
	private ImageView babyAdd;
	private ImageView albumAdd;

	/**
	 * Built lazily on the first showPopupWindow call and then reused, so the three option views
	 * and their click handlers are created only once.
	 */
	private PopupWindow popWindow;
	public static final int TAKE_PHOTO_CODE = 11;     // 拍照
	public static final int TAKE_VEDIO_CODE = 12;     // 录像

	Animation animationIn;
	Animation animationIn1;
	Animation animationIn2;
	Animation animationOut;
	private ImageView toggleiImageView;
	private TextView tvFromAlbum;
	private TextView tvFromCamera;
	private TextView tvFromVideo;
	private DisplayMetrics dm;

	private RemindReceiver mRemindReceiver;

	protected FragmentManager mFragmentManager;

	SlidingMenu menu;

	// 标签页显示提示消息
	private TextView msgNumTextView;

	/**
	 * Time of the last back press that showed the exit toast. Starting at 0 makes the first press
	 * always exceed the 1500 ms window.
	 */
	private long exitTime = 0;
	private ImageView weixinview;
	private LinearLayout wxinvitebgview;

	private String TAG = "HomeActivity";

	/**
	 * Set before the camera is launched, because the camera writes to this file and its result
	 * intent is not read for the path. Video results overwrite it from the result extras instead.
	 */
	private String capturePath = null;
	/**
	 * Read once per creation from the "guide" preference, which is cleared right after. Only the
	 * first creation after the flag is set enables the Babeshow and My tab guides.
	 */
	private boolean isGuide;
	private int startCount;

	/**
	 * These indices mirror the tab order above. onNewIntent's activitytype uses the same numbers,
	 * except that 5 also lands on tab 1 and then broadcasts "focustab".
	 */
	private final int AlbumFragmentTAB = 0;
	private final int BabyShowFragmentTAB = 1;
	private final int PhotoFragmentTAB = 2;
	private final int BoxFragmentTAB = 3;
	private final int MyFragmentTAB = 4;
	private final int FocusTab = 5;

	private Dialog loadingDialog;

	/**
	 * The order matters: the broadcast and version check run before the views exist, and initView
	 * must finish before initData and before any receiver can fire.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		cancelAllBeforeActivity();
		// The version check runs only on a fresh start, not on recreation. Coming back after
		// quitting a family skips it once and clears the quit flag so the next start checks again.
		if (savedInstanceState == null) {
			if (MainApplication.getInstance().isQuitFamily() == false) {
				new BabeshowVersionUpdate(this, true);
			} else {
				MainApplication.getInstance().setQuitFamily(false);
			}
		}
		MainApplication.getInstance().setmHomeActivity(this);
		dbService = new DatabaseService(this);
		animationIn = AnimationUtils.loadAnimation(this, R.anim.in_translate_bottom);
		animationIn1 = AnimationUtils.loadAnimation(this, R.anim.in_translate_bottom1);
		animationIn2 = AnimationUtils.loadAnimation(this, R.anim.in_translate_bottom2);
		animationOut = AnimationUtils.loadAnimation(this, R.anim.out_translate_bottom);
		initView();
		initData();
		// A forced upload pause left from a previous session is cleared, and the ordinary upload
		// pause is set in its place.
		if (TaskList.getForcePause()) {
			TaskList.setForceResume();
			TaskList.setUploadPause();
		}
		MainApplication.getInstance().setMoblieModel(FunctionUtil.getTelphoneModels(this));
	}

	/**
	 * Sends the "broadcast_enter_home_activity" action so that components registered for it
	 * elsewhere can react when the home screen opens.
	 */
	private void cancelAllBeforeActivity() {

		Intent intentForLoginActivity = new Intent();
		intentForLoginActivity.setAction("broadcast_enter_home_activity");
		sendBroadcast(intentForLoginActivity);
	}

	/**
	 * With the extras set by the caller, activitytype 0 to 5 selects what to show, and a missing
	 * value defaults to 0, the album tab. A "tobabyshow" value of "editpic" is checked after the
	 * switch and forces tab 1 whatever activitytype chose.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogBabyShow.d("HomeActivty===onNewIntent");
		String from = null;
		Map selectMap = null;

		if (null != intent) {
			if (null != intent.getExtras()) {
				from = intent.getExtras().getString("from");
				selectMap = (Map) intent.getExtras().getSerializable("selectmap");
			}
		}
		// 接受新的intent，替换以用后面getIntent()方法获取最新的Intent信息
		setIntent(intent);
		// This is read from getIntent() after setIntent, so it reflects the new intent and not the
		// one that created the activity.
		int activitytype = getIntent().getIntExtra("activitytype", 0);
		switch (activitytype) {
			case 0:
				tabHost.setCurrentTab(0);
				break;
			case 1:
				tabHost.setCurrentTab(1);
				Intent tabIntent = new Intent();
				tabIntent.setAction("change_babyshow_tab");
				tabIntent.putExtra("tabtype", "circletab");
				sendBroadcast(tabIntent);
				break;
			// Type 2 opens or closes the upload popup exactly like a tap on the toggle button,
			// including refreshing the available video time first.
			case 2:
				PlayVideoUtils.queryUploadVideoTime();
				if (popWindow == null) {
					showPopupWindow(toggleiImageView);
				} else if (popWindow.isShowing()) {
					popWindow.dismiss();
				} else {
					showPopupWindow(toggleiImageView);
				}

				if (toggleiImageView.isSelected()) {
					toggleiImageView.setSelected(false);
				} else {
					toggleiImageView.setSelected(true);
				}
				break;
			case 3:
				tabHost.setCurrentTab(3);
				break;
			case 4:
				tabHost.setCurrentTab(4);
				break;
			case 5:
				tabHost.setCurrentTab(1);
				Intent focusTab = new Intent();
				focusTab.setAction("change_babyshow_tab");
				focusTab.putExtra("tabtype", "focustab");
				sendBroadcast(focusTab);
				break;
			default:
				tabHost.setCurrentTab(0);
				break;
		}
		String tobabyshow = getIntent().getStringExtra("tobabyshow");
		if ("editpic".equals(tobabyshow)) {
			tabHost.setCurrentTab(1);
		}

	}

	/**
	 * Preferences are consumed here so each flag acts once: "guide_new_family" jumps to the album
	 * tab and marks AlbumGuide done so that tab's guide won't show, and "addFamily" triggers the
	 * invite guide.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		LogBabyShow.d("HomeActivty===onResume");

		boolean firstlogin = MainApplication.getInstance().getPrefs().getBoolean("guide_new_family", false);
		if (firstlogin) {
			tabHost.setCurrentTab(0);
			MainApplication.getInstance().putBoolean("guide_new_family", false);
			MainApplication.getInstance().getPrefs().edit().putBoolean("AlbumGuide", false).commit();
		}

		// The value is reset to an empty string before the guide opens, so returning to this
		// screen later doesn't show the invite guide again.
		String fromadd = MainApplication.getInstance().getPrefs().getString("addFamily", "");
		if (fromadd.equals("addFamily")) {
			MainApplication.getInstance().getPrefs().edit().putString("addFamily", "").commit();
			showWeixinInviteGuide();//微信邀请流程
		}
		// 百度统计
		StatService.onPageStart(this, "首页");
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// 百度统计
		StatService.onPageEnd(this, "首页");
	}

	/**
	 * Builds the sliding menu, the tabs and guide overlays, the receivers and the toggle button.
	 * Fragment and view lookups here assume the content view from onCreate is already set.
	 */
	private void initView()
	{
		loadingDialog = getLoadingDialog(this);
		// 侧滑菜单栏
		Fragment mFrag = new MenuLeftFragment();
		setBehindContentView(R.layout.left_menu_frame);
		getSupportFragmentManager().beginTransaction().replace(R.id.family_change_ll, mFrag).commit();
		menu = getSlidingMenu();
		menu.setMode(0);
		menu.setTouchModeAbove(0);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.bg_touying);

		// Scales a 160 px offset from a 720 px-wide design. For example, a 1080 px screen gives
		// 160*1080/720 = 240, and a 720 px screen gives 160. A reported width of 0 yields 0, which
		// falls back to 160.
		int offWidth = (int) (160 * MainApplication.getInstance().getScreenWidth()/720.0f);
		if (0!=offWidth) {
			menu.setBehindOffset(offWidth);
		} else {
			menu.setBehindOffset(160);
		}
		menu.setFadeDegree(0.35f);

		// Set by WelcomeActivity on the first run; reset once read.
		isGuide = MainApplication.getInstance().getPrefs().getBoolean("guide", false);
		MainApplication.getInstance().getPrefs().edit().putBoolean("guide", false).commit();

		mFragmentManager = getSupportFragmentManager();
		tabHost = (TabHost) findViewById(R.id.tab_host);
		tabHost.setup();

		// 添加相册分享Tab
		albumIndicatorView = LayoutInflater.from(this).inflate(R.layout.view_indicator_album, null);
		// Each tab's indicator is inflated separately because a TabHost indicator view can belong
		// to only one tab.
		tabHost.addTab(tabHost.newTabSpec("AlbumFragment").setIndicator(albumIndicatorView)
		        .setContent(R.id.album_frg));

		// 添加宝宝秀Tab
		babeshowIndicatorView = LayoutInflater.from(this).inflate(R.layout.view_indicator_babeshow, null);
		tabHost.addTab(tabHost.newTabSpec("BabeshowFragment").setIndicator(babeshowIndicatorView)
		        .setContent(R.id.babeshow_frg));

		// 添加照片Tab
		photoIndicatorView = LayoutInflater.from(this).inflate(R.layout.view_indicator_photo, null);
		tabHost.addTab(tabHost.newTabSpec("PhotoFragment").setIndicator(photoIndicatorView)
		        .setContent(R.id.photo_frg));

		// 添加宝箱Tab
		messageIndicatorView = LayoutInflater.from(this).inflate(R.layout.view_indicator_box, null);
		tabHost.addTab(tabHost.newTabSpec("BoxFragment").setIndicator(messageIndicatorView)
		        .setContent(R.id.treasurebBox_frg));

		// These overlays are part of the activity layout and stay hidden until one of the
		// show...Guide methods makes them visible.
		albumGuideView = (View) findViewById(R.id.album_guide);
		babyGuideView = (View) findViewById(R.id.baby_guide);
		myGuideView = (View) findViewById(R.id.my_guide);
		weixinGuideView = (View) findViewById(R.id.newcreate_family_guide);

		myIndicatorView = LayoutInflater.from(this).inflate(R.layout.view_indicator_my, null);
		// 添加我的Tab
		tabHost.addTab(tabHost.newTabSpec("MyFragment").setIndicator(myIndicatorView).setContent(R.id.my_frg));

		// The red dot sits inside the My tab's indicator, so it must be looked up after that
		// indicator is inflated.
		msgNumTextView = (TextView) myIndicatorView.findViewById(R.id.home_message_num);

		quiteFamilyreceiver = new QuiteFamilyreceiver();
		IntentFilter quitefilter = new IntentFilter();
		quitefilter.addAction("broadcast_quite_family");
		registerReceiver(quiteFamilyreceiver, quitefilter);

		closehomereceiver = new CloseHomereceiver();
		IntentFilter closeFilter = new IntentFilter();
		closeFilter.addAction("broadcast_close_homeactivity");
		registerReceiver(closehomereceiver, closeFilter);

		// One receiver handles both actions. It tells them apart by the boolean extra, not by the
		// action name.
		upmsgreceiver = new UpdateMessageReceiver();
		IntentFilter upmsgFilter = new IntentFilter();
		upmsgFilter.addAction("broadcast_update_messagecount");
		upmsgFilter.addAction("sys_no_login");
		registerReceiver(upmsgreceiver, upmsgFilter);

		// Listens on "upload_image_progress_update" but reacts only when the "type" extra is
		// "remind".
		mRemindReceiver = new RemindReceiver();
		IntentFilter remindIntentFilter = new IntentFilter();
		remindIntentFilter.addAction("upload_image_progress_update");
		registerReceiver(mRemindReceiver, remindIntentFilter);
		// The tab contents are fragments already placed in the layout. findFragmentById returns
		// them directly, so nothing has to be added with a transaction.
		myFragment = (MyFragment) getSupportFragmentManager().findFragmentById(R.id.my_frg);
		boxFrag = (BoxFragment) getSupportFragmentManager().findFragmentById(R.id.treasurebBox_frg);
		albumFragment = (AlbumFragment) getSupportFragmentManager().findFragmentById(R.id.album_frg);
		// Switching tabs also sets the sliding menu's touch mode: 0 on the album tab and 2 on the
		// Babeshow and My tabs. The left menu's drag behaviour therefore depends on the current
		// tab.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
		{

			@Override
			public void onTabChanged(String tab)
			{
				LogBabyShow.d("homeactivity= click=tab=" + tab);
				LogBabyShow.d("homeactivity= click=getCurrentTabTag=" + tabHost.getCurrentTabTag());
				// The album guide reads AlbumGuide with a default of true, so it shows the first
				// time unless something wrote false first. It does not depend on isGuide, unlike
				// the other two tab guides.
				if (tab.equals("AlbumFragment")) {
					boolean albumIsFirstGuid = MainApplication.getInstance().getPrefs()
							.getBoolean("AlbumGuide", true);
					boolean firstlogin = MainApplication.getInstance().getPrefs()
							.getBoolean("guide_new_family", false);
					if (albumIsFirstGuid) {
						MainApplication.getInstance().getPrefs().edit().putBoolean("AlbumGuide", false).commit();
						showAlbumGuide();
					} else {
						tabHost.getTabWidget().setEnabled(true);
					}
					menu.setTouchModeAbove(0);

				} else if (tab.equals("BabeshowFragment")) {
					EventBus.getDefault().post(new Event.CircleEvent(2, ""));
					// The Babeshow and My guides need both isGuide for this session and their own
					// preference set to true. Each preference is cleared when read, so each guide
					// shows at most once.
					if (isGuide) {
						boolean babeshowfirstGuid = MainApplication.getInstance().getPrefs()
								.getBoolean("BabeshowGuide", false);
						if (babeshowfirstGuid) {
							MainApplication.getInstance().getPrefs().edit()
									.putBoolean("BabeshowGuide", false).commit();
							showCircleGuide();
						} else {
							tabHost.getTabWidget().setEnabled(true);
						}
					}
					menu.setTouchModeAbove(2);
				} else if (tab.equals("PhotoFragment")) {

				} else if (tab.equals("MyFragment")) {

		        	myFragment.refreshScore();
					if (isGuide) {
						boolean myfirstGuid = MainApplication.getInstance().getPrefs().getBoolean("MyGuide", false);
						if (myfirstGuid) {
							MainApplication.getInstance().getPrefs().edit().putBoolean("MyGuide", false).commit();
							showMyGuide();
						} else {
							tabHost.getTabWidget().setEnabled(true);
						}
					}
					menu.setTouchModeAbove(2);
				}
				if (tab.equals("MessageFragment")) {
					menu.setTouchModeAbove(2);
				}
			}
		});

		// When the guide isn't needed, the tab bar is explicitly enabled, since the guide methods
		// disable it and only their final tap re-enables it.
		if (isGuide) {
			boolean firstGuid = MainApplication.getInstance().getPrefs().getBoolean("AlbumGuide", false);
			if (firstGuid) {
				MainApplication.getInstance().getPrefs().edit().putBoolean("AlbumGuide", false).commit();
				showAlbumGuide();
			} else {
				tabHost.getTabWidget().setEnabled(true);
			}
		} else {
			tabHost.getTabWidget().setEnabled(true);
		}
		toggleiImageView = (ImageView) findViewById(R.id.toggle_btn);
		// Toggles the upload popup. The video-time query runs first so the limit stored in
		// "availTimeUpload" can be refreshed before the video option is tapped.
		toggleiImageView.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				//查询视频可用时长
				PlayVideoUtils.queryUploadVideoTime();

				if (popWindow == null) {
					showPopupWindow(toggleiImageView);
				} else if (popWindow.isShowing()) {
					popWindow.dismiss();
				} else {
					showPopupWindow(toggleiImageView);
				}
				if (toggleiImageView.isSelected()) {
					toggleiImageView.setSelected(false);
				} else {
					toggleiImageView.setSelected(true);
				}
			}
		});

	}

	// 宝宝秀界面点击新用户指引页面
	protected void showCircleGuide()
	{
		// Disables the tab bar while the overlay is up. Only a tap on the add_pic image restores
		// it, and the empty handler on the overlay makes it clickable so taps don't reach the
		// views underneath.
		tabHost.getTabWidget().setEnabled(false);
		babyGuideView.setVisibility(View.VISIBLE);
		babyAdd = (ImageView) findViewById(R.id.add_pic);
		babyAdd.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				tabHost.getTabWidget().setEnabled(true);
				babyGuideView.setVisibility(View.GONE);
			}
		});
		babyGuideView.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
			}
		});

	}

	// 我界面点击新用户指引页
	protected void showMyGuide()
	{
		// The overlay blocks the tab bar until the scan_invite image is tapped. The empty click
		// handler keeps taps on the overlay from falling through.
		tabHost.getTabWidget().setEnabled(false);
		myGuideView.setVisibility(View.VISIBLE);
		myGuideView.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
			}
		});

		myInvite = (ImageView) findViewById(R.id.scan_invite);
		DisplayMetrics displaysMetrics = new DisplayMetrics();
		WindowManager wmManager = getWindowManager();
		wmManager.getDefaultDisplay().getMetrics(displaysMetrics);
		int mScreenWidth = displaysMetrics.widthPixels;
		RelativeLayout.LayoutParams layParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
		        RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Places the hint below a 16:9 block plus 187 dp. For a 720 px wide screen, the top margin
		// is 720/16*9 = 405 px plus dip2px(187), and the left margin is 10 dp.
		layParams.setMargins(SystemUtils.dip2px(this, 10),
		        (int) (mScreenWidth / 16f * 9) + SystemUtils.dip2px(this, 187), 0, 0);
		myInvite.setLayoutParams(layParams);
		myInvite.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				tabHost.getTabWidget().setEnabled(true);
				myGuideView.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * Walks through three hint images in sequence: invite family, then new family, then save. Each
	 * tap hides the current image and shows the next, and the last tap hides the overlay and
	 * re-enables the tab bar.
	 */
	private void showAlbumGuide()
	{

		tabHost.getTabWidget().setEnabled(false);
		albumGuideView.setVisibility(View.VISIBLE);

		// The handler is empty on purpose so the overlay is clickable and absorbs taps outside the
		// three hint images.
		albumGuideView.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
			}
		});
		final ImageView ivInviteFamily = (ImageView) findViewById(R.id.rl_album_invite_family);  //邀请家人
		final ImageView ivNewFamily = (ImageView) findViewById(R.id.rl_album_new_family);        //创建一个新家庭
		final ImageView ivSave = (ImageView) findViewById(R.id.rl_album_save);                    //相册导航页

		ivInviteFamily.setVisibility(View.VISIBLE);
		ivInviteFamily.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				ivInviteFamily.setVisibility(View.GONE);
				ivNewFamily.setVisibility(View.VISIBLE);
			}
		});
		ivNewFamily.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				ivNewFamily.setVisibility(View.GONE);
				ivSave.setVisibility(View.VISIBLE);
			}
		});

		ivSave.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				ivSave.setVisibility(View.GONE);
				tabHost.getTabWidget().setEnabled(true);

				albumGuideView.setVisibility(View.GONE);

			}
		});

	}

	//新建家庭后，分享邀请
	private void showWeixinInviteGuide()
	{
		// Shown after a family is created. The user can either start an invite, which re-enables
		// tabs and requests the invite URL, or skip with txt_jump, which closes the overlay.
		tabHost.getTabWidget().setEnabled(false);
		weixinGuideView.setVisibility(View.VISIBLE);
		txt_jump = (TextView) findViewById(R.id.txt_jump);
		weixinview = (ImageView) findViewById(R.id.img_invite);
		weixinGuideView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//点击最外侧背景按钮，避免直接关闭
			}
		});

		// The overlay is not hidden here. DataHandler hides it only when the server returns ret
		// "0", so on failure it stays up with the tab bar already re-enabled.
		weixinview.setOnClickListener(new OnClickListener() //发起微信邀请
		{
			@Override
			public void onClick(View v)
			{
				tabHost.getTabWidget().setEnabled(true);
				HomeActivity.this.getInviteUrl();
			}
		});

		findViewById(R.id.txt_jump).setOnClickListener(new OnClickListener() //直接关闭引导页
		{
			@Override
			public void onClick(View v)
			{
				tabHost.getTabWidget().setEnabled(true);
				weixinGuideView.setVisibility(View.GONE);
			}
		});
	}

	// 获取微信邀请url地址
	private void getInviteUrl()
	{
		// Requests an invite URL for the current family from the configured host's
		// family/getInviteUrl.do. The reply goes to DataHandler, which shares the link.
		RequestParams params = new RequestParams();
		params.add("familyId", MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyId());
		NetClient.get(MainApplication.getInstance().getConfig().host + "family/getInviteUrl.do", params,
				new DataHandler());

	}
	/**
	 * Both services are started on every creation. Only GetNewMsgService is stopped again in
	 * onDestroy.
	 */
	private void initData()
	{
		Intent intent = new Intent(this, GetNewMsgService.class);
		startService(intent);

		Intent sysintent = new Intent(this, GetSysTermMsgService.class);
		startService(sysintent);
	}

	/**
	 * Back needs two presses within 1500 ms to leave. For example, a press at 10000 ms shows the
	 * toast, a press at 11200 ms (1200 ms later) finishes, and one at 12000 ms would show the
	 * toast again instead.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 1500) {
				Toast toast = Toast.makeText(getApplicationContext(), R.string.pro_exit_cofirm,
				        Toast.LENGTH_SHORT);
				toast.show();
				exitTime = System.currentTimeMillis();
			} else {
				// Before finishing, the current family id is saved as "lastfamilyId" so it can be
				// read back on the next start.
				String famid = MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyId();
				MainApplication.getInstance().getPrefs().edit().putString("lastfamilyId", famid).commit();
				finish();
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Each receiver is unregistered only if it was created, guarding against a destroy that
	 * happens before initView finished registering them.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (closehomereceiver != null) {
			unregisterReceiver(closehomereceiver);
		}
		if (quiteFamilyreceiver != null) {
			unregisterReceiver(quiteFamilyreceiver);
		}
		if (upmsgreceiver != null) {
			unregisterReceiver(upmsgreceiver);
		}
		if (mRemindReceiver != null) {

			unregisterReceiver(mRemindReceiver);
		}
		Intent intent = new Intent(this, GetNewMsgService.class);
		stopService(intent);
		LogBabyShow.e("----------HomeActivity=onDestroy");
	}

	/**
	 * 
	 *改变选中的Tab
	 */
	public void changeTab(String tag)
	{
		// Tags are the names given to newTabSpec in initView, such as "AlbumFragment" or
		// "MyFragment".
		tabHost.setCurrentTabByTag(tag);
	}

	/**
	 * Reads the "pushMsgBundle" extra and only logs it. The bundle drives no navigation.
	 */
	public void pushMsgAction(Intent intent)
	{
		Bundle bundle = intent.getBundleExtra("pushMsgBundle");
		LogBabyShow.e("----------pushbundle=" + bundle);

	}

	/**
	 * Schedules AlarmReceiver to fire now and then every 60*60*1000 = 3,600,000 ms, one hour,
	 * waking the device. Request code 0 with the same intent reuses one PendingIntent, so calling
	 * this again replaces the alarm rather than adding another.
	 */
	public void pushNotification()
	{
		LogBabyShow.e("------------pushNotification  enter");
		Intent intentR = new Intent(this, AlarmReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intentR, 0);

		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// 现在时刻
		Date nowDate = new Date();
		// 设置周期闹钟
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, nowDate.getTime(), 60 * 60 * 1000, pendingIntent);
	}

	/**
	 * 处理图片，照片
	 */
	private void handleFromCamera(Intent data, int requestCode)
	{
		// Handles one captured photo or video. It scans the file into the media store and, if the
		// file exists, records a single UploadBean in the database before passing it to
		// UploadService and starting the network check service.
		int duration = 0;
		// For video, both the path and the length come from the capture activity's result extras.
		// For photos, the path set before launching the camera is used and duration stays 0.
		if (requestCode == TAKE_VEDIO_CODE) {
			capturePath = data.getStringExtra("capturePath");
			duration = data.getIntExtra("captureDuration", 0);
		}

		if (!TextUtils.isEmpty(capturePath)) {

			File captureFile = new File(capturePath);

			String filePath = captureFile.getAbsolutePath();

			// Scanning happens before the existence check, so a path whose file was never written
			// is still passed to the media scanner.
			updateMedia(filePath);

			if (captureFile.exists()) {
				Intent serviceIndent = new Intent(this, UploadService.class);
				UploadData fileData = new UploadData();
				List<UploadBean> fileList = new ArrayList<UploadBean>();

				UploadBean uploadFile = new UploadBean();
				if (requestCode == TAKE_PHOTO_CODE) {
					uploadFile.setPicType(1);
					uploadFile.isTakePhoto = true;
				} else if (requestCode == TAKE_VEDIO_CODE) {
					// 上传 视频缩略图
					Bitmap createImageThumbnail = getVideoThumbnail(capturePath, 480, 640,
					        MediaStore.Images.Thumbnails.MINI_KIND);
					// If no thumbnail can be built, the whole upload is dropped: nothing is saved
					// to the database and no service is started.
					if(createImageThumbnail==null){
						return;
					}
					String vediopath = vediopath(createImageThumbnail);
					uploadFile.setPicType(4);
					uploadFile.setmVediocoverPath(vediopath);
					uploadFile.setFilepath(vediopath);
					uploadFile.setDuration(duration);
				}

				// For video, the cover path written to filepath above is replaced here by the
				// captured file's path. The cover therefore survives only in mVediocoverPath.
				uploadFile.setDateTaken(captureFile.lastModified());

				uploadFile.setFilepath(captureFile.getAbsolutePath());
				uploadFile.setOrgSize(captureFile.length());
				uploadFile.setFamilyId(MainApplication.getInstance().getUser_2().getCurrentFamily()
						.getFamilyId());
				fileList.add(uploadFile);
				fileData.setFileList(fileList);
				// The bean is stored as waiting-to-upload before the service starts, so the
				// pending upload is recorded even if the service does not finish.
				dbService.addWaitUploadDataFromBean(fileList);
				serviceIndent.putExtra("file_data", fileData);
				startService(serviceIndent);

				// start check upload network service
				Intent serviceStartIntent = new Intent(this, CheckUploadNetService.class);
				// Type 1 and the current Wi-Fi state are passed along so the check service knows
				// which network the upload started on.
				serviceStartIntent.putExtra("type", 1);
				serviceStartIntent.putExtra("orgNetIsWifi", NetWorkUtils.isWifi(this));
				startService(serviceStartIntent);
			}
		}
	}

	//视频缩略图图片路径
	private String vediopath(Bitmap createImageThumbnail)
	{
		// Names the cover "coverimg" plus the current milliseconds plus ".jpeg" so each capture
		// gets its own file. It returns whatever FileUtils.saveBitmap reports for that file.
		String vedioCoverimgname = "coverimg" + System.currentTimeMillis() + ".jpeg";

		return FileUtils.saveBitmap(vedioCoverimgname, createImageThumbnail);
	}

	//-------------上传视视频封面图片-----------
	private Bitmap getVideoThumbnail(String videopath, int width, int height, int kind)

	{

		Bitmap bitmap = null;

		// First grabs a frame at the requested kind, then center-crops it to width by height.
		// OPTIONS_RECYCLE_INPUT frees the intermediate frame.
		bitmap = ThumbnailUtils.createVideoThumbnail(videopath, kind);

		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

		return bitmap;

	}

	/**
	 * The camera codes are handled only on RESULT_OK. A video result with null data returns at
	 * once, which also skips the log and the result-code-50 check below.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		/**
		 * 接收其他activity回传的数据
		 */
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case TAKE_PHOTO_CODE:
					handleFromCamera(data, TAKE_PHOTO_CODE);
					break;
				case TAKE_VEDIO_CODE:
					if(data!=null){
						handleFromCamera(data, TAKE_VEDIO_CODE);
						break;
					}
					return;
				default:
					break;
			}
		}
		LogBabyShow.d(TAG + "1requestCode=" + requestCode + ";resultCode=" + resultCode);
		// Result code 50 carries a total count in "allmsgcount". A value above 0 shows it on the
		// album and My fragments plus the tab dot, and 0 or a missing extra hides all three.
		if (resultCode == 50) {
			int msgscount = data.getIntExtra("allmsgcount", 0);
			if (msgscount > 0) {
				albumFragment.showMsgNum(msgscount);
				myFragment.showMsgNum(msgscount);
				showMsgNum();
			} else {
				albumFragment.hideMsgNum();
				myFragment.hideMsgNum();
				hideMsgNum();
			}

		}

	}

	/**
	 * Passes the path to the system media scanner so the new file can appear in the device's media
	 * library. No completion callback is registered.
	 */
	private void updateMedia(String filePath)
	{
		MediaScannerConnection.scanFile(getApplicationContext(), new String[] { filePath }, null, null);
	}

	/**
	 * 获取文件
	 */
	private File getNextFileName(final int requestCode)
	{
		// Names the file with the current milliseconds, ending in ".mp4" for video and ".jpg"
		// otherwise. It returns null only when the folder is missing, and a failed createNewFile
		// is only logged while the File is still returned.
		File folders = FileUtils.createFolders();
		File outFile = null;

		if (folders != null && folders.exists()) {
			String fileName;
			if (requestCode == TAKE_VEDIO_CODE) {
				fileName = System.currentTimeMillis() + ".mp4";
			} else {
				fileName = System.currentTimeMillis() + ".jpg";
			}
			outFile = new File(folders, fileName);
			try {
				outFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return outFile;
	}

	/**
	 * 显示选择上传方式弹窗
	 */
	@SuppressLint("NewApi")
	private void showPopupWindow(View view)
	{

		// The first call inflates the layout and configures the window. Every call then replays
		// the three entry animations and shows it at the screen's top-left.
		if (popWindow == null) {
			// 一个自定义的布局，作为显示的内容
			View contentView = ((LayoutInflater) getSystemService(
			        Context.LAYOUT_INFLATER_SERVICE)).inflate(
			        R.layout.stub_select_image_from, null);
			tvFromAlbum = (TextView) contentView.findViewById(R.id.tv_from_localalbum);

			tvFromCamera = (TextView) contentView.findViewById(R.id.tv_from_camera);
			tvFromVideo = (TextView) contentView.findViewById(R.id.tv_from_video);
			tvFromAlbum.setOnClickListener(new SelectOnClick());
			tvFromCamera.setOnClickListener(new SelectOnClick());
			tvFromVideo.setOnClickListener(new SelectOnClick());
			contentView.findViewById(R.id.teke_camra_ll).setOnClickListener(new SelectOnClick());
			dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// 获取下方控件的坐标，弹窗高度到该控件为止
			int[] a = new int[2];
			// The popup's height is the on-screen y of the bottom view. For a 720 px wide screen
			// whose bottom bar starts at y = 1180, the window is 720 by 1180 and covers everything
			// above that bar.
			findViewById(R.id.bottom).getLocationOnScreen(a);
			popWindow = new PopupWindow(contentView, dm.widthPixels, a[1]);
			// 当pop窗口被销毁后，执行此动画
			popWindow.setOnDismissListener(new OnDismissListener()
			{

				// Runs on every dismissal, however it was triggered, so the out-animation always
				// plays and the toggle button always returns to unselected.
				@Override
				public void onDismiss()
				{
					tvFromAlbum.startAnimation(animationOut);
					tvFromCamera.startAnimation(animationOut);
					tvFromVideo.startAnimation(animationOut);
					toggleiImageView.setSelected(false);
				}
			});
			
			
			// 设置弹窗显示进入动画的style
			popWindow.setAnimationStyle(R.style.popwin_fade_anim_style);
			// Focusable lets the popup take key events such as back, which dismisses it.
			popWindow.setFocusable(true);
			// 设置在拍照等窗口按下时，弹窗会消失
			popWindow.setOutsideTouchable(true);
			// 设置背景图。如果没有背景图，popwindow 外部点击无响应
			popWindow.setBackgroundDrawable(new BitmapDrawable());

		}
		// pop窗口所有组件加载动画
		tvFromAlbum.startAnimation(animationIn);
		tvFromCamera.startAnimation(animationIn1);
		tvFromVideo.startAnimation(animationIn2);
		// 设置窗口所处的View和坐标位置
		popWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
	}

	// main页面显示小红点
	public void showMsgNum()
	{
		// INVISIBLE rather than GONE keeps the dot's space in the tab indicator, so showing and
		// hiding it doesn't shift the layout.
		msgNumTextView.setVisibility(View.VISIBLE);
	}

	public void hideMsgNum()
	{
		msgNumTextView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void updateMsgNum(String msgcount)
	{

	}

	public void toggleLeftMenu()
	{
		getSlidingMenu().toggle();
	}

	public void hideLeftMenu()
	{
		// Returns to the main content with animation, closing the left menu if it is open.
		getSlidingMenu().showContent(true);
	}

	/**
	 * 移动网络下上传提醒
	 */
	private final class RemindReceiver extends BroadcastReceiver
	{
		/**
		 * When the SIM is ready, a dialog lets the user continue uploading on a mobile network or
		 * cancel. With no ready SIM, uploads are paused and a network error toast is shown.
		 */
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String type = intent.getStringExtra("type");
			if ("remind".equals(type)) {
				if (NetWorkUtils.isSimCardReady(context)) {
					final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(context);
					dialogBuilder.withButton1Text("上传").withButton2Text("取消")
							.withMessage("当前为4G/3G/2G网络环境，是否继续上传？")
							.withEffect(Effectstype.RotateBottom).withDuration(200)
							.setButton1Click(new OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									// Continuing sets the force-upload flag, clears both kinds of
									// pause, and restarts UploadService and the network check
									// service with the current Wi-Fi state.
									UploadService.forceUpload.set(true);
									if (TaskList.getPause()) {
										TaskList.setUploadResume();
									}
									if (TaskList.getForcePause()) {
										TaskList.setForceResume();
									}
									Intent uploadIntent = new Intent(HomeActivity.this, UploadService.class);
									startService(uploadIntent);
									Intent checkNetIntent = new Intent(HomeActivity.this, CheckUploadNetService.class);
									checkNetIntent.putExtra("type", 1);
									checkNetIntent.putExtra("orgNetIsWifi", NetWorkUtils.isWifi(HomeActivity.this));
									startService(checkNetIntent);
									dialogBuilder.dismiss();
								}
							}).setButton2Click(new OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									// Cancel marks the queue as force-paused. onCreate turns that
									// back into an ordinary pause on the next start.
									TaskList.setForcePause();
									dialogBuilder.dismiss();
								}
							}).show();
				} else {
					TaskList.setUploadPause();
					Toast.makeText(context, "网络异常,请重试~", Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * 上传方式弹窗点击事件
	 * 
	 */
	private final class SelectOnClick implements OnClickListener
	{
		/**
		 * One listener class serves all four popup views and dispatches on the view id. Every
		 * branch dismisses the popup first, so the window closes even when the action is refused.
		 */
		@Override
		public void onClick(View v)
		{
			switch (v.getId()) {

				case R.id.tv_from_localalbum:
					// 选择本地图片
					popWindow.dismiss();
					// Each upload path checks the user's upload permission first. If it is
					// missing, a toast is shown and nothing else happens.
					if (!MainApplication.getInstance().isUploadAuth()) {
						Toast.makeText(HomeActivity.this
								.getApplicationContext(), "您的当前用户无上传权限,请联系家庭创建者修改权限~",
								Toast.LENGTH_LONG).show();
					} else {
						// The origin-upload flag is set before opening the folder picker in mode
						// "3".
						MainApplication.getInstance().setOriginUpload(true);
						Intent i = new Intent(HomeActivity.this, SeleteFolderActivity.class);
						i.putExtra("is_multiple_choice", "3");

						UITool.openWindow(HomeActivity.this, i, R.anim.activity_slide_right_in,
								R.anim.activity_slide_left_out);

						// 统计
						StatService.onEvent(HomeActivity.this, BaiduEventConfig.getIdByLabel("上传相片-批量上传"), "上传相片-批量上传");

					}
					break;
				case R.id.tv_from_camera:
					// 候选拍摄照片事件
					popWindow.dismiss();
					if (!MainApplication.getInstance().isUploadAuth()) {
						Toast.makeText(HomeActivity.this
								.getApplicationContext(), "您的当前用户无上传权限,请联系家庭创建者修改权限~",
								Toast.LENGTH_LONG).show();
					} else {
						String status = Environment.getExternalStorageState();
						if (status.equals(Environment.MEDIA_MOUNTED)) {
							// 捕获图像
							Intent it = new Intent("android.media.action.IMAGE_CAPTURE");
							// 指定存储路径，这样就可以保存原图了要判断该目录是否存在，如果不存在的话就创建他
							File camerafile = getNextFileName(TAKE_PHOTO_CODE);
							// A null file means the storage folder could not be created, so the
							// camera isn't launched and the user gets the storage toast.
							if (camerafile == null) {
								Toast.makeText(getApplicationContext(),
										"请确认已经插入SD卡", Toast.LENGTH_LONG)
										.show();
								break;
							}
							// The path must be stored before the camera starts, because
							// handleFromCamera reads it from this field when the result returns.
							capturePath = camerafile.getAbsolutePath();
							it.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(camerafile));
							startActivityForResult(it, TAKE_PHOTO_CODE);
							// 统计
							StatService.onEvent(HomeActivity.this, BaiduEventConfig.getIdByLabel("上传相片-拍照上传"), "上传相片-拍照上传");

						} else {
							Toast.makeText(getApplicationContext(),
									"请确认已经插入SD卡", Toast.LENGTH_LONG)
									.show();
						}
					}
					break;

				case R.id.teke_camra_ll:
					// 点击弹窗空白处关闭
					popWindow.dismiss();
					break;
				case R.id.tv_from_video:
					popWindow.dismiss();
					// 拍摄视频
					if (!MainApplication.getInstance().isUploadAuth()) {
						Toast.makeText(HomeActivity.this
								.getApplicationContext(), "您的当前用户无上传权限,请联系家庭创建者修改权限~",
								Toast.LENGTH_LONG).show();
					} else {
						String status = Environment.getExternalStorageState();
						// The stored remaining video time defaults to 300 when never written. At 0
						// or below, recording is refused before the storage check.
						int timeUpload = MainApplication.getInstance().getPrefs().getInt("availTimeUpload",300);
						if(timeUpload<=0){
							Toast.makeText(HomeActivity.this, R.string.no_video_maxsize_limit, Toast.LENGTH_SHORT).show();
							break;
						}
						
						if (status.equals(Environment.MEDIA_MOUNTED)) {
							// 捕获图像视频
							Intent it = new Intent(HomeActivity.this, CaptureVideoActivity.class);
							startActivityForResult(it, TAKE_VEDIO_CODE);
							// 统计
							StatService.onEvent(HomeActivity.this, BaiduEventConfig.getIdByLabel("上传相片-录像上传"), "上传相片-录像上传");

						} else {
							Toast.makeText(getApplicationContext(),
									"请确认已经插入SD卡", Toast.LENGTH_LONG)
									.show();

						}
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Routes on the "quitefamilyTag" extra. 31 opens family selection and closes this screen, 32
	 * marks "addFamily" as the action type then opens AddBabyActivity and closes, and 33 just
	 * returns to the album tab. Any other value, including a missing one (0), does nothing.
	 */
	private final class QuiteFamilyreceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			int tag = intent.getIntExtra("quitefamilyTag", 0);
			switch (tag) {
				case 31: // 选择列表全部退出进入默认页
					Intent intentselect = new Intent(HomeActivity.this, SelectFamilyActivity.class);
					startActivity(intentselect);
					HomeActivity.this.finish();

					break;
				case 32: // 创建新家庭
					Intent newfamilyintent = new Intent(HomeActivity.this, AddBabyActivity.class);
					MainApplication.getInstance().getPrefs().edit()
							.putString("actionType", "addFamily").commit();
					startActivity(newfamilyintent);
					HomeActivity.this.finish();

					break;
				case 33: // 选择列表进入下一个默认页
					changeTab("AlbumFragment");
					break;

				default:
					break;
			}

		}
	}

	/**
	 * This screen is always finished. Only if "unJoinFamilySuccess" was set is that flag cleared,
	 * "updateFamilyList" raised and SelectFamilyActivity opened first.
	 */
	private final class CloseHomereceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{

			boolean rf = MainApplication.getInstance().getPrefs().getBoolean("unJoinFamilySuccess", false);
			if (rf) {
				MainApplication.getInstance().getPrefs().edit().putBoolean("unJoinFamilySuccess", false)
						.commit();
				MainApplication.getInstance().getPrefs().edit().putBoolean("updateFamilyList", true)
						.commit();
				Intent intent2 = new Intent(HomeActivity.this, SelectFamilyActivity.class);
				startActivity(intent2);
			}
			HomeActivity.this.finish();

		}
	}

	public class UpdateMessageReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The boolean extra keyed "00005" selects the branch: true stops GetNewMsgService and
			// opens LoginActivity with CLEAR_TOP, and false treats the intent as an unread-count
			// update.
			boolean nologin = intent.getBooleanExtra("00005", false);

			if (nologin) {
				// 服务接口错误 00005 提示系统错误 跳转至登陆界面
				Intent stopintent = new Intent(HomeActivity.this, GetNewMsgService.class);
				stopService(stopintent);
				Intent intent2 = new Intent(HomeActivity.this, LoginActivity.class);
				intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 如果已经启动，则找到目标activity，并将之上的activity全部kill
				HomeActivity.this.startActivity(intent2);
			} else {
				// 广播 有未读消息数,刷新小红点。
				int commentcount = intent.getIntExtra("commentcount", 0);
				int praisecount = intent.getIntExtra("praisecount", 0);
				int feedBackcount = intent.getIntExtra("feedBackcount", 0);
				// Comments and praises make up the album and My counts, and feedback is shown
				// separately on the My tab. For example, 2 comments, 1 praise and 0 feedback give
				// 3 on both fragments and hide the feedback count.
				int mymsgcount = commentcount + praisecount;
				int allcount = mymsgcount + feedBackcount;
				if (allcount > 0) {
					// This path runs when only feedback is pending. For example, 0, 0 and 4 hide
					// the album and My counts but show 4 as feedback, and the tab dot still shows
					// because the total is 4.
					if (mymsgcount > 0) {
						albumFragment.showMsgNum(mymsgcount);
						myFragment.showMsgNum(mymsgcount);
					} else {
						albumFragment.hideMsgNum();
						myFragment.hideMsgNum();
					}
					if (feedBackcount > 0) {
						myFragment.showFeedbackMsgNum(feedBackcount);
					} else {
						myFragment.hideFeedbackMsgNum();
					}

					showMsgNum();
				} else {
					albumFragment.hideMsgNum();
					myFragment.hideMsgNum();
					hideMsgNum();
				}
			}

		}

	}

	/**
	 * Handles the invite-URL reply. Both success and failure first dismiss the loading dialog if
	 * it is showing.
	 */
	public class DataHandler extends CustomHttpResponseHandler<Invite>
	{
		@Override
		public void onSuccess(int statusCode, Header[] headers, Invite data)
		{
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			// A non-200 status or a null body only dismisses the dialog: the guide stays up and no
			// message is shown.
			if (statusCode == 200 && data != null) {
				// On ret "0" the guide closes, an analytics event is logged, and the URL is shared
				// with the app icon and the current family's name via
				// WeiXinIntegrated.SharePicToWX. Any other ret shows the server's msg.
				if ("0".equals(data.getRet())) {
					weixinGuideView.setVisibility(View.GONE);
					String url = data.getData();
					// 统计
					StatService.onEvent(HomeActivity.this, BaiduEventConfig.getIdByLabel("邀请家人-微信邀请"), "邀请家人-微信邀请");
					Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
					String familyname = MainApplication.getInstance().getUser_2().getCurrentFamily()
							.getFamilyName();
					WeiXinIntegrated.SharePicToWX(HomeActivity.this, thumb, "我创建了" + familyname
									+ "，快加入一起记录宝宝成长！", url, "红孩子相册，共同记录亲子时光！", "1");
				} else {
					displayToast(data.getMsg());
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, String response)
		{
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			displayToast(R.string.net_error);
		}

		@Override
		public Invite parseJson(String src)
		{
			// Malformed JSON is logged and yields null instead of an exception.
			Invite invitemsg = null;
			try {
				Gson dataGson = new Gson();
				invitemsg = dataGson.fromJson(src, Invite.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			return invitemsg;
		}
	}
}
