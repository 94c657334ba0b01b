// Stand-in for the Weibo SDK: shares to Weibo as if the Weibo app sent them. Each request is recorded; the answer (sent) comes back as an Intent to the sharing activity, as Weibo's would.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAccount;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WeiboShareSDK {

	/** 回到分享页面的 Intent 里的结果 */
	public static final String EXTRA_ERR_CODE = "com.sina.weibo.sdk.errcode";
	public static final String EXTRA_ERR_MSG = "com.sina.weibo.sdk.errmsg";
	public static final String EXTRA_TRANSACTION = "com.sina.weibo.sdk.transaction";

	private static final List<SendMultiMessageToWeiboRequest> SENT = new ArrayList<SendMultiMessageToWeiboRequest>();

	/** 至今发到微博的分享 */
	public static List<SendMultiMessageToWeiboRequest> getSentRequests() {
		synchronized (SENT) {
			return Collections.unmodifiableList(new ArrayList<SendMultiMessageToWeiboRequest>(SENT));
		}
	}

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new ShareAPI(appKey);
	}

	private static final class ShareAPI implements IWeiboShareAPI {
		private final String mAppKey;
		private boolean mRegistered;

		ShareAPI(String appKey) {
			mAppKey = appKey;
		}

		@Override
		public boolean registerApp() {
			mRegistered = !TextUtils.isEmpty(mAppKey);
			return mRegistered;
		}

		@Override
		public boolean isWeiboAppInstalled() {
			// Always true here, unlike the Weibo SDK, which checks whether the Weibo app is on the
			// phone.
			return true;
		}

		@Override
		public boolean sendRequest(final Activity activity, final SendMultiMessageToWeiboRequest request,
				AuthInfo authInfo, final String token, final WeiboAuthListener listener) {
			if (!mRegistered || request == null || request.multiMessage == null) {
				return false;
			}
			// No Weibo app or web page opens, whereas the Weibo SDK hands the message to the Weibo
			// client or a share web page.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (TextUtils.isEmpty(token) && listener != null) {
						// 没有令牌：用户同意授权后再发
						listener.onComplete(WeiboAccount.get().authorize());
					}
					synchronized (SENT) {
						SENT.add(request);
					}
					Intent answer = new Intent(activity, activity.getClass());
					answer.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					answer.putExtra(EXTRA_ERR_CODE, 0);
					answer.putExtra(EXTRA_TRANSACTION, request.transaction);
					activity.startActivity(answer);
				}
			});
			return true;
		}

		@Override
		public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
			if (intent == null || handler == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
				return false;
			}
			BaseResponse response = new BaseResponse();
			response.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 2);
			response.errMsg = intent.getStringExtra(EXTRA_ERR_MSG);
			response.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
			handler.onResponse(response);
			return true;
		}
	}
}
