/*
 * Wraps the Sina Weibo SDK for login, profile lookup and sharing, keeping all SDK objects, the
 * access token, the login handler and the user id in static fields. regToSina must run first:
 * SinaLogin and isInstallSina use the handler and share API it creates. On a valid login,
 * WbAuthListener saves the token and stores it in preferences. It also posts the openid and token
 * to the handler and asks UsersAPI for the profile, which mListener copies into the application's
 * user. Sharing goes through the share API, authorizing first when no valid token is stored, and
 * onResponse logs the outcome by error code.
 */
package com.mivaro.babeshow.core.Logon.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.utils.LogUtil;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.core.Logon.model.SINATokenData;
import com.mivaro.babeshow.core.share.SinaApi.openapi.UsersAPI;
import com.mivaro.babeshow.core.share.model.ErrorInfo;
import com.mivaro.babeshow.core.share.model.User;
import com.mivaro.babeshow.utils.LogBabyShow;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SinaIntegrated implements IWeiboHandler.Response {
	/**
	 * Weibo user id parsed from the last successful login; getUserInfo and the retry in mListener
	 * read it.
	 */
	private static long uid;
	public static final int SHARE_ALL_IN_ONE = 2;
	/**
	 * Set by the constructor; sendMultiMessage uses it instead of its own context argument, so an
	 * instance must exist before that path runs.
	 */
	private static BaseActivity mContext;
	private static UsersAPI mUsersAPI ;
	/** 当前的访问令牌 */
    private static Oauth2AccessToken mAccessToken;

    private static AuthInfo mAuthInfo;

    private static SsoHandler mSsoHandler;
    /**
     * Receives the login result message; set on each SinaLogin call.
     */
    private static Handler mHandler;
    private static IWeiboShareAPI  mWeiboShareAPI = null;
    private static String TAG= "SinaIntegrated==";
    
    /**
     * Rebuilds the auth info, SSO handler and share API and reloads the stored token, overwriting
     * the static fields for every user of this class.
     */
    public void regToSina(BaseActivity context){
    	
 		mAuthInfo = new AuthInfo(context, "YOUR_SINA_APP_KEY", "https://api.weibo.com/oauth2/default.html",
 				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
 		mSsoHandler = new SsoHandler(context, mAuthInfo);
 		// Reads the saved token so that SinaLogin can check it and updateTokenView can show it.
 		mAccessToken = AccessTokenKeeper.readAccessToken(context);
 		
		// Registering the app with the Weibo client comes before any share request is sent.
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, "YOUR_SINA_APP_KEY");
		mWeiboShareAPI.registerApp(); 
    }
    
	/**
	 * Starts SSO authorization and returns at once; the new token arrives later in
	 * WbAuthListener.onComplete.
	 */
	public static void SinaLogin(BaseActivity context,Handler handler){
		mHandler=handler;
		mSsoHandler.authorize(new WbAuthListener(context));
        // Tests the token loaded by regToSina, not the one authorization returns, and only logs it
        // when it is valid.
        if (mAccessToken.isSessionValid()) {
            updateTokenView(true);
        }
	}
	
	/**
	 * Needs regToSina (or shareToSinaBlog) to have run first, since mWeiboShareAPI starts as null.
	 */
	public static boolean isInstallSina(){
		if (mWeiboShareAPI.isWeiboAppInstalled()) {
			return true;
		}else{
			return false;
		}
	}
 	 	
	   /**
     * 微博登录授权回调。
     */
    public static class WbAuthListener implements WeiboAuthListener {
    	/**
    	 * Shadows the outer TAG with the same value, so its log lines share the outer prefix.
    	 */
    	private String TAG = SinaIntegrated.TAG;
    	
    	private Context mContext ;
    	
    	/**
    	 * The context is used for the cookie manager, token storage and the UsersAPI.
    	 */
    	public WbAuthListener(Context context) {
			mContext=context;
		}
    	
    	private Oauth2AccessToken mAccessToken;
        @Override
        public void onComplete(Bundle values) {
        	LogBabyShow.d(TAG+"===WbAuthListener==onComplete");
            // The cookie sync manager is created before the token is parsed; its instance is
            // requested here and not used.
            CookieSyncManager.createInstance(mContext);
    		CookieManager.getInstance();
    		
            // 从 Bundle 中解析 Token
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            // A token counts only when the SDK reports the session valid; otherwise only the
            // returned code is logged.
            if (mAccessToken.isSessionValid()) {
                // 显示 Token
                updateTokenView(false);
                
                // 保存 Token
                AccessTokenKeeper.writeAccessToken(mContext, mAccessToken);
                
                // Replaces the shared UsersAPI with one bound to the new token; getUserInfo fails
                // until this line has run once.
                mUsersAPI = new UsersAPI(mContext, "YOUR_SINA_APP_KEY", mAccessToken);
                // Throws NumberFormatException if the returned uid is not numeric, which stops the
                // rest of this method.
                uid = Long.parseLong(mAccessToken.getUid());
                
                // The handler passed to SinaLogin receives message code 30 with the openid and
                // token, before the profile request starts.
                SINATokenData tokendata =  new  SINATokenData();
        		tokendata.setSinaopenid(uid+"");
        		tokendata.setSinatoken(mAccessToken.getToken());
        		Message message = new Message();
        		message.obj = tokendata;
        		message.what = 30;
        		mHandler.sendMessage(message);
                // Asynchronous; the nickname and avatar arrive in mListener.
                mUsersAPI.show(uid, mListener);
               
                /**
                 * @description 保存第三方登录token  
                 */  
				MainApplication.getInstance().getPrefs().edit()
						.putString("thirdpartId", "3").commit();
				// Each preference key is written in its own edit and committed synchronously, so a
				// crash between them can leave only some of the four keys set.
				MainApplication.getInstance().getPrefs().edit()
						.putString("thirdopenId", uid + "").commit();
				MainApplication.getInstance().getPrefs().edit()
						.putString("thirdaccessToken", mAccessToken.getToken())
						.commit();
				MainApplication.getInstance().getPrefs().edit()
						.putBoolean("isThirdLogin", true).commit();
				LogBabyShow.d("新浪==openid=="+uid);
				
				
				LogBabyShow.d("weibosdk_demo_toast_auth_success+uid="+uid);
            } else {
                // Failure path: the code string is added to the log only when it is non-empty.
                String code = values.getString("code");
                String message ="weibosdk_demo_toast_auth_failed";
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                LogBabyShow.d(TAG+"===message=="+message);
               
            }
        }

        @Override
        public void onCancel() {
        	LogBabyShow.d(TAG+"===onCancel=="+"weibosdk_demo_toast_auth_canceled;");
        }

        @Override
        public void onWeiboException(WeiboException e) {
        	LogBabyShow.d(TAG+"===onWeiboException=="+"Auth exception : " + e.getMessage());
            
        }
    }
    
	/**
	 * Only stores the activity; regToSina has to be called separately to set up the SDK objects.
	 */
	public SinaIntegrated(BaseActivity context) {
		mContext = context;							
	}
	
	public static SsoHandler getSsoHandler() {
		return mSsoHandler;
	}
	
	public static IWeiboShareAPI getIWeiboShareAPI() {
		return mWeiboShareAPI;
	}
	
	/**
	 * 分享图片和文字到新浪微博
	 * @param context
	 * @param title
	 * @param discribe
	 * @param bitmap
	 */
	public static void sharePictureToSina(final BaseActivity context,String title,String discribe,Bitmap bitmap){
		//初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
       
        /***
         * 设置微博文本
         */
        weiboMessage.textObject=getTextObj(title);
        /***
         * 设置微博图片
         */
        weiboMessage.imageObject = getImageObj(bitmap);
         
        // Request carrying the text and image objects built just above.
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The current millisecond count serves as the transaction id, so two requests in the same
        // millisecond share an id.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
                
		AuthInfo authInfo = new AuthInfo(context, "YOUR_SINA_APP_KEY", "https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		// Uses an empty token when nothing is stored; the SDK's listener below then saves any
		// token it returns.
		Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(context.getApplicationContext());
		String token = "";
		if (accessToken != null) {
			token = accessToken.getToken();
		}
		// Uses the share API from regToSina or shareToSinaBlog; errors and cancellation are
		// ignored.
		mWeiboShareAPI.sendRequest(context, request, authInfo, token, new WeiboAuthListener() {
		
			@Override
			public void onWeiboException(WeiboException arg0) {
				
			}
			
			@Override
			public void onComplete(Bundle bundle) {
				Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
				AccessTokenKeeper.writeAccessToken(context, newToken);
			}
			
			@Override
			public void onCancel() {
				
			}
		});
		
	}
	

    public static void shareWapPageToSina() {
     
		}
   /**
    * 文本
    * @param text
    * @return
    */
    private static TextObject getTextObj(String text){
    	// Wraps the title as the text part of the Weibo message.
    	TextObject textObject = new TextObject();
    	textObject.text = text;
    	return textObject;
    }
   /**
    * 图片
    * @param bm
    * @return
    */
    private static ImageObject getImageObj(Bitmap bm){
    	// Wraps the bitmap as it is, with no null check, unlike sendMultiMessage.
    	ImageObject imageObject = new ImageObject();
    	imageObject.setImageObject(bm);
    	return imageObject;
    }
    /**
     * 分享到新浪博客
     * @param context
     * @param text
     * @param pic
     */
    public static void shareToSinaBlog(final BaseActivity context,final String text,final Bitmap pic){
    	// Repeats the regToSina setup so this path works even if regToSina was never called.
    	mAuthInfo = new AuthInfo(context, "YOUR_SINA_APP_KEY", "https://api.weibo.com/oauth2/default.html",
    			"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
 		mSsoHandler = new SsoHandler(context, mAuthInfo);
 		mAccessToken = AccessTokenKeeper.readAccessToken(context);
 		
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, "YOUR_SINA_APP_KEY");
		mWeiboShareAPI.registerApp();
        // With a valid stored token the message is sent at once; otherwise authorization runs
        // first and sending follows on success.
        if (mAccessToken.isSessionValid()) {
        	LogBabyShow.d(TAG+"======isSessionValid111");
        	sendMultiMessage(context,text,pic);
        }else{
        	LogBabyShow.d(TAG+"======isSessionValid222");
        	// Anonymous listener: unlike WbAuthListener it saves the token without storing the uid
        	// or login preferences, then shares.
        	mSsoHandler.authorize(new WeiboAuthListener() {
	    		
	    		@Override
	    		public void onWeiboException(WeiboException arg0) {
	    			LogBabyShow.d(TAG+"4444444444444444"+arg0);
	    		}
	    		
	    		@Override
	    		public void onComplete(Bundle values) {
	    			LogBabyShow.d(TAG+"111111111111111111");
	    			Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(values);
	                // Sends only when the new token is valid; an invalid one is logged with any
	                // returned code.
	                if (newToken.isSessionValid()) {
	                	LogBabyShow.d(TAG+"333333333333333333333333");
	                    // 保存 Token
	                    AccessTokenKeeper.writeAccessToken(context, newToken);
	                    sendMultiMessage(context,text,pic);
	                } else {
	                    // The log text says share success even on this authorization failure path.
	                    String code = values.getString("code");
	                    String message = "R.string.weibosdk_demo_toast_share_success";
	                    if (!TextUtils.isEmpty(code)) {
	                        message = message + "\nObtained the code: " + code;
	                    }
	                    LogBabyShow.d(message+"00000000000000");
	                }
	    		}
	    		
	    		@Override
	    		public void onCancel() {
	    			LogBabyShow.d(TAG+"======0000000000取消");
	    		}
	    	});         
        }
    }
    /**
     * Builds one request from text and an optional picture and sends it through the shared share
     * API and mAuthInfo.
     */
    private static void sendMultiMessage(Context context,String text,Bitmap pic){

		// 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());

			WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
			TextObject textObject = new TextObject();
				textObject.text = text;
			weiboMessage.textObject=textObject;
			// A null picture gives a text-only message.
			if(pic!=null){
				ImageObject imgoObject = new ImageObject();
				imgoObject.setImageObject(pic);
				weiboMessage.imageObject=imgoObject;
			}
			request.multiMessage = weiboMessage;
			// Reads the token through mContext, so the constructor must have run; an empty token
			// is sent when none is stored.
			Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(mContext);
			String token = "";
			if (accessToken != null) {
				token = accessToken.getToken();
			}
			// On completion the returned token overwrites the stored one.
			mWeiboShareAPI.sendRequest(mContext, request, mAuthInfo, token, new WeiboAuthListener() {
			
				@Override
				public void onWeiboException(WeiboException arg0) {
				}
				
				@Override
				public void onComplete(Bundle bundle) {
					Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
					AccessTokenKeeper.writeAccessToken(mContext, newToken);
					LogBabyShow.d("onAuthorizeComplete");
				}
				
				@Override
				public void onCancel() {
				}
			});
    	
   
	
    }
    /**
     * 获取用户信息
     */
    public void getUserInfo(){
    	// Needs a completed login: mUsersAPI and uid are set only in WbAuthListener.onComplete.
    	mUsersAPI.show(uid, mListener);
		
    	
    }
    /**
     * 微博 OpenAPI 回调接口。
     */
    private static RequestListener mListener = new RequestListener() {
        // Shared by every profile request; runs for both the post-login lookup and getUserInfo.
        @Override
        public void onComplete(String response) {
            // An empty response is ignored without logging.
            if (!TextUtils.isEmpty(response)){

            	LogUtil.i(TAG, response);
               
                // A response that does not parse to a user is logged and leaves the application
                // user unchanged.
                User user = User.parse(response);
                if (user != null) {
                	StringBuffer str = new StringBuffer();
                	str.append("获取User信息成功，用户昵称：");
                	str.append(user.screen_name);
                	str.append("用户头像："+user.profile_image_url);
                	str.append(";用户头像2："+user.profile_url);
                	// Copies the avatar URL and nickname into the application's second user
                	// object.
                	MainApplication.getInstance().getUser_2().setIconUrl(user.profile_image_url); 
                	MainApplication.getInstance().getUser_2().setName(user.screen_name);
                	LogBabyShow.d("获取User信息成功，用户昵称："+user.screen_name+";str="+str);
                } else {
                	LogBabyShow.d(TAG+"user=null===="+response);
                }
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            LogUtil.e(TAG, e.getMessage());
            // The parsed error is logged below, after the retry is issued.
            ErrorInfo info = ErrorInfo.parse(e.getMessage());
            LogBabyShow.d("xyz sina getuserinfo=onWeiboException");
            LogBabyShow.d("xyz sina getuserinfo=uid="+uid);
            // 获取失败后重新请求用户信息
            mUsersAPI.show(uid, mListener);
            LogBabyShow.d(TAG+"onWeiboException===="+info.toString());
        }
    };

    /**
     * Builds a log line from the class-level token's expiry time; hasExisted adds a prefix for a
     * token that was already stored.
     */
    private static void updateTokenView(boolean hasExisted) {
        // The expiry is in milliseconds and is formatted in the device's default time zone.
        String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").
            format(new Date(mAccessToken.getExpiresTime()));
        String format = "weibosdk_demo_token_to_string_format_1";
        LogBabyShow.d(String.format(format, mAccessToken.getToken(), date));
        String message = String.format(format, mAccessToken.getToken(), date);
        if (hasExisted) {
            message = "weibosdk_demo_token_has_existed" + "\n" + message;
        }
        LogBabyShow.d(TAG+"updateTokenView message=="+message);
    }

	/**
	 * Called with the result of a share request sent through the share API.
	 */
	@Override
	public void onResponse(BaseResponse baseResp) {
		 // Error code 0 is logged as success, 1 as cancelled, and 2 as failure with the SDK's
		 // message.
		 switch (baseResp.errCode) {
	        case 0:
	        	LogBabyShow.d(TAG+"分享成功");
	            break;
	        case 1:
	        	LogBabyShow.d(TAG+"取消分享");
	            break;
	        case 2:
	        	LogBabyShow.d(TAG+"微博分享失败" + "Error Message: " + baseResp.errMsg);
	            break;
	        // Any other code is dropped without logging.
	        default:
	            break;
	        }
		
	}
}
