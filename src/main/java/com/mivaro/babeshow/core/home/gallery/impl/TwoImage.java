/*
 * Builds the two-picture cell: initAction halves the screen width, sizes img1 and img2 as equal
 * squares, gives img2 a left margin of pad and loads the first two URLs in list order.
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

public class TwoImage implements IGalleryView {

	private View mainView;
	private ImageView img1, img2;
	private List<String> data;
	private AlbumFragment fragment;


	public TwoImage(List<String> data, AlbumFragment fragment) {
		this.data = data;
		this.fragment = fragment;
		mainView = GalleryLayoutFactory.genGalleryView(2, fragment.mInflater);
		
		initAction();
	}

	private void initAction() {
		img1 = (ImageView) mainView.findViewById(R.id.img1);
		img2 = (ImageView) mainView.findViewById(R.id.img2);
		WindowManager wm = fragment.getActivity().getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		// For a 1080 px screen each square is 540 px; an odd width rounds down, 1081 giving 540.
		int cube = width / 2;
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(cube, cube);
		// Separate params objects are needed because only img2 carries the margin; sharing one
		// would push img1 too.
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(cube, cube);
		img1.setLayoutParams(params1);
		params2.setMargins(pad, 0, 0, 0);
		img2.setLayoutParams(params2);
		// data needs at least two entries, else IndexOutOfBoundsException.
		ImageLoader.getInstance().displayImage(data.get(0), img1,
				fragment.imageOptionsFade56);
		ImageLoader.getInstance().displayImage(data.get(1), img2,
				fragment.imageOptionsFade56);
	}

	@Override
	public View getGalleryView() {
		return mainView;
	}
}
