/*
 * Empties a container of its child views and returns that same container, so callers get a blank
 * holder whatever the picture list or screen width holds.
 */
package com.mivaro.babeshow.core.home.gallery;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.mivaro.babeshow.core.home.fragment.AlbumFragment;

import java.util.List;

public class GalleryWall {
	private AlbumFragment fragment;

	public GalleryWall(AlbumFragment fragment) {
		this.fragment = fragment;
	}

	
	public View setContent(List<String> picList, LinearLayout container, int screenWidth){
		// Runs first and unconditionally, so even an empty list leaves no stale views behind.
		container.removeAllViews();
		int len = picList.size();
		LinearLayout.LayoutParams params = null;
		if (len > 0) {
			params = new LinearLayout.LayoutParams(screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
		}
		
		return container;
	}
}
