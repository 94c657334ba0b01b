/*
 * Shows one picture taken from the starting intent, with its comment count, uploader and story,
 * and a single tap on the image slides the top and bottom bars out of view and back. A popup menu
 * offers favoriting, deleting (own pictures only), downloading and reporting. Each of these sends
 * a GET through NetClient to a handler that checks for a ret of "0". Outcomes reach other screens
 * through broadcasts that carry the list position, and through a result intent on leaving. A
 * receiver registered in initView and unregistered in onDestroy applies comment-count and story
 * changes broadcast by other screens.
 */
package com.mivaro.babeshow.core.babyshow.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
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
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.config.BaiduEventConfig;
import com.mivaro.babeshow.core.album.model.Picture;
import com.mivaro.babeshow.core.album.model.SimpleWrapper;
import com.mivaro.babeshow.core.babyshow.model.GetPicDetail;
import com.mivaro.babeshow.core.babyshow.model.ReportBean;
import com.mivaro.babeshow.core.share.ShareActivity;
import com.mivaro.babeshow.core.share.model.ShareBean;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;
import com.mivaro.babeshow.utils.FileUtils;
import com.mivaro.babeshow.utils.LogBabyShow;
import com.mivaro.babeshow.utils.UITool;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import lib.niftymodaldialogeffects.Effectstype;
import lib.niftymodaldialogeffects.NiftyDialogBuilder;

import org.apache.http.Header;

