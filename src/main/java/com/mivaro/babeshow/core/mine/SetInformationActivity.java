/*
 * Shows a user's nickname and avatar. In edit mode it lets the user change the nickname (up to 20
 * characters) and pick a new avatar from the album or the camera. Saving uploads any picked local
 * image through UpdateFileTask, then sends account/updateAccount.do. On success it reloads the
 * account through getAccount.do, copies the fields into the app's user object and finishes. In
 * "message" mode it only displays a nickname and icon passed in intent extras. A picked avatar's
 * local path waits in mIconUrl until save, and album picks come back through a preference flag
 * plus the app-wide result list, not an activity result.
 */
package com.mivaro.babeshow.core.mine;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.album.SeleteDirActivity;
import com.mivaro.babeshow.core.album.model.ImportImageItem;
import com.mivaro.babeshow.core.babyinfo.UpdateFileTask;
import com.mivaro.babeshow.core.babyinfo.activity.AddBabyActivity;
import com.mivaro.babeshow.core.babyinfo.model.req.GetFileUrlReq;
import com.mivaro.babeshow.core.family.view.EditTextMaxLengthWatcher;
import com.mivaro.babeshow.core.home.model.AccountInfo;
import com.mivaro.babeshow.core.mine.model.UpdateAccount;
import com.mivaro.babeshow.core.mine.view.CircleImageView;
import com.mivaro.babeshow.core.photo.TakePicActivity;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;
import com.mivaro.babeshow.utils.LogBabyShow;
import com.mivaro.babeshow.utils.UITool;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

public class SetInformationActivity extends BaseActivity implements View.OnClickListener{

