/*
 * Screen for composing a topic post in a circle. The user enters a title and body and attaches
 * photos or videos to the static uploadList through a popup that offers import, camera or video
 * capture; the target circle is picked from a list fetched from the server, which falls back to a
 * cached copy when the request fails. Pressing publish sends TALK_PUTOUT to mhandler, which
 * validates the input and asks the server whether posting is allowed. A "0" reply sends
 * HASPUBLISHAUTH, which passes the request and uploadList to UploadTalkService and closes the
 * screen. Tapping an attachment opens a photo in the image editor, downloading it first if it is
 * remote, or checks a video's status on a worker thread before playing it.
 */
package com.mivaro.babeshow.core.talk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.config.BaiduEventConfig;
import com.mivaro.babeshow.core.Logon.model.FamilylistBean;
import com.mivaro.babeshow.core.album.SeleteFolderActivity;
import com.mivaro.babeshow.core.album.model.Picture;
import com.mivaro.babeshow.core.album.model.SimpleWrapper;
import com.mivaro.babeshow.core.album.recordervedio.CaptureVideoActivity;
import com.mivaro.babeshow.core.babyshow.activity.AddCircleActivity;
import com.mivaro.babeshow.core.babyshow.event.Event;
import com.mivaro.babeshow.core.babyshow.model.ApplyAddCircleBean;
import com.mivaro.babeshow.core.babyshow.model.CircleBeanList;
import com.mivaro.babeshow.core.babyshow.model.CircleComment;
import com.mivaro.babeshow.core.babyshow.model.ReportBean;
import com.mivaro.babeshow.core.editimage.EditImageActivity;
import com.mivaro.babeshow.core.home.model.UploadBean;
import com.mivaro.babeshow.core.home.model.UploadData;
import com.mivaro.babeshow.core.netcache.ACache;
import com.mivaro.babeshow.core.photo.videoupload.NetworkHelper;
import com.mivaro.babeshow.core.talk.adapter.AddTalkAdapter;
import com.mivaro.babeshow.core.talk.adapter.SelectCircleAdapter;
import com.mivaro.babeshow.core.talk.bean.AddTalkReq;
import com.mivaro.babeshow.model.User;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;
import com.mivaro.babeshow.utils.DataUtils;
import com.mivaro.babeshow.utils.FileUtils;
import com.mivaro.babeshow.utils.LogBabyShow;
import com.mivaro.babeshow.utils.PlayVideoUtils;
import com.mivaro.babeshow.utils.UITool;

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

public class AddTalkActivity extends BaseActivity implements View.OnClickListener {
	public static final String TAG = "AddTalkActivity";
	
	/**
	 * Attachments of the post being composed, shared by the adapter, the result handlers and the
	 * upload intent. It is static, so every instance sees the same list; initData and onDestroy
	 * clear it, so its contents last for one compose session.
	 */
	public static List<UploadBean> uploadList = new LinkedList<UploadBean>();
	
	/**
	 * Message codes that AddTalkAdapter sends back through mhandler, which is handed to it. DEL
	 * and MOTIFY carry the item position in msg.obj.
	 */
	public static final int ADD_PICVEDIO = 0;
	public static final int DEL_PICVEDIO = 1;
	public static final int MOTIFY_PICVEDIO = 2;
	
	/**
	 * Request codes matched in onActivityResult. SELECTPHOTOVIDEO has no case there; imported
	 * files are added in initAddTalkData when an intent carrying isTalkImportPhotoActivity
	 * arrives.
	 */
	private static final int TAKE_PHOTO_CODE = 16;
	public static final int ACTION_REQUEST_EDITIMAGE = 17;
	public static final int TAKE_VEDIO_CODE = 18;
	
	private static final int SELECTPHOTOVIDEO = 15;
	/**
	 * Also handled by mhandler, so these values must stay distinct from ADD, DEL and MOTIFY (0 to
	 * 2). 0x03 is 3 and 0x13 is 19.
	 */
	private static final int TALK_PUTOUT = 0x03;

	public static final int HASPUBLISHAUTH = 0x13;


	/**
	 * Target circle id. A null value stops publishing in both the TALK_PUTOUT and HASPUBLISHAUTH
	 * branches.
	 */
	private String cirId;

	private ImageView mtalkBack;
	private RelativeLayout mtalkShare;
	private TextView mtalkSharePlace;
	
	private RelativeLayout mtalkShareRl;	
	private GridView mtalkCommentPic;
	private AddTalkAdapter atAdapter;
	private EditText mtalkCommentTitle;
	private EditText mtalkCommentContent;
	private String mEditTplId;
	private String mEditRatio;
	private int mEditPosition;
	private SelectCircleAdapter selectCircleAdapter;
	private MaxLengthListview mSelectCircleListview;
	
	/**
	 * Assigned in MyCircleHandler.parseJson before onSuccess runs, so initSelectCirclePopwin can
	 * read it.
	 */
	private CircleBeanList myCircleListbean=null;
	
	private PopupWindow uploadPopWin;
	private View uploadView;
	private TextView uploadImport;
	private TextView uploadPhoto;
	private TextView uploadVideo;
	private TextView uploadCancle;
	private InputMethodManager inputMethodManager;
	private List<String> unUsedPicUrl = new ArrayList<String>();
	/**
	 * Read once, when the activity object is built, so the camera and video checks reflect the
	 * storage state at that moment.
	 */
	private String state = Environment.getExternalStorageState();
	private String parentId=null;
	
	
	
	private String accountAdminId;
	private String joinState;
	