public class BabyShowDetailActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
	/**
	 * Start of every downloaded file name; getEmptyFile appends the current time in milliseconds
	 * and ".jpg".
	 */
	public static final String DOWNLOAD_FILE_PREFIX = "download_";
	private ImageView imgQutu;
	private ImageView imgBack;
	private ImageView mIvMore;
	private TextView tvComment;
	private ImageView imgShare;
	private Picture pic;
	private TextView tvUploadName;
	private TextView tvStory;
	private TextView tvtitle;
	private View bannerView;
	private View bottomView;
	private ProgressBar progressBar;
	/**
	 * Set to true just before a download request is sent and back to false in either callback;
	 * while it is true, MoreWinClick refuses to start another download.
	 */
	private AtomicBoolean isDownloading = new AtomicBoolean(false);
	private PopupWindow morePopWin;
	private View moreView;
	private TextView moreCollext;
	private TextView moreDelete;
	private TextView moreDownload;
	private TextView moreReport;
	private TextView moreCancle;
	private Bitmap imageBitmap;
	File imageFile;
	private Dialog loadingDialog;
	/**
	 * True while both bars are on screen; updateBottomAndBannerView reads it to choose a direction
	 * and then flips it.
	 */
	private boolean isShowBottom = true;
	private GestureDetector gestureDetector;//手势
	/**
	 *  广播接收，主要用在修改了评论/故事 内容之后的更新
	 */
	private UpdateReceiver mUpdateReceiver; 
	private PopupWindow reportPopWindow;
	private View reportPopView;
	/**
	 * Only the value "msg" changes anything: it makes the title show the picture's date.
	 */
	private String from;
	/**
	 * Position of this picture in the calling list, defaulting to 0 when the extra is absent; it
	 * is echoed in the favor and delete broadcasts so the receiver can update the matching item.
	 */
	private int index;
	/**
	 * Result code passed to setResult whenever the screen is left by the back button or the back
	 * key, whether or not any favorite changed.
	 */
	private int FAV_RESULTCODE=7;
	private EditText mEtReportContent;
	private TextView mBtnConfirm;
	private LinearLayout topview;
	private LinearLayout bottomview;
	/**
	 * Report text captured when the confirm button is pressed; sendReportRequest sends it as
	 * picCont.
	 */
	private String mReportstr;
	
	private String TAG="BabyShowDetailActivity==";
	
	/**
	 * Numeric picIds that were unfavorited on this screen, returned to the caller under
	 * "canclefav". Favoriting again removes the id, so the list holds the net result: unfavorite
	 * then favorite leaves it empty.
	 */
	private ArrayList<Integer> canclefavlist= new ArrayList<Integer>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qutu_detail);
		initData();
		initView();
		setData2View();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Statistics page timing; the start here pairs with the end in onPause under the same page
		// name.
		StatService.onPageStart(this, "趣图详情页面"); 
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "趣图详情页面"); 
	}
	
	private void initData() {
		from =  getIntent().getStringExtra("from");
		// getExtras() is used without a null check, so the caller must put a Serializable Picture
		// under "pic"; every later method dereferences pic directly.
		pic = (Picture)getIntent().getExtras().getSerializable("pic");
		index = getIntent().getIntExtra("index", 0);
	}

	private void initView() {
		loadingDialog = getLoadingDialog(this);
		imgQutu = (ImageView)findViewById(R.id.img_qutu);
		progressBar = (ProgressBar)findViewById(R.id.progress);
		imgBack = (ImageView)findViewById(R.id.back_btn);
		tvStory = (TextView)findViewById(R.id.story);
		tvtitle = (TextView)findViewById(R.id.title);
		// Only screens that send from="msg" get the date title; all others keep the layout's own
		// text.
		if("msg".equals(from)){
			tvtitle.setText(pic.getPicDateString());
		}
		tvUploadName = (TextView)findViewById(R.id.upload_name);
		mIvMore = (ImageView) findViewById(R.id.img_more);
		imgShare = (ImageView)findViewById(R.id.share);
		tvComment = (TextView)findViewById(R.id.comment);
		bannerView = findViewById(R.id.banner);
		bottomView = findViewById(R.id.bottom);
		mIvMore.setOnClickListener(this);
		imgQutu.setOnClickListener(this);
		imgShare.setOnClickListener(this);
		tvComment.setOnClickListener(this);
		imgBack.setOnClickListener(this);
		initMorePopwin();
		initReportPop();
		
		// The detector receives every touch on the image through onTouch, and GestureListener
		// turns a single tap into a bar toggle.
		gestureDetector = new GestureDetector(this,new GestureListener());
		imgQutu.setOnTouchListener(this);
		//注册广播用于接收评论内容/故事内容的改变
		mUpdateReceiver = new UpdateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("broadcast_update_comment");
		filter.addAction("broadcast_update_story");
		// Registering here creates the obligation that onDestroy unregisters the same receiver
		// instance.
		registerReceiver(mUpdateReceiver, filter);
	}
	
	private void setData2View() {
		//加载图片
		String url = pic.getRpicUrl();
		// The progress bar is hidden only in onLoadingComplete; the other callbacks keep the no-op
		// defaults of SimpleImageLoadingListener.
		ImageLoader.getInstance().displayImage(url, imgQutu, null, new SimpleImageLoadingListener(){
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				progressBar.setVisibility(View.GONE);
			}
		});
		// The initial text is built from the count held by the picture; UpdateReceiver later
		// rewrites it through the hot_text string resource.
		tvComment.setText(pic.getCommentCount()+"评论");
		tvUploadName.setText("上传者:" + pic.getCreatorName());
		tvStory.setText(pic.getPicComment());
	}

	private void gotoShare() {
		// Bundles the app name and picture URL into a ShareBean and hands it to ShareActivity
		// together with the picture id, the fixed shareType "2", the source "imageDetail" and the
		// whole Picture.
		String sharePicUrl = pic.getRpicUrl();
		int sharePictype =pic.getPicType();
		String sharePicid = pic.getPicId();
		
		LogBabyShow.d(TAG+"jjjjj"+sharePicUrl);
		//分享
		ShareBean shareBean = new ShareBean();
		shareBean.shareTitle = getString(R.string.app_name);
		shareBean.shareBitmapUrl = sharePicUrl;
		
		Intent intent = new Intent(this,ShareActivity.class);
		intent.putExtra("sharefrom", 42);
		
		// Types 3, 4 and 6 send isSharePic false and types 1, 2 and 5 send true; any other type
		// sends no isSharePic extra and leaves both content fields unset.
		if(4 == sharePictype || 3 == sharePictype || 6 == sharePictype){
			intent.putExtra("isSharePic", false);
			shareBean.shareWxContent = getString(R.string.sharequtu_content);
			shareBean.shareWbContent = getString(R.string.sharequtu_content);
		}else if(1 == sharePictype ||2 == sharePictype || 5 == sharePictype){
			intent.putExtra("isSharePic", true);
			shareBean.shareWxContent = getString(R.string.sharequtu_content);
			shareBean.shareWbContent = getString(R.string.sharequtu_content);
		}
		intent.putExtra("sharbean", shareBean);
		
		intent.putExtra("sharepicId", sharePicid);
		intent.putExtra("shareType", "2");
		
		intent.putExtra("circleSource", "imageDetail");
		intent.putExtra("picture", pic);
		
		startActivity(intent);
	}
	
	/**
	 * 更新顶部和底部显示或隐藏
	 */
	public void updateBottomAndBannerView(){
    	if(isShowBottom){
    		// Both bars use absolute offsets, so each ends at its hidden or home position even when
    		// a tap lands mid-animation; with a height of 120 px, hiding moves the bottom bar to
    		// 120 and showing moves it back to 0.
    		ViewPropertyAnimator.animate(bannerView).translationY(-bannerView.getHeight());
    		ViewPropertyAnimator.animate(bottomView).translationY(bottomView.getHeight());
    	}else{
    		ViewPropertyAnimator.animate(bannerView).translationY(0);
    		ViewPropertyAnimator.animate(bottomView).translationY(0);
    	}
    	isShowBottom = !isShowBottom;
    }
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			
			// Same result bundle as onBackPressed, so the caller gets the unfavorited ids whether
			// the user taps the back icon or presses the back key.
			Bundle canclefavbundle = new Bundle();  
			canclefavbundle.putIntegerArrayList("canclefav", canclefavlist);  
			Intent cancleIntent = new Intent();
			cancleIntent.putExtras(canclefavbundle); 
			setResult(FAV_RESULTCODE, cancleIntent);
			
			finish();
			break;
		case R.id.edit_img:
			confirmDeletePicture(pic);
			break;
		case R.id.share:
			gotoShare();
			break;
		case R.id.collect:
			if(loadingDialog != null){
				loadingDialog.show();
			}
			collectRequest();
			break;
		// Asks the server first whether the picture still exists; GetPicDetailHandler opens the
		// comment screen only when it does.
		case R.id.comment:
			//获取图片详情
			getPicDetail(pic);
			break;
		case R.id.img_more:
			// Tapping the more icon while the menu is open closes it instead of opening it a
			// second time.
			if(morePopWin.isShowing()){
				morePopWin.dismiss();
			}else{
				morePopWin.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		
		Bundle canclefavbundle = new Bundle();  
		canclefavbundle.putIntegerArrayList("canclefav", canclefavlist);  
		Intent cancleIntent = new Intent();
		cancleIntent.putExtras(canclefavbundle); 
		setResult(FAV_RESULTCODE, cancleIntent);
		
		finish();
		super.onBackPressed();
	}
	
	private void initMorePopwin() {
		moreView =  LayoutInflater.from(this).inflate(R.layout.pop_yingji_moreview, null);  
		// The popup is focusable and gets a non-null background so that outside touches and the
		// back key can dismiss it; PopupWindow on older Android versions needs a background before
		// it reacts to either.
		morePopWin = new PopupWindow(moreView,WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);  
		morePopWin.setBackgroundDrawable(new BitmapDrawable());  
		morePopWin.setOutsideTouchable(true);
		morePopWin.setAnimationStyle(R.style.popwin_anim_style);
		
		moreCollext = (TextView) moreView.findViewById(R.id.txt_collection);
		moreDelete = (TextView) moreView.findViewById(R.id.txt_delete);
		moreDownload = (TextView) moreView.findViewById(R.id.download_img);
		moreReport = (TextView) moreView.findViewById(R.id.txt_report);
		moreCancle = (TextView) moreView.findViewById(R.id.txt_cancle);
		// Comparing the creator with the logged-in user decides the menu: the owner sees delete
		// and no report, anyone else sees report and no delete. getCreatorId() must not be null
		// here.
		String userId = MainApplication.getInstance().getUser_2().getId();
		
		if(pic.getCreatorId().equals(userId)){//本人的则能删除
			moreReport.setVisibility(View.GONE);
			moreDelete.setVisibility(View.VISIBLE);
			
		}else{//否则能举报
			moreReport.setVisibility(View.VISIBLE);
			moreDelete.setVisibility(View.GONE);
		}
		
		MoreWinClick moreWinClick=new MoreWinClick();
		moreCollext.setOnClickListener(moreWinClick);
		moreDelete.setOnClickListener(moreWinClick);
		moreDownload.setOnClickListener(moreWinClick);
		moreReport.setOnClickListener(moreWinClick);
		moreCancle.setOnClickListener(moreWinClick);
		
		// The label reflects the favor state at creation; collectRequest rewrites it after every
		// successful toggle.
		if("1".equals(pic.getIsFavor())){
			moreCollext.setText("取消收藏");
		}else{
			moreCollext.setText("收藏");
		}
	}
	
	 
	private void initReportPop() {
		 reportPopView = LayoutInflater.from(this).inflate(R.layout.dialog_report, null);
		 // The report window covers the whole screen, and the topview and bottomview areas around
		 // the form dismiss it when tapped. SOFT_INPUT_ADJUST_RESIZE lets the window shrink when
		 // the keyboard opens.
		 reportPopWindow = new PopupWindow(reportPopView,WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT,false);
		 reportPopWindow.setFocusable(true);
		 reportPopWindow.setBackgroundDrawable(new BitmapDrawable());
		 reportPopWindow.setFocusable(true);
		 reportPopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		 reportPopWindow.setAnimationStyle(R.style.popwin_anim_style);
		 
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
	 * 请求举报接口
	 */
	private void sendReportRequest(){
		RequestParams params = new RequestParams();
		// ReportHandler closes the report window only when the server answers with ret "0";
		// otherwise the typed text stays for another try.
		params.put("picId", pic.getPicId());
		params.put("picType", pic.getPicType());
		params.put("picCont", mReportstr);
		
		String host=MainApplication.getInstance().getConfig().host;
		NetClient.get(host+"report/addReport.do", params, new ReportHandler());
	}
	
	/**
	 * 确认删除图片对话框
	 */
	private void confirmDeletePicture(final Picture picture) {
		// The delete button shows the loading dialog before sending the request, because
		// DeletePicDataHandler dismisses that dialog in both of its callbacks.
		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
		dialogBuilder
				.withButton1Text("删除")
				.withButton2Text("取消")
				.withMessage("您确定要删除这张趣图么？")
				.withEffect(Effectstype.Slit)
				.withDuration(400)
				.setButton1Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
						if(loadingDialog != null){
							loadingDialog.show();
						}
						requestDeleteImage(picture);
					}
				})
				.setButton2Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
					}
				}).show();
	}
	
	/**
	 * 删除图片的方法
	 * 
	 * @param picture
	 */
	private void requestDeleteImage(Picture picture) {
		RequestParams params = new RequestParams();
		params.put("picId", picture.getPicId());
		String host=MainApplication.getInstance().getConfig().host;
		NetClient.get(host+"picture/delPic.do", params,
				new DeletePicDataHandler(picture));
	}
	
	/**
	 * 收藏请求
	 */
	private void collectRequest() {
		// The endpoint is chosen from the current favor flag: only "0" sends addFav, and any other
		// value, "1" included, sends delFav. familyId comes from the user's current family.
		RequestParams params = new RequestParams();
		params.put("picId", pic.getPicId());
		params.put("picType", pic.getPicType());
		params.put("familyId", MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyId());
		
		String s;
		if("0".equals(pic.getIsFavor())){
			s="comment/addFav.do";
		}else{
			s="comment/delFav.do";
		}
		// The callback compares this captured URL rather than rereading pic, so it always reports
		// the action that was actually sent.
		final String requestUrl=s;
		String host=MainApplication.getInstance().getConfig().host;
		NetClient.get(host+s, params,
				new CustomHttpResponseHandler<SimpleWrapper>() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, SimpleWrapper response) {
						if(loadingDialog != null && loadingDialog.isShowing()){
							loadingDialog.dismiss();
						}
						if(statusCode == 200 && response != null){
							if("0".equals(response.getRet())){
								if(requestUrl.equals("comment/addFav.do")){//添加收藏
									StatService.onEvent(BabyShowDetailActivity.this, BaiduEventConfig.getIdByLabel("相片/影集详情-收藏"), "相片/影集详情-收藏");	
									pic.setIsFavor("1");
									Toast.makeText(BabyShowDetailActivity.this, R.string.collect_add_success, Toast.LENGTH_SHORT).show();
								}else{
									StatService.onEvent(BabyShowDetailActivity.this, BaiduEventConfig.getIdByLabel("相片/影集详情-取消收藏"), "相片/影集详情-取消收藏");		
									pic.setIsFavor("0");
									Toast.makeText(BabyShowDetailActivity.this, R.string.collect_cancel_success, Toast.LENGTH_SHORT).show();
								}
								
								// The label and canclefavlist are synced from the updated flag.
								// For a picId of "15", unfavoriting adds 15 and favoriting again
								// removes it; Integer.valueOf throws if picId is not numeric.
								if("1".equals(pic.getIsFavor())){
									moreCollext.setText("取消收藏");
									if(canclefavlist.contains(Integer.valueOf(pic.getPicId())))
										canclefavlist.remove(Integer.valueOf(pic.getPicId()));
								}else{
									moreCollext.setText("收藏");
									if(!canclefavlist.contains(Integer.valueOf(pic.getPicId()))){
										canclefavlist.add(Integer.valueOf(pic.getPicId()));
									}
								}
								
								// Tells the list screen which position changed and what its new
								// favor flag is, so it can update that item without reloading.
								Intent intent = new Intent("broadcast_update_babyshow");
								intent.putExtra("type", "updateFavor");
								intent.putExtra("isFavor", pic.getIsFavor());
								intent.putExtra("index", index);
								sendBroadcast(intent);//发送广播到宝宝秀页面，更新数据
							}else{
								displayToast(response.getMsg());
							}
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
						if(loadingDialog != null && loadingDialog.isShowing()){
							loadingDialog.dismiss();
						}
						displayToast(R.string.net_error);
					}
					@Override
					public SimpleWrapper parseJson(String src) {
						try {
							Gson gson = new Gson();
							return gson.fromJson(src, SimpleWrapper.class);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;
					}
				});
	}
	/**
	 * 根据图片的id值获取某张图片的详细信息
	 * 
	 * @param pic
	 */
	protected void getPicDetail(Picture pic) {
		// params.add is used here where the other requests use params.put; either way only the
		// picId is sent, and the result goes to GetPicDetailHandler.
		RequestParams params = new RequestParams();
		params.add("picId", pic.getPicId());
		String host=MainApplication.getInstance().getConfig().host;
		NetClient.get(host+"picture/getPicDetail.do", params,
				new GetPicDetailHandler());
	}
	
	/**
	 * 下载图片
	 * 
	 * @param url
	 */
	private void download(String url) {
		// When getEmptyFile returns null the method returns without setting the flag or showing
		// any message; otherwise the response body is streamed into the new file.
		File downloadFile = getEmptyFile();
		if (downloadFile != null) {
			isDownloading.set(true);
			NetClient.get(url, null, new FileAsyncHttpResponseHandler(downloadFile) {
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					displayToast(R.string.net_error);
					isDownloading.set(false);
					file.deleteOnExit();
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers, File file) {
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					isDownloading.set(false);
					Toast.makeText(BabyShowDetailActivity.this, "图片下载完成 保存至" + file.getAbsolutePath(), 0).show();
					// A scan is requested so that the media provider indexes the saved image.
					updateMedia(file.getAbsolutePath());
				}
			});
		}
	}
	
	/**
	 * 更新mediaprovider
	 * @param filepath
	 */
	private void updateMedia(String filepath) {
		// No MIME types and no callback are passed, so the scanner infers the type from the ".jpg"
		// extension and nothing is reported back.
		MediaScannerConnection.scanFile(getApplicationContext(), new String[] { filepath }, null, null);
	}
	
	/**
	 * 获取空文件用于保存下载的图片
	 * @return
	 */
	private File getEmptyFile() {
		// Only a path is built here, such as download_<millis>.jpg inside the app's folder; the
		// file itself is written by FileAsyncHttpResponseHandler. A missing or uncreatable folder
		// gives null.
		File folder = FileUtils.createFolders();
		if (folder == null || !folder.exists()) {
			return null;
		} else {
			File file = new File(folder, DOWNLOAD_FILE_PREFIX + System.currentTimeMillis() + ".jpg");
			return file;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in initView, so the receiver stops updating views that belong
		// to a destroyed activity.
		unregisterReceiver(mUpdateReceiver);
	}
	
	
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Whatever the detector returns decides whether the image consumes the touch.
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * 删除图片的处理类
	 */
	private final class DeletePicDataHandler extends CustomHttpResponseHandler<SimpleWrapper> {
		/**
		 * Kept from the request, but the success path identifies the deleted item to the list
		 * screen by index.
		 */
		private Picture deletePicture;
		
		public DeletePicDataHandler(Picture pic) {
			deletePicture = pic;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, SimpleWrapper response) {
			if(loadingDialog != null && loadingDialog.isShowing()){
				loadingDialog.dismiss();
			}
			if(statusCode == 200 && response != null){
				String ret = response.getRet();
				// On success the list screen is told to drop the item at index and this screen
				// finishes; no setResult is made on this path.
				if("0".equals(ret)){
					StatService.onEvent(BabyShowDetailActivity.this, BaiduEventConfig.getIdByLabel("相片/影集详情-删除"), "相片/影集详情-删除");	
					//发送一条数据变化的广播给展示页，用于删除展现中的图片
					Intent updateIntent = new Intent();
					updateIntent.setAction("broadcast_del_babyshow");
					updateIntent.putExtra("type", "delpic");
					updateIntent.putExtra("index", index);
					sendBroadcast(updateIntent);

					finish();
				}else{
					displayToast(response.getMsg());
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
			if(loadingDialog != null && loadingDialog.isShowing()){
				loadingDialog.dismiss();
			}
			displayToast(R.string.net_error);
		}

		@Override
		public SimpleWrapper parseJson(String src) {
			try {
				Gson gson = new Gson();
				return gson.fromJson(src, SimpleWrapper.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}
	
	class GetPicDetailHandler extends CustomHttpResponseHandler<GetPicDetail> {
		@Override
		public void onSuccess(int statusCode, Header[] headers, GetPicDetail response) {
			// Only a ret of "0" together with a picDeleted of "0" (after trimming) opens the
			// comment screen. A ret of "0" also assumes getData() is not null.
			if(statusCode == 200 && response != null){
				String ret = response.getRet();
				if("0".equals(ret)){
					if("0".equals(response.getData().getPicDeleted().trim())){
						//跳转到评论页面，发送当前的图片到评论页
						Intent commentIntent = new Intent(BabyShowDetailActivity.this,BabyShowCommentActivity.class);
						commentIntent.putExtra("picture", pic);
						commentIntent.putExtra("index", index);
						UITool.openWindow(BabyShowDetailActivity.this, commentIntent,R.anim.activity_slide_right_in,R.anim.activity_slide_left_out);
					}else{
						displayToast("该资源已被删除");
					}
				}else{
					displayToast(response.getMsg());
				}
			}
		}
		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
			displayToast(R.string.net_error);
		}
		@Override
		public GetPicDetail parseJson(String src) {
			try {
				Gson gson = new Gson();
				return gson.fromJson(src, GetPicDetail.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
	
	/**
	 *  广播用于修改评论内容/故事内容后的数据更新工作。
	 */
	private final class UpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// "comment" stores the new count in pic as a string and shows it through hot_text,
			// using 0 when comment_num is missing. "story" updates both the view and pic, so later
			// share and comment intents carry the new text. Other types are ignored.
			String type = intent.getStringExtra("type");
			//更新评论信息
			if("comment".equals(type)){
				int commentNum = intent.getIntExtra("comment_num", 0);
				pic.setCommentCount(String.valueOf(commentNum));
				tvComment.setText(getString(R.string.hot_text,commentNum));
			}else if("story".equals(type)){//更新故事信息
				String content = intent.getStringExtra("content");
				tvStory.setText(content);
				pic.setPicComment(content);
			}
		}
	}
	
	/**
	 * 举报请求处理
	 * 
	 */
	private final class ReportHandler extends CustomHttpResponseHandler<ReportBean>{

		@Override
		public void onSuccess(int statusCode, Header[] headers, ReportBean response) {
			LogBabyShow.d("get onSuccess sendCheckRegiste= ");
			// On a nonzero ret the server message is shown and the report window stays open.
			if (statusCode == 200 && response != null) {
				String ret = response.getRet();
				if ("0".equals(ret)) {
					displayToast("您的举报已提交");
					reportPopWindow.dismiss();
				}else{
					displayToast(response.getMsg());
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
			// A network failure is only logged, and the report window is left as it was.
			LogBabyShow.d("get onFailure Report= ");
		}

		@Override
		public ReportBean parseJson(String src) {
			LogBabyShow.d("get parseJson Report= " + src);
			try {
				Gson gson = new Gson();
				return gson.fromJson(src, ReportBean.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}
	
	private final class ReportWinClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnreport_confirm://点击确定
				
				mReportstr = mEtReportContent.getText().toString();
				// Empty input is rejected before any request is sent; the window stays open for
				// the user to type a reason.
				if(TextUtils.isEmpty(mReportstr)){
					displayToast("请输入举报原因");
					return;
				}

				sendReportRequest();
				
				break;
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
	
	private final class MoreWinClick implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			
			// Each case closes the menu first, so the confirm dialog, the report window and any
			// toast appear without it.
			switch (view.getId()) {
			case R.id.txt_collection://收藏
				morePopWin.dismiss();
				if(loadingDialog != null){
					loadingDialog.show();
				}
				collectRequest();
				
				break;
				
			case R.id.txt_delete://删除
				morePopWin.dismiss();
				confirmDeletePicture(pic);
				break;
				
			case R.id.download_img://下载
				morePopWin.dismiss();
				String url = pic.getRpicUrl();
				// This atomic flag stops a second tap from starting a parallel download while the
				// first one is still running.
				if (isDownloading.get()) {
					Toast.makeText(BabyShowDetailActivity.this, R.string.isdownload_please_wait, 0).show();
				} else {
					download(url);
				}
				break;
				
			case R.id.txt_report://举报
				morePopWin.dismiss();
				if(reportPopWindow.isShowing()){
					reportPopWindow.dismiss();
				}else{
					// Clearing the field before showing the window stops a previous report's text
					// from being sent again.
					mEtReportContent.setText("");
					reportPopWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
				}
				break;
				
			case R.id.txt_cancle://取消
				morePopWin.dismiss();
				
				break;

			default:
				break;
			}
			
			
			
		}
		
	}
	
	
	private final class GestureListener extends GestureDetector.SimpleOnGestureListener
    {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			updateBottomAndBannerView();
			return super.onSingleTapUp(e);
		}
		
    }
}
