/*
 * Builds and posts the password login request through a support-library Loader and reports the
 * outcome to the login page. onCreateLoader reads the credentials from the bundle given to
 * initLoader or restartLoader, posts them with fixed login options and an environment-specific
 * service address, and returns a LoginLoader whose exceptions go to the same page. onLoadFinished
 * checks that the entity-decoded body is JSON and calls updateUI with an identity that tells
 * success from a bad reply.
 */
package com.mivaro.babeshow.core.Logon.request;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.loginnetwork.DefaultNetworkRequest;
import com.mivaro.babeshow.loginnetwork.ExceptionHandler;
import com.mivaro.babeshow.utils.LogBabyShow;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录Request
 */
public class LoginRequest implements LoaderManager.LoaderCallbacks<String>{

	private LoginPage loginActivity;
	private Context context;

	/** 登录页（LoginActivity、MobileLoginActivity）：显示登录结果，处理网络异常 */
	public interface LoginPage extends ExceptionHandler {
		/**
		 * date carries the body string on success and is null otherwise.
		 */
		void updateUI(int identity, Object date);
	}

	/**
	 * The bounded type makes the caller pass one object that is both a Context and a LoginPage, so
	 * the loader's context and the result callback are the same activity.
	 */
	public <T extends Context & LoginPage> LoginRequest(T activity) {
		loginActivity = activity;
		context = activity;
	}
	@Override
	public Loader<String> onCreateLoader(int id, Bundle bundle_logon) {
		
		LogBabyShow.d("onCreateLoader:--------");

		// bundle_logon must be non-null and hold logonId, which is trimmed below; a missing
		// password or uuid is passed on as null.
		mLogonId = bundle_logon.getString("logonId");
		mLogonPassword = bundle_logon.getString("logonPassword");
		mVerifyCode = bundle_logon.getString("mVerifyCode");
		mUUID=bundle_logon.getString("mUUID");
		if (TextUtils.isEmpty(mVerifyCode))
			mVerifyCode = "";

		String pploginurl= MainApplication.getInstance().getConfig().MPPLogin_url;
		
   	    StringBuffer urlStringBuf = new StringBuffer(pploginurl);
		urlStringBuf.append("login?jsonViewType=true");
		DefaultNetworkRequest mHttpRequest = new DefaultNetworkRequest(urlStringBuf.toString());
		
		// 按环境选择登录认证的service地址
		StringBuilder strdata=new StringBuilder();
		// Only "sit" and "pre" get their own service address; any other environment name uses the
		// production one, and getEnv() must not return null.
		if (MainApplication.getInstance().getConfig().env.getEnv().equals("sit")){
			strdata.append("https://auth-sit.example/asc/auth");
			strdata.append("?targetUrl=http://front-sit.example/mbss-web/login.do?accountSource=2");
		}
		else if (MainApplication.getInstance().getConfig().env.getEnv().equals("pre")){
			strdata.append("https://auth-pre.example/asc/auth");
			strdata.append("?targetUrl=http://front-pre.example/mbss-web/login.do?accountSource=2");
		}
		else{
			strdata.append("https://auth.example/asc/auth");
			strdata.append("?targetUrl=http://front.example/mbss-web/login.do?accountSource=2");
		}
		mHttpRequest.addPostParameter("username", mLogonId.trim());
		mHttpRequest.addPostParameter("password", mLogonPassword);
		mHttpRequest.addPostParameter("verifyCode", mVerifyCode);
		mHttpRequest.addPostParameter("uuid", mUUID);
		mHttpRequest.addPostParameter("rememberMeType", "true");

		mHttpRequest.addPostParameter("rememberMe", "true");
		mHttpRequest.addPostParameter("loginTheme", "wap_new");	
		mHttpRequest.addPostParameter("loginChannel", "208000202018");
		mHttpRequest.addPostParameter("service", strdata.toString());

		// LoginLoader turns HTML entities in the reply into plain text before onLoadFinished sees
		// it.
		LoginLoader loginLoader = new LoginLoader(context, mHttpRequest);

		loginLoader.setExceptionHandler(loginActivity); // 设置异常回调
		loginLoader.setIdentit(1553); // 网络Identity

		return loginLoader;
	}

	@Override
	public void onLoadFinished(Loader<String> loader, String StrJson) {

        // jsonObj is built only to reject non-JSON bodies; the page receives the raw string, not
        // this object.
        JSONObject jsonObj = null;
		
		try {
			
		
		// A non-JSON body is reported as 1544 with null, like a null body. A null
		// body is reported as 1544 with null. A valid one is reported as 1553, the same identity
		// set on the loader.
		if (null != StrJson) {
			// 校验返回内容是否为合法json
			jsonObj = new JSONObject(StrJson);
			
			loginActivity.updateUI(1553, StrJson);
		} else {
			loginActivity.updateUI(1544, StrJson);
		}
		} catch (JSONException e) {
			e.printStackTrace();
			loginActivity.updateUI(1544, null);
		}

	}

	@Override
	public void onLoaderReset(Loader<String> arg0) {
		LogBabyShow.d("onLoaderReset:--------");
	}

	/**
	 * Values from the latest onCreateLoader call, overwritten on each call and read only there.
	 */
	private String mLogonId, mLogonPassword, mVerifyCode,mUUID;
}
