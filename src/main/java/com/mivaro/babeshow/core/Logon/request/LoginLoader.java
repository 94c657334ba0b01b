package com.mivaro.babeshow.core.Logon.request;

import android.content.Context;
import android.text.Html;

import com.mivaro.babeshow.loginnetwork.HttpRequestLoader;
import com.mivaro.babeshow.loginnetwork.ZLNetworkException;
import com.mivaro.babeshow.loginnetwork.ZLNetworkRequest;
import com.mivaro.babeshow.utils.LogBabyShow;

public class LoginLoader extends HttpRequestLoader<String> {

	public LoginLoader(Context context, ZLNetworkRequest httpRequest) {
		super(context, httpRequest);
	}

	/**
	 * Decodes HTML entities into plain text, so "&quot;" becomes a quote and the result can be
	 * read as JSON.
	 */
	@Override
	public String handle(String json) throws ZLNetworkException {

		LogBabyShow.d("dev==loginloader=========", Html.fromHtml(json).toString());

		return Html.fromHtml(json).toString();
	}

}
