/*
 * Launches the system camera to write a photo into a new timestamped file in the gallery folder,
 * then returns that file's absolute path to the caller under the "imgPath" extra. The path is kept
 * in capturePath and saved in the instance state, because the activity may be recreated while the
 * camera is in front; on recreation onCreate only restores the path and waits for onActivityResult
 * instead of starting a second capture. If external storage is not mounted or no file can be made,
 * it shows a toast and finishes.
 */
package com.mivaro.babeshow.core.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.mobstat.StatService;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.utils.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * @说明 调用系统相机
 */
public class TakePicActivity extends BaseActivity {

	public static final String INTENT_KEY_BYTE_DATA = "photo_data";
	public static final int TAKE_PHOTO_CODE = 11; // 调用系统相机拍照
	private String capturePath = null;
	public static final String SDCARD_ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	public static final String IMAGE_CAPTURE_NAME = "tmp.png";
	public static final String SAVE_PATH_IN_SDCARD = "/bi.data/";
	public static final int REQUEST_CODE_TAKE_PICTURE = 12;

	String currentTime;
	Bitmap newbitmap;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Returning here keeps a recreated activity from launching the camera a second time.
		if (savedInstanceState != null) {
			capturePath = savedInstanceState.getString("capturePath");
			return;
		}
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
			File file = getNextFileName();
			if (file == null) {
				displayToast("无法创建照片文件");
				finish();
				return;
			}
			capturePath = file.getAbsolutePath();
			// EXTRA_OUTPUT makes the camera write the full image to this file, so the result
			// Intent's data is not needed.
			getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			startActivityForResult(getImageByCamera, TAKE_PHOTO_CODE);
		} else {
			displayToast("请确认已经插入SD卡");
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("capturePath", capturePath);
	}

	/**
	 * Returns null only when the gallery folder is missing; the name uses the current time in
	 * milliseconds to keep successive captures apart.
	 */
	private File getNextFileName() {
		File mGalleryFolder = FileUtils.createFolders();
		File file = null;
		if (mGalleryFolder != null && mGalleryFolder.exists()) {
			file = new File(mGalleryFolder, "panyixinlan_" + System.currentTimeMillis() + ".jpg");
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intentData) {
		super.onActivityResult(requestCode, resultCode, intentData);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TAKE_PHOTO_CODE:
				// An empty path means the restored state held none, so there is nothing to return.
				if (!TextUtils.isEmpty(capturePath)) {
					returnPhoto(capturePath);
				} else {
					finish();
				}
				break;
			default:
				break;
			}
		} else {
			// A cancelled or failed capture finishes without calling setResult, so the caller
			// receives RESULT_CANCELED.
			finish();
		}
	}
	
	/**
	 * 是否有可用内存卡
	 * 
	 * @return
	 */
	public static boolean isHasSdcard() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public void returnPhoto(String picPath) {
		Intent intent = new Intent();
		intent.putExtra("imgPath", picPath);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (newbitmap != null) {
			newbitmap.recycle();
			newbitmap = null;
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "拍摄照片");
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "拍摄照片");
	}
}
