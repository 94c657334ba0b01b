/*
 * Loads the login verification image through the support LoaderManager and shows it in the given
 * ImageView. onCreateLoader builds a fresh image URL and an ImageCodeLoader that reports errors to
 * the login activity and hands bitmaps to this object's handle method. handle stores the bitmap in
 * a field, and onLoadFinished later puts that field into the view, so the field is the state
 * shared between the two callbacks.
 */
package com.mivaro.babeshow.core.Logon.request;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.widget.ImageView;

import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.core.Logon.activity.MobileLoginActivity;
import com.mivaro.babeshow.loginnetwork.DefaultNetworkRequest;
import com.mivaro.babeshow.loginnetwork.ImageDataProtocol;
import com.mivaro.babeshow.loginnetwork.ZLNetworkException;
import com.mivaro.babeshow.utils.LogBabyShow;

import java.util.Date;
import java.util.UUID;

/**
 * 登入验证码Request
 */
public class ImageCodeRequest implements
		LoaderManager.LoaderCallbacks<Bitmap>, ImageDataProtocol<Object> {

	private MobileLoginActivity logonActivity;
	private Bitmap bitmap;
	private ImageView imgview;

	public ImageCodeRequest(MobileLoginActivity mlogonActivity,
			ImageView imageview) {
		this.imgview = imageview;
		this.logonActivity = mlogonActivity;
	}

	@Override
	public Loader<Bitmap> onCreateLoader(int id, Bundle args) {

		StringBuffer urlString = new StringBuffer(
				MainApplication.getInstance().getConfig().imgVerifyUrl);
		// A new random uuid plus the current time in milliseconds make every call build a
		// different URL.
		UUID uuid = UUID.randomUUID();
		String SerialNumber =uuid.toString();	

		LogBabyShow.d("dev=======uuid="+SerialNumber);
		
		// The query is appended with no leading separator, so imgVerifyUrl must already end where
		// a parameter can start.
		urlString.append("uuid=" + SerialNumber + "&yys="
				+ new Date().getTime());
		
		DefaultNetworkRequest mHttpRequest = new DefaultNetworkRequest(
				urlString.toString()); // 设置URL地址

		// Passing this as data protocol is what routes the loaded bitmap into handle below.
		ImageCodeLoader imgRequestLoader = new ImageCodeLoader(logonActivity,
				mHttpRequest, this, true); // 设置解析数据接口
		imgRequestLoader.setExceptionHandler(logonActivity); // 设置异常回调
		imgRequestLoader
				.setIdentit(1540);
		return imgRequestLoader;
	}

	/**
	 * 获取图片后更新UI
	 */
	@Override
	public void onLoadFinished(Loader<Bitmap> loader, Bitmap data) {
		
		LogBabyShow.d("========dev======ImageCodeRequest==bitmap==1111="+bitmap);
		
		// The view is updated only when the loader delivers null, and then from the field filled
		// by handle; a null field clears the image.
		if (null == data) {
		
			LogBabyShow.d("========dev======ImageCodeRequest==bitmap==222="+bitmap);
		
			imgview.setImageBitmap(bitmap);
			imgview.invalidate();
		}

	}

	@Override
	public void onLoaderReset(Loader<Bitmap> arg0) {

	}

	@Override
	public Object handle(Bitmap val) throws ZLNetworkException {

		LogBabyShow.d("========dev======ImageCodeRequest==bitmap==99999="+val);

		bitmap = val;
		return null;
	}
}
