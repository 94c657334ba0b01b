/*
 * Runs the screen for creating a new circle or editing an existing one, and picks the mode by
 * whether the launching intent carries a circleId. onCreate finds the views, then initData either
 * fetches the remaining-circle quota (new mode) or loads the circle's details into the form (edit
 * mode). The cover image comes from an inflated picker, either the album, read back in onResume
 * through a prefs flag and the application's result list, or the camera, read back in
 * onActivityResult. Either way its local path is kept in mIconUrl. On submit the inputs are
 * validated. New mode then re-checks the quota, uploads the image, registers it with addPic.do and
 * posts addCircle.do with the returned picture id. Edit mode posts updateCircle.do directly, or
 * first uploads and registers a new image, and the shared loading dialog is dismissed by whichever
 * callback ends each chain.
 */
package com.mivaro.babeshow.core.babyshow.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.Logon.view.RoundImageView;
import com.mivaro.babeshow.core.album.SeleteDirActivity;
import com.mivaro.babeshow.core.album.model.ImportImageItem;
import com.mivaro.babeshow.core.babyinfo.UpdateFileTask;
import com.mivaro.babeshow.core.babyinfo.model.req.GetFileUrlReq;
import com.mivaro.babeshow.core.babyshow.event.Event;
import com.mivaro.babeshow.core.babyshow.model.MoreCircleBean;
import com.mivaro.babeshow.core.babyshow.model.MyCircleNumBean;
import com.mivaro.babeshow.core.babyshow.model.NewCircleBean;
import com.mivaro.babeshow.core.photo.TakePicActivity;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;
import com.mivaro.babeshow.utils.UITool;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * Acts as the click listener for every clickable view on the screen, including the lazily inflated
 * picker, and onClick dispatches on the view id.
 */
public class NewCircleActivity extends BaseActivity implements View.OnClickListener{
	private EditText mEtCircleName,mEtCircleDescription;
	private Button btnCancle;
	private TextView tvLocaAlbum,tvTakePhoto;
	private TextView mTvNewCircle;
	private TextView mTvCircleType;
	private TextView mTvCircleNameView;
	private TextView mTvCircleDescView;
	private TextView mTvNewCircleTitle;
	private TextView mTvCircleNum;
	//设置昵称
	private static final int SETNICKNAME = 3;
	
