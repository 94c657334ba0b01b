/*
 * Shows a two-panel guide: the first panel offers picking photos from a local album or taking one
 * with the camera, and the second offers inviting family by WeChat or SMS. A camera shot is
 * written to a file whose path is kept in capturePath. When the camera returns, the shot is queued
 * in the database and handed to UploadService, and CheckUploadNetService is started alongside. An
 * invite button records the chosen channel in isWechatInvite and fetches an invite link from the
 * server, which DataHandler then shares before finishing. Leaving for the album or camera sets
 * isGuide1, so coming back shows the invite panel.
 */
package com.mivaro.babeshow.core.home;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.Logon.util.WeiXinIntegrated;
import com.mivaro.babeshow.core.album.SeleteFolderActivity;
import com.mivaro.babeshow.core.album.service.CheckUploadNetService;
import com.mivaro.babeshow.core.family.model.Invite;
import com.mivaro.babeshow.core.home.model.UploadBean;
import com.mivaro.babeshow.core.home.model.UploadData;
import com.mivaro.babeshow.core.photo.fileupload.NetWorkUtils;
import com.mivaro.babeshow.core.photo.fileupload.UploadService;
import com.mivaro.babeshow.db.DatabaseService;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;
import com.mivaro.babeshow.utils.FileUtils;
import com.mivaro.babeshow.utils.UITool;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

