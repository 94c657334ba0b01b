package com.mivaro.babeshow.core.editimage.ui.imagezoom.graphic;

import android.graphics.Bitmap;

/**
 * An implements provide bitmap object.
 * */
public interface IBitmapDrawable {

	/**
	 * getter bitmap object.
	 * @return {@link Bitmap}
	 * */
	public Bitmap getBitmap();
}
