/*
 * Builds the three-picture cell of one large square and two small ones: initAction splits the
 * screen width into thirds, sizes img1 at two thirds and img2 and img3 at one third each, offsets
 * the small ones by the pad margin, then loads the first three URLs in order.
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

public class ThreeImage implements IGalleryView {

	private View mainView;
	private ImageView img1, img2, img3;
	private List<String> data;
	private AlbumFragment fragment;

	public ThreeImage(List<String> data, AlbumFragment fragment) {
		this.data = data;
		this.fragment = fragment;
		mainView = GalleryLayoutFactory.genGalleryView(3, fragment.mInflater);
		initAction();
	}

	private void initAction() {
		img1 = (ImageView) mainView.findViewById(R.id.img1);
		img2 = (ImageView) mainView.findViewById(R.id.img2);
		img3 = (ImageView) mainView.findViewById(R.id.img3);
		WindowManager wm = fragment.getActivity().getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		// For a 1080 px screen, cube is 360, so img1 is 720 px square and img2 and img3 are 360
		// px.
		int cube = width / 3;
		LinearLayout.LayoutParams img1_params = new LinearLayout.LayoutParams(cube * 2,
				cube * 2);
		img1.setLayoutParams(img1_params);
		LinearLayout.LayoutParams img2_params = new LinearLayout.LayoutParams(cube, cube);
		// pad comes from IGalleryView and is in pixels; img2 gets it on the left only.
		img2_params.setMargins(pad, 0, 0, 0);
		img2.setLayoutParams(img2_params);

		LinearLayout.LayoutParams img3_params = new LinearLayout.LayoutParams(cube, cube);
		// img3 adds a top margin of pad as well.
		img3_params.setMargins(pad, pad, 0, 0);
		img3.setLayoutParams(img3_params);
		// data must hold at least three URLs or a get call throws IndexOutOfBoundsException.
		ImageLoader.getInstance().displayImage(data.get(0), img1,
				fragment.imageOptionsFade56);
		ImageLoader.getInstance().displayImage(data.get(1), img2,
				fragment.imageOptionsFade56);
		ImageLoader.getInstance().displayImage(data.get(2), img3,
				fragment.imageOptionsFade56);
	}

	@Override
	public View getGalleryView() {
		return mainView;
	}

}
