/*
 * Builds the single-picture gallery cell: the constructor inflates the one-picture layout, then
 * initAction finds img1, sizes it as a square of the full screen width and loads the first URL
 * into it with the fragment's display options.
 */
package com.mivaro.babeshow.core.home.gallery.impl;

import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.home.fragment.AlbumFragment;
import com.mivaro.babeshow.core.home.gallery.GalleryLayoutFactory;
import com.mivaro.babeshow.core.home.gallery.IGalleryView;

import java.util.List;

public class OneImage implements IGalleryView {

	private View mainView;
	private ImageView img1;
	private List<String> data;
	private AlbumFragment fragment;

	public OneImage(List<String> data, AlbumFragment fragment) {
		this.data = data;
		this.fragment = fragment;
		// Must come before initAction, which looks up img1 inside this view.
		mainView = GalleryLayoutFactory.genGalleryView(1, fragment.mInflater);
		initAction();
	}

	private void initAction() {
		img1 = (ImageView) mainView.findViewById(R.id.img1);
		WindowManager wm = fragment.getActivity().getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
		img1.setLayoutParams(params);
		// Needs at least one entry in data; an empty list throws IndexOutOfBoundsException here.
		ImageLoader.getInstance().displayImage(data.get(0), img1,
				fragment.imageOptionsFade56);
	}

	@Override
	public View getGalleryView() {
		return mainView;
	}

}
