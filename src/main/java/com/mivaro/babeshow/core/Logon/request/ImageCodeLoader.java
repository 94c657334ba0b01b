/*
 * Loader for the login verification image with a Bitmap result, built wholly on HttpRequestLoader;
 * both constructors only forward their arguments, and the four-argument one adds an
 * ImageCodeRequest as data protocol and a cache flag.
 */
package com.mivaro.babeshow.core.Logon.request;

import android.content.Context;
import android.graphics.Bitmap;

import com.mivaro.babeshow.loginnetwork.HttpRequestLoader;
import com.mivaro.babeshow.loginnetwork.ZLNetworkException;
import com.mivaro.babeshow.loginnetwork.ZLNetworkRequest;

/**
 * 登入验证码HttpLoader
 */
public class ImageCodeLoader extends HttpRequestLoader<Bitmap>{

	public ImageCodeLoader(Context context, ZLNetworkRequest httpRequest) {
		super(context, httpRequest);
	}

	public ImageCodeLoader(Context context, ZLNetworkRequest httpRequest,
			ImageCodeRequest dataProtocol, boolean isNeedCache) {
		super(context, httpRequest, dataProtocol, isNeedCache);
	}

	@Override
	public Bitmap handle(String json) throws ZLNetworkException {
 
		return null;
	}

}
