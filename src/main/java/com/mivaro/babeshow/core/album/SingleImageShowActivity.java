/*
 * Shows one image full screen in a zoomable view. The image address comes from the picture extra
 * and loads with a 300 ms fade-in, sampled down and cached in memory and on disk. When the extra
 * is empty or missing, nothing is loaded and no tap listener is set.
 */
package com.mivaro.babeshow.core.album;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.R;

import lib.touchgallery.TouchView.TouchImageView;

public class SingleImageShowActivity extends BaseActivity{
	private String url;
	private TouchImageView imageView;
	public DisplayImageOptions imageOptionsFade = new DisplayImageOptions.Builder()
	.considerExifParams(true)
	.displayer(new FadeInBitmapDisplayer(300, true, true, true))
	.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
    .cacheInMemory(true)
    .cacheOnDisk(true)
    .build();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.acivity_single_image);
		url = this.getIntent().getStringExtra("picture");
		imageView = (TouchImageView)findViewById(R.id.sigle_image);
		// Tapping the image closes the screen, so the listener exists only when an image was
		// requested.
		if(!TextUtils.isEmpty(url)){
			ImageLoader.getInstance().displayImage(url, imageView, imageOptionsFade);
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SingleImageShowActivity.this.finish();
				}
			});
		}
	}
	

}
