/*
 * Shows one Picture fit to the screen inside ImageDetailActivity, with a progress bar until the
 * load completes. onCreateView casts the host to ImageDetailActivity and wires a single tap to
 * that activity's updateBottomAndBannerView. onActivityCreated starts the image load. onPause and
 * onResume both call resetDisplay on img, which onCreateView must already have set.
 */
package com.mivaro.babeshow.core.album.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.mivaro.babeshow.BaseFragment;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.album.ImageDetailActivity;
import com.mivaro.babeshow.core.album.model.Picture;
import com.mivaro.babeshow.core.photo.imagezoom.ImageViewTouch;
import com.mivaro.babeshow.core.photo.imagezoom.ImageViewTouchBase;

public class ImageFragment extends BaseFragment {
	public static final String TAG = "ImageFragment";

	private Picture data;

	private ImageViewTouch img;
	private ProgressBar progressBar;

	ImageDetailActivity activity;

	protected View mainView;

	public static ImageFragment newInstance(Picture bean) {
		ImageFragment fragment = new ImageFragment();
		fragment.data = bean;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the page resets the touch view's display.
		img.resetDisplay();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Coming back to the page resets the display again.
		img.resetDisplay();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The host must be an ImageDetailActivity; any other activity makes this cast throw
		// ClassCastException.
		activity = (ImageDetailActivity) getActivity();
		mainView = inflater.inflate(R.layout.fragment_image_detail_image, null);
		img = (ImageViewTouch) mainView.findViewById(R.id.img);
		// Fits the image to the screen before any bitmap is set.
		img.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
		progressBar = (ProgressBar) mainView.findViewById(R.id.progress);
		img.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
			@Override
			public void onSingleTapConfirmed() {
				// Uses the activity saved in onCreateView.
				activity.updateBottomAndBannerView();
			}
		});
		return mainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (data != null) {
			// Null options mean the loader's defaults; only onLoadingComplete is overridden, so on
			// failure or cancel the other callbacks keep their inherited empty bodies and the
			// progress bar stays visible.
			ImageLoader.getInstance().displayImage(data.getCpicUrl(), img, null, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					progressBar.setVisibility(View.GONE);
				}
			});
		}
	}
}
