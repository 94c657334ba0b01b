// Stand-in for the QQ SDK: QQ sign-in; login answers, as the phone's QQ user agreeing, with an openid and token that QQAccount makes.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	private final QQToken mToken;

	private Tencent(String appId) {
		mToken = new QQToken(appId);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public boolean isSessionValid() {
		return mToken.isSessionValid();
	}

	public QQToken getQQToken() {
		return mToken;
	}

	/** 异步回调 listener.onComplete(JSONObject: ret、openid、access_token、expires_in) */
	public int login(Activity activity, String scope, final IUiListener listener) {
		QQAccount account = QQAccount.get();
		final String token = account.authorize();
		mToken.setOpenId(account.openId);
		mToken.setAccessToken(token, String.valueOf(QQAccount.EXPIRES_IN));
		final JSONObject answer = new JSONObject();
		try {
			answer.put("ret", 0);
			answer.put("openid", account.openId);
			answer.put("access_token", token);
			answer.put("expires_in", String.valueOf(QQAccount.EXPIRES_IN));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(answer);
			}
		});
		return 0;
	}

	public void logout(Context context) {
		mToken.setOpenId(null);
		mToken.setAccessToken(null, null);
	}

	/** 登录不经过别的页面，这里没有要处理的结果 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