	/**
	 * A value of 1, read from the from_pic_detail_share extra, makes initSelectCirclePopwin
	 * preselect the first circle in the list.
	 */
	private int isFromPicDetailShare = -1;
	private String ADDCIRSUC = "0";
	private PopupWindow selectCirclePopWin;
	/**
	 * When true, a cancelled image edit removes the last entry of uploadList.
	 */
	private Boolean isFirstAddPic = false;
	/**
	 * Stays "0" when the screen was opened from TalklistActivity or ActivityTalk; otherwise
	 * initData sets "1". The value is passed to the upload service and the follow-up screen.
	 */
	private String isShare = "0";
	/**
	 * topicType "1" together with topicReplyCnt "0" marks an activity topic. Such a post must have
	 * an attachment and uses the talkdetail broadcast action.
	 */
	private String topicType;
	private String topicReplyCnt;
	private View selectCircleView;
	/**
	 * processMyCircleData inserts each circle-list result at index 0, or null when the result has
	 * no data.
	 */
	private List<List<?>> childs;
	private Picture sharePic;
	private String circleName;
	private String circleType;
	private Context mContext;
	/**
	 * For photos this is set before the camera starts, because the camera writes to the
	 * EXTRA_OUTPUT file and handleFromCamera needs that path. For videos it is taken from the
	 * result extras.
	 */
	private String capturePath;
	/**
	 * Index of the attachment last tapped. The edit result and the delete handler both write back
	 * to this position.
	 */
	private int motifyPosition;

