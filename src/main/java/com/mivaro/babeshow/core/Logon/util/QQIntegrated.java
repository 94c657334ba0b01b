/*
 * Wraps the Tencent QQ SDK login and relays its outcome to a caller's Handler as messages. All
 * state is static: the Tencent instance, the activity set by the constructor, and one
 * LoginUserInfo with the openid and token. The nested listeners fill these in. QQLogin clears any
 * valid session and logs in. BaseUiListener then stores the token and openid, requests the user
 * profile and sends what 53. getUserInfo later fills in name, gender and icon and sends what 13.
 * Cancels send 15 and errors send 14.
 */
package com.mivaro.babeshow.core.Logon.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.core.Logon.model.LoginUserInfo;
import com.mivaro.babeshow.utils.FunctionUtil;
import com.mivaro.babeshow.utils.LogBabyShow;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * qq第三方登录
 * 
 * 
 */
public class QQIntegrated {

	/**
	 * Replaces the shared Tencent instance on every call.
	 */
	public void regQQ(BaseActivity context) {
		 mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",context.getApplicationContext());
	}

	/**
	 * qq第三方登录
	 * 
	 * @param activity
	 * @param handler
	 */
	public static void QQLogin(BaseActivity activity, Handler handler) {
		// Creates the instance lazily when regQQ has not run.
		if (mTencent == null){
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity.getApplicationContext());
		    LogBabyShow.d("mTencent is null");
		}
		// A valid session is cleared first, so a login always starts and reports to the handler.
		if (mTencent.isSessionValid()) {
			mTencent.logout(activity);
		}
		// The listener gets the static mContext, which only the constructor sets, so an instance
		// must have been created before this is called.
		mTencent.login(activity, "all", new BaseUiListener(mContext,handler));
	}

	public QQIntegrated(BaseActivity mcontext) {
		mContext = mcontext;
	}

	/**
	 * 第三方QQ登录
	 * 
	 * @return
	 */
	public static Tencent getTencent() {
		return mTencent;
	}

	/**
	 * 获取qq登录用户信息
	 * 
	 * @return
	 */
	private static LoginUserInfo getLoginUserInfo() {
		return loginUserInfo;
	}

	public static void logout() {
		// Needs regQQ or QQLogin to have created mTencent first.
		mTencent.logout(mContext);
	}

	/**
	 * Only the two-argument constructor sets a handler. onCancel and onError skip null, but
	 * onComplete sends to it directly.
	 */
	public static class BaseUiListener implements IUiListener {
		private Handler mHandler;
		private Context context;

		public BaseUiListener(Context mContext, Handler handle) {
			context = mContext;
			mHandler = handle;
		}
		
		public BaseUiListener(Context mContext){
			context = mContext;
		}

		@Override
		public void onCancel() {
			LogBabyShow.d("BaseUiListener==onCancel");
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 15;
				mHandler.sendMessage(msg);
			}
		}

		/**
		 * 获取成功则调用(表示成功)，要解析获得参数
		 */
		@Override
		public void onComplete(Object o) {

			LogBabyShow.d("BaseUiListener==onComplete");
			// The SDK result is cast straight to JSONObject; a missing key yields whatever
			// FunctionUtil.getJSONValue returns.
			JSONObject object = (JSONObject) o;
			token = FunctionUtil.getJSONValue(object, "access_token");
			openid = FunctionUtil.getJSONValue(object, "openid");
			loginUserInfo.setUseropenId(openid);
			loginUserInfo.setUserAccesstoken(token);
			loginUserInfo.setUserType(LoginUserInfo.Type.QQ);
			MainApplication.getInstance().getPrefs().edit().putString("thirdpartId", "1").commit();
			MainApplication.getInstance().getPrefs().edit().putString("thirdopenId", openid).commit();
			MainApplication.getInstance().getPrefs().edit().putString("thirdaccessToken", token).commit();
			MainApplication.getInstance().getPrefs().edit().putBoolean("isThirdLogin",true).commit();
			// The profile request uses the token of the shared Tencent instance, so it must be the
			// instance that just logged in.
			QQToken qqtoken = QQIntegrated.getTencent().getQQToken();
			UserInfo mInfo = new UserInfo(context, qqtoken);
			mInfo.getUserInfo(new getUserInfo(context, "get_simple_userinfo",mHandler));
			LogBabyShow.d("BaseUiListener==back to qqtoken");
			// Sent without waiting for the profile. Name, gender and icon reach the same shared
			// object later, when getUserInfo completes.
			Message msg  = new Message();
			msg.obj = loginUserInfo;
			msg.what = 53;
			mHandler.sendMessage(msg);
			
			LogBabyShow.d("BaseUiListener==back to login");
		}

		/**
		 * 请求授权失败调
		 */
		@Override
		public void onError(UiError e) {
			LogBabyShow.d("BaseUiListener==onError" + e);
			if (mHandler != null) {
				Message msg = new Message();
				msg.obj = e;
				msg.what = 14;
				mHandler.sendMessage(msg);
			}
		}

	}

	/**
	 * 获取登录用户信息
	 * 
	 * 
	 */
	public static class getUserInfo implements IUiListener {
		private Context mContext;
		private Handler mHandle;

		public getUserInfo(Context context, String scode,Handler handle) {
			mHandle = handle;
			mContext = context;
		}

		@Override
		public void onCancel() {
			Message msg = new Message();
			msg.what = 15;
			mHandle.sendMessage(msg);
			LogBabyShow.d("getUserInfo==onCancel");
		}

		@Override
		public void onComplete(Object o) {
			JSONObject object = (JSONObject) o;
			String gender = FunctionUtil.getJSONValue(object, "gender");
			String figureurl = FunctionUtil.getJSONValue(object, "figureurl_qq_1");
			String nickname = FunctionUtil.getJSONValue(object, "nickname");
			loginUserInfo.setUserName(nickname);
			// Any value other than "男", including a missing one, maps to GIRL.
			if("男".equals(gender)){
				loginUserInfo.setUserGender(LoginUserInfo.Gender.BOY);
			}else{
				loginUserInfo.setUserGender(LoginUserInfo.Gender.GIRL);	
			}
			loginUserInfo.setUserIcon(figureurl);
			LogBabyShow.d("getUserInfo==back to nickname=" + nickname + ";");
			LogBabyShow.d("getUserInfo==back to figureurl=" + figureurl + ";");
			MainApplication.getInstance().getUser_2().setIconUrl(figureurl);
			MainApplication.getInstance().getUser_2().setName(nickname);
			try {
				// Adds the stored openid and token to the profile JSON. A JSONException is the
				// only path that skips message 13.
				object.put("QQOpenId", openid);
				object.put("QQAccessToken", token);
				Message msg = new Message();
				msg.obj = object;
				msg.what = 13;
				mHandle.sendMessage(msg);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			LogBabyShow.d("getUserInfo==onComplete");
		}

		@Override
		public void onError(UiError uiError) {
			Message msg = new Message();
			msg.obj = uiError;
			msg.what = 14;
			mHandle.sendMessage(msg);
			LogBabyShow.d("getUserInfo==onError" + uiError);
		}
	}

	private static Tencent mTencent;// qq第三方登录
	private static BaseActivity mContext;
	/**
	 * One object reused across logins, so fields from an earlier login remain until they are
	 * overwritten.
	 */
	private static LoginUserInfo loginUserInfo = new LoginUserInfo();
	private static String openid;
	private static String token;
}