	private CircleImageView mRoundImageView;
	private TextView mTvCreatFamily;
	private EditText mEdNickname;
	private TextView mTvSave;
	private LinearLayout mView;
	private TextView tvLocaAlbum;
	private TextView tvTakePhoto;
	private Button btnCancle;
	private ImageView mIvBack;
	private View updateHeadPopView;
	private PopupWindow updateHeadWin;
	/**
	 * Set to 7 when the album picker is launched; onResume only checks for a picked image while it
	 * is 7 and resets it to 0 once the image is consumed.
	 */
	private int type;
	/**
	 * Request code matched in onActivityResult; the camera launch passes the same literal 0x9.
	 */
	private static final int TAKE_PHOTO_CODE = 0x9;
	/**
	 * When true, the nickname box starts empty with a hint instead of holding the stored name.
	 */
	private boolean isFromReg = false;
	private String Tag = "SetInformationActivity";
	private TextView mTvNickname;
	/**
	 * Prefilled with the stored name, then overwritten by checkInput with the box's text; save
	 * compares it with the stored name to decide whether a nickname is sent.
	 */
	private String mNickName;
	private RelativeLayout mLlNickname;
	private static final String TAG = "MainActivity";
	private static final int SETNICKNAME = 3;
	/**
	 * Used for remote avatar URLs: honours EXIF orientation, caches in memory and on disk, and
	 * shows the default avatar while loading. Locally picked files are displayed with the loader's
	 * default options instead.
	 */
	public DisplayImageOptions imageOptionsFade = new DisplayImageOptions.Builder()
			.considerExifParams(true).cacheInMemory(true).cacheOnDisk(true)
			.showImageOnLoading(R.drawable.image_touxiang_default).build();
	/**
	 * Local file path of a newly chosen avatar; while empty, save skips the upload and can at most
	 * change the nickname.
	 */
	private String mIconUrl;
	/**
	 * Inflated on the first avatar tap; selectView stays null until then, which onKeyDown checks
	 * before reading its visibility.
	 */
	private ViewStub selectHeadStub;
	private View selectView;
	private TextView mTvEditIcon;
	/**
	 * Loading dialog shown only on the upload path and hidden by the account-update handler.
	 */
	Dialog dialog;
	InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setinformation);

		initView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "个人信息页面");
	
	}

	public void initView(){
		dialog = getLoadingDialog(this);
		//初始化输入法管理者，后需用于隐藏输入法
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mRoundImageView = (CircleImageView) findViewById(R.id.cover_user_photo);
		mView = (LinearLayout) findViewById(R.id.iconname_view);
		mRoundImageView.setImageResource(R.drawable.face);
		mTvCreatFamily = (TextView) findViewById(R.id.tv_creatfamily);
		mEdNickname = (EditText) findViewById(R.id.et_nickname);
		mTvNickname = (TextView) findViewById(R.id.tv_nickname);
		mTvEditIcon = (TextView) findViewById(R.id.familyname);
		mLlNickname = (RelativeLayout) findViewById(R.id.nickname_view);
		mTvSave = (TextView) findViewById(R.id.tv_save);
		selectHeadStub = (ViewStub) findViewById(R.id.select_head);
		mIvBack = (ImageView) findViewById(R.id.tv_mobileback);
		mLlNickname.setOnClickListener(this);
		mEdNickname.setOnClickListener(this);
		mIvBack.setOnClickListener(this);
		mTvCreatFamily.setOnClickListener(this);
		mTvSave.setOnClickListener(this);
		mRoundImageView.setOnClickListener(this);
		// Must run after every view above is found, because it sets their visibility, text and
		// listeners.
		initData();
	}

	private void initData() {
		isFromReg = getIntent().getBooleanExtra("isFromReg", false);
		String from = getIntent().getStringExtra("from");
		// Any "from" other than "message", including a missing extra, gives the editable mode.
		if(!"message".equals(from)){
			mTvNickname.setVisibility(View.GONE);
			mEdNickname.setVisibility(View.VISIBLE);
			// The limit of 20 matches the range that checkInput enforces.
			mEdNickname.addTextChangedListener(new EditTextMaxLengthWatcher(
					SetInformationActivity.this, 20, mEdNickname));
			mTvSave.setVisibility(View.VISIBLE);
			if(isFromReg){
				mEdNickname.setHint("请设置昵称");
			}else{
				mNickName = MainApplication.getInstance().getUser_2().getName();
				mEdNickname.setText(mNickName);
			}
			String iconUrl = MainApplication.getInstance().getUser_2().getIconUrl();
			if(TextUtils.isEmpty(iconUrl)){
				mRoundImageView.setImageResource(R.drawable.image_touxiang_default);
			}else{
				ImageLoader.getInstance().displayImage(iconUrl,mRoundImageView, imageOptionsFade);
			}
		// Only logs focus changes; it has no effect on the screen.
		mEdNickname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						LogBabyShow.d("MainActivity"+"onFocusChange======="+hasFocus);
				
					}
				});
		// Touching the container hides the keyboard; returning false lets the touch go on to
		// normal handling.
		mView.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(imm != null){
							imm.hideSoftInputFromWindow(mView.getWindowToken(), 0);
						}
						return false;
					}
				});
			
		}else{
			// Read-only mode: save is hidden and the edit label is made INVISIBLE, so it keeps its
			// layout space. If msgiconurl is empty, the avatar stays the face drawable set in
			// initView.
			mTvNickname.setVisibility(View.VISIBLE);
			mEdNickname.setVisibility(View.GONE);
			mTvSave.setVisibility(View.GONE);		
			mTvEditIcon.setVisibility(View.INVISIBLE);
			String msgnickname = getIntent().getStringExtra("msgnickname");
			String msgiconurl = getIntent().getStringExtra("msgiconurl");
			mTvNickname.setText(msgnickname);
			if(!TextUtils.isEmpty(msgiconurl)){
				ImageLoader.getInstance().displayImage(msgiconurl, mRoundImageView, imageOptionsFade);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_mobileback:
			finish();
			break;

			case R.id.cover_user_photo:

				// A ViewStub can be inflated only once, so the chooser is cached and its listeners
				// wired here a single time. It is hidden right after inflation, so the toggle
				// below shows it on the first tap.
				if(selectView == null){
					selectView = selectHeadStub.inflate();
					selectView.setVisibility(View.GONE);
					tvLocaAlbum = (TextView) selectView.findViewById(R.id.tv_localalbum);
					tvTakePhoto = (TextView) selectView.findViewById(R.id.tv_takephoto);
					btnCancle = (Button) selectView.findViewById(R.id.btn_select_cancle);
					selectView.findViewById(R.id.img_transparent).setOnClickListener(this);
		
					tvLocaAlbum.setOnClickListener(this);
					tvTakePhoto.setOnClickListener(this);
					btnCancle.setOnClickListener(this);
				}

				final int visibility = selectView.getVisibility();
				if(visibility == View.VISIBLE){
					selectView.setVisibility(View.GONE);
				}else{
					selectView.setVisibility(View.VISIBLE);

				}

			break;
		case R.id.tv_save: {
			// checkInput also copies the box's text into mNickName, which every branch below
			// reads.
			if (checkInput()) {
				// With no new avatar, a request is sent only when the nickname changed. For
				// example, stored "Amy", box "Amy" and no picked image simply finishes.
				if(TextUtils.isEmpty(mIconUrl)){
					if(!mNickName.equals(MainApplication.getInstance().getUser_2().getName())){
						UpdateAccountInfo(mNickName, "");
					}else{
						finish();
					}
				}else{
					// The dialog is shown only here; the nickname-only path sends its request
					// without showing it.
					if(dialog != null){
						dialog.show();
					}
					GetFileUrlReq mFileUrlReq = new GetFileUrlReq(true, mIconUrl);
					UpdateFileTask updateFileTask = new UpdateFileTask(mFileUrlReq,new UpdateFileTask.UploadListenner() {
						
						@Override
						public void uploadSuccess(String url) {
							// Passing "" makes UpdateAccountInfo leave out the nickname, so an
							// unchanged name sends only the uploaded icon URL.
							if(!mNickName.equals(MainApplication.getInstance().getUser_2().getName())){
								UpdateAccountInfo(mNickName, url);
							}else{
								UpdateAccountInfo("", url);
							}
						}
						
						@Override
						public void uploadFail(String returnMsg) {
							// On a failed upload no account update is sent; the message is shown
							// and the dialog closed.
							displayToast(returnMsg);
							if(dialog != null && dialog.isShowing()){
								dialog.dismiss();
							}									
						}
					});
					updateFileTask.getFileUrl();
				}
	

			}
			break;
		}
		case R.id.tv_creatfamily:
			Intent intent = new Intent(SetInformationActivity.this,
					AddBabyActivity.class);
			// commit() writes synchronously, so "actionType" is stored before AddBabyActivity
			// starts.
			MainApplication.getInstance().getPrefs().edit()
					.putString("actionType", "addFamily").commit();
			startActivity(intent);
			break;
		// Tapping the transparent backdrop closes the chooser.
		case R.id.img_transparent:
			selectView.setVisibility(View.GONE);
			break;

		/* 处理相册点击 */
		case R.id.tv_localalbum:
			selectView.setVisibility(View.GONE);

			// SeleteDirActivity is started without a result request, so the pick comes back
			// through onResume, which watches for type 7.
			type = 7;
			Intent categoryIntent = new Intent(this, SeleteDirActivity.class);
			categoryIntent.putExtra("total", "1");
			categoryIntent.putExtra("type", 7);
			startActivity(categoryIntent);
			break;
			
			/*  处理照相点击  */
		case R.id.tv_takephoto:
			selectView.setVisibility(View.GONE);
			Intent startCam = new Intent(this,TakePicActivity.class);
			// Started for a result so that onActivityResult receives the photo path.
			UITool.openWindowForResult(this, startCam, 0x9);
			break;
		case R.id.btn_select_cancle:
			selectView.setVisibility(View.GONE);
			break;
		}

	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On a finger-down outside the focused EditText the keyboard is hidden, and the event is
		// still dispatched normally. Other actions go to the window first and fall back to
		// onTouchEvent.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				 // This local manager shadows the field of the same name.
				 InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		            if (imm != null) {
		                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		            }
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);

}
	
	public boolean isShouldHideInput(View v, MotionEvent event) {
	    // Only a focused EditText counts; a null or non-EditText focus returns false and leaves
	    // the keyboard alone.
	    if (v != null && (v instanceof EditText)) {
	        int[] leftTop = { 0, 0 };
	        //获取输入框当前的location位置
	        v.getLocationInWindow(leftTop);
	        // Builds the box's bounds from its position in the window. For a 300×80 box at (100,
	        // 200), a touch counts as inside only if 100 < x < 400 and 200 < y < 280. The
	        // comparisons are strict, so x = 400 hides the keyboard.
	        int left = leftTop[0];
	        int top = leftTop[1];
	        int bottom = top + v.getHeight();
	        int right = left + v.getWidth();
	        if (event.getX() > left && event.getX() < right
	                && event.getY() > top && event.getY() < bottom) {
	            // 点击的是输入框区域，保留点击EditText的事件
	            return false;
	        } else {
	            return true;
	        }
	    }
	    return false;
	}
	
	private boolean checkInput() {
		mNickName = mEdNickname.getText().toString();
		int nicknamesize = mNickName.length();

		LogBabyShow.d("update icon save===44444=" + nicknamesize);
		boolean isOk = false;
		// An empty box always fails with the 1–20 character message.
		if (TextUtils.isEmpty(mNickName)) {
			displayToast("请输入1-20个字符昵称");
		} else {
			// An unchanged stored name is accepted without the length or character checks.
			if(!mNickName.equals(MainApplication.getInstance().getUser_2().getName())){
				// length() counts UTF-16 chars, so 20 Chinese characters pass and 21 fail.
				if (nicknamesize < 1 || nicknamesize > 20) {
					displayToast("请输入1-20个字符昵称");
				} else {
					// find() rejects the name if any listed symbol appears anywhere. "Amy_2" fails
					// on '_', while "Amy 2" passes because a space is not in the set.
					Pattern p = Pattern.compile("[-.!@#$%^&*()+?/,:~`_=|]");
					Matcher m = p.matcher(mNickName);
					boolean is = m.find();
					if (is) {
						displayToast("输入格式有误，请输入1-20个汉字或字母");
					} else {
						isOk = true;
					}
				}
			}else{
				isOk = true;
				}

		}
		return isOk;

	}


	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "个人信息页面");
		// Only checked while an album pick is pending. If the "updateHeadView" flag is still
		// false, for example when the user backed out, type stays 7 and the check repeats on the
		// next resume.
		if (type == 7) {
			boolean isReferesh = MainApplication.getInstance().getPrefs()
					.getBoolean("updateHeadView", false);
			if (isReferesh) {
				type = 0;
				// The flag is cleared first so the same pick is not applied again.
				MainApplication.getInstance().getPrefs().edit()
						.putBoolean("updateHeadView", false).commit();
				// Assumes the shared result list holds at least one item whenever the flag is
				// true; the list is replaced with an empty one after use.
				ImportImageItem imageItem = MainApplication.getInstance().getResultList().get(0);
				mIconUrl = imageItem.getImage();
				ImageLoader.getInstance().displayImage("file://"+imageItem.getImage(), mRoundImageView);
				MainApplication.getInstance().setResultList(new ArrayList<ImportImageItem>());
			} 

		}
	}

	/**
	 * Compares the whole softInputMode field with STATE_VISIBLE and, only on an exact match,
	 * switches the window and the cached attributes to STATE_HIDDEN.
	 */
	private void closeInputWindow(Context ctx) {
		WindowManager.LayoutParams attributes = getWindow().getAttributes();
		int softInputMode = attributes.softInputMode;
		if (softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			attributes.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
		}

	}

	/**
	 * Empty arguments are left out of the query, so ("", url) updates only the icon and (name, "")
	 * only the nickname. Sent as a GET.
	 */
	private void UpdateAccountInfo(String nickname,String iconUrl) {
		RequestParams params = new RequestParams();
		if(!TextUtils.isEmpty(nickname)){
			params.put("nickname", nickname);
		}
		if(!TextUtils.isEmpty(iconUrl)){
			params.put("iconUrl", iconUrl);
		}
				NetClient.get(MainApplication.getInstance().getConfig().host
				+ "account/updateAccount.do", params,
				new UpdateAccountDataHandler());
	}

	private final class UpdateAccountDataHandler extends
			CustomHttpResponseHandler<UpdateAccount> {

		@Override
		public UpdateAccount parseJson(String src) {
			LogBabyShow.d(Tag + "parseJson UpdateAccountInfo= " + src);
			UpdateAccount respModel;
			try {
				Gson gson = new Gson();
				respModel = gson.fromJson(src, UpdateAccount.class);
			} catch (Exception e) {
				respModel = null;
				e.printStackTrace();
			}
			return respModel;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String errorResponse) {
			dialog.hide();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				UpdateAccount responseBody) {
			LogBabyShow.d(Tag + "onSuccess getAccount= ");
			dialog.hide();
			// A non-200 status or an unparsable body stops here silently, with the dialog already
			// hidden.
			if (statusCode != 200 || responseBody == null) {
				return;
			}

			// The success branch is taken when "0".endsWith(ret) holds, as it does for ret "0"; it
			// then re-fetches the account, and that handler finishes the activity.
			if ("0".endsWith(responseBody.getRet())) {
				displayToast("更新用户信息成功");
				NetClient.post(MainApplication.getInstance().getConfig().host
						+ "account/getAccount.do", null,new GetAccountDataHandler());
			} else {
				
				// On other codes the server message is shown; if data came back, its accountId is
				// stored in the app user first.
				if (responseBody.getData() == null) {
					displayToast(responseBody.getMsg());

				} else {

					String accountId = responseBody.getData().getAccountId();
					MainApplication.getInstance().getUser_2().setId(accountId);
					displayToast(responseBody.getMsg());
				}

			}
		}
	}
	
	
	/**
	 * 查询用户信息
	 */
	private final class GetAccountDataHandler extends
			CustomHttpResponseHandler<AccountInfo> {

		@Override
		public AccountInfo parseJson(String src) {
			LogBabyShow.d(Tag + "parseJson getAccount= " + src);
			AccountInfo respModel = null;
			try {
				Gson gson = new Gson();
				respModel = gson.fromJson(src, AccountInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return respModel;
		}

		/**
		 * Nothing is done, so the page stays open with no message.
		 */
		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String errorResponse) {

		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				AccountInfo responseBody) {
			LogBabyShow.d(Tag + "onSuccess getAccount= ");

			if (statusCode == 200 && responseBody != null) {
				String errorMsg = responseBody.getMsg();

				// Success is recognised only by the literal message "成功"; getData() is then read
				// without a null check. Any other message leaves the page open silently.
				if ("成功".equals(errorMsg)) {
						String accountId = responseBody.getData().getAccountId();
						String nickName = responseBody.getData()
								.getNickName();
						String phoneNum = responseBody.getData().getPhoneNo();
					 String iconUrl = responseBody.getData().getIconUrl();
						MainApplication.getInstance().getUser_2()
								.setId(accountId);
						MainApplication.getInstance().getUser_2()
								.setName(nickName);
						MainApplication.getInstance().getUser_2()
								.setPhoneNum(phoneNum);
						MainApplication.getInstance().getUser_2().setIconUrl(iconUrl);
					// Sets "setInforesresh" so another screen can tell the account changed;
					// commit() writes it before finish.
					MainApplication.getInstance().getPrefs().edit().putBoolean("setInforesresh", true).commit();
							finish();
				}
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera leaves the current avatar and mIconUrl unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TAKE_PHOTO_CODE: {
				handleDataFromCamera(data);
			}
				break;
			}
		}
	}

	private void handleDataFromCamera(Intent data) {
		// "imgPath" holds a local path, used like an album pick: displayed now and uploaded on
		// save.
		mIconUrl = data.getStringExtra("imgPath");
		ImageLoader.getInstance().displayImage("file://" + mIconUrl,
				mRoundImageView);
	}

	/**
	 * Builds a focusable bottom popup from the same chooser layout and replaces the avatar's click
	 * listener with a popup toggle.
	 */
	private void initupdateHead() {
		updateHeadPopView = LayoutInflater.from(SetInformationActivity.this)
				.inflate(R.layout.viewstub_select_head, null);
		updateHeadWin = new PopupWindow(updateHeadPopView,
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
		// A transparent background lets setOutsideTouchable dismiss the popup on outside taps.
		ColorDrawable cd = new ColorDrawable(0);
		updateHeadWin.setBackgroundDrawable(cd);
		updateHeadWin.setOutsideTouchable(true);
		updateHeadWin.setAnimationStyle(R.style.popwin_anim_style);
		mRoundImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (updateHeadWin.isShowing()) {
					updateHeadWin.dismiss();
				} else {
					updateHeadWin.showAtLocation(v, Gravity.BOTTOM, 0, 0);
				}
			}
		});
		
		tvLocaAlbum = (TextView) updateHeadPopView
				.findViewById(R.id.tv_localalbum);
		tvTakePhoto = (TextView) updateHeadPopView
				.findViewById(R.id.tv_takephoto);
		btnCancle = (Button) updateHeadPopView
				.findViewById(R.id.btn_select_cancle);
		tvLocaAlbum.setOnClickListener(this);
		tvTakePhoto.setOnClickListener(this);
		btnCancle.setOnClickListener(this);
	}
	
	
	/**
	 * Starts the given activity class with no extras.
	 */
	public void startIntent(Class cls){

		
		Intent intent = new Intent(SetInformationActivity.this,cls);

		startActivity(intent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With the chooser open, back only hides it; super is skipped, so the activity stays.
		if (keyCode == KeyEvent.KEYCODE_BACK && selectView != null && selectView.getVisibility() == View.VISIBLE) {
			selectView.setVisibility(View.GONE);
			return false;
	 }

		return	super.onKeyDown(keyCode, event);

	}

}