public class GuideActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code passed to the camera and matched in onActivityResult to route the result to
	 * handleFromCamera.
	 */
	public static final int TAKE_PHOTO_CODE = 8;

	private LinearLayout linearLayoutGuide1;
	private LinearLayout linearLayoutGuide2;

	/**
	 * Absolute path of the file the camera was told to write; it is set just before launching the
	 * camera and read back in handleFromCamera, because the returned intent is not used to find
	 * the photo.
	 */
	private String capturePath = null;
	
	/**
	 * Loading dialog shown while the invite link request is in flight; both DataHandler callbacks
	 * dismiss it.
	 */
	private Dialog dialog;

	/**数据库操作类*/
	private DatabaseService dbService;
	
	/**
	 * Set when the user leaves for the album or camera, so onRestart swaps to the invite panel on
	 * return.
	 */
	boolean isGuide1 = false;
	
	/**
	 * Chosen invite channel, read by DataHandler when the link arrives: true shares through
	 * WeiXinIntegrated, false opens the SMS composer.
	 */
	boolean isWechatInvite = false;
	
	private String joinUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_guide);
		initView();
		
	}

	/**
	 * 
	 * <p>描述：初始化View</p>
	 */
	private void initView() {
		dialog = getLoadingDialog(this);
		
		linearLayoutGuide1 = (LinearLayout) findViewById(R.id.ll_guide1);
		linearLayoutGuide2 = (LinearLayout) findViewById(R.id.ll_guide2);

		findViewById(R.id.tv_localalbum_guide1).setOnClickListener(this);
		findViewById(R.id.tv_takephoto_guide1).setOnClickListener(this);
		findViewById(R.id.btn_select_cancle_guide1).setOnClickListener(this);

		findViewById(R.id.tv_wechat_invite).setOnClickListener(this);
		findViewById(R.id.tv_message_invite).setOnClickListener(this);
		findViewById(R.id.btn_invite_cancle).setOnClickListener(this);

		dbService = new DatabaseService(this);
		
		// The screen always starts on the photo panel; the invite panel is reached by cancel, by
		// back, or by returning from the album or camera.
		linearLayoutGuide1.setVisibility(View.VISIBLE);
		linearLayoutGuide2.setVisibility(View.GONE);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onRestart runs only when coming back from a stopped state, such as after the album or
		// camera activity, so the first start is unaffected.
		if(isGuide1) {
			linearLayoutGuide1.setVisibility(View.GONE);
			linearLayoutGuide2.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_wechat_invite:
			// The same flag is also cleared in onStop, so albumTip ends false however the screen
			// is left.
			MainApplication.getInstance().getPrefs().edit().putBoolean("albumTip", false).commit();
			isWechatInvite = true;
			getInviteUrl();
			break;
		case R.id.tv_message_invite:
			MainApplication.getInstance().getPrefs().edit().putBoolean("albumTip", false).commit();
			isWechatInvite = false;
			getInviteUrl();
			break;

		case R.id.tv_localalbum_guide1:
			isGuide1 = true;
			Intent intentAlbum = new Intent(this, SeleteFolderActivity.class);
			intentAlbum.putExtra("is_multiple_choice", "3");
			UITool.openWindow(
					this,
					intentAlbum,
					R.anim.activity_slide_right_in,
					R.anim.activity_slide_left_out);
			break;
			
		case R.id.tv_takephoto_guide1:
			isGuide1 = true;
			// The photo target lives on external storage, so without a mounted card the camera is
			// not launched and a toast is shown instead.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {

				// open sys camera
				Intent getImageByCamera = new Intent(
						"android.media.action.IMAGE_CAPTURE");

				File file = getNextFileName();
				// getNextFileName returns null when the gallery folder could not be created.
				if (file == null) {
					Toast.makeText(this, "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
					break;
				}
				capturePath = file.getAbsolutePath();

				// With EXTRA_OUTPUT the camera writes the full image to this file instead of
				// returning it in the result intent.
				getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(file));

				startActivityForResult(getImageByCamera, TAKE_PHOTO_CODE);
			} else {
				Toast.makeText(this, "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
			}

			break;
			
		// Cancel on the photo panel moves on to the invite panel rather than closing; only the
		// invite panel's cancel finishes the activity.
		case R.id.btn_select_cancle_guide1:
			linearLayoutGuide1.setVisibility(View.GONE);
			linearLayoutGuide2.setVisibility(View.VISIBLE);
			break;

		case R.id.btn_invite_cancle:
			finish();
			break;
		}
	}

	/**
	 * 
	    * <p>描述：获取邀请链接</p>
	    *
	 */
	private void getInviteUrl() {
		if (dialog != null) {
			dialog.show();
		}
		
		// The link is scoped to the current family; the response goes to DataHandler, which reads
		// the isWechatInvite value set just before this call.
		RequestParams params = new RequestParams();
		params.add("familyId", MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyId());

		NetClient.get(MainApplication.getInstance().getConfig().host + "family/getInviteUrl.do", params, new DataHandler());
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Back on the photo panel acts like its cancel button and is consumed; back on the
			// invite panel clears albumTip and falls through to the default handling, which closes
			// the screen.
			if(linearLayoutGuide1.getVisibility()==View.VISIBLE){
				linearLayoutGuide1.setVisibility(View.GONE);
				linearLayoutGuide2.setVisibility(View.VISIBLE);
				return true;
			}else if(linearLayoutGuide2.getVisibility()==View.VISIBLE){ 
				MainApplication.getInstance().getPrefs().edit().putBoolean("albumTip", false).commit();
			}
			
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// This runs on every stop, including when the user leaves for the album or camera.
		MainApplication.getInstance().getPrefs().edit().putBoolean("albumTip", false).commit();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only successful results are handled; a cancelled capture does nothing here.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TAKE_PHOTO_CODE:
				handleFromCamera(data);
				break;
			default:
				break;
			}
		}

	}
	
	private void handleFromCamera(Intent data) {

		if (!TextUtils.isEmpty(capturePath)) {

			File imageFil = new File(capturePath);

			// The media scan is requested before the existence check and runs asynchronously with
			// no callback.
			updateMedia(imageFil.getAbsolutePath());
			// Builds a one-item upload list for the shot: isTakePhoto is set, picType is 1, the
			// date taken is the file's modification time, and the family is the current one.
			if (imageFil.exists()) {
				// 启动上传Servce
				Intent intentUpload = new Intent(this, UploadService.class);
				UploadData fileData = new UploadData();
				List<UploadBean> uploadFileList = new ArrayList<UploadBean>();
				UploadBean uploadFile = new UploadBean();
				uploadFile.isTakePhoto = true;
				uploadFile.setPicType(1);
				uploadFile.setDateTaken(imageFil.lastModified());
				uploadFile.setFilepath(imageFil.getAbsolutePath());
				uploadFile.setOrgSize(imageFil.length());
				uploadFile.setFamilyId(MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyId());
				uploadFileList.add(uploadFile);
				fileData.setFileList(uploadFileList);
				
				//先插入数据库
				dbService.addWaitUploadDataFromBean(uploadFileList);
				
				// The same list reaches UploadService inside UploadData under file_data, after its
				// database rows have been inserted.
				intentUpload.putExtra("file_data", fileData);
				startService(intentUpload);
					
				//检测网络服务启动
				Intent checkNetIntent = new Intent(this, CheckUploadNetService.class);
				// CheckUploadNetService gets type 1 and whether the network is Wi-Fi at this
				// moment.
				checkNetIntent.putExtra("type", 1);
				checkNetIntent.putExtra("orgNetIsWifi", NetWorkUtils.isWifi(this));
				startService(checkNetIntent);
			}
		}
	}
	
	private void updateMedia(String filepath) {
		MediaScannerConnection.scanFile(this, new String[] { filepath }, null,
				null);
	}

	private File getNextFileName() {

		// If createFolders gives null or a folder that does not exist, no file is returned and the
		// caller shows the SD card toast.
		File mGalleryFolder = FileUtils.createFolders();

		File file = null;
		if (mGalleryFolder != null && mGalleryFolder.exists()) {
			// The name ends in the current time in milliseconds, so successive shots normally get
			// distinct files.
			file = new File(mGalleryFolder, "panyixinlan_"
					+ System.currentTimeMillis() + ".jpg");
			try {
				// The empty file is created up front; if that fails, the exception is only printed
				// and the File is still returned.
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return file;
	}

	/**
	 * Handles the invite-link response. parseJson turns the body into an Invite with Gson, then
	 * onSuccess dismisses the loading dialog and acts on the ret code.
	 */
	public class DataHandler extends CustomHttpResponseHandler<Invite> {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				Invite response) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			// A non-200 status or an unparsable body (parseJson returned null) only dismisses the
			// dialog, with no message shown.
			if (statusCode == HttpStatus.SC_OK && response != null) {
				// 操作成功！

				String ret = response.getRet();
				// A ret of "0" means the data field holds the join link; any other value shows the
				// server's msg text as a toast.
				if ("0".equals(ret)) { // 成功
					joinUrl = response
							.getData();
					if (isWechatInvite) {
						// The app icon is used as the share thumbnail, and the share-type argument
						// is fixed at "1".
						Bitmap bitmap = BitmapFactory.decodeResource(
								getResources(), R.drawable.icon);
						WeiXinIntegrated
								.SharePicToWX(
										GuideActivity.this,
										bitmap,
										"红孩子相册",
										joinUrl,
										"我在用红孩子相册记录宝宝的成长点滴，点击链接和我来一起记录吧！\n",
										"1");
						GuideActivity.this.finish();
					} else {
						// Opens the system SMS composer by MIME type, with the link appended to
						// the invite text; new URL checks the link's form before it is
						// concatenated.
						Intent intentMsg = new Intent(Intent.ACTION_VIEW);

						try {
							intentMsg.putExtra(
									"sms_body",
									"我在用红孩子相册记录宝宝的成长点滴，点击链接和我来一起记录吧！\n"
											+ new URL(joinUrl));
						} catch (MalformedURLException e) {
							e.printStackTrace();
						}
						intentMsg.setType("vnd.android-dir/mms-sms");
						startActivity(intentMsg);
						GuideActivity.this.finish();
					}

				} else {
					displayToast(response.getMsg());
				} // end if

			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable error, String content) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// Transport failures always show the generic network-error toast after the dialog is
			// closed.
			displayToast(R.string.net_error);
		}

		@Override
		public Invite parseJson(String jsonData) {
			// Returns null on malformed JSON, which onSuccess treats like an empty response.
			Gson gson = new Gson();
			Invite resp = null;
			try {
				resp = gson.fromJson(jsonData, Invite.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			return resp;
		}

	}

}
