/*
 * Lets the user crop one image to a fixed aspect ratio and returns the saved file path. onCreate
 * reads the extras, builds the title bar and CropImageView in code, applies the ratio, then loads
 * the image through EditImageActivity.loadBitmap. The confirm button runs saveCrop, which takes
 * the view's cropped bitmap, writes it with EditImageActivity.saveBitmap and finishes. A failed
 * load ends the screen at once with RESULT_CANCELED.
 */
package com.mivaro.babeshow.core.babyshow.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.core.editimage.EditImageActivity;
import com.mivaro.babeshow.core.editimage.ui.CropImageView;

import java.io.File;

/**
 * 影集页面图片裁剪：把 extra "file_path" 的图片按模板页要求的宽高比 "imageRatio" 裁剪，
 * 存到 "extra_output"，返回 RESULT_OK 带 "save_file_path"。取消返回 RESULT_CANCELED。
 */
public class CropYjImageActivity extends BaseActivity {

	/**
	 * Longest side of the bitmap loaded for cropping; larger images are read downsampled by powers
	 * of two.
	 */
	private static final int MAX_SIDE = 1600;

	private String mFilePath;
	private String mOutputPath;
	private float mRatio;
	private CropImageView mCropView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mFilePath = intent.getStringExtra("file_path");
		mOutputPath = intent.getStringExtra("extra_output");
		mRatio = EditImageActivity.parseRatio(intent.getExtras() == null ? null : intent.getExtras().get("imageRatio"));
		// A missing, malformed or non-positive ratio falls back to square. For example, "a:b" and
		// "0" both parse to 0 and become 1.
		if (mRatio <= 0) {
			mRatio = 1f;
		}
		// The layout must be set first, because buildContent creates mCropView, which setRatio and
		// loadImage both use.
		setContentView(buildContent());
		mCropView.setRatio(mRatio);
		if (!loadImage(mFilePath)) {
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}

	private View buildContent() {
		float density = getResources().getDisplayMetrics().density;
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.BLACK);

		root.addView(EditImageActivity.titleBar(this, "取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		}, "裁剪图片", "确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveCrop();
			}
		}), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));

		mCropView = new CropImageView(this);
		// Zero height with weight 1 makes the crop view fill everything below the 48dp title bar.
		root.addView(mCropView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		return root;
	}

	private boolean loadImage(String path) {
		Bitmap bitmap = EditImageActivity.loadBitmap(path, MAX_SIDE);
		if (bitmap == null) {
			Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
			return false;
		}
		mFilePath = path;
		mCropView.setImageBitmap(bitmap);
		return true;
	}

	private void saveCrop() {
		Bitmap cropped = mCropView.getCroppedBitmap();
		// When the view has no crop to give, nothing happens and the screen stays open.
		if (cropped == null) {
			return;
		}
		// Without an output path, the crop is written beside the source as "cropyj" plus the
		// current milliseconds, with a .jpg ending.
		if (TextUtils.isEmpty(mOutputPath)) {
			mOutputPath = new File(new File(mFilePath).getParentFile(), "cropyj" + System.currentTimeMillis() + ".jpg")
					.getAbsolutePath();
		}
		// On a write failure the screen stays open, so the user can press confirm again.
		if (!EditImageActivity.saveBitmap(cropped, mOutputPath)) {
			Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent data = new Intent();
		data.putExtra("save_file_path", mOutputPath);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	/**
	 * Page start and end are reported in pairs under the same page name.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "影集图片裁剪");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "影集图片裁剪");
	}
}
