/*
 * Drives the login screen: a password login runs through a loader, while QQ, Weibo and WeChat
 * logins get their results by Handler message, broadcast or onActivityResult and post them to the
 * server's third-party login endpoints. Every successful path stores the returned token in shared
 * preferences and on the application's user object, then calls getAccountInfo. That handler starts
 * the family-list request, and GetFamilyListHandler picks the next screen (home, family selection
 * or add baby) and finishes this activity. When a third-party login returns ret 10011, a
 * registerByThird request is sent, and its success joins the same account-then-family chain. The
 * one loading dialog is shown before each request and dismissed by whichever handler ends the
 * chain or fails.
 */
package com.mivaro.babeshow.core.Logon.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.BeforeHomeActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.Logon.dao.LoginDao;
import com.mivaro.babeshow.core.Logon.model.Familylist;
import com.mivaro.babeshow.core.Logon.model.FamilylistBean;
import com.mivaro.babeshow.core.Logon.model.LoginUserInfo;
import com.mivaro.babeshow.core.Logon.model.QQThirdLoginData;
import com.mivaro.babeshow.core.Logon.model.SINATokenData;
import com.mivaro.babeshow.core.Logon.model.ThirdLoginData;
import com.mivaro.babeshow.core.Logon.model.ThirdRegisterData;
import com.mivaro.babeshow.core.Logon.request.LoginRequest;
import com.mivaro.babeshow.core.Logon.util.QQIntegrated;
import com.mivaro.babeshow.core.Logon.util.SinaIntegrated;
import com.mivaro.babeshow.core.Logon.util.WeiXinIntegrated;
import com.mivaro.babeshow.core.Logon.view.DelImgView;
import com.mivaro.babeshow.core.babyinfo.activity.AddBabyActivity;
import com.mivaro.babeshow.core.babyinfo.activity.SelectFamilyActivity;
import com.mivaro.babeshow.core.family.activity.AssociateFamilyActivity;
import com.mivaro.babeshow.core.home.HomeActivity;
import com.mivaro.babeshow.core.home.model.AccountInfo;
import com.mivaro.babeshow.core.mine.model.UpdateAccount;
import com.mivaro.babeshow.core.netcache.ACache;
import com.mivaro.babeshow.loginnetwork.ExceptionHandler;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;
import com.mivaro.babeshow.utils.FunctionUtil;
import com.mivaro.babeshow.utils.LogBabyShow;
import com.tencent.tauth.Tencent;

import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lib.niftymodaldialogeffects.Effectstype;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements LoginRequest.LoginPage so that the loader started in sendPPLoginRequest reports back
 * through updateUI and handleException.
 */
public class LoginActivity extends BeforeHomeActivity implements View.OnClickListener,LoginRequest.LoginPage {

	private Tencent mTencent;
	private TextView mTvRegister;//注册按钮
	private EditText mEtAccount;//账号
	private DelImgView mIvDelaccount;//账号删除按钮
	private EditText mEtPwd;//密码
	/**
	 * accountstr, pwdstr and codestr are filled by chechInput from the text fields. accountstr is
	 * reused later as a fallback nickname and saved as the last login account.
	 */
	private String accountstr;//账号name
	private String pwdstr;//密码
	private String codestr;//验证码
	private String QQOpenId;
	private String QQAccessToken;
	/**
	 * Registered in initView and unregistered in onDestroy; it carries the WeChat result into
	 * sendThirdWeixinLoginRequest.
	 */
	private CallBackFromWXReceiver callbackwxReciver = new CallBackFromWXReceiver();
	private DelImgView mIvDelpwd;//密码删除按钮
	private EditText mEtCode;//验证码
	private TextView mForgetPwd;//忘记密码
	private TextView mTvLogin;//登录按钮
	private LinearLayout mLLcodeView;//验证码布局
	private ImageView mIvCodeimg;//验证码
	private ImageView mTv_QQlogon;//QQ登录
	private ImageView mTv_Weixinlogon;//微信登录
	private ImageView mTv_Sinalogon;//Sina登录
	private String TAG = "LoginActivity===";
	/**
	 * QQ profile JSON taken from mHandler message 13. It is kept in a field because
	 * ThirdLoginQQHandler reads it again when it has to register the account.
	 */
	private JSONObject QQuserjson;
	/**
	 * Null for a password login and QQ, WX or WB for the SDK buttons. onActivityResult routes by
	 * it, and the success handlers save it as loginfrom. Resetting it to null on the login button
	 * makes getAccountInfo store isThirdLogin as false.
	 */
	private String mLoginType;
	private StringBuffer imgcodeurl;
	private TextView mTvforgetpwd;
	/**
	 * Generated once in initView. The same value is sent in the password-login bundle and appended
	 * to the captcha image URL, so both requests carry one identifier for as long as this screen
	 * lives.
	 */
	private String mUUID;//网络请求uuid
	/**
	 * Set by updateUI when the server answers needVerifyCode and cleared on other failures. It
	 * switches chechInput to the code-check branch and makes the login button send codestr instead
	 * of an empty string.
	 */
	private boolean isNeedCode = false;
	private boolean firstClickLogin = true;
	private boolean isFromWX;
	private String lastFamilyId;
	/**
	 * Single loading dialog shared by every request. It is created in initView, and most handlers
	 * check it for null and for isShowing before dismissing it.
	 */
	Dialog dialog;
	/**
	 * inviteCode and joinType come from the launching intent and are only acted on by JoinDone
	 * after navigation.
	 */
	private String inviteCode;
	private String joinType;

	
	/**
	 * Used for the captcha image. The later cacheInMemory(false) and cacheOnDisk(false) override
	 * the earlier true values, so every showCodeview call downloads the image again even though
	 * the URL stays the same.
	 */
	public DisplayImageOptions imageOptionsFade = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(R.drawable.kongbai)
			.showImageOnFail(R.drawable.imgcode_isnull).cacheInMemory(false)
			.cacheOnDisk(false).build();

	private static final int NUM_ZERO = 0;
	private static final int NUM_ONE = 1;
	private static final int NUM_TWO = 2;


