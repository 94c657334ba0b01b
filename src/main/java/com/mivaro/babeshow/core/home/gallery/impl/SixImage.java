/*
 * Builds the six-picture grid cell: the constructor inflates the six-picture layout, then
 * initAction gives all six image views the same square size of a third of the screen width and
 * loads up to six URLs into them in list order. Slots with no URL are left as the layout defines
 * them.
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

public class SixImage implements IGalleryView {

	private View mainView;
	private ImageView img1, img2, img3, img4,img5, img6;
	private List<String> data;
	private AlbumFragment fragment;

	public SixImage(List<String> data, AlbumFragment fragment) {
		this.data = data;
		this.fragment = fragment;
		mainView = GalleryLayoutFactory.genGalleryView(6, fragment.mInflater);
		initAction();
	}

	private void initAction() {
		img1 = (ImageView) mainView.findViewById(R.id.img1);
		img2 = (ImageView) mainView.findViewById(R.id.img2);
		img3 = (ImageView) mainView.findViewById(R.id.img3);
		img4 = (ImageView) mainView.findViewById(R.id.img4);
		img5 = (ImageView) mainView.findViewById(R.id.img5);
		img6 = (ImageView) mainView.findViewById(R.id.img6);
		
		WindowManager wm = fragment.getActivity().getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		// Integer division, e.g. a 1080 px wide screen gives 360 px cells and 1081 px also gives
		// 360.
		int cube = width / 3;
		// All six views share this one params object.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cube, cube);
		img1.setLayoutParams(params);
		img2.setLayoutParams(params);
		img3.setLayoutParams(params);
		img4.setLayoutParams(params);
		img5.setLayoutParams(params);
		img6.setLayoutParams(params);
		
		int len = data.size();
		String url;
		for (int i = 0; i < len; i++) {
			url = data.get(i);
			// The index picks the slot; entries past the sixth match no case and are skipped, and
			// an empty list loads nothing.
			switch (i) {
			case 0:
				handleView(img1, url);
				break;
			case 1:
				handleView(img2, url);
				break;
			case 2:
				handleView(img3, url);
				break;
			case 3:
				handleView(img4, url);
				break;
			case 4:
				handleView(img5, url);
				break;
			case 5:
				handleView(img6, url);
				break;

			}
		}
	}

	private void handleView(ImageView imageView, String url) {
		// Made visible only when a URL arrives, so filled slots show even if the layout starts
		// them hidden.
		imageView.setVisibility(View.VISIBLE);
		ImageLoader.getInstance().displayImage(url, imageView,
				fragment.imageOptionsFade56);
	}

	@Override
	public View getGalleryView() {
		return mainView;
	}

}
