/*
 * Holds the app's server addresses and its SharedPreferences access behind a singleton. The
 * constructor calls setUrl(PRD), which copies one environment's URLs and domains into the public
 * fields that other code reads, such as host. The preference getters and setters use the
 * SharedPreferences given to setPreferences, so that call must come before any of them. Each
 * setter commits straight away.
 */
package com.mivaro.babeshow.config;

import android.content.SharedPreferences;

/**
 * 应用配置类
 */
public class Config {

	/**
	 * toString adds a prefix: PRD gives "environmentprd", while getEnv returns just "prd".
	 */
	public static enum Env{ 
		SIT("sit"), PRE("pre"), PRD("prd"); 
		private String env;
		Env(String env) {
			this.env = env;
		}
		@Override
		public String toString() {
			return "environment" + env;
		}
		
		public String getEnv() {
			return env;
		}
	}
	public Env env;
	
	public static final int BOOTLOADER_TIME = 2000;
	public static final boolean DEBUG = false;
	
	/**
	 * This default lasts only until the constructor runs setUrl(PRD), which replaces it with
	 * HOST_PRD.
	 */
	public String host = "http://app-api.example/api/";
	private static final String HOST_SIT = "http://app-sit.example/mbss-web/";
	public static final String HOST_PRE = "http://app-pre.example/mbss-web/";
	public static final String HOST_PRD = "http://app.example/mbss-web/";
	
	public String memberUrl_sit = "http://member-sit.example/webapp/wcs/stores/servlet/";
	public String memberUrl_pre = "http://member-pre.example/webapp/wcs/stores/servlet/";
	public String memberUrl_prd = "http://member.example/webapp/wcs/stores/servlet/";
	
	public String mPassPortPrefix_sit = "https://passport-sit.example/ids/";
	public String mPassPortPrefix_pre = "https://passport-pre.example/ids/";
	public String mPassPortPrefix_prd = "https://passport.example/ids/";
	
	public String MPPLogin_url;
	public String getNewPwdUrl;// 重置密码连接
	
	// wap版注册页地址
	private String wapSitUrl = "http://wap-sit.example/";
	private String wapPreUrl = "http://wap-pre.example/";
	private String wapPrdUrl = "http://api-m.example/mts-web/";
	
	private String PUSH_MSG_URL_sit = "http://api-m.example/mts-web/";
	private String PUSH_MSG_URL_pre = "http://api-m.example/mts-web/";
	private String PUSH_MSG_URL_prd = "http://api-m.example/mts-web/";
	public String PUSH_MSG_URL;
	
	public String imgVerifyUrl;// 图形验证码连接
	
	public String printPhotoUrl = "http://10.25.25.90:8080/Goods/cloud.jsp";// 照片冲印页
	
	public String mWapRegisterUrl;// wap注册页
	
	public String mMember_url;
	
	public String domain = "app.example";
	public String domainhost_pre = "app-pre.example";
	public String domainhost_prd = "app.example";
	public String domainhost_sit = "app-sit.example";
	
	// 认证密码和账号管理
	public String suningdomain = "passport.example";
	public String suningdomain_pre = "passport-pre.example";
	public String suningdomain_prd = "passport.example";
	public String sitImgVerifyUrl = "http://vcs-pre.example/vcs/imageCode.htm?";
	public String prdImgVerifyUrls = "http://vcs.example/vcs/imageCode.htm?";
	

	public String getNewPwdUrl_prd = "https://aq.example/asc/wap/forgetpsw/show_1.do";
	public String getNewPwdUrl_pre = "https://aq-pre.example/asc/wap/forgetpsw/show_1.do";
	public String getNewPwdUrl_sit = "https://aq-sit.example/asc/wap/forgetpsw/show_1.do";
	
	private SharedPreferences mPreferences;
	
	/**
	 * Any environment other than SIT or PRE falls into the PRD branch. PUSH_MSG_URL and
	 * mMember_url are not touched here.
	 */
	private void setUrl(Env environment) {
		this.env = environment;
		if (env.equals(Env.SIT)) {
			this.host = HOST_SIT;
			this.MPPLogin_url = mPassPortPrefix_sit;
			this.imgVerifyUrl = sitImgVerifyUrl;
			this.mWapRegisterUrl = wapSitUrl;
			this.domain = domainhost_sit;
			this.getNewPwdUrl = getNewPwdUrl_sit;
			this.suningdomain =	suningdomain_pre;
		} else if (env.equals(Env.PRE)) {
			this.host = HOST_PRE;
			this.MPPLogin_url = mPassPortPrefix_pre;
			this.imgVerifyUrl = sitImgVerifyUrl;
			this.mWapRegisterUrl = wapPreUrl;
			this.domain = domainhost_pre;
			this.getNewPwdUrl = getNewPwdUrl_pre;
			this.suningdomain =	suningdomain_pre;
		} else {
			this.host = HOST_PRD;
			this.MPPLogin_url = mPassPortPrefix_prd;
			this.imgVerifyUrl = prdImgVerifyUrls;
			this.mWapRegisterUrl = wapPrdUrl;
			this.domain = domainhost_prd;
			this.getNewPwdUrl = getNewPwdUrl_prd;
			this.suningdomain =	suningdomain_prd;
		}
	}
	
	/**
	 * Created eagerly when the class loads. The constructor is public, so other instances can
	 * exist, and each one also starts in PRD.
	 */
	protected static Config instance = new Config();
	
	public Config() {
		setUrl(Env.PRD);
	}

	/**
	 * 获取Config单例
	 */
	public static Config getInstance() {
		return instance;
	}
 
	/**
	 * The preference accessors read and write this file; MainApplication sets its preferences here at start.
	 */
	public void setPreferences(SharedPreferences preferences) {
		mPreferences = preferences;
	}

	public boolean getPreferencesVal(String key, boolean defaultValue) {
		// The getters throw NullPointerException if setPreferences has not been called.
		return mPreferences.getBoolean(key, defaultValue);
	}
	
	public String getPreferencesVal(String key,String defaultValue) {
		return mPreferences.getString(key, defaultValue);
	}

	public int getPreferencesVal(String key,int defaultValue) {
		return mPreferences.getInt(key, defaultValue);
	}
	 
	public long getPreferencesVal(String key,long defaultValue){
	    return  mPreferences.getLong(key, defaultValue);
	}
	
	public void putPreferencesVal(String key, boolean value) {
		android.content.SharedPreferences.Editor edit = mPreferences.edit();
		edit.putBoolean(key, value);
		// commit writes to disk before it returns, so it blocks the calling thread, and the same
		// holds for every setter below.
		edit.commit();
	}

	public void putPreferencesVal(String key, String value) {
		android.content.SharedPreferences.Editor edit = mPreferences.edit();
		edit.putString(key, value);
		edit.commit();
	}
	
	public void putPreferencesVal(String key, int value) {
		android.content.SharedPreferences.Editor edit = mPreferences.edit();
		edit.putInt(key, value);
		edit.commit();
	}
	
	public void putPreferencesVal(String key, long value) {
		android.content.SharedPreferences.Editor edit = mPreferences.edit();
		edit.putLong(key, value);
		edit.commit();
	}
	
}
