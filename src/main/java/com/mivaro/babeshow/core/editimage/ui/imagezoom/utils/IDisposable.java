package com.mivaro.babeshow.core.editimage.ui.imagezoom.utils;

/**
 * An implements provide dispose method.
 * */
public interface IDisposable {

	/**
	 * Releases the resources held by this object.
	 * */
	public void dispose();
}
