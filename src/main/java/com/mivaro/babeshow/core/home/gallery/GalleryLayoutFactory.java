/*
 * Inflates the gallery layout for a picture count: 1, 2 and 3 have their own layouts, while 6 and
 * every other count get the six-picture one.
 */
package com.mivaro.babeshow.core.home.gallery;

import android.view.LayoutInflater;
import android.view.View;

import com.mivaro.babeshow.R;

public class GalleryLayoutFactory {

	public static View genGalleryView(int num, LayoutInflater inflater) {
		View galleryView = null;
		switch (num) {
		case 1:
			// A null root drops the layout root's own layout_ attributes, so sizing is left to the
			// caller.
			galleryView = inflater.inflate(R.layout.view_gallery_onepic, null);
			break;
		case 2:
			galleryView = inflater.inflate(R.layout.view_gallery_twopic, null);
			break;
		case 3:
			galleryView = inflater.inflate(R.layout.view_gallery_threepic, null);
			break;
		case 6:
			galleryView = inflater.inflate(R.layout.view_gallery_sixpic, null);
			break;
		default:
			galleryView = inflater.inflate(R.layout.view_gallery_sixpic, null);
			break;

		}

		return galleryView;
	}
	

}
