// Stand-in for the WeChat SDK (no registry serves it): makes the IWXAPI. In place of the WeChat app, the
// stand-in answers each request itself as the phone's WeChat user agreeing: a sign-in answers with that
// user's openId (made on first use and kept) and a new authorisation code; a share answers that it was
// sent. Each request is recorded. The answer comes back a moment later on the main thread as a broadcast
// with action ACTION_RESP (limited to the app's package), which the app hands to IWXAPI.handleIntent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class WXAPIFactory {
	/** 替身送回回答所用的广播 action */
	public static final String ACTION_RESP = "com.tencent.mm.sdk.standin.ACTION_RESP";

	private static final String EXTRA_TYPE = "_wxapi_baseresp_type";
	private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
	private static final String EXTRA_ERR_STR = "_wxapi_baseresp_errstr";
	private static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";
	private static final String EXTRA_OPENID = "_wxapi_baseresp_openId";
	private static final String EXTRA_CODE = "_wxapi_sendauth_resp_token";
	private static final String EXTRA_STATE = "_wxapi_sendauth_resp_state";

	private static final List<BaseReq> SENT = new ArrayList<BaseReq>();

	private WXAPIFactory() {
	}

	/** 至今发给微信的请求 */
	public static List<BaseReq> getSentRequests() {
		synchronized (SENT) {
			return Collections.unmodifiableList(new ArrayList<BaseReq>(SENT));
		}
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	/**
	 * checkSignature is ignored, whereas the WeChat SDK checks the installed WeChat app's
	 * signature when it is true.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new StandInWXAPI(context.getApplicationContext(), appId);
	}

	private static final class StandInWXAPI implements IWXAPI {
		private final Context context;
		private String appId;

		StandInWXAPI(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			if (appId == null || appId.length() == 0) {
				return false;
			}
			this.appId = appId;
			return true;
		}

		@Override
		public boolean isWXAppInstalled() {
			// Always true here, whereas the WeChat SDK reports whether WeChat is actually
			// installed.
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (req == null || appId == null || !req.checkArgs()) {
				return false;
			}
			final Intent answer = new Intent(ACTION_RESP);
			answer.setPackage(context.getPackageName());
			answer.putExtra(EXTRA_TYPE, req.getType());
			answer.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
			answer.putExtra(EXTRA_TRANSACTION, req.transaction);
			answer.putExtra(EXTRA_OPENID, openId());
			if (req instanceof SendAuth.Req) {
				answer.putExtra(EXTRA_CODE, UUID.randomUUID().toString().replace("-", ""));
				answer.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
			} else if (!(req instanceof SendMessageToWX.Req)) {
				return false;
			}
			synchronized (SENT) {
				SENT.add(req);
			}
			// The WeChat SDK's answers come from the WeChat app by starting the app's
			// wxapi.WXEntryActivity, not as a broadcast like this one.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					context.sendBroadcast(answer);
				}
			});
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || handler == null || !ACTION_RESP.equals(intent.getAction())) {
				return false;
			}
			BaseResp resp;
			int type = intent.getIntExtra(EXTRA_TYPE, 0);
			if (type == SendAuth.TYPE) {
				SendAuth.Resp auth = new SendAuth.Resp();
				auth.code = intent.getStringExtra(EXTRA_CODE);
				auth.state = intent.getStringExtra(EXTRA_STATE);
				resp = auth;
			} else if (type == SendMessageToWX.TYPE) {
				resp = new SendMessageToWX.Resp();
			} else {
				return false;
			}
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
			resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
			resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
			resp.openId = intent.getStringExtra(EXTRA_OPENID);
			handler.onResp(resp);
			return true;
		}

		/** 本机微信用户在本应用下的 openId，首次使用时生成并保存 */
		private String openId() {
			SharedPreferences sp = context.getSharedPreferences("wechat_standin", Context.MODE_PRIVATE);
			String openId = sp.getString("openid", null);
			if (openId == null) {
				openId = "o" + UUID.randomUUID().toString().replace("-", "");
				sp.edit().putString("openid", openId).commit();
			}
			return openId;
		}
	}
}