	private ImageView mIvMobileback;
	private RoundImageView mRICoverUserPhoto;
	private ViewStub selectHeadStub;
	private View selectView;
	/**
	 * Set to 7 when the album picker is launched; onResume only reads the album result while it is
	 * 7, and resets it to 0 once the result is used.
	 */
	private int type;
	/**
	 * Request code for the camera screen, matched in onActivityResult.
	 */
	private static final int TAKE_PHOTO_CODE = 9;
	/**
	 * Request code for the circle type screen, matched in onActivityResult.
	 */
	private static final int CIRCLE_TYPE=100;
	/**
	 * Single loading dialog created in initView and shared by every request chain; the last
	 * callback of each chain dismisses it.
	 */
	Dialog dialog;
	//除去我已创建的圈子，我还能创建的圈子总数
	private int LastCircleCount = 0;
	//默认创建的圈子类型为公开
	private int CircleType = 1;
	/**
	 * Null or empty selects new mode in initData; in edit mode it is sent with every
	 * updateCircle.do request.
	 */
	private String circleId="";
	/**
	 * These two hold the form text copied by the check methods at submit time; the later
	 * asynchronous callbacks read these fields, not the EditTexts.
	 */
	private String mCircleName;
	private String mCircleDescription;
	//新增圈子标识+编辑圈子标识
	private int OPER_TYPE = 1;
	/**
	 * Holds the type loaded from the server and is never changed by the picker, so checkChange can
	 * compare it with CircleType, which the picker does change.
	 */
	private int circleType = 1;
	private final int INIT_TYPE = 0;
	/**
	 * Value of OPER_TYPE that selects the create path; edit mode uses the literal 2.
	 */
	private final int NEW_TYPE = 1; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_babyshow_new_circle);
		// initView must run before initData, because initData writes into the views it looks up.
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts page statistics; onPause ends them with the same page name.
		StatService.onPageStart(this, "创建圈子页面");
		// The album screen is started with startActivity, not for a result, so its choice arrives
		// through the "updateHeadView" prefs flag and the application's shared result list.
		if (type == 7) {// 7：选择本地相册返回
			boolean isReferesh = MainApplication.getInstance().getPrefs()
					.getBoolean("updateHeadView", false);
			if (isReferesh) {
				// Clearing type and the flag first keeps a later resume from handling the same
				// selection again.
				type = 0;
				MainApplication.getInstance().getPrefs().edit()
						.putBoolean("updateHeadView", false).commit();
				// Only the first item is read, because the album screen was launched with total
				// "1".
				ImportImageItem imageItem = MainApplication.getInstance()
						.getResultList().get(0);
				// Keeps the local path for the later upload; nothing is sent until the user
				// submits.
				mIconUrl = imageItem.getImage();
				// 本地全路径问题
				ImageLoader.getInstance().displayImage(
						"file://" + imageItem.getImage(), mRICoverUserPhoto);
				// Empties the shared list so this selection does not show up in the next pick.
				MainApplication.getInstance().setResultList(
						new ArrayList<ImportImageItem>());
			}

		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Ends the page statistics started in onResume.
		StatService.onPageEnd(this, "创建圈子页面");
	}
	

	private void initView() {
		mTvNewCircle = (TextView)findViewById(R.id.new_circle);
		mEtCircleName = (EditText)findViewById(R.id.new_circle_name);
		mEtCircleDescription = (EditText)findViewById(R.id.new_circle_description);
		mIvMobileback = (ImageView)findViewById(R.id.tv_mobileback);
		mRICoverUserPhoto = (RoundImageView)findViewById(R.id.cover_user_photo);
		mTvNewCircle.setOnClickListener(this);
		mIvMobileback.setOnClickListener(this);
		mRICoverUserPhoto.setOnClickListener(this);
		mTvCircleNum = (TextView)findViewById(R.id.new_circle_countnum);
		mTvNewCircleTitle = (TextView)findViewById(R.id.circle_title);
		selectHeadStub = (ViewStub) findViewById(R.id.select_head);
		mTvCircleType = (TextView)findViewById(R.id.mycircle_type);
		mTvCircleNameView = (TextView)findViewById(R.id.mycircle_name_view);
		mTvCircleDescView = (TextView)findViewById(R.id.mycircle_desc_view);
		
		mTvCircleType.setOnClickListener(this);
		// Created once here and reused by every request in this screen.
		dialog = getLoadingDialog(this);
		// Blanks the quota text until GetMyCircleNum fills it.
		clearAll();
	}

	private void clearAll() {
		mTvCircleNum.setText("");		
	}
	
	/**
	 * Hides the soft keyboard when a focused view with a window token exists, so the keyboard does
	 * not cover the image picker that opens next.
	 */
	private void hintKeyboard() {
		// 拿到InputMethodManager
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 如果window上view获取焦点 && view不为空
		if (imm.isActive() && getCurrentFocus() != null) {
			// 拿到view的token 不为空
			if (getCurrentFocus().getWindowToken() != null) {
				// 表示软键盘窗口总是隐藏，除非开始时以SHOW_FORCED显示。
				imm.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Defers to the default back handling; UpdateCircleDataHandler calls this to close the
		// screen after a save.
		super.onBackPressed();
	}
	
	/**
	 * Picks the mode from the intent. For example, with no "circleId" extra the value is null, so
	 * new mode hides the two labels and asks for the quota with type 0, which only displays it.
	 * With an id present, edit mode retitles the screen, relabels the button, hides the quota and
	 * loads the details.
	 */
	private void initData() {
		circleId = getIntent().getStringExtra("circleId");
		if(circleId==null || circleId.equals("") || circleId.isEmpty()){
			mTvCircleNameView.setVisibility(View.GONE);
			mTvCircleDescView.setVisibility(View.GONE);
			OPER_TYPE = NEW_TYPE;
			GetMyCircleNum(0);
		}else{
			mTvCircleNameView.setVisibility(View.VISIBLE);
			mTvCircleDescView.setVisibility(View.VISIBLE);
			OPER_TYPE = 2;
			mTvNewCircleTitle.setText("编辑圈子");
			mTvNewCircle.setText("保存");
			mTvCircleNum.setVisibility(View.GONE);
			GetCircleDetailReq(circleId);
		}
	}

	/**
	 * Shows the dialog and requests this circle's details by id; GetCircleDetailDataHandler
	 * dismisses the dialog in both outcomes.
	 */
	private void GetCircleDetailReq(String circleId) {
		if (dialog != null) {
			dialog.show();
		}
		RequestParams requestParams = new RequestParams();
		requestParams.add("circleId", circleId);
		NetClient.get(MainApplication.getInstance().getConfig().host
				+ "circle/getCircleDetail.do", requestParams,
				new GetCircleDetailDataHandler());
	}
	
	/**
	 * Treats ret "0" as success and fills the form from its data; any other ret shows the server's
	 * message.
	 */
	private final class GetCircleDetailDataHandler extends
	CustomHttpResponseHandler<MoreCircleBean> {

		@Override
		public void onSuccess(int statusCode, Header[] headers, MoreCircleBean bean) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (statusCode == 200 && bean != null) {
				String ret = bean.getRet();
				if ("0".equals(ret)) {
					if(bean.getData()!=null){						
						proccessData(bean.getData());
					}
				} else {
					displayToast(bean.getMsg());
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String errorResponse) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		@Override
		public MoreCircleBean parseJson(String src) {
			MoreCircleBean bean = null;
			try {
				Gson gson = new Gson();
				bean = gson.fromJson(src, MoreCircleBean.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bean;
		}
	}
	
	/**
	 * Fills the edit form from the loaded circle and keeps the original name, memo and type for
	 * checkChange.
	 */
	private void proccessData(MoreCircleBean.Data data) {
		if(data!=null){
			// Without an icon URL a bundled drawable is shown in place of the server image.
			if (TextUtils.isEmpty(data.getCircleIconUrl())) {
				imageLoader.displayImage(
						"drawable://2130837839", mRICoverUserPhoto,
						imageOptionsFade);
			} else {
				imageLoader.displayImage(data.getCircleIconUrl(), mRICoverUserPhoto,
						imageOptionsFade);
			}
			mEtCircleName.setText(data.getCircleName());
			mEtCircleDescription.setText(data.getCircleMemo());
			// Originals kept so checkChange can detect whether the user edited anything.
			circleName = data.getCircleName();
			circleMemo = data.getCircleMemo();
			// Types 1 and 3 both show the public label and 2 shows the private one; any other
			// value leaves the label as it is.
			if(data.getCircleType()==1){
				mTvCircleType.setText("公开");
			}else if(data.getCircleType()==2){
				mTvCircleType.setText("私密");
			}else if(data.getCircleType()==3){
				mTvCircleType.setText("公开");
			}
			// Both fields get the same value here, so the type counts as unchanged until the type
			// picker returns a different one.
			CircleType = data.getCircleType();
			circleType = data.getCircleType();
		}
	}
	
	/**
	 * The parameter shadows the field type. With 0 it only shows the remaining quota; with 1 it
	 * continues the create chain. For example, a server count of 3 under 0 shows "you can still
	 * create 3 circles", while a count of 0 under 1 shows that message as a toast and stops.
	 */
	private void GetMyCircleNum(final int type) {
		NetClient.get(MainApplication.getInstance().getConfig().host
				+ "circle/getMyCircleCount.do", null, new CustomHttpResponseHandler<MyCircleNumBean>() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, MyCircleNumBean response) {				
				if (statusCode == 200 && response != null) {
					if("0".equals(response.getRet())){	
						// Stored for both branches; the create branch reads it just below.
						LastCircleCount = response.getData().getLastCircleCount();
						switch (type) {
						case 0:
							mTvCircleNum.setText("亲,您还能创建"
									+ LastCircleCount + "个圈子~");
							break;
						case 1://新增
							if (LastCircleCount == 0) {// 已经没有可创建的名额，不能创建了
								displayToast("亲,您还能创建"
										+ LastCircleCount + "个圈子~");
								dialog.dismiss();
								return;
							}
							//上传圈子头像
							GetFileUrlReq mFileUrlReq = new GetFileUrlReq(true,mIconUrl);
							UpdateFileTask updateFileTask = new UpdateFileTask(mFileUrlReq, new UpdateFileTask.UploadListenner() {
								@Override
								public void uploadSuccess(String url) {
									RequestParams params = new RequestParams();
									params.put("familyId", mFileUrlReq.getFamilyId());
									params.put("picType",5);
									params.put("rawPicUrl", url);
									//调用addPic.do
									NetClient.get(MainApplication.getInstance().getConfig().host
											+ "picture/addPic.do", params,
											new CustomHttpResponseHandler<NewCircleBean>() {

										@Override
										public void onSuccess(int statusCode, Header[] headers, NewCircleBean response) {				
											if (response!=null) {
												if (statusCode == 200 && response != null) {
													// The dialog stays up here; NewCircleDataHandler
													// dismisses it when addCircle.do answers.
													NewCircle(mCircleName, mCircleDescription,
															response.getData());
												} else {
													dialog.dismiss();
												}
											} else {
												dialog.dismiss();
											}
										}

										@Override
										public void onFailure(int statusCode, Header[] headers,
												Throwable throwable, String errorResponse) {
											displayToast("网络好像有点问题，请稍后再试~");
											dialog.dismiss();
										}

										@Override
										public NewCircleBean parseJson(String src) {
											NewCircleBean mUserInfo = null;
											try {
												Gson gson = new Gson();
												mUserInfo = gson.fromJson(src, NewCircleBean.class);
											} catch (Exception e) {
												e.printStackTrace();
											}
											return mUserInfo;
										}
									});
								}
								
								@Override
								public void uploadFail(String returnMsg) {
									displayToast(returnMsg);
									dialog.dismiss();
								}
							});
							// Starts the upload; the return skips the dismiss below, because the
							// chain is still running.
							updateFileTask.getFileUrl();
							return;
						default:
							break;
						}
					}
					// Reached for the display-only branch, for other types and for a non-"0" ret,
					// and each of these ends the request here.
					dialog.dismiss();
				} else {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String errorResponse) {
				// Network failure on the quota request; the chain stops here.
				displayToast("网络不给力!");
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}

			@Override
			public MyCircleNumBean parseJson(String src) {
				MyCircleNumBean mUserInfo = null;
				try {
					Gson gson = new Gson();
					mUserInfo = gson.fromJson(src, MyCircleNumBean.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return mUserInfo;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_mobileback:
			finish();
			break;
		// The picker lives in a ViewStub, which can be inflated only once, so the inflated view is
		// cached in selectView and later taps only toggle it. On the first tap it is set to GONE
		// and then flipped to VISIBLE in the same pass.
		case R.id.cover_user_photo:
			hintKeyboard();
			if (selectView == null) {
				selectView = selectHeadStub.inflate();
				selectView.setVisibility(View.GONE);
				tvLocaAlbum = (TextView) selectView
						.findViewById(R.id.tv_localalbum);
				tvTakePhoto = (TextView) selectView
						.findViewById(R.id.tv_takephoto);
				btnCancle = (Button) selectView
						.findViewById(R.id.btn_select_cancle);
				selectView.findViewById(R.id.img_transparent)
						.setOnClickListener(this);
				tvLocaAlbum.setOnClickListener(this);
				tvTakePhoto.setOnClickListener(this);
				btnCancle.setOnClickListener(this);
			}
			int visibility = selectView.getVisibility();
			if (visibility == View.VISIBLE) {
				selectView.setVisibility(View.GONE);
			} else {
				selectView.setVisibility(View.VISIBLE);
			}
			break;
		// Opens the type picker with the current type; the choice comes back under CIRCLE_TYPE.
		case R.id.mycircle_type:
			Intent typeIntent = new Intent();
			typeIntent.putExtra("current_circle_type", CircleType);
			typeIntent.setClass(NewCircleActivity.this,
					CircleTypeActivity.class);
			startActivityForResult(typeIntent,CIRCLE_TYPE);
			break;
		case R.id.new_circle:
			// Ignores rapid repeat taps, so one submit cannot start two request chains.
			if(!UITool.isFastClick()){//防止快速点击事件
				// The check methods also copy the field text into mCircleName and
				// mCircleDescription, so they must run before any request that reads those fields.
				if(!checkInputCircleName() || !checkInputCircleDescription()){//校验圈子名称和圈子描述合法性
					return;
				} 
				switch (OPER_TYPE) {
				case NEW_TYPE://创建
					// A new circle requires an image; there is no default picture on this path.
					if(TextUtils.isEmpty(mIconUrl)){
						displayToast("亲,请添加圈子标识 ~");
						return;
					}
					if (dialog != null) {
						dialog.show();
					}
					// The quota is checked again at submit time; GetMyCircleNum(1) goes on into
					// the upload when the quota is above zero.
					GetMyCircleNum(1);
					break;
				case 2://编辑
					// checkChange returns true when nothing was edited, and then no request is
					// sent.
					if(checkChange()){
						return;
					}
					dialog.show();
					// With no new image, only the text and type are sent, with picId "0".
					if(TextUtils.isEmpty(mIconUrl)){//更新圈子文本信息
						UpdateCircle(mCircleName, mCircleDescription, "0");
					}else{//上传新头像
						// Same upload-then-addPic.do chain as creation, but it ends in
						// UpdateCircle.
						GetFileUrlReq mFileUrlReq = new GetFileUrlReq(true,mIconUrl);
						UpdateFileTask updateFileTask = new UpdateFileTask(mFileUrlReq, new UpdateFileTask.UploadListenner() {
							@Override
							public void uploadSuccess(String url) {
								RequestParams params = new RequestParams();
								params.put("familyId", mFileUrlReq.getFamilyId());
								params.put("picType",5);
								params.put("rawPicUrl", url);
								//调用addPic.do
								NetClient.get(MainApplication.getInstance().getConfig().host
										+ "picture/addPic.do", params,
										new CustomHttpResponseHandler<NewCircleBean>() {

									@Override
									public void onSuccess(int statusCode, Header[] headers, NewCircleBean response) {				
										if (statusCode == 200 && response != null) {
											UpdateCircle(mCircleName, mCircleDescription,
													response.getData());
										} else {
											if (dialog != null && dialog.isShowing()) {
												dialog.dismiss();
											}
										}
									}

									@Override
									public void onFailure(int statusCode, Header[] headers,
											Throwable throwable, String errorResponse) {
										displayToast("网络好像有点问题，请稍后再试~");
										if (dialog != null && dialog.isShowing()) {
											dialog.dismiss();
										}
									}

									@Override
									public NewCircleBean parseJson(String src) {
										NewCircleBean mUserInfo = null;
										try {
											Gson gson = new Gson();
											mUserInfo = gson.fromJson(src, NewCircleBean.class);
										} catch (Exception e) {
											e.printStackTrace();
										}
										return mUserInfo;
									}
								});
							}
							
							@Override
							public void uploadFail(String returnMsg) {
								displayToast(returnMsg);
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
							}
						});
						updateFileTask.getFileUrl();
					}
					break;
				}
			}
			break;
		// Tapping the transparent backdrop closes the picker.
		case R.id.img_transparent:
			// 拍照或者从相册选择的选择
			selectView.setVisibility(View.GONE);
			break;
		case R.id.tv_localalbum:
			selectView.setVisibility(View.GONE);
			// type 7 tells onResume to look for the album selection when this screen returns.
			type = 7;
			Intent intent = new Intent(this, SeleteDirActivity.class);
			intent.putExtra("total", "1");
			intent.putExtra("type", 7);
			startActivity(intent);
			break;
		case R.id.tv_takephoto:
			selectView.setVisibility(View.GONE);
			Intent takePhotoIntent = new Intent(this, TakePicActivity.class);
			// The camera result comes back under TAKE_PHOTO_CODE and is handled by
			// handleDataFromCamera.
			UITool.openWindowForResult(this, takePhotoIntent, TAKE_PHOTO_CODE);
			break;
		case R.id.btn_select_cancle:
			selectView.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Returns true only when the name and memo equal the loaded originals, no new image was chosen
	 * and the type is unchanged. For example, changing only the type from 1 to 2 returns false, so
	 * the save goes ahead.
	 */
	private boolean checkChange() {
		String cirName = mEtCircleName.getText().toString();
		String cirMemo = mEtCircleDescription.getText().toString();
		if(cirName.equals(circleName)
			&&cirMemo.equals(circleMemo)
			&&TextUtils.isEmpty(mIconUrl)
			&&circleType==CircleType){
			displayToast("你尚未修改圈子信息");
			return true;
		}
		return false;
	}

	/**
	 * Posts the new circle with the registered picture id and the current CircleType as a string;
	 * NewCircleDataHandler handles the reply.
	 */
	private void NewCircle(String circleName,String circleDescription,String picId){
		RequestParams params = new RequestParams();
		params.put("circleName",circleName);
		params.put("circleMemo",circleDescription);
		params.put("picId", picId);
		params.put("circleType",CircleType+"");
		NetClient.post(MainApplication.getInstance().getConfig().host
				+ "circle/addCircle.do", params,
				new NewCircleDataHandler());
	}
	
	/**
	 * Same fields as NewCircle plus circleId, posted to updateCircle.do and handled by
	 * UpdateCircleDataHandler.
	 */
	private void UpdateCircle(String circleName,String circleDescription,String picId){
		RequestParams params = new RequestParams();
		params.put("circleId", circleId);
		params.put("circleName",circleName);
		params.put("circleMemo",circleDescription);
		params.put("picId", picId);
		params.put("circleType",CircleType+"");
		NetClient.post(MainApplication.getInstance().getConfig().host
				+ "circle/updateCircle.do", params,
				new UpdateCircleDataHandler());
	}

	// 拿到图片缓存在本地的地址
	private String mIconUrl;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		case CIRCLE_TYPE:
			if (resultCode == RESULT_OK) {
				// Falls back to 1 when the result carries no "circle_type" extra.
				CircleType = data.getIntExtra("circle_type",1);
				switch (CircleType) {// 1：代表公开，2：代表私密
				case 1:
					mTvCircleType.setText("公开");
					break;
				case 2:
					mTvCircleType.setText("私密");
					break;
				// Type 3 shows the same public label as type 1.
				case 3:
					mTvCircleType.setText("公开");
					break;
				default:
					break;
				}
			}
			break;
		case TAKE_PHOTO_CODE:
			// Only a successful camera result replaces the cover image and mIconUrl.
			if (resultCode == RESULT_OK) {// 数据从上一页面传回
				handleDataFromCamera(data);
			}
			break;
		default:
			break;
		
		}
	}

	/**
	 * 处理来自相机的数据
	 * 
	 * @param data
	 */
	private void handleDataFromCamera(Intent data) {
		// 得到相片路径
		mIconUrl = data.getStringExtra("imgPath");
		// 显示缩略图（加载的picUrl为本地路径，格式为file://)
		ImageLoader.getInstance().displayImage("file://" + mIconUrl,
				mRICoverUserPhoto);
	}
	
	/**
	 * Copies the name into mCircleName even when it is invalid, then requires a length from 4 to
	 * 10 chars as counted by String.length. For example, "ab" has length 2 and fails with a toast.
	 */
	private boolean checkInputCircleName() {
		mCircleName = mEtCircleName.getText().toString();
		if(TextUtils.isEmpty(mCircleName)){
			displayToast("请输入4-10个字符圈子名字");
			return false;
		}else{
			int circleNameSize = mCircleName.length();
			if(circleNameSize<4||circleNameSize>10){
				displayToast("请输入4-10个字符圈子名字");
				return false;
			}else{
				return true;
			}
		}
	}
	
	/**
	 * Same pattern as the name check, with a description length from 8 to 200 chars;
	 * mCircleDescription is set before the check.
	 */
	private boolean checkInputCircleDescription() {
		mCircleDescription = mEtCircleDescription.getText().toString();
		if(TextUtils.isEmpty(mCircleDescription)){
			displayToast("请输入8-200个字符来描述圈子");
			return false;
		}else{
			int circleDescriptionSize = mCircleDescription.length();
			if(circleDescriptionSize<8||circleDescriptionSize>200){
				displayToast("请输入8-200个字符来描述圈子");
				return false;
			}else{
				return true;
			}
		}
	}
	
	/**
	 * On ret "0" it opens the invite screen with the new circle id taken from data, posts
	 * CircleEvent(1, "") on the default event bus for its subscribers, then finishes this screen.
	 */
	private final class NewCircleDataHandler extends
			CustomHttpResponseHandler<NewCircleBean> {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				NewCircleBean response) {
			if (statusCode == 200 && response != null) {
				if("0".equals(response.getRet())){
					displayToast("圈子创建成功");
					Intent intent = new Intent();
					intent.putExtra("circle_id", response.getData());
					intent.setClass(NewCircleActivity.this,CircleInviteFriendActivity.class);
					startActivity(intent);
					EventBus.getDefault().post(new Event.CircleEvent(1,""));
					finish();	
				}else{
					displayToast(response.getMsg());
				}
				// The dialog is dismissed after finish() as well, since finish does not close it
				// immediately.
				dialog.dismiss();
			} else {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String errorResponse) {
			displayToast("网络好像有点问题，请稍后再试~");
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		@Override
		public NewCircleBean parseJson(String src) {
			NewCircleBean mUserInfo = null;
			try {
				Gson gson = new Gson();
				mUserInfo = gson.fromJson(src, NewCircleBean.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mUserInfo;
		}

	}

	/**
	 * On ret "0" it posts CircleEvent(3, the new name) so subscribers can pick up the rename, then
	 * leaves through onBackPressed.
	 */
	private final class UpdateCircleDataHandler extends
			CustomHttpResponseHandler<NewCircleBean> {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				NewCircleBean response) {
			if (statusCode == 200 && response != null) {
				if("0".equals(response.getRet())){
					displayToast("圈子修改成功");
					EventBus.getDefault().post(new Event.CircleEvent(3,mCircleName));
					onBackPressed();
				}else{
					displayToast(response.getMsg());
				}
				dialog.dismiss();
			} else {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String errorResponse) {
			displayToast("网络好像有点问题，请稍后再试~");
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		@Override
		public NewCircleBean parseJson(String src) {
			NewCircleBean mUserInfo = null;
			try {
				Gson gson = new Gson();
				mUserInfo = gson.fromJson(src, NewCircleBean.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mUserInfo;
		}

	}
	
	/**
	 * Built in the instance initializer below, which runs during construction and so before
	 * onCreate, making it ready for proccessData. It caches on disk and in memory, applies EXIF
	 * orientation and shows a placeholder while loading.
	 */
	public DisplayImageOptions imageOptionsFade;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	{
		imageOptionsFade = new DisplayImageOptions.Builder()
				.considerExifParams(true).cacheOnDisk(true).cacheInMemory(true)
				.showImageOnLoading(R.drawable.icon_qztx).build();
	}
	/**
	 * Hold the originals loaded in edit mode and stay null in new mode, where checkChange is never
	 * called.
	 */
	private String circleName;
	private String circleMemo;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the image picker is open, back only hides it and returns false without passing the
		// key to the superclass; otherwise back is handled normally.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (selectView != null) {
				int visibility = selectView.getVisibility();
				if (visibility == View.VISIBLE) {
					selectView.setVisibility(View.GONE);
					return false;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
