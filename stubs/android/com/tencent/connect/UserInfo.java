// Stand-in for the QQ SDK: the signed-in user's profile; getUserInfo answers with the values of the phone's QQ user (QQAccount).
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.QQAccount;
import com.tencent.tauth.UiError;

public class UserInfo {
	private final QQToken mToken;

	public UserInfo(Context context, QQToken token) {
		mToken = token;
	}

	/** 异步回调：令牌属于本机用户时 onComplete(资料 JSON)，否则 onError */
	public void getUserInfo(final IUiListener listener) {
		// No network request is made, whereas the QQ SDK fetches the profile from QQ's server.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				QQAccount account = QQAccount.get();
				if (mToken != null && mToken.isSessionValid() && account.openId.equals(mToken.getOpenId())
						&& mToken.getAccessToken().equals(account.accessToken)) {
					listener.onComplete(account.userInfo());
				} else {
					listener.onError(new UiError(100030, "token is invalid", null));
				}
			}
		});
	}
}
