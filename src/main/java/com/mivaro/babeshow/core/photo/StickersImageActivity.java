/*
 * Shows the image whose Uri arrives as the launching Intent's data in a zoomable ImageViewTouch,
 * decoding it once during onCreate, and reports page start and end to StatService on resume and
 * pause.
 */
package com.mivaro.babeshow.core.photo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;

import com.baidu.mobstat.StatService;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.photo.imagezoom.ImageViewTouch;
import com.mivaro.babeshow.core.photo.imagezoom.utils.DecodeUtils;

public class StickersImageActivity extends BaseActivity{
	
	private ImageViewTouch image;
	private Matrix imageMatrix;
	private Uri fileUri;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stickers);

		initView();
	}



	private void initView() {
		image = (ImageViewTouch) findViewById(R.id.image);

		Intent intent = getIntent();
		fileUri = intent.getData();
		Bitmap mSrcBitmap = null;
		// Both size limits are passed as -1; if decoding returns null the view is left without a
		// bitmap.
		mSrcBitmap = DecodeUtils.decode(this, fileUri, -1, -1);

		if(mSrcBitmap != null) {

			if (imageMatrix == null) {
				imageMatrix = new Matrix();
			}

			// The matrix was just created and is therefore identity, so null is passed as the base
			// matrix, and the -1 scale arguments go through unchanged.
			image.setImageBitmap(mSrcBitmap, (!imageMatrix.isIdentity()) ? imageMatrix : null, -1.0f, -1.0f);
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "图片贴图");
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "图片贴图");
	}
}