	/**
	 * Builds a confirm/cancel dialog on the inherited dialogBuilder. Confirming posts the captured
	 * QQ profile JSON through sendQQThirdLoginRequest, and cancelling dismisses the dialog.
	 */
	private void showLogoutDialog(String openid,String acctoken,final JSONObject QQuserjson,String type) {
		dialogBuilder.withButton1Text("确定")
		.withButton2Text("取消")
		.withMessage("确认第三方登录吗?")
		.withEffect(Effectstype.RotateBottom)
		.withDuration(200)
		.setButton1Click(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogBuilder.show();
				sendQQThirdLoginRequest(QQuserjson,"QQ");
				
			}
		})
		.setButton2Click(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogBuilder.dismiss();
			}
		})
		.show();	
	}
	//第三方登录回调,获取openId，accessToken
	public Handler mHandler = new Handler() {
		// The SDK helpers post their results here with what codes 30, 13 and 53. Each branch
		// checks the obj type before casting, so a message with an unexpected payload is ignored
		// and no ClassCastException is thrown.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Weibo: the token data goes straight to the generic third-party login with loginType
			// WEIBO.
			case 30:
				if (msg.obj instanceof SINATokenData) {
					LogBabyShow.d("ydq sina success back=======");
					SINATokenData sinatoken = (SINATokenData) msg.obj;
					sendThirdLoginRequest(sinatoken.getSinaopenid(), sinatoken.getSinatoken(),"WEIBO");
				}
				
				break;
			// QQ: the profile JSON is stored in QQuserjson before sending, because
			// ThirdLoginQQHandler's registration branch reads that field again.
			case 13:
				if (msg.obj instanceof JSONObject) {
					QQuserjson = (JSONObject) msg.obj;
					 sendQQThirdLoginRequest(QQuserjson,"QQ");
				}

				LogBabyShow.d("ydq qq success  qqytyt");

				break;
			// Only copies the QQ openId and access token into fields; no request is sent from this
			// branch.
			case 53:
				if (msg.obj instanceof LoginUserInfo) {

					LoginUserInfo mloginuser = (LoginUserInfo) msg.obj;
					QQOpenId = mloginuser.getUseropenId();
					QQAccessToken = mloginuser.getUserAccesstoken();
				}
				
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Read before initView because initView uses isFromWX to show the loading dialog at once.
		isFromWX = getIntent().getBooleanExtra("isFromWX", false);
		// Weibo registration runs on every creation, before any button can reach
		// SinaIntegrated.SinaLogin.
		SinaIntegrated sinaIn = new SinaIntegrated(this);//注册登录微博
		sinaIn.regToSina(this);
		inviteCode = getIntent().getStringExtra("wx_to_login_invite_code");
		joinType = getIntent().getStringExtra("wx_to_login_type");
		
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Page start here and page end in onPause use the same label, so StatService sees matched
		// pairs for this page.
		StatService.onPageStart(this, "登录页");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "登录页");
	}

	private void initView() {
		// Created first so that the isFromWX branch below and every request method can find it.
		dialog = getLoadingDialog(this, "数据加载中...", false);
		mTvLogin = (TextView) findViewById(R.id.tv_login);
		mLLcodeView = (LinearLayout) findViewById(R.id.code_view);
		
		mEtAccount = (EditText) findViewById(R.id.ed_account);
		mEtAccount.clearFocus();
		
		mIvDelaccount = (DelImgView) findViewById(R.id.img_deleteaccount);
		mIvDelaccount.setOperEditText(mEtAccount);
		
		mEtPwd = (EditText) findViewById(R.id.ed_pwd);
		mEtPwd.clearFocus();
		
		mIvDelpwd = (DelImgView) findViewById(R.id.img_deletepwd);
		mIvDelpwd.setOperEditText(mEtPwd);
		mEtCode = (EditText) findViewById(R.id.ed_code);
		mIvCodeimg = (ImageView) findViewById(R.id.iv_imgcode);
		mForgetPwd = (TextView) findViewById(R.id.tv_forgetpwd);
		mTvRegister = (TextView) findViewById(R.id.tv_register);

		mTv_QQlogon = (ImageView) findViewById(R.id.img_qq);
		mTv_Sinalogon = (ImageView) findViewById(R.id.img_sina);

		mTv_Weixinlogon = (ImageView) findViewById(R.id.img_weixin);
		mTvRegister.setOnClickListener(this);
		mTv_Weixinlogon.setOnClickListener(this);
		mTv_QQlogon.setOnClickListener(this);
		mTv_Sinalogon.setOnClickListener(this);

		// The receiver stays registered from here until onDestroy. A broadcast with this action
		// that arrives while another app is in front still reaches this activity.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("broadcast_callback_fromwx");
		registerReceiver(callbackwxReciver, intentFilter);

		// When launched from WeChat, only the loading dialog is shown here. The login request
		// itself comes from CallBackFromWXReceiver.
		if (isFromWX) {
			if (dialog != null) {

				dialog.show();
			}
			String wxopenid =getIntent().getStringExtra("wxopenid");
			String wxtoken =getIntent().getStringExtra("wxtoken");
			

		}
		// The last account is prefilled only after a password login. GetAccountDataHandler stores
		// isThirdLogin as mLoginType != null, so after a QQ, WeChat or Weibo login the field stays
		// empty.
		boolean isthirdlogin = MainApplication.getInstance().getPrefs()
				.getBoolean("isThirdLogin", false);
		if (!isthirdlogin) {
			String lastaccount = MainApplication.getInstance().getPrefs()
					.getString("lastloginAccount", "");
			mEtAccount.setText(lastaccount);
		}
		mTvLogin.setOnClickListener(this);
		mTvRegister.setOnClickListener(this);
		mForgetPwd.setOnClickListener(this);
		mUUID = UUID.randomUUID().toString();
		
	}

	/**
	 * Queries whether WeChat and Weibo are installed through the integration helpers.
	 */
	private void showThirdLogin() {
		boolean isWXinstalled = WeiXinIntegrated.isInstallWX(this);
		if (!isWXinstalled) {
			
		}
		boolean isSinainstalled = SinaIntegrated.isInstallSina();
		if (!isSinainstalled) {
			
		}

	}

	@Override
	public void onClick(View view) {
		// One listener for all buttons, chosen by view id. The captcha image only becomes
		// clickable once updateUI registers it after a code is required.
		switch (view.getId()) {
		case R.id.tv_mobileback:
			finish();
			break;
		case R.id.iv_imgcode:
			showCodeview();
			break;
		// Clears mLoginType so the success chain records a password login. After validation, the
		// typed code is sent only when isNeedCode is set; otherwise an empty string goes into the
		// bundle.
		case R.id.tv_login:
			mLoginType = null;
			if (chechInput()) {

				if (isNeedCode) {
					sendPPLoginRequest(codestr);
				} else {
					sendPPLoginRequest("");
				}
			}
			break;
		case R.id.tv_register:
			Intent it = new Intent(this, RegisterActivity.class);
			startActivity(it);
			break;
		case R.id.tv_forgetpwd:
			Intent intentpwd = new Intent(this, ForgetPwdActivity.class);
			startActivity(intentpwd);
			break;

		// For WeChat the type is set after the SDK call. The result comes back through the
		// broadcast receiver, not through onActivityResult.
		case R.id.img_weixin:
			WeiXinIntegrated.WXLogin(LoginActivity.this);
			mLoginType = "WX";
			break;

		// QQ and Weibo set the type before starting, because onActivityResult routes their SDK
		// results by mLoginType.
		case R.id.img_qq:
			mLoginType = "QQ";
			QQIntegrated.QQLogin(LoginActivity.this, mHandler);
			break;
		case R.id.img_sina:
			mLoginType = "WB";
			SinaIntegrated.SinaLogin(LoginActivity.this, mHandler);

			break;

		default:
			break;
		}
	}

	/**
	 * Copies the three fields into accountstr, pwdstr and codestr and returns true only if every
	 * check passes; each failure shows a toast and returns false. The checks run in order: empty
	 * account, empty password, then either the code check (when isNeedCode is set) or the space
	 * and length checks. In code mode, spaces and password length are not checked.
	 */
	private boolean chechInput() {
		boolean chechresult = false;
		Matcher accountMatcher = null;
		Pattern accountPatternOne = null;
		Pattern accountPatternAnother = null;
		accountstr = mEtAccount.getText().toString();
		pwdstr = mEtPwd.getText().toString();
		codestr = mEtCode.getText().toString();
		accountPatternOne = Pattern.compile("^\\d{12,50}$");
		accountMatcher = accountPatternOne.matcher(accountstr);
		accountPatternAnother = Pattern.compile("^\\d{1,10}$");
		accountMatcher = accountPatternAnother.matcher(accountstr);
		

		if (TextUtils.isEmpty(accountstr)) {
			displayToast("请输入登录账号");
		} else if (TextUtils.isEmpty(pwdstr)) {
			displayToast("请输入密码");
			} else {
					if (isNeedCode) {
						if (TextUtils.isEmpty(codestr)) {
							displayToast("请输入验证码");
						} else {
							
							// Rejects a code containing any character in the class: angle
							// brackets, ASCII or full-width semicolon, curly single quotes or a
							// space. For example "ab 12" fails on the space, while "ab12" passes.
							String eL = "[<>；‘’\\; ]";
							Pattern p = Pattern.compile(eL); // 传入例外字符的正则表达式

							Matcher m = p.matcher(codestr);
							if (m.find()) {
								displayToast("验证码输入有误");
								return chechresult;
							} else {
								chechresult = true;
							}

						}

					} else {
						// A space anywhere in the account or the password fails before the length
						// check runs.
						if (accountstr.contains(" ") || pwdstr.contains(" ")) {
							displayToast("用户名输入出错，请检查");
							return chechresult;
						}
						// Length is counted in chars: a 6-char password passes, and 5 or 21 chars
						// fail.
						if (pwdstr.length() < 6 || pwdstr.length() > 20) {
							displayToast("密码为6至20个字符，请使用字母加数字或符号的组合");
						} else {
							chechresult = true;
						}
					}

				}

		return chechresult;
	}

	/**
	 * Posts the WeChat credentials to thirdpart/login.do. The receiver passes the unionId in as
	 * the openId parameter. ThirdLoginWeixinHandler takes the reply.
	 */
	private void sendThirdWeixinLoginRequest(String unionid,
			String accesstoken,String logtype) {
		RequestParams params = new RequestParams();
		params.put("loginType", logtype);
		params.put("openId", unionid);
		params.put("accessToken", accesstoken);
		if (dialog != null) {
			dialog.show();
		}
		NetClient.post(MainApplication.getInstance().getConfig().host
				+ "thirdpart/login.do", params, new ThirdLoginWeixinHandler());
	}

	/**
	 * Generic third-party login, used by the Weibo path. It shows the loading dialog and leaves
	 * dismissing it to ThirdLoginHandler or the later chain.
	 */
	private void sendThirdLoginRequest(String openid, String accesstoken,String logtype) {
		RequestParams params = new RequestParams();
		params.put("loginType", logtype);
		params.put("openId", openid);
		params.put("accessToken", accesstoken);
		if (dialog != null) {
			dialog.show();
		}
		NetClient.post(MainApplication.getInstance().getConfig().host
				+ "thirdpart/login.do", params, new ThirdLoginHandler());
	}

	/**
	 * Handles the WeChat login reply. On ret 10011 it builds the registration inline from the
	 * stored thirdUnionId instead of calling registerByThirdRequest.
	 */
	private final class ThirdLoginWeixinHandler extends
			CustomHttpResponseHandler<ThirdLoginData> {

		@Override
		public ThirdLoginData parseJson(String src) {
			LogBabyShow.d("ydq===ThirdLogin==src===" + src);
			ThirdLoginData bean = null;
			try {
				Gson gson = new Gson();
				if (!TextUtils.isEmpty(src)) {
					bean = gson.fromJson(src, ThirdLoginData.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bean;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				ThirdLoginData response) {

			// On ret 0, the token and login source are saved in one commit and the account chain
			// starts. On ret 10011, the token is kept as a registration token and a
			// registerByThird request is posted. Any other ret closes the dialog and shows a retry
			// message.
			if (statusCode == 200 && (response != null)) {
				String ret = response.getRet();
				// A reply without a data object gives a null token instead of throwing.
				String tokenid = response.getData() == null ? null : response.getData().getTokenId();
				if ("0".equals(ret)) {
					
					MainApplication.getInstance().getPrefs()
							.edit().putString("lastlogintoken", tokenid)
							.putString("loginfrom", mLoginType).commit();
					MainApplication.getInstance().getUser_2().setToken(tokenid);
					getAccountInfo();
				} else if (("10011").equals(ret)) {
					LogBabyShow.d("ydq sina success NEED_FIRT_BIND=======");
					MainApplication.getInstance().getUser_2()
							.setRegToken(tokenid);
					RequestParams params = new RequestParams();
					String nickname = MainApplication.getInstance().getUser_2()
							.getName();
					String iconUrl = MainApplication.getInstance().getUser_2()
							.getIconUrl();
					String thirdpartId = MainApplication.getInstance()
							.getPrefs().getString("thirdpartId", "");
					String accessToken = MainApplication.getInstance()
							.getPrefs().getString("thirdaccessToken", "");
					// The stored thirdUnionId is sent as openId. This matches the login request,
					// which also sends the WeChat unionId as openId.
					String unionis = MainApplication.getInstance().getPrefs().getString("thirdUnionId", "");
					params.put("nickName", nickname);
					LogBabyShow.d("thirdregister=nickName=="+nickname);
					LogBabyShow.d("thirdregister=thirdpartId=="+thirdpartId);
					LogBabyShow.d("thirdregister=iconUrl=="+iconUrl);
					// The access token is masked in the log: "***" when present, empty when
					// absent.
					LogBabyShow.d("thirdregister=accessToken=="+(TextUtils.isEmpty(accessToken) ? "" : "***"));
					LogBabyShow.d("thirdregister=unionId=="+unionis);
					params.put("iconUrl", iconUrl);
					params.put("thirdPartId", thirdpartId);
					params.put("openId", unionis);
					params.put("accessToken", accessToken);
					params.put("accountSource", "2");
					params.put("packageChannel", MainApplication.getInstance()
							.getCHANNELNAME());
					NetClient.postReg(MainApplication.getInstance()
							.getConfig().host + "registerByThird.do",
							params, new registerByThirdHandler());
				} else {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					displayToast(R.string.try_later);
				}

			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String errorResponse) {

			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}

	}

	/**
	 * Same ret handling as ThirdLoginWeixinHandler, except that ret 10011 calls
	 * registerByThirdRequest, which sends the stored thirdopenId as openId.
	 */
	private final class ThirdLoginHandler extends
			CustomHttpResponseHandler<ThirdLoginData> {

		@Override
		public ThirdLoginData parseJson(String src) {
			LogBabyShow.d("ydq===ThirdLogin==src===" + src);
			ThirdLoginData bean = null;
			try {
				Gson gson = new Gson();
				if (!TextUtils.isEmpty(src)) {
					bean = gson.fromJson(src, ThirdLoginData.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bean;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				ThirdLoginData response) {

			if (statusCode == 200 && (response != null)) {
				String ret = response.getRet();
				String tokenid = response.getData() == null ? null : response.getData().getTokenId();
				if ("0".equals(ret)) {
					MainApplication.getInstance().getPrefs()
							.edit().putString("lastlogintoken", tokenid)
							.commit();
					// Token and login source are committed in two separate edits; both finish
					// before getAccountInfo is called.
					MainApplication.getInstance().getPrefs().edit()
					.putString("loginfrom", mLoginType).commit();
					MainApplication.getInstance().getUser_2().setToken(tokenid);
					getAccountInfo();
				} else if (("10011").equals(ret)) {
					LogBabyShow.d("ydq sina success NEED_FIRT_BIND=======");
					MainApplication.getInstance().getUser_2()
							.setRegToken(tokenid);
					registerByThirdRequest();
				} else {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					displayToast(R.string.try_later);
				}

			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String errorResponse) {

			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}

	}
	/**
	 * Handles the reply from thirdpart/loginJson.do. Its ret 0 and error branches match the other
	 * login handlers, and its ret 10011 branch re-sends the QQ profile with the registration.
	 */
	private final class ThirdLoginQQHandler extends
	CustomHttpResponseHandler<QQThirdLoginData> {

@Override
public QQThirdLoginData parseJson(String src) {
	LogBabyShow.d("ydq===ThirdLogin==src===" + src);
	QQThirdLoginData bean = null;
	try {
		Gson gson = new Gson();
		if (!TextUtils.isEmpty(src)) {
			bean = gson.fromJson(src, QQThirdLoginData.class);
		}
	} catch (Exception e) {
		e.printStackTrace();
	}
	return bean;
}

@Override
public void onSuccess(int statusCode, Header[] headers,
		QQThirdLoginData response) {

	if (statusCode == 200 && (response != null)) {
		String ret = response.getRet();
		String tokenid = response.getData() == null ? null : response.getData().getTokenId();
		if ("0".equals(ret)) {
			MainApplication.getInstance().getPrefs()
					.edit().putString("lastlogintoken", tokenid)
					.commit();
			MainApplication.getInstance().getUser_2().setToken(tokenid);
			MainApplication.getInstance().getPrefs()
			.edit().putString("loginfrom", mLoginType)
			.commit();
			getAccountInfo();
		} else if (("10011").equals(ret)) {
			LogBabyShow.d("ydq sina success NEED_FIRT_BIND=======");
			MainApplication.getInstance().getUser_2()
					.setRegToken(tokenid);
			RequestParams params = new RequestParams();
			String nickname = MainApplication.getInstance().getUser_2()
					.getName();
			String iconUrl = MainApplication.getInstance().getUser_2()
					.getIconUrl();
			String thirdpartId = MainApplication.getInstance()
					.getPrefs().getString("thirdpartId", "");
			String openid = MainApplication.getInstance().getPrefs()
					.getString("thirdopenId", "");
			String accessToken = MainApplication.getInstance()
					.getPrefs().getString("thirdaccessToken", "");
			// The QQ profile fields and the credential parameters are added only when mLoginType
			// is QQ. thirdPartId is sent as the fixed value "1" here, not read from the stored
			// preference.
			if(("QQ").equals(mLoginType)){
				// Values come from the QQuserjson field set in mHandler case 13, so that field
				// must still hold the profile from this login.
				params.put("nickname", FunctionUtil.getJSONValue(QQuserjson, "nickname"));
			    params.put("gender", FunctionUtil.getJSONValue(QQuserjson, "gender"));
			    params.put("province",FunctionUtil.getJSONValue(QQuserjson,"province"));
			    params.put("city", FunctionUtil.getJSONValue(QQuserjson,"city"));
			    params.put("figureurl",FunctionUtil.getJSONValue(QQuserjson,"figureurl"));
			    params.put("qq_level",FunctionUtil.getJSONValue(QQuserjson, "level"));
			    params.put("qq_vip_level",FunctionUtil.getJSONValue(QQuserjson, "vip"));
			    params.put("is_yellow_vip", FunctionUtil.getJSONValue(QQuserjson, "is_yellow_vip"));
			    params.put("is_yellow_year_vip", FunctionUtil.getJSONValue(QQuserjson,"is_yellow_year_vip"));
			    params.put("yellow_vip_level", FunctionUtil.getJSONValue(QQuserjson,"yellow_vip_level"));
			    params.put("ret", FunctionUtil.getJSONValue(QQuserjson, "ret"));
			    params.put("is_lost", FunctionUtil.getJSONValue(QQuserjson, "is_lost"));
			    params.put("figureurl_1", FunctionUtil.getJSONValue(QQuserjson, "figureurl_1"));
			    params.put("figureurl_2", FunctionUtil.getJSONValue(QQuserjson, "figureurl_2"));
			    params.put("figureurl_qq_1", FunctionUtil.getJSONValue(QQuserjson, "figureurl_qq_1"));
			    params.put("figureurl_qq_2", FunctionUtil.getJSONValue(QQuserjson, "figureurl_qq_2"));
			    params.put("device_id", FunctionUtil.getDeviceId(LoginActivity.this));
			    params.put("device_name", FunctionUtil.getTelphoneModels(LoginActivity.this));
			    params.put("msg",  FunctionUtil.getJSONValue(QQuserjson, "msg"));
			    params.put("nickName", FunctionUtil.getJSONValue(QQuserjson, "nickname"));
				params.put("iconUrl", iconUrl);
				params.put("thirdPartId", "1");
				params.put("openId", openid);
				params.put("accessToken", accessToken);
				params.put("accountSource", "2");
			}
			
			
			params.put("packageChannel", MainApplication.getInstance()
					.getCHANNELNAME());
			NetClient.postReg(MainApplication.getInstance()
					.getConfig().host + "registerByThird.do",
					params, new registerByThirdHandler());
		} else {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			displayToast(R.string.try_later);
		}

	}
}

@Override
public void onFailure(int statusCode, Header[] headers,
		Throwable throwable, String errorResponse) {

	if (dialog != null && dialog.isShowing()) {
		dialog.dismiss();
	}
}

}

	/**
	 * Builds the registration from the user object's name and icon and from the thirdpartId,
	 * thirdopenId and thirdaccessToken preferences. The getString defaults turn any missing
	 * preference into an empty string.
	 */
	private void registerByThirdRequest() {
		RequestParams params = new RequestParams();
		String nickname = MainApplication.getInstance().getUser_2().getName();
		String iconUrl = MainApplication.getInstance().getUser_2().getIconUrl();
		String thirdpartId = MainApplication.getInstance().getPrefs()
				.getString("thirdpartId", "");
		String openid = MainApplication.getInstance().getPrefs()
				.getString("thirdopenId", "");
		String accessToken = MainApplication.getInstance().getPrefs()
				.getString("thirdaccessToken", "");
		String unionis = MainApplication.getInstance().getPrefs().getString("thirdUnionId", "");
		params.put("nickName", nickname);
		LogBabyShow.d("thirdregister=nickName=="+nickname);
		LogBabyShow.d("thirdregister=thirdpartId=="+thirdpartId);
		LogBabyShow.d("thirdregister=iconUrl=="+iconUrl);
		LogBabyShow.d("thirdregister=openId=="+openid);
		LogBabyShow.d("thirdregister=accessToken=="+(TextUtils.isEmpty(accessToken) ? "" : "***"));
		LogBabyShow.d("thirdregister=unionId=="+unionis);
		params.put("iconUrl", iconUrl);
		params.put("thirdPartId", thirdpartId);
		params.put("openId", openid);
		params.put("accessToken", accessToken);
		params.put("accountSource", "2");
		params.put("packageChannel", MainApplication.getInstance()
				.getCHANNELNAME());
		NetClient
				.postReg(
						MainApplication.getInstance().getConfig().host
								+ "registerByThird.do", params,
						new registerByThirdHandler());
	}

	/**
	 * Last step of third-party registration: on ret 0 it stores the new token and login source and
	 * starts getAccountInfo; otherwise it shows the server's message.
	 */
	private final class registerByThirdHandler extends
			CustomHttpResponseHandler<ThirdRegisterData> {

		@Override
		public ThirdRegisterData parseJson(String src) {
			LogBabyShow.d("ydq===Thirdregister==src===" + src);
			ThirdRegisterData bean = null;
			try {
				Gson gson = new Gson();
				if (!TextUtils.isEmpty(src)) {
					bean = gson.fromJson(src, ThirdRegisterData.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bean;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				ThirdRegisterData response) {
			// The dialog is dismissed before the reply is read, so on success the account and
			// family requests run without it visible.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (statusCode == 200 && (response != null)) {
				String ret = response.getRet();
				String errorMsg = response.getMsg();
				if ("0".equals(ret)) {
					dialog.hide();
					MainApplication
							.getInstance()
							.getPrefs()
							.edit()
							.putString("lastlogintoken",
									response.getData().getTokenId()).commit();
					MainApplication
							.getInstance()
							.getUser_2()
							.setToken(response.getData().getTokenId());
					MainApplication.getInstance().getPrefs()
					.edit().putString("loginfrom", mLoginType)
					.commit();
					getAccountInfo();

				} else {
					displayToast(errorMsg);
				}

			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String errorResponse) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}

	}

	/**
	 * Second step of every successful login. Each caller stores the token just before this call,
	 * and the request sends no parameters of its own.
	 */
	private void getAccountInfo() {
		NetClient.post(MainApplication.getInstance().getConfig().host
				+ "account/getAccount.do", null, new GetAccountDataHandler());
	}

	private final class GetAccountDataHandler extends
			CustomHttpResponseHandler<AccountInfo> {

		@Override
		public AccountInfo parseJson(String src) {
			LogBabyShow.d(TAG + "parseJson getAccount= " + src);
			AccountInfo bean = null;
			try {
				Gson gson = new Gson();
				if (!TextUtils.isEmpty(src)) {
					bean = gson.fromJson(src, AccountInfo.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bean;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				AccountInfo response) {
			LogBabyShow.d(TAG + "onSuccess getAccount= ");
			// On any 200 status, the family-list request starts first, whether or not the account
			// body parsed. The account fields are copied only when msg equals the success text.
			if (statusCode == 200) {
				sendGetFamilyListHandler();
				if (response != null) {
					String errorMsg = response.getMsg();
					if ("成功".equals(errorMsg)) {
						String accountid = response.getData().getAccountId();
						String nickname = response.getData().getNickName();
						String iconUrl = response.getData().getIconUrl();
						String phonenum = response.getData().getPhoneNo();
						// An empty nickname falls back to the typed account name, which is also
						// pushed to the server through updateAccount.do.
						if (TextUtils.isEmpty(nickname)) {
							MainApplication.getInstance().getUser_2()
									.setName(accountstr);
							RequestParams params = new RequestParams();
							params.put("nickname", accountstr);
							NetClient.get(MainApplication.getInstance()
									.getConfig().host
									+ "account/updateAccount.do",
									params, new UpdateAccountDataHandler());
						} else {
							MainApplication.getInstance().getUser_2()
									.setName(nickname);
						}
						MainApplication.getInstance().getUser_2()
								.setId(accountid);
						MainApplication.getInstance().getUser_2()
								.setName(nickname);
						MainApplication.getInstance().getUser_2()
								.setPhoneNum(phonenum);
						MainApplication.getInstance().getUser_2()
								.setIconUrl(iconUrl);
						// isThirdLogin and lastloginAccount feed the prefill check in initView the
						// next time this screen opens.
						MainApplication.getInstance().getPrefs()
								.edit().putBoolean("isThirdLogin", mLoginType != null)
								.commit();
						MainApplication.getInstance().getPrefs()
						.edit().putString("lastloginAccount", accountstr)
						.commit();
						

					}
				}

			}

		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String errorResponse) {

			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}

	}

	/**
	 * Handles the nickname update sent by GetAccountDataHandler. It hides the loading dialog and
	 * updates the user object from the reply.
	 */
	private final class UpdateAccountDataHandler extends
			CustomHttpResponseHandler<UpdateAccount> {

		@Override
		public UpdateAccount parseJson(String src) {

			LogBabyShow.d(TAG + "parseJson UpdateAccountInfo= " + src);
			UpdateAccount bean = null;
			try {
				Gson gson = new Gson();
				if (!TextUtils.isEmpty(src)) {
					bean = gson.fromJson(src, UpdateAccount.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bean;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				UpdateAccount response) {
			LogBabyShow.d(TAG + "onSuccess getAccount= ");
			dialog.hide();
			if (statusCode == 200 && (response != null)) {
				// "0".endsWith(ret) is true for ret "0" and also for an empty ret; "10" gives
				// false.
				if ("0".endsWith(response.getRet())) {
					MainApplication.getInstance().getUser_2().setName(accountstr);
					LogBabyShow.d(" Ebuy Account =null =update nickname Success");
				} else if (response.getData() == null) {
					displayToast(response.getMsg());

				} else {
					String accountid = response.getData().getAccountId();
					MainApplication.getInstance().getUser_2().setId(accountid);
				}

			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String errorResponse) {
		}
	}

	/**
	 * Third step of the chain: a GET with no parameters whose reply decides which screen follows.
	 */
	private void sendGetFamilyListHandler() {
		NetClient.get(MainApplication.getInstance().getConfig().host
				+ "family/getFamilyList.do", null, new GetFamilyListHandler());
	}

	private final class GetFamilyListHandler extends
			CustomHttpResponseHandler<Familylist> {

		/**
		 * Caches the raw body under the request URL before parsing, even when it is empty or not
		 * valid JSON, so onFailure can replay the last body.
		 */
		@Override
		public Familylist parseJson(String src) {
			Familylist bean = null;
			ACache mCache = BaseActivity.getmCache();
			mCache.put(MainApplication.getInstance().getConfig().host
					+ "family/getFamilyList.do", src);
			try {
				Gson gson = new Gson();
				if (!TextUtils.isEmpty(src)) {
					bean = gson.fromJson(src, Familylist.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bean;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				Familylist response) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (statusCode == 200 && (response != null)) {
				dialog.hide();
				String ret = response.getRet();
				// The whole block is skipped when ret is a suffix of " 01001". For example "01001"
				// and "1" are skipped, while "0" is not a suffix and goes on.
				if (!(" 01001").endsWith(ret)) {
					String errorMsg = response.getMsg();
					if ("0".equals(ret)) {
						List<FamilylistBean> familyList = response.getData();
						String userId = MainApplication.getInstance()
								.getUser_2().getId();
						// A null list counts as size 0 and takes the add-baby branch below.
						int familylistsize = familyList == null ? 0 : familyList.size();
						LogBabyShow.d(TAG + "familyList size="
								+ familylistsize);
						LogBabyShow.d(TAG + "familyList userId=" + userId);
						if ((familyList != null) && (familylistsize > 0)) {

							LogBabyShow.d(TAG + "familyList 11size="
									+ familyList.size());
							MainApplication.getInstance().getUser_2()
									.setFamilyList(familyList);
							Intent it;
							// Exactly one family: it becomes the current family and the home
							// screen opens directly.
							if (familylistsize == 1) {
								MainApplication
								.getInstance()
								.getUser_2()
								.setCurrentFamily(familyList.get(0));
								it = new Intent(LoginActivity.this,
										HomeActivity.class);
								startActivity(it);
								JoinDone();
								finish();
							} else {
								// Several families: the lastfamilyId preference picks the current
								// family by id. Home opens only if that id is still in the list;
								// otherwise, or when no id is stored, the user chooses on
								// SelectFamilyActivity. Example: ids A, B, C with stored B goes
								// home with B, and stored D goes to selection.
								String lastFamilyId = MainApplication.getInstance()
										.getPrefs().getString("lastfamilyId",
												"");
								if (!TextUtils.isEmpty(lastFamilyId)) {
 								    boolean ifoundLastfamily = false;
									for (FamilylistBean familylistbean : familyList) {
										LogBabyShow.d(TAG
												+ "familyList for  userId="
												+ familylistbean.getCreatorId());
				
										if ((lastFamilyId)
												.equals(familylistbean
														.getFamilyId())) {
											MainApplication.getInstance()
													.getUser_2()
													.setCurrentFamily(familylistbean);
											ifoundLastfamily = true;
											break;
										} 
									}
									if(ifoundLastfamily){
										it = new Intent(LoginActivity.this,
												HomeActivity.class);
										startActivity(it);
									}else{
										LogBabyShow.d(TAG
												+ "familyList for  1111=");
										it = new Intent(LoginActivity.this,
												SelectFamilyActivity.class);
										startActivity(it);
									}
									
									// On every branch that leaves this screen, JoinDone runs after
									// the next activity is started and before finish.
									JoinDone();
									finish();
								} else {
									LogBabyShow.d(TAG
											+ "familyList for  2222=");
									it = new Intent(LoginActivity.this,
											SelectFamilyActivity.class);
									startActivity(it);
									JoinDone();
									finish();
								}
							}

						} else {
							// No families: opens AddBabyActivity, marks the intent for QQ logins
							// and stores actionType addFamily in preferences before starting it.
							Intent it = new Intent(LoginActivity.this,
									AddBabyActivity.class);
							if ("QQ".equals(mLoginType)) {
								it.putExtra("from", "QQ");
							}
							MainApplication
							.getInstance()
							.getPrefs()
							.edit().putString("actionType", "addFamily")
							.commit(); 
							startActivity(it);
							JoinDone();
							finish();
						}
					} else {
						displayToast(errorMsg);
					}
				}
			}
		}

		/**
		 * On failure, the last cached body (if any) is parsed and passed to onSuccess with status
		 * 200, so routing can still use the previous family list. Without a cache only the toast
		 * is shown.
		 */
		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String errorResponse) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			displayToast("获取家庭列表失败");
			ACache mCache = BaseActivity.getmCache();
			String src = mCache.getAsString(MainApplication.getInstance()
					.getConfig().host + "family/getFamilyList.do");
			if (src != null) {
				Familylist familylist = parseJson(src);
				onSuccess(200, null, familylist);
			}
		}

	}

	/**
	 * Passes the result to the SDK that started it, chosen by mLoginType. Nothing is forwarded for
	 * WX or for a password login.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (("QQ").equals(mLoginType)) {
			QQIntegrated.getTencent().onActivityResult(requestCode,
					resultCode, data);
		} else if (("WX").equals(mLoginType)) {

		} else if (("WB").equals(mLoginType)) {
			// The Weibo authorize callback runs only when SinaIntegrated holds an SsoHandler.
			SsoHandler mSsoHandler = SinaIntegrated.getSsoHandler();
			// SSO 授权回调
			if (mSsoHandler != null) {
				mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}

	}

	/**
	 * Takes the WeChat result broadcast and forwards the unionId and token to
	 * sendThirdWeixinLoginRequest with loginType WEIXIN.
	 */
	public class CallBackFromWXReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogBabyShow.d(TAG + "back from wx");
			String wxopenid = intent.getStringExtra("wxopenId");
			String wxaccesstoken = intent.getStringExtra("wxtoken");
			String wxUnionId = intent.getStringExtra("unionId");
			sendThirdWeixinLoginRequest(wxUnionId,wxaccesstoken,"WEIXIN");

		}

	}

	/**
	 * Copies the QQ profile JSON into form parameters and posts them to thirdpart/loginJson.do.
	 * The openId and token come from the QQOpenId and QQAccessToken keys inside that JSON, not
	 * from the fields with the same names.
	 */
	private void sendQQThirdLoginRequest(JSONObject userjson,String qq) {
		RequestParams params = new RequestParams();
		params.put("loginType", "QQ");
		params.put("openId", FunctionUtil.getJSONValue(userjson, "QQOpenId"));
	    params.put("accessToken", FunctionUtil.getJSONValue(userjson, "QQAccessToken"));
	    params.put("nickname", FunctionUtil.getJSONValue(userjson, "nickname"));
	    params.put("gender", FunctionUtil.getJSONValue(userjson, "gender"));
	    params.put("province",FunctionUtil.getJSONValue(userjson,"province"));
	    params.put("city", FunctionUtil.getJSONValue(userjson,"city"));
	    params.put("figureurl",FunctionUtil.getJSONValue(userjson,"figureurl"));
	    params.put("qq_level",FunctionUtil.getJSONValue(userjson, "level"));
	    params.put("qq_vip_level",FunctionUtil.getJSONValue(userjson, "vip"));
	    params.put("is_yellow_vip", FunctionUtil.getJSONValue(userjson, "is_yellow_vip"));
	    params.put("is_yellow_year_vip", FunctionUtil.getJSONValue(userjson,"is_yellow_year_vip"));
	    params.put("yellow_vip_level", FunctionUtil.getJSONValue(userjson,"yellow_vip_level"));
	    params.put("ret", FunctionUtil.getJSONValue(userjson, "ret"));
	    params.put("is_lost", FunctionUtil.getJSONValue(userjson, "is_lost"));
	    params.put("figureurl_1", FunctionUtil.getJSONValue(userjson, "figureurl_1"));
	    params.put("figureurl_2", FunctionUtil.getJSONValue(userjson, "figureurl_2"));
	    params.put("figureurl_qq_1", FunctionUtil.getJSONValue(userjson, "figureurl_qq_1"));
	    params.put("figureurl_qq_2", FunctionUtil.getJSONValue(userjson, "figureurl_qq_2"));
	    // Device id and model name come from the phone, not from the QQ profile.
	    params.put("device_id", FunctionUtil.getDeviceId(LoginActivity.this));
	    params.put("device_name", FunctionUtil.getTelphoneModels(LoginActivity.this));
	    params.put("msg",  FunctionUtil.getJSONValue(userjson, "msg"));
		
		if (dialog != null) {
			dialog.show();
		}
		NetClient.post(MainApplication.getInstance().getConfig().host
				+ "thirdpart/loginJson.do", params, new ThirdLoginQQHandler());
	}
	/**
	 * Password login through the support LoaderManager. restartLoader with id 1553 replaces any
	 * earlier loader with that id, so a second tap sends the new credentials instead of reusing an
	 * old result. updateUI handles id 1553.
	 */
	private void sendPPLoginRequest(String mVerifyCode) {
		if (dialog != null) {
			dialog.show();
		}
		Bundle bundle = new Bundle();
		bundle.putString("logonId", accountstr);
		bundle.putString("logonPassword", pwdstr);
		bundle.putString("mVerifyCode", mVerifyCode);
		bundle.putString("mUUID", mUUID);
		getSupportLoaderManager().restartLoader(1553,
				bundle, new LoginRequest(this));
	}

	/**
	 * Receives loader results: 1544 shows a network error and closes the dialog, and 1553 carries
	 * the login reply as a JSON string.
	 */
	public void updateUI(int identity, Object date) {
		switch (identity) {
		case 1544:
			displayToast(R.string.net_error);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			break;
		case 1553:
			if (date != null) {
			
				String StrJson = (String) date;
				try {
					if (StrJson != null) {
						JSONObject jsonObject = new JSONObject(StrJson);
						String ret = FunctionUtil
								.getJSONValue(jsonObject, "ret");
						String msg = FunctionUtil
								.getJSONValue(jsonObject, "msg");
						boolean isNeedVerifyCode = FunctionUtil
								.getBooleanJSONValue(jsonObject,
										"needVerifyCode");
						String res_message = FunctionUtil.getJSONValue(
								jsonObject, "res_message");
						String errorCode = FunctionUtil.getJSONValue(
								jsonObject, "errorCode");
						// Branch order matters: success first, then needVerifyCode, then any reply
						// with both ret and msg, and only after those the errorCode handling. A
						// failure that has both ret and msg therefore never reaches the
						// badPassword.msg2 or errorCode branches.
						if (("0").equals(ret)) {
							// On success the token goes to the user object and to preferences
							// before getAccountInfo starts the rest of the chain.
							JSONObject object = jsonObject.getJSONObject("data");
							String tokenid = FunctionUtil.getJSONValue(object, "tokenId");
							LogBabyShow.d("onloginFinished:-----token="+(TextUtils.isEmpty(tokenid) ? "" : "***"));
							MainApplication.getInstance().getUser_2().setToken(tokenid);
							MainApplication.getInstance().getPrefs()
									.edit().putString("lastlogintoken", tokenid)
									.commit();
							displayToast("登录成功");
							getAccountInfo();

						} else if (isNeedVerifyCode) {
							dialog.hide();
							mLLcodeView.setVisibility(View.VISIBLE);
							isNeedCode = true;
							mIvCodeimg.setOnClickListener(this);
							if (!TextUtils.isEmpty(errorCode)) {
								if (!TextUtils.isEmpty(codestr)) {
									displayToast(escapePassportErrorCode(errorCode));
								}else{
									showCodeview();
									
								}
							}else{
								showCodeview();
							}
						} else if (!TextUtils.isEmpty(ret)
								&& !TextUtils.isEmpty(msg)) {
							dialog.hide();
							displayToast(msg);
						} else {
							// badPassword.msg2 puts remainTimes into the {0} placeholder of the
							// message; with remainTimes 3, the toast shows the text with 3 in
							// place of {0}.
							if (("badPassword.msg2")
									.equalsIgnoreCase(errorCode)) {
								dialog.hide();
								int remainTimes = FunctionUtil.getIntJSONValue(
										jsonObject, "remainTimes");
								String tmep = getString(R.string.act_logon_error_12);
								tmep = tmep.replace("{0}",
										String.valueOf(remainTimes + ""));
								displayToast(tmep);
							} else {
								dialog.hide();
								
								// Any other failure drops the code requirement: the row is hidden,
								// the typed code is cleared and isNeedCode is reset, so the next
								// attempt is checked without a code.
								if (!isNeedVerifyCode) {
									mLLcodeView.setVisibility(View.GONE);
									mEtCode.setText("");
									isNeedCode = false;
								}

								if (!TextUtils.isEmpty(errorCode)) {
									LogBabyShow.d(TAG + "pploginerror==="
											+ errorCode);
									displayToast(escapePassportErrorCode(errorCode));
								}

							}
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			break;
		}

	}

	/**
	 * Builds imgVerifyUrl + "uuid=" + mUUID, so the configured URL must already end where a query
	 * parameter can follow. Because mUUID does not change, a reload gets a new image only because
	 * imageOptionsFade disables caching.
	 */
	private void showCodeview() {
		imgcodeurl = new StringBuffer(MainApplication.getInstance().getConfig().imgVerifyUrl);
		imgcodeurl.append("uuid=");
		imgcodeurl.append(mUUID);
		ImageLoader.getInstance().displayImage(imgcodeurl.toString(), mIvCodeimg,
				imageOptionsFade);
	}

	/**
	 * Maps server error codes to string resources. Letter codes are compared ignoring case, while
	 * the numeric codes and the last two names must match exactly. Several codes share one
	 * message, and anything unknown, including null, falls back to try_later. The needVerifyCode
	 * case also reloads the captcha image as a side effect.
	 */
	private String escapePassportErrorCode(String errorcode) {
		String result = "";
		if (("E4700A40").equalsIgnoreCase(errorcode)) {
			result = getString(R.string.act_logon_error_2);
		} else if (("E4700440").equalsIgnoreCase(errorcode)) {
			result = getString(R.string.act_logon_error_4);
		} else if (("E4700451").equalsIgnoreCase(errorcode)) {
			result = getString(R.string.act_logon_error_3);
		} else if (("E4700A37").equalsIgnoreCase(errorcode)) {
			result = getString(R.string.act_logon_error_4);
		} else if (("E4700464").equalsIgnoreCase(errorcode)) {
			result = getString(R.string.act_logon_error_5);
		} else if (("E4700480").equalsIgnoreCase(errorcode)) {
			result = getString(R.string.act_logon_error_6);
		} else if (("E4700000").equalsIgnoreCase(errorcode)) {
			result = getString(R.string.act_logon_error_7);
		} else if (("E4700013").equalsIgnoreCase(errorcode)) {
			result = getString(R.string.act_logon_error_7);
		} else if (("E4700450").equalsIgnoreCase(errorcode)) {
			result = getString(R.string.act_logon_error_8);
		} else if (("E4700443").equalsIgnoreCase(errorcode)) {
			result = getString(R.string.act_logon_error_9);

		} else if (("E4700B02").equalsIgnoreCase(errorcode)) {
			result = getString(R.string.act_logon_error_10);

		} else if (("serviceNotAvailable").equalsIgnoreCase(errorcode)) {
			result = getString(R.string.act_logon_error_11);

		} else if (("badPassword.msg1").equalsIgnoreCase(errorcode)) {
			result = getString(R.string.act_logon_error_10);

		} else if (("badPassword.msg2").equalsIgnoreCase(errorcode)) {
			result = getString(R.string.act_logon_error_12);

		} else if (("badVerifyCode").equalsIgnoreCase(errorcode)) {
			result = getString(R.string.act_logon_error_13);

		} else if (("lockedByManual").equalsIgnoreCase(errorcode)) {
			result = getString(R.string.act_logon_error_14);

		} else if (("lockedBySystem").equalsIgnoreCase(errorcode)) {
			result = getString(R.string.act_logon_error_14);

		} else if (("needVerifyCode").equalsIgnoreCase(errorcode)) {
			result = getString(R.string.act_logon_error_13);
			showCodeview();
		} else if (("unsupportedCredentials").equalsIgnoreCase(errorcode)) {
			result = getString(R.string.act_logon_error_11);

		} else if (("uncategorized").equalsIgnoreCase(errorcode)) {
			result = getString(R.string.act_logon_error_15);

		} else if (("badPwdOfNotBindingMemberCard.msg1")
				.equalsIgnoreCase(errorcode)) {
			result = getString(R.string.act_logon_error_16);
		} else if (("badPwdOfNotBindingMemberCard.msg2")
				.equalsIgnoreCase(errorcode)) {
			result = getString(R.string.act_logon_error_17);

		} else if (("notOnlineMember").equalsIgnoreCase(errorcode)) {
			result = getString(R.string.act_logon_error_18);

		} else if (("E4700456").equalsIgnoreCase(errorcode)) {
			result = getString(R.string.act_logon_error_4);

		} else if (("2010").equals(errorcode) || ("2000").equals(errorcode)) {
			result = getString(R.string.act_logon_error_19);

		} else if (("2020").equals(errorcode) || ("2030").equals(errorcode)
				|| ("2001").equals(errorcode)) {
			result = getString(R.string.act_logon_error_19);
		} else if (("2110").equals(errorcode)) {
			result = getString(R.string.act_logon_error_20);
		} else if (("2031").equals(errorcode)) {
			result = getString(R.string.act_logon_error_21);

		} else if (("5350").equals(errorcode)) {
			result = getString(R.string.act_logon_error_22);

		} else if (("2300").equals(errorcode)) {
			result = getString(R.string.act_logon_error_23);

		} else if (("9000").equals(errorcode)) {
			result = getString(R.string.act_logon_error_24);

		} else if (("highRiskAccount").equals(errorcode)) {
			result = getString(R.string.act_logon_error_25);

		} else if (("maliciousRegister").equals(errorcode)) {
			result = getString(R.string.act_logon_error_26);

		} else {
			result = getString(R.string.try_later);
		}
		return result;
	}

	/**
	 * Required by LoginRequest.LoginPage; this screen takes no action on loader exceptions.
	 */
	@Override
	public void handleException(int _identity, Exception e) {
	}

	
	/**
	 * Dismisses the dialog before the activity goes away. It also unregisters the receiver
	 * registered in initView; that must happen exactly once, because a second unregister would
	 * throw.
	 */
	@Override
	protected void onDestroy() {
		if (dialog != null && dialog.isShowing()) {
			
			dialog.dismiss();
		}
		unregisterReceiver(callbackwxReciver);
		super.onDestroy();
	}

	/**
	 * Acts only when the launching intent carried an invite code and a join type. Type 1 calls
	 * LoginDao.AddCircle with the code, type 0 opens AssociateFamilyActivity with it, and any
	 * other type does nothing. Since it runs after the next screen has been started, the
	 * association screen is started last.
	 */
	private void JoinDone() {
		if (inviteCode != null && !inviteCode.isEmpty() && joinType != null) {
			LoginDao loginDao = new LoginDao();
			if (joinType.equals("1")) {
				loginDao.AddCircle(inviteCode, this);
			}else if(joinType.equals("0")) {
				Intent intent = new Intent(this,
						AssociateFamilyActivity.class);
				intent.putExtra("inviteCode", inviteCode);
				startActivity(intent);
			}
		}		
	}
}