	private String mOutputFilePath;


	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initData, because initData uses views and the adapter target
		// that initView looks up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addtalk);
		childs = new ArrayList<List<?>>();
		initView();
		initData();
		PlayVideoUtils.queryUploadVideoTime();
	}

	
	@Override
	protected void onNewIntent(Intent intent) {
		// Appends newly imported files to uploadList and rebuilds the adapter. getIntent() still
		// returns the launch intent, so initData's extras are unaffected.
		initAddTalkData(intent);
		super.onNewIntent(intent);
	}

	private void initData() {
		Intent i = getIntent();
		if (null!=i) {
			String cirIDString = i.getStringExtra("cirId");
			parentId=i.getStringExtra("parentId");
			if (null!=cirIDString) {
				cirId=cirIDString;
			}
			topicType = i.getStringExtra("topicType");
			topicReplyCnt = i.getStringExtra("topicReplyCnt");
			circleType = i.getStringExtra("circleType");
			joinState = i.getStringExtra("joinState");
			circleName = i.getStringExtra("circleName");
			// Opened from a talk list or activity detail, the circle is fixed and the selector row
			// is hidden. Otherwise the post is a share, and the first of the user's circles is
			// used if the list has already been parsed.
			if ("TalklistActivity".equals(i.getStringExtra("comefrom")) || "ActivityTalk".equals(i.getStringExtra("comefrom"))) {
				mtalkShareRl.setVisibility(View.GONE);
			} else {
				isShare = "1";
				if (null != myCircleListbean && null != myCircleListbean.getData() && myCircleListbean.getData().size() > 0) {
					cirId = myCircleListbean.getData().get(0).getCircleId()+"";
					circleName = myCircleListbean.getData().get(0).getCircleName();
					mtalkSharePlace.setText(circleName);
				}
			}
			sharePic = (Picture)i.getSerializableExtra("picture");
			isFromPicDetailShare = i.getIntExtra("from_pic_detail_share", -1);
		}
		// Shows the circle name from the extras when the branch above did not replace it.
		mtalkSharePlace.setText(circleName);
		atAdapter = new AddTalkAdapter(this, uploadList, mhandler);
		mtalkCommentPic.setAdapter(atAdapter);
		// The list is emptied before the shared picture is added, so attachments left by an
		// earlier screen are not carried into this post.
		uploadList.clear();
		picToUploadBean(sharePic);
		accountAdminId = MainApplication.getInstance().getUser_2().getId();
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mContext = this;
	}

	private void initAddTalkData(Intent i) {
		if (i!=null) {
			Boolean isTalkImportPhotoActivity = i.getBooleanExtra("isTalkImportPhotoActivity", false);
			if (isTalkImportPhotoActivity) {
				UploadData fileData = (UploadData) i.getSerializableExtra("file_data");
				uploadList.addAll( fileData.getFileList());
			}
		}
		
		atAdapter = new AddTalkAdapter(this, uploadList, mhandler);
		mtalkCommentPic.setAdapter(atAdapter);
	}

	/**
	 * Turns a cloud-album Picture into an attachment. Picture type 1 becomes 5 (photo) and type 4
	 * becomes 6 (video), the same codes handleFromCamera uses; any other type keeps the bean's
	 * default. The filepath is the thumbnail URL, so a later tap on a remote photo goes through
	 * downLoad before editing.
	 */
	private void picToUploadBean(Picture picture) {
		if (null != picture) {
			UploadBean shareUploadBean = new UploadBean();
			shareUploadBean.setPicId(picture.getPicId());
			int type = picture.getPicType();
			if (type == 1) {
				shareUploadBean.setPicType(5);
			} else if (type == 4) {
				shareUploadBean.setPicType(6);
			}
			shareUploadBean.setSalFileUrl("" + picture.getSalFileUrl());
			shareUploadBean.setVideoId(picture.getVideoId());
			shareUploadBean.setCategoryId(picture.getCategoryId());
			shareUploadBean.setChannelId(picture.getChannelId());
			shareUploadBean.setLength(picture.getLength());
			shareUploadBean.setCoverImage(picture.getCoverImage());
			shareUploadBean.setVideoUrl(picture.getVideoUrl());
			shareUploadBean.setVideoWebId(picture.getVideoWebId());
			shareUploadBean.setVideoState(picture.getVideoState() + "");
			shareUploadBean.setChannelName(picture.getChannelName());
			shareUploadBean.setChannelSummary(picture.getChannelSummary());
			shareUploadBean.setPicDatetime(DataUtils.convert2long(picture.getPicDatetime()));
			shareUploadBean.setFid(picture.getFid());
			shareUploadBean.setChannelWebId(picture.getChannelWebId());
			shareUploadBean.setFilepath(picture.getThubmnailUrl());
			shareUploadBean.setOrgSize(1);
			shareUploadBean.setUserId(picture.getUserId());
			uploadList.add(shareUploadBean);
		}
	}
	
	@SuppressLint("NewApi")
	private void initView() {
		mtalkSharePlace = (TextView) findViewById(R.id.talk_detail_share_place);
		mtalkBack = (ImageView) findViewById(R.id.talk_back);
		mtalkShare = (RelativeLayout) findViewById(R.id.talk_detail_share);
		mtalkShareRl = (RelativeLayout) findViewById(R.id.talk_detail_share_rl);
		mtalkCommentPic = (GridView) findViewById(R.id.talk_commemt_pic);
		mtalkCommentTitle = (EditText) findViewById(R.id.talk_commemt_title);
		mtalkCommentContent = (EditText) findViewById(R.id.talk_commemt_content);
		// Caps the title at 40 and the body at 800, counted by MaxLengthWatcher.
		mtalkCommentTitle.addTextChangedListener(new MaxLengthWatcher(40, mtalkCommentTitle));
		mtalkCommentContent.addTextChangedListener(new MaxLengthWatcher(800, mtalkCommentContent));
		mtalkCommentTitle.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning true swallows a hardware Enter key event. When the event is null, as
				// for an IME action, the listener returns false and default handling continues.
				return event != null && event.getKeyCode()==KeyEvent.KEYCODE_ENTER;
			}
		});
		mtalkCommentContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				return event != null && event.getKeyCode()==KeyEvent.KEYCODE_ENTER;
			}
		});
		mtalkBack.setOnClickListener(this);
		mtalkShare.setOnClickListener(this);
		mtalkSharePlace.setOnClickListener(this);
		mtalkShareRl.setOnClickListener(this);
		// Fetches the user's circles at startup. MyCircleHandler delivers the result later on the
		// main thread, and a cached copy is used if the request fails.
		NetClient.get(MainApplication.getInstance().getConfig().host+"circle/getMyCircleList.do", null, new MyCircleHandler());

		initupLoadPopwin();
	}

	

	/**
	 * Can run twice, once for a cached replay and once for a network result. Each call with data
	 * rebuilds the circle popup from myCircleListbean and enables the selector row.
	 */
	private synchronized void processMyCircleData(CircleBeanList response) {
		if (null!=response&&null!=response.getData()&&null!=childs) {
			childs.add(0, response.getData());
			if (childs.size()>0) {
				initSelectCirclePopwin();
				mtalkShareRl.setEnabled(true);
			} else {
				mtalkShareRl.setEnabled(false);
			}
		} else if(null!=childs) {
				// A response without data inserts a null placeholder and leaves the popup unbuilt.
				childs.add(0, null);
		}
	}

	private void initSelectCirclePopwin() {
		// 分享的弹出菜单view
		
		selectCircleView = LayoutInflater.from(this).inflate(R.layout.pop_addtalk_selectcircleview, null);
		// The focusable popup with a background drawable lets a touch outside close it. The
		// dismiss listener plays the slide-down animation.
		selectCirclePopWin = new PopupWindow(selectCircleView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		selectCirclePopWin.setBackgroundDrawable(new BitmapDrawable());
		selectCirclePopWin.setOutsideTouchable(true);
		selectCirclePopWin.setAnimationStyle(R.style.popwin_fade_anim_style);
		selectCircleView.findViewById(R.id.bg_mengceng).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectCirclePopWin.dismiss();
			}
		});
		selectCirclePopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				selectCircleView.findViewById(R.id.popview).startAnimation(
						AnimationUtils.loadAnimation(AddTalkActivity.this, R.anim.popwin_down)
						);
			}
		});
		mSelectCircleListview = (MaxLengthListview) selectCircleView.findViewById(R.id.select_circlelist);
		final List<CircleComment.Data> circleList =  myCircleListbean.getData();
		selectCircleAdapter = new SelectCircleAdapter(this, circleList, mhandler);
		mSelectCircleListview.setAdapter(selectCircleAdapter);
		mSelectCircleListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The bounds check ignores taps on rows past the end of the data. A valid pick
				// sets joinState to "2" and makes that circle the target.
				if (position < circleList.size()) {
					joinState = 2+"";
					cirId = circleList.get(position).getCircleId() + "";
					circleName = circleList.get(position).getCircleName();
					mtalkSharePlace.setText(circleName);
				}
				selectCirclePopWin.dismiss();
			}
		});
		
		// pop 分享的时候 从图片点击进来显示我的第一个圈子
		if (isFromPicDetailShare == 1
				&& null != circleList && circleList.size() > 0) {
			cirId = circleList.get(0).getCircleId() + "";
			circleName = circleList.get(0).getCircleName() ;
			mtalkSharePlace.setText(circleName);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogBabyShow.d("addtalk:ondestory");
		// Empties the shared static list so the next compose screen starts without attachments.
		uploadList.clear();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Page-analytics start and end calls are paired in onResume and onPause under the same
		// page label.
		StatService.onPageEnd(this, "发表话题页面");
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "发表话题页面");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.talk_back:
			finish();
			break;
		case R.id.talk_detail_share:
			// isFastClick debounces repeated taps so one press queues only one publish attempt.
			if(!UITool.isFastClick())mhandler.sendEmptyMessage(TALK_PUTOUT);
			break;
		case R.id.talk_detail_share_rl:
			selectCircleView.findViewById(R.id.popview).startAnimation(
					AnimationUtils.loadAnimation(this, R.anim.popwin_up)
					);
			// Opens the circle selector at the bottom and hides the keyboard so it does not cover
			// the list.
			selectCirclePopWin.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
			break;
		}
		
	}

	private void initupLoadPopwin() {
		// 上传的弹出菜单view
		uploadView = LayoutInflater.from(this).inflate(R.layout.pop_addtalk_uploadview, null);
		uploadPopWin = new PopupWindow(uploadView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		uploadPopWin.setBackgroundDrawable(new BitmapDrawable());
		uploadPopWin.setOutsideTouchable(true);
		uploadPopWin.setAnimationStyle(R.style.popwin_fade_anim_style);
		uploadView.findViewById(R.id.bg_mengceng).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				uploadPopWin.dismiss();
			}
		});
		uploadPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				uploadView.findViewById(R.id.popview).startAnimation(
						AnimationUtils.loadAnimation(AddTalkActivity.this, R.anim.popwin_down)
						);
			}
		});
		uploadImport = (TextView)uploadView.findViewById(R.id.txt_import);
		uploadPhoto = (TextView)uploadView.findViewById(R.id.txt_photo);
		uploadVideo = (TextView)uploadView.findViewById(R.id.txt_video);
		uploadCancle = (TextView)uploadView.findViewById(R.id.txt_cancle);
		// On devices whose Build.MODEL is "M353", the txt_stub view of the upload popup is made
		// visible.
		if (android.os.Build.MODEL.equals("M353")){
			uploadView.findViewById(R.id.txt_stub).setVisibility(View.VISIBLE);
		}
		UploadWinClick uploadWinClick = new UploadWinClick();
		uploadImport.setOnClickListener(uploadWinClick);
		uploadPhoto.setOnClickListener(uploadWinClick);
		uploadVideo.setOnClickListener(uploadWinClick);
		uploadCancle.setOnClickListener(uploadWinClick);
	}

	/**
	 * Created as an activity field, so it runs on the main thread. It receives messages from the
	 * adapters, from onClick and from disAuthPostHandler.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case ADD_PICVEDIO: // 添加图片是的处理
				inputMethodManager.hideSoftInputFromWindow(mtalkCommentPic.getWindowToken(), 0);
				uploadView.findViewById(R.id.popview).startAnimation(
						AnimationUtils.loadAnimation(AddTalkActivity.this, R.anim.popwin_up)
						);
				uploadPopWin.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
				break;
			case DEL_PICVEDIO: // 删除图片时的处理
				// Going through String.valueOf accepts either an Integer or a String in msg.obj.
				// For example, obj 2 removes the third attachment.
				int position = Integer.parseInt(String.valueOf(msg.obj));
				uploadList.remove(position);
				atAdapter.notifyDataSetChanged();
				break;
			case MOTIFY_PICVEDIO:
				 motifyPosition = Integer.parseInt(String.valueOf(msg.obj));
				 final UploadBean uploadItem = uploadList.get(motifyPosition);
				 // Photos (type 5) go to the editor. A null picId means a local file that can be
				 // edited directly. A set picId with an http path means a cloud picture, which
				 // downloLoad fetches before editing.
				 if (5 == uploadItem.getPicType() && null != uploadItem.getFilepath()) {
					if (null == uploadItem.getPicId()) {
						isFirstAddPic = false;
						startCropImageActivity(uploadItem.getFilepath(), 0, "1", null);
					} else {
						String filePath = uploadItem.getFilepath();
						if (null != filePath) {
							if (filePath.startsWith("http://")) {
								displayToast("云相册图片下载中，请稍等。。。");
								MainApplication.getInstance().setIsTalkPpyPicDownloading(true);
								downLoad(uploadItem.getFilepath(), uploadItem.getPicId());
							} else {
								startCropImageActivity(uploadItem.getFilepath(), 0, "1", null);
							}
						}
					}
				} else {
					// Videos without a picId are local and play directly. Uploaded videos need
					// their server status first, which a worker thread fetches because
					// getFinishedStatus does blocking network I/O.
					if (uploadItem.getPicId() == null) {
						if (uploadItem.getFilepath() != null) {
							PlayVideoUtils.PlayLocalVideo(uploadItem.getFilepath(), AddTalkActivity.this);
						}
					} else {
						new Thread(new Runnable() {
							@Override
							public void run() {
								// With no fid the status stays 200, so getFinishedStatusHandler
								// plays the video without asking the server.
								int status = 200;
								String fid = uploadItem.getFid();
								if (fid != null) {
									status = getFinishedStatus(fid);
								}
								Message msg = getFinishedStatusHandler.obtainMessage();
				        		msg.what = status;
				        		msg.obj = uploadItem;
				        		getFinishedStatusHandler.sendMessage(msg);
							}
						}).start();
					}
				}
				break;
			case TALK_PUTOUT: // 未认证时，认证处理
				if (cirId==null){
					displayToast("请先指定要分享到的圈子");
					return;
				}
				// An activity topic with zero replies needs at least one attachment before it can
				// be published.
				if (null != topicType && topicType.equals("1") &&
						null != topicReplyCnt && topicReplyCnt.equals(0 + "") &&(uploadList == null || uploadList.isEmpty())) {
						displayToast("发表活动话题必须添加图片");
					return;
				}
				CharSequence mCommentTitle = mtalkCommentTitle.getText();
				CharSequence mCommentContent = mtalkCommentContent.getText();
				// The title must keep at least two characters after trimming. For example, " a "
				// trims to "a" (length 1) and is rejected.
				if (TextUtils.isEmpty(mCommentTitle) || mCommentTitle.toString().trim().length()<2) {
					displayToast(R.string.commemt_title_hint);
					return;
				}
				// Only the server's permission check, through disAuthPostHandler, can lead to
				// HASPUBLISHAUTH.
				sendisAuthPostReq();
				break;
			case HASPUBLISHAUTH:
			    if(cirId==null) {
			        displayToast("请先指定要分享到的圈子");
			        return;
			    }
				CharSequence title = mtalkCommentTitle.getText();
				CharSequence content = mtalkCommentContent.getText();
				// The request always uses topic type "2". parentId is added only when the intent
				// supplied a non-empty value.
				AddTalkReq addtalkreq = new AddTalkReq();
				addtalkreq.setCircleId(cirId);
				addtalkreq.setTopicTitle(title.toString());
				addtalkreq.setTopicContent(content.toString());
				addtalkreq.setTopicType("2");
				if (null != parentId && !parentId.isEmpty()) {
					addtalkreq.setParentId(parentId);
				}
				startUpoadService(addtalkreq);
				// The upload itself continues in UploadTalkService, so the screen closes right
				// after handing off.
				finish();
				break;
			default:
				break;
			}
		}
	};
	

		@Override
		protected void onActivityResult(int requestCode, int resultCode,
				Intent intentData) {
			super.onActivityResult(requestCode, resultCode, intentData);
			// Cancelled or failed results are ignored, so nothing changes in uploadList.
			if (resultCode == RESULT_OK) {
				switch (requestCode) {
				case TAKE_PHOTO_CODE:
					handleFromCamera(intentData,TAKE_PHOTO_CODE);
					break;
				case TAKE_VEDIO_CODE:
					handleFromCamera(intentData,TAKE_VEDIO_CODE);
					break;
				case ACTION_REQUEST_EDITIMAGE:
					boolean iscancel = intentData.getBooleanExtra("iscancel", false);
					if (iscancel) {
						if (isFirstAddPic) {
							// A cancelled edit removes the last entry only when isFirstAddPic
							// marks it as just added.
							uploadList.remove(uploadList.size() - 1);
						}
					} else {
						String savePath = intentData.getStringExtra("save_file_path");
						uploadList.get(motifyPosition).setFilepath(savePath);
						// Clearing picId marks the edited file as a new local image. The entry is
						// then uploaded as a fresh file, and later taps open it in the editor
						// without downloading.
						uploadList.get(motifyPosition).setPicId(null);
						uploadList.get(motifyPosition).setDateTaken(SystemClock.currentThreadTimeMillis());
					}
					atAdapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			}
		}
		
		private void handleFromCamera(Intent intentData, int mark) {
			int videoIntervals = 0;
			if (mark == TAKE_VEDIO_CODE) {
				// The video capture screen returns its file path and its duration. For photos,
				// capturePath was already set when the camera was launched.
				capturePath = intentData.getStringExtra("capturePath");
				videoIntervals = intentData.getIntExtra("captureDuration", 0);
			}
			if (!TextUtils.isEmpty(capturePath)) {
				File imageFile = new File(capturePath);
				// The media scan is requested before the existence check, so the gallery learns of
				// the file either way.
				updateMedia(imageFile.getAbsolutePath());
				if (imageFile.exists()) {
					UploadBean bean = new UploadBean();
					if (mark == TAKE_PHOTO_CODE) {
						bean.setPicType(5);
						bean.isTakePhoto = true;
					} else if (mark == TAKE_VEDIO_CODE) {
						// Builds a 480x640 cover image from the video. If no frame can be read,
						// the clip is dropped and nothing is added.
						Bitmap bm = getVideoThumbnail(capturePath,480, 640,
								MediaStore.Video.Thumbnails.MINI_KIND);
						if (bm == null) {
							return;
						}
						String imgPath = vediopath(bm);
						bean.setPicType(6);
						bean.setmVediocoverPath(imgPath);
						bean.setFilepath(imgPath);
						bean.setDuration(videoIntervals);
					}
					bean.setDateTaken(imageFile.lastModified());
					// This replaces the cover path set above. For videos, filepath ends up as the
					// video file, and the cover stays in mVediocoverPath.
					bean.setFilepath(imageFile.getAbsolutePath());
					// File length in bytes, taken from the captured file.
					bean.setOrgSize(imageFile.length());
					User u = MainApplication.getInstance().getUser_2();
					// The family id is set only when a user and a current family exist.
					if(null != u) {
						FamilylistBean f = u.getCurrentFamily();
						if (null != f) {
							bean.setFamilyId(f.getFamilyId());
						}
					}
					uploadList.add(bean);
					atAdapter.notifyDataSetChanged();
				}
			}
		}

		/**
		 * Saves the cover bitmap under a name built from "coverimg" and the current time in
		 * milliseconds, and returns the path that FileUtils.saveBitmap reports.
		 */
		private String vediopath(Bitmap bm) {
			// 将bitmap写成文件;
			String vedioCoverimgname = "coverimg" + System.currentTimeMillis()
					+ ".jpeg";
			String vedioCoverimgpath = FileUtils.saveBitmap(vedioCoverimgname,
					bm);
			return vedioCoverimgpath;
		}
		
		private Bitmap getVideoThumbnail(String videoPath, int width, int height,
				int kind) {
			Bitmap bitmap = null;
			bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
			// OPTIONS_RECYCLE_INPUT frees the full-size frame after scaling. A null frame gives a
			// null result, which handleFromCamera treats as failure.
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
			return bitmap;
		}

		/**
		 * 系统刷新媒体文件
		 * 
		 * @param filepath
		 */
		private void updateMedia(String filepath) {
			// Asks the media scanner to index the new file so other apps can see it.
			MediaScannerConnection.scanFile(this.getApplicationContext(),
					new String[] { filepath }, null, null);
		}

		/**
		 * Opens the editor on a file. The edited image goes to a new timestamped file under
		 * extra_output, and the saved path comes back through ACTION_REQUEST_EDITIMAGE as
		 * save_file_path.
		 */
		public void startCropImageActivity(String filepath, int type,
				String ratio, String tplId) {
			Intent it = new Intent(this, EditImageActivity.class);
			it.putExtra("imageRatio", ratio);
			it.putExtra("file_path", filepath);
			File outputFile = FileUtils.getEmptyFile(
					"addtalk" + System.currentTimeMillis() + ".jpg");
			mOutputFilePath = outputFile.getAbsolutePath();
			it.putExtra("extra_output", mOutputFilePath);
			it.putExtra("comefrom", "AddTalkActivity");
			startActivityForResult(it, ACTION_REQUEST_EDITIMAGE);
		}

		
		private void startUpoadService(AddTalkReq addtalkreq) {
			Intent i = new Intent(this, UploadTalkService.class);
			i.putExtra("addTalkReq", addtalkreq);
			// The same activity-topic test as in TALK_PUTOUT. It tags the service intent and
			// selects the broadcast action below.
			if (null!=topicType && topicType.equals("1") && null!=topicReplyCnt && topicReplyCnt.equals(0 + "")) {
				i.putExtra("activity_topic", "activity_topic");
			}
			UploadData fileData = new UploadData();
			fileData.setFileList(uploadList);
			i.putExtra("file_data", fileData);
			i.putExtra("isShare", isShare);
			startService(i);
			Intent intentActivity = null;
			String action;
			if (null!=topicType && topicType.equals("1") && null!=topicReplyCnt && topicReplyCnt.equals(0 + "")) {
				action = "talkdetail_broadcast_upload";
			} else {
				action = "talk_broadcast_upload";
			}
			// The "start" broadcast goes out only when there are attachments, so listeners can
			// show progress.
			if (uploadList.size() > 0) {
				Intent intentBroadcast = new Intent();
				intentBroadcast.setAction(action);
				intentBroadcast.putExtra("uploadTalkstatus", "start");
				intentBroadcast.putExtra("is_activity_topic", action.equals("talkdetail_broadcast_upload") ? "is_activity_topic" : null);
				sendBroadcast(intentBroadcast);
			}
			// Reopens the screen the user came from, carrying the same request and files so it can
			// show the pending post.
			String comeFromActivity = getIntent().getStringExtra("comefrom");
			if("TalklistActivity".equals(comeFromActivity)) {
				intentActivity = new Intent(this, TalklistActivity.class);
			} else if("ActivityTalk".equals(comeFromActivity)) {
				intentActivity = new Intent(this, ActivityTalkDetailActivity.class);
			}
			if (null != intentActivity) {
				intentActivity.putExtra("addTalkReq", addtalkreq);
				intentActivity.putExtra("file_data", fileData);
				intentActivity.putExtra("isShare",isShare);
				intentActivity.putExtra("comefrom", "AddTalkActivity");
				startActivity(intentActivity);
			}
		}

		
		
		/**
		 * Shown when the server reports that the user has not joined the circle. The first button
		 * opens AddCircleActivity for the current cirId.
		 */
		private void displayAddCircleDiag() {  //请求需要加入的圈子
			final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
			dialogBuilder.withButton1Text("申请加入")
							  .withButton2Text("取消")
						 .withMessage("加入圈子才能发表话题和跟帖哦！")
						 .withEffect(Effectstype.RotateBottom)
						 .withDuration(200)
						 .setButton1Click(new View.OnClickListener() {
				 
							@Override
							public void onClick(View v) {
								Intent i = new Intent(AddTalkActivity.this,AddCircleActivity.class);
								i.putExtra("circle_id", cirId+"");
								dialogBuilder.dismiss();
								startActivity(i);
							}
						}).setButton2Click(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialogBuilder.dismiss();
							}
						}).show();
 	}
		
		
		/**
		 * Sends a join request for the given circle; ApplyCircleHandler handles the reply.
		 */
		protected void addPublicCircle(String currentCircle) {
			RequestParams params = new RequestParams();
			params.put("circleId", currentCircle);
			NetClient.get(MainApplication.getInstance().getConfig().host+"circle/joinCircle.do", params, new ApplyCircleHandler());
		}

		
		/**
		 * The status code -1 marks a result replayed from the cache by onFailure, as opposed to a
		 * real HTTP reply.
		 */
		private final class MyCircleHandler extends CustomHttpResponseHandler<CircleBeanList> {
			@Override
			public void onSuccess(int statusCode, Header[] headers, CircleBeanList myCircleBean) {
				if (statusCode == -1) { // 边缓存边请求数据
					processMyCircleData(myCircleBean);
				} else {
					if (statusCode == 200 && null != myCircleBean) {
						String ret = myCircleBean.getRet();
						if ("0".equals(ret)) {
							processMyCircleData(myCircleBean);
						} else {
							processMyCircleData(myCircleBean);
						}
					}
				}
				
			}

			@Override
			public CircleBeanList parseJson(String src) {
				ACache mCache = getmCache();
				// Stores the raw response under the request URL before parsing, so onFailure can
				// replay it later.
				mCache.put(MainApplication.getInstance().getConfig().host+"circle/getMyCircleList.do", src);
				try {
					Gson gson = new Gson();
					myCircleListbean = gson.fromJson(src, CircleBeanList.class);
					return myCircleListbean;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
				ACache mCache = getmCache();
				String src = mCache.getAsString(MainApplication.getInstance().getConfig().host+"circle/getMyCircleList.do");
				if (null!=src) {
					// Replays the cached list through parseJson and onSuccess. Nothing happens if
					// there is no cache.
					onSuccess(-1, null, parseJson(src));
				}
			}

		}
		
		private final class ApplyCircleHandler extends CustomHttpResponseHandler<ApplyAddCircleBean> {
			@Override
			public void onSuccess(int statusCode, Header[] headers, ApplyAddCircleBean response) {
				if (statusCode == 200 && null != response && "0".endsWith(response.getRet())) {
					// After a successful join request, posts a CircleEvent(1, "") on the EventBus
					// so other screens can refresh their circle lists.
					EventBus.getDefault().post(new Event.CircleEvent(1, ""));
					Toast.makeText(AddTalkActivity.this, "申请圈子成功", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {

			}

			@Override
			public ApplyAddCircleBean parseJson(String src) {
				ApplyAddCircleBean bean = null;
				try {
					Gson gson = new Gson();
					bean = gson.fromJson(src, ApplyAddCircleBean.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return bean;
			}

		}
		
		
		/**
		 * Runs on a worker thread and blocks on the network. It returns data.status from the
		 * reply, or -1 when the request fails, err is not 0, or the JSON is malformed.
		 * getFinishedStatusHandler treats 150 as a failed transcode and 200 as ready.
		 */
		public int getFinishedStatus(String fid){
			int status = -1;
			String url = "http://api.cloudplay.pptv.com" + "/fsvc/1/file/{fid}/uploading?";
			url = url.replace("{fid}", fid)+"fromcp=ppcloud";
			LogBabyShow.d("AddTalkActivity"+"url = "+url);
			String[] result = NetworkHelper.getInstance().getWithStatusCode(url);
			String  responseStr = result[0];
			String  statusCode = result[1];
			LogBabyShow.d("AddTalkActivity"+"responseStr = "+responseStr);
			LogBabyShow.d("AddTalkActivity"+"statusCode = "+statusCode);
			if (!checkErrIsZero(responseStr)) {
			} else {
			try {
			JSONObject root = new JSONObject(responseStr);
			root = root.getJSONObject("data");
			status = root.getInt("status");
			} catch (JSONException e) {
			e.printStackTrace();
			}
			}
			return status;
			}

			/**
			* 判断error是否为0
			*
			*/
			public boolean checkErrIsZero(String responseStr) {
			try {
			if (responseStr == null || responseStr.trim().equals("")) {
			return false;
			}
			JSONObject root = new JSONObject(responseStr);
			int err_no = -1;
			if (root.has("err"))
			err_no = root.getInt("err");
			if (err_no != 0) {
			return false;
			}
			} catch (JSONException e) {
			e.printStackTrace();
			return false;
			}
			return true;
			}
			
			/**
			 * Receives the worker thread's status on the main thread, where toasts and dialogs can
			 * be shown. The attachment arrives in msg.obj.
			 */
			private Handler getFinishedStatusHandler = new Handler(){

				@Override
				public void handleMessage(Message msg) {
					switch(msg.what){
					case -1:
						Toast.makeText(getApplicationContext(), "请求失败，请检查网络状态...", Toast.LENGTH_SHORT).show();
						break;
					case 150:
						UploadBean data = (UploadBean) msg.obj;
						displayDeleteVideo(data);
						break;
					case 200:
						data = (UploadBean) msg.obj;
						// Playback needs a channelWebId; without one the tap does nothing.
						if (data != null && data.getChannelWebId() != null) {
							PlayVideoUtils.PlayVideo(data,mContext);
						}
						break;
				      default:
				    	  Toast.makeText(getApplicationContext(), "视频转码中，请稍等...", Toast.LENGTH_SHORT).show();
				    	  break;
					}
				}
			};
			/**
			 * Offers to delete a video whose transcode failed. Confirming sends the server delete
			 * request.
			 */
			private void displayDeleteVideo(final UploadBean picture) {
				final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(mContext);
				dialogBuilder.withButton1Text("删除")
						.withButton2Text("否")
						.withMessage("抱歉，视频转码失败，您可以重新上传，现在是否删除该失效视频？")
						.withEffect(Effectstype.RotateBottom).withDuration(200)
						.setButton1Click(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								requestDeleteImage(picture);
								dialogBuilder.dismiss();
							}
						}).setButton2Click(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialogBuilder.dismiss();
							}
						}).show();
			}
			
			private void requestDeleteImage(final UploadBean picture) {
				RequestParams params = new RequestParams();
				// Asks the server to delete the picture by its picId.
				params.put("picId",  picture.getPicId());
				NetClient.get(MainApplication.getInstance().getConfig().host+"picture/delPic.do", params,
						new DeletePicDataHandler(picture));
			}
			private final class DeletePicDataHandler extends CustomHttpResponseHandler<SimpleWrapper> {
				public DeletePicDataHandler(UploadBean pic) {
					
				}
	
				@Override
				public void onSuccess(int statusCode, Header[] headers, SimpleWrapper response) {
					if (statusCode == 200) {
						String ret = response.getRet();
						if ("0".equals(ret)) {
							Toast.makeText(mContext, R.string.delete_picture_success, Toast.LENGTH_SHORT).show();
							// Removes the attachment at motifyPosition, the index recorded when
							// the video was tapped.
							uploadList.remove(motifyPosition);
							atAdapter.notifyDataSetChanged();
						}
					}
				}
	
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
					Toast.makeText(mContext, R.string.net_error, Toast.LENGTH_SHORT).show();
				}
	
				@Override
				public SimpleWrapper parseJson(String src) {
					try {
						Gson gson = new Gson();
						SimpleWrapper wrapper = gson.fromJson(src, SimpleWrapper.class);
						return wrapper;
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}
	
			}
			private class UploadWinClick implements View.OnClickListener{
				 @Override
				    public void onClick(View v) {
						switch (v.getId()){
						case R.id.txt_import:
							// Clears the app-level selection lists before opening the folder
							// picker, so earlier picks are not imported again.
							MainApplication.getInstance().setTalkCloundData(new ArrayList<>());
							MainApplication.getInstance().setResultList(new ArrayList<>());
							uploadPopWin.dismiss();
							Intent i = new Intent();
							//从相册里面选择照片或者录像
							i.setClass(AddTalkActivity.this,SeleteFolderActivity.class);
							i.putExtra("comeFrom", "AddTalkActivity");
							startActivityForResult(i,SELECTPHOTOVIDEO);
							break;
						case R.id.txt_photo:
							if (state.equals("mounted")) {
								Intent getImageByCamera = new Intent(
										"android.media.action.IMAGE_CAPTURE");
								// If no target file can be created, the camera is not started and
								// the popup closes with a message.
								File file = FileUtils.getNextFileName();
								if (file == null) {
									Toast.makeText(getApplicationContext(), "无法创建照片文件", Toast.LENGTH_LONG).show();
									uploadPopWin.dismiss();
									break;
								}
								capturePath = file.getAbsolutePath();
								// The camera writes the photo to this file, and handleFromCamera
								// later reads it through capturePath.
								getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
								startActivityForResult(getImageByCamera, TAKE_PHOTO_CODE);
								StatService.onEvent(AddTalkActivity.this, BaiduEventConfig.getIdByLabel("上传相片-拍照上传"), "上传相片-拍照上传");
							}
							uploadPopWin.dismiss();
							break;
						case R.id.txt_video:
							if (state.equals("mounted")) {
								// Uses the app's own capture screen, which returns capturePath and
								// captureDuration in its result.
								Intent getImageByCamera = new Intent(AddTalkActivity.this, CaptureVideoActivity.class);
								startActivityForResult(getImageByCamera, TAKE_VEDIO_CODE);
								StatService.onEvent(AddTalkActivity.this, BaiduEventConfig.getIdByLabel("上传相片-录像上传"), "上传相片-录像上传");
							} else {
								Toast.makeText(getApplicationContext(),"请确认已经插入SD卡", Toast.LENGTH_LONG).show();
							}
							uploadPopWin.dismiss();
							break;
						case R.id.txt_cancle:
							uploadPopWin.dismiss();
							break;
						}
				 }
			}

			private void sendisAuthPostReq() {
				displayToast("正在发送，请稍等...");
				
				// The publish button stays disabled until disAuthPostHandler re-enables it on
				// success or failure, which blocks duplicate submissions.
				mtalkShare.setEnabled(false);
				RequestParams params = new RequestParams();
				params.put("circleId", cirId);
				params.put("accountId", accountAdminId);
				params.put("title", mtalkCommentTitle.getText());
				params.put("content", mtalkCommentContent.getText());
				NetClient.get(MainApplication.getInstance().getConfig().host+"topic/isAuthPost.do?", params, new disAuthPostHandler());
			}
			
			/**
			 * Maps the server's ret code to the next step. "0" sends HASPUBLISHAUTH to publish;
			 * 1400046 offers to join the circle; the other listed codes show a message; any other
			 * code shows the server's msg.
			 */
			private final class disAuthPostHandler extends CustomHttpResponseHandler<ReportBean> {
				@Override
				public void onSuccess(int statusCode, Header[] headers, ReportBean response) {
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
						if ("0".equals(ret)) {
							mhandler.sendEmptyMessage(HASPUBLISHAUTH);
						} else if("1400045".equals(ret)){//没权限发表
							displayToast("权限不足");
						}else if("1400046".equals(ret)){//本圈子没加入申请加入
							displayAddCircleDiag();

						}else if("1400047".equals(ret)){//圈子审核中
							displayToast("正在审核中...");

						}else if("1400048".equals(ret)){
							displayToast("内容有误，请检查后重新输入");

						}else {
							displayToast(""+response.getMsg());
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Runs on every onSuccess path, including the early returns, so the
						// publish button always comes back.
						mtalkShare.setEnabled(true);
					}
						
				}

				@Override
				public ReportBean parseJson(String src) {
					LogBabyShow.d("get parseJson Report= " +src);
					
					try {
						Gson gson = new Gson();
						ReportBean bean = gson.fromJson(src, ReportBean.class);
						return bean;
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}
	
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
					LogBabyShow.d("get onFailure Report= " );
					mtalkShare.setEnabled(true);
					displayToast("网络不给力");
				}

			}
			/**
			 * Downloads a cloud-album picture to a new local file, then opens it in the editor.
			 * The app-level downloading flag is cleared on both success and failure.
			 */
			public void downLoad(String url, String picId) {
				File outputFile = FileUtils.getEmptyFile("addtalk" + System.currentTimeMillis() + ".jpg");
				if (null != outputFile) {
					NetClient.get(url, null, new FileAsyncHttpResponseHandler(outputFile) {
						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
							displayToast("下载云相册图片失败，无法编辑哦~");
							file.deleteOnExit();
							MainApplication.getInstance().setIsTalkPpyPicDownloading(false);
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
