/*
 * Logs a user in with account and password, then loads the account and its families to decide
 * which screen opens next. chechInput checks the fields, sendPPLoginRequest starts a LoginRequest
 * loader, and the loader's JSON result comes back through updateUI. On success the token is
 * stored, and HTTP calls are chained: account info, which may push a default nickname and fetch
 * the account again, then the family list, which picks AddBabyActivity, HomeActivity or
 * SelectFamilyActivity. isNeedCode and mUUID are shared by the input check, the verification image
 * and every login attempt. The loading dialog is shown before the request and hidden or dismissed
 * by whichever step ends the flow.
 */
package com.mivaro.babeshow.core.Logon.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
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
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.BeforeHomeActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.Logon.model.Familylist;
import com.mivaro.babeshow.core.Logon.model.FamilylistBean;
import com.mivaro.babeshow.core.Logon.request.LoginRequest;
import com.mivaro.babeshow.core.Logon.view.DelImgView;
import com.mivaro.babeshow.core.babyinfo.activity.AddBabyActivity;
import com.mivaro.babeshow.core.babyinfo.activity.SelectFamilyActivity;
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

import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the LoginRequest.LoginPage callback, so the loader hands its results to updateUI and
 * handleException on this activity.
 */
public class MobileLoginActivity extends BeforeHomeActivity implements
		View.OnClickListener, LoginRequest.LoginPage {

	private TextView mTvLogin;// 登录按钮

	private TextView mTvRegister;// 注册按钮

	private TextView mTvforgetpwd;

	private LinearLayout mLLcodeView;// 验证码部分

	private EditText mEtAccount;// 用户名

	private DelImgView mIvDelaccount;// 用户名的删除键

	private EditText mEtPwd;// 密码

	private DelImgView mIvDelpwd;// 密码的删除键

	private EditText mEtCode;// 验证码

	private ImageView mIvCodeimg;// 验证码图片

	private ImageView mIvBack;

	private TextView mForgetPwd;

	/**
	 * Rebuilt from scratch on each showCodeview call, so it always holds the URL of the most
	 * recently requested verification image.
	 */
	private StringBuffer imgcodeurl;// 图片验证码的地址缓存

	/**
	 * Becomes true only when a login response carries needVerifyCode, and false again only in the
	 * error branch without it. chechInput uses it to choose between the code check and the space
	 * and length checks.
	 */
	private boolean isNeedCode = false;

	private boolean firstClickLogin = true;

	/**
	 * Filled by chechInput and read later by the request bundle and by GetAccountDataHandler
	 * (default nickname, saved prefs), so they hold the values of the last validated attempt.
	 */
	private String codestr, accountstr, pwdstr, lastFamilyId;

	/**
	 * The later cacheInMemory(false) and cacheOnDisk(false) calls replace the earlier true
	 * settings. Because the verification image URL never changes for one mUUID, this makes each
	 * display fetch a fresh image instead of a cached one.
	 */
	public DisplayImageOptions imageOptionsFade = new DisplayImageOptions.Builder()
			.considerExifParams(true).cacheInMemory(true).cacheOnDisk(true)
			.showImageOnLoading(R.drawable.kongbai)
			.showImageOnFail(R.drawable.imgcode_isnull).cacheInMemory(false)
			.cacheOnDisk(false).build();

	/**
	 * Created once in initView and kept for the life of this activity, so the image request and
	 * every login attempt send the same value, letting the server pair the image with the typed
	 * code.
	 */
	private String mUUID; // 请求图片验证码用的标识

	/**
	 * Built in initView and shown on every login attempt. It is hidden (not dismissed) on error
	 * paths, so the same instance can be shown again for the next attempt.
	 */
	Dialog dialog;

	private String TAG = "MobileLoginActivity";

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_mobilelogin);
		initView();
	}

	@Override
	protected void onResume() {// 重写此方法
		super.onResume();
		// Paired with onPageEnd in onPause under the same page name, so the statistics library can
		// time each visit to this screen.
		StatService.onPageStart(MobileLoginActivity.this, "易购登录页");
	}

	@Override
	protected void onPause() {// 重写此方法
		super.onPause();
		StatService.onPageEnd(MobileLoginActivity.this, "易购登录页");
	}

	private void initView() {
		dialog = getLoadingDialog(MobileLoginActivity.this);

		mTvLogin = (TextView) findViewById(R.id.tv_login);// 登录按钮
		mTvRegister = (TextView) findViewById(R.id.tv_titleregister);// 注册按钮
		mLLcodeView = (LinearLayout) findViewById(R.id.code_view);// 验证码部分显示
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
		mIvBack = (ImageView) findViewById(R.id.tv_mobileback);
		mForgetPwd = (TextView) findViewById(R.id.tv_forgetpwd);
		// 判断最后一次登录是否是第三方，判断如果不是就显示
		boolean isthirdlogin = MainApplication.getInstance().getPrefs()
				.getBoolean("isThirdLogin", false);
		// Prefills the last account only when the previous login was not third-party.
		// GetAccountDataHandler writes both of these prefs after a successful login here.
		if (!isthirdlogin) {
			mEtAccount.setText(MainApplication.getInstance().getPrefs()
					.getString("lastloginAccount", ""));
		}
		mTvLogin.setOnClickListener(this);
		mIvBack.setOnClickListener(this);
		mTvRegister.setOnClickListener(this);
		mForgetPwd.setOnClickListener(this);
		// A random UUID per screen instance; it is not persisted, so reopening the screen starts a
		// new verification pairing.
		mUUID = UUID.randomUUID().toString();
	}

	/**
	 * 输入检测
	 */
	private boolean chechInput() {
		// Returns true only when every check passes; each failed check shows one toast and falls
		// through to the final false. Example: password "abc12" (5 chars) without isNeedCode gives
		// the 6 to 20 characters toast. When isNeedCode is true, only the code is checked and the
		// space and length rules are skipped.
		accountstr = mEtAccount.getText().toString();
		pwdstr = mEtPwd.getText().toString();
		codestr = mEtCode.getText().toString();
		Pattern patten2 = Pattern.compile("^\\d{12,50}$");
		patten2.matcher(accountstr);
		Pattern patten3 = Pattern.compile("^\\d{1,10}$");
		patten3.matcher(accountstr);
		if (TextUtils.isEmpty(accountstr)) {
			displayToast("请输入登录账号");
		} else if (TextUtils.isEmpty(pwdstr)) {
			displayToast("请输入密码");
		} else {
			if (isNeedCode) {
				if (TextUtils.isEmpty(codestr)) {
					displayToast("请输入验证码");
				} else {
					// Rejects a code containing <, >, a full-width semicolon, curly quotes, an
					// ASCII semicolon or a space. For example, "12 34" fails because of the space.
					Pattern pattern = Pattern.compile("[<>；‘’\\; ]");
					Matcher matcherTwo = pattern.matcher(codestr);
					if (matcherTwo.find()) {
						displayToast("验证码输入有误");
					} else {
						return true;
					}
				}
			} else {
				if (accountstr.contains(" ") || pwdstr.contains(" ")) {
					displayToast("用户名输入出错，请检查");
				} else if (pwdstr.length() < 6 || pwdstr.length() > 20) {
					displayToast("密码为6至20个字符，请使用字母加数字或符号的组合");
				} else {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_mobileback:
			finish();
			break;
		case R.id.tv_titleregister:
			Intent intents = new Intent(MobileLoginActivity.this,
					RegisterActivity.class);
			startActivity(intents);
			break;
		// This listener is attached only after the server first asks for a code, and a tap reloads
		// the image for the same mUUID.
		case R.id.iv_imgcode:
			showCodeview();
			break;
		case R.id.tv_login:
			if (chechInput()) {
				// The typed code is sent only while the code row is active; otherwise an empty
				// code goes with the request.
				if (isNeedCode) {
					sendPPLoginRequest(codestr);
				} else {
					sendPPLoginRequest("");
				}
			}

			break;
		case R.id.tv_forgetpwd:// 忘记密码
			Intent intent = new Intent(MobileLoginActivity.this,
					ForgetPwdActivity.class);
			startActivity(intent);
			break;
		default:

			break;
		}
	}

	/**
	 * 发送给PP登录的一些数据
	 *
	 * @param mVerifyCode 验证码
	 */
	private void sendPPLoginRequest(String mVerifyCode) {
		if (null != dialog) {

			dialog.show();
		}

		Bundle bundle = new Bundle();
		bundle.putString("logonId", accountstr);
		bundle.putString("logonPassword", pwdstr);
		bundle.putString("mVerifyCode", mVerifyCode);
		bundle.putString("mUUID", mUUID);
		// restartLoader drops any earlier loader with id 1553, so every click sends a new request
		// instead of reusing an old result. updateUI handles the result under that same identity.
		getSupportLoaderManager().restartLoader(1553, bundle, new LoginRequest(this));
	}

	/**
	 * Receives loader results. For 1553, date is the raw response text, which is parsed here; on
	 * success the dialog stays up until GetFamilyListHandler finishes.
	 */
	public void updateUI(int identity, Object date) {
		switch (identity) {
			case 1544 : // 网络超时
				displayToast(R.string.net_error);
				if (null != dialog && dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			case 1553 :// 界面更新
				if (date != null) {

					String StrJson = (String) date;
					if (StrJson != null) {
						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(StrJson);
							String ret = FunctionUtil.getJSONValue(jsonObject,
									"ret");
							String msg = FunctionUtil.getJSONValue(jsonObject,
									"msg");
							boolean isNeedVerifyCode = FunctionUtil
									.getBooleanJSONValue(jsonObject,
											"needVerifyCode");
							String res_message = FunctionUtil.getJSONValue(
									jsonObject, "res_message");
							String errorCode = FunctionUtil.getJSONValue(
									jsonObject, "errorCode");
							// ret "0" means success. The token goes into the in-memory user and
							// into prefs before getAccountInfo starts the follow-up requests.
							if ("0".equals(ret)) {
								JSONObject jsonObjectdata = jsonObject
										.getJSONObject("data");
								String tokenid = FunctionUtil.getJSONValue(
										jsonObjectdata, "tokenId");
								LogBabyShow
										.d("onloginFinished:-----token received");
								MainApplication.getInstance().getUser_2()
										.setToken(tokenid);
								MainApplication.getInstance().getPrefs()
										.edit()
										.putString("lastlogintoken", tokenid)
										.commit();
								displayToast("登录成功");
								getAccountInfo();
							} else {
								// The server wants a verification code, so the code row is
								// revealed and the image becomes tappable. If an errorCode came
								// back and the user had already typed a code, that code was
								// rejected, and the mapped message is shown. Otherwise this is the
								// first time a code is asked for, so the image is loaded.
								if (isNeedVerifyCode) {
									dialog.hide();
									mLLcodeView.setVisibility(View.VISIBLE);
									isNeedCode = true;
									mIvCodeimg.setOnClickListener(this);
									if (!TextUtils.isEmpty(errorCode)) {
										if (!TextUtils.isEmpty(codestr)) {
											displayToast(escapePassportErrorCode(errorCode));
										} else {
											showCodeview();
										}
									} else {
										showCodeview();
									}

								} else {
									// When the server gives both ret and msg, its own message is
									// shown as is and errorCode is not mapped.
									if (!TextUtils.isEmpty(ret)
											&& !TextUtils.isEmpty(msg)) {
										dialog.hide();
										displayToast(msg);
									} else {
										// The act_logon_error_12 text contains a "{0}" placeholder
										// that is filled with the server's remainTimes. For
										// example, remainTimes 3 replaces "{0}" with "3".
										if ("badPassword.msg2"
												.equalsIgnoreCase(errorCode)) {
											dialog.hide();
											int remainTimes = FunctionUtil
													.getIntJSONValue(
															jsonObject,
															"remainTimes");
											String str = getString(R.string.act_logon_error_12);
											str = str.replace("{0}", ""
													+ remainTimes);
											displayToast(str);
										} else {
											dialog.hide();
											if (!isNeedVerifyCode) {
												// Hides the code row and clears its state, so the
												// next chechInput goes back to the password rules.
												mLLcodeView
														.setVisibility(View.GONE);
												mEtCode.setText("");
												isNeedCode = false;
											}

											if (!TextUtils.isEmpty(errorCode)) {
												LogBabyShow.d(TAG
														+ "pploginerror==="
														+ errorCode);
												displayToast(escapePassportErrorCode(errorCode));
											}

										}

									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			default :
				break;
		}
	}

	/**
	 * 获取家庭列表
	 */

	private void sendGetFamilyListHandler() {
		// Called only from GetAccountDataHandler while its loadFamily is true.
		NetClient.get(MainApplication.getInstance().getConfig().host
				+ "family/getFamilyList.do", null, new GetFamilyListHandler());
	}

	// 获取用户信息
	private void getAccountInfo() {
		NetClient.post(MainApplication.getInstance().getConfig().host
				+ "account/getAccount.do", null, new GetAccountDataHandler());
	}

	/**
	 * 显示验证码
	 */
	private void showCodeview() {
		// The URL is the configured image address plus "uuid=" and mUUID. It is the same on every
		// call, so a new image relies on the caching being turned off in imageOptionsFade.
		imgcodeurl = new StringBuffer(MainApplication.getInstance().getConfig().imgVerifyUrl);
		imgcodeurl.append("uuid=");
		imgcodeurl.append(mUUID);
		ImageLoader.getInstance().displayImage(imgcodeurl.toString(),
				mIvCodeimg, imageOptionsFade);
	}

	@Override
	public void handleException(int _identity, Exception e) {
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before the activity is destroyed, so its window does not outlive
		// the activity.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	// 把登录返回的错误码转换成提示文字
	private String escapePassportErrorCode(String errorCode) {
		// Maps a server error code to a message string; several codes share one message, and any
		// unknown code falls back to try_later. Most codes are compared ignoring case, but the
		// numeric codes and the last two named codes must match exactly.
		String mEerrorMsg = "";
		if ("E4700A40".equalsIgnoreCase(errorCode)) {
			mEerrorMsg = getString(R.string.act_logon_error_2);
		} else if ("E4700440".equalsIgnoreCase(errorCode)) {
			mEerrorMsg = getString(R.string.act_logon_error_4);
		} else if ("E4700451".equalsIgnoreCase(errorCode)) {
			mEerrorMsg = getString(R.string.act_logon_error_3);
		} else if ("E4700A37".equalsIgnoreCase(errorCode)) {
			mEerrorMsg = getString(R.string.act_logon_error_4);
		} else if ("E4700464".equalsIgnoreCase(errorCode)) {
			mEerrorMsg = getString(R.string.act_logon_error_5);
		} else if ("E4700480".equalsIgnoreCase(errorCode)) {
			mEerrorMsg = getString(R.string.act_logon_error_6);
		} else if ("E4700000".equalsIgnoreCase(errorCode)) {
			mEerrorMsg = getString(R.string.act_logon_error_7);
		} else if ("E4700013".equalsIgnoreCase(errorCode)) {
			mEerrorMsg = getString(R.string.act_logon_error_7);
		} else if ("E4700450".equalsIgnoreCase(errorCode)) {
			mEerrorMsg = getString(R.string.act_logon_error_8);
		} else if ("E4700443".equalsIgnoreCase(errorCode)) {
			mEerrorMsg = getString(R.string.act_logon_error_9);
		} else if ("E4700B02".equalsIgnoreCase(errorCode)) {
			mEerrorMsg = getString(R.string.act_logon_error_10);
		} else if ("serviceNotAvailable".equalsIgnoreCase(errorCode)) {
			mEerrorMsg = getString(R.string.act_logon_error_11);
		}
		else if ("badPassword.msg1".equalsIgnoreCase(errorCode)) {
			mEerrorMsg = getString(R.string.act_logon_error_10);
		} else if ("badPassword.msg2".equalsIgnoreCase(errorCode)) {
			mEerrorMsg = getString(R.string.act_logon_error_12);
		} else if ("badVerifyCode".equalsIgnoreCase(errorCode)) {
			mEerrorMsg = getString(R.string.act_logon_error_13);
		} else if ("lockedByManual".equalsIgnoreCase(errorCode)) {
			mEerrorMsg = getString(R.string.act_logon_error_14);
		} else if ("lockedBySystem".equalsIgnoreCase(errorCode)) {
			mEerrorMsg = getString(R.string.act_logon_error_14);
		} else if ("needVerifyCode".equalsIgnoreCase(errorCode)) {
			mEerrorMsg = getString(R.string.act_logon_error_13);
			// Besides choosing the message, this code also loads a new verification image.
			showCodeview();
		} else if ("unsupportedCredentials".equalsIgnoreCase(errorCode)) {
			mEerrorMsg = getString(R.string.act_logon_error_11);
		} else if ("uncategorized".equalsIgnoreCase(errorCode)) {
			mEerrorMsg = getString(R.string.act_logon_error_15);
		} else if ("badPwdOfNotBindingMemberCard.msg1"
				.equalsIgnoreCase(errorCode)) {
			mEerrorMsg = getString(R.string.act_logon_error_16);
		} else if ("badPwdOfNotBindingMemberCard.msg2"
				.equalsIgnoreCase(errorCode)) {
			mEerrorMsg = getString(R.string.act_logon_error_17);
		} else if ("notOnlineMember".equalsIgnoreCase(errorCode)) {
			mEerrorMsg = getString(R.string.act_logon_error_18);
		} else if ("E4700456".equalsIgnoreCase(errorCode)) {
			mEerrorMsg = getString(R.string.act_logon_error_4);
		} else if ("2010".equals(errorCode) || "2000".equals(errorCode)) {
			mEerrorMsg = getString(R.string.act_logon_error_19);
		} else if ("2020".equals(errorCode) || "2030".equals(errorCode)
				|| "2001".equals(errorCode)) {
			mEerrorMsg = getString(R.string.act_logon_error_19);
		} else if ("2110".equals(errorCode)) {
			mEerrorMsg = getString(R.string.act_logon_error_20);
		} else if ("2031".equals(errorCode)) {
			mEerrorMsg = getString(R.string.act_logon_error_21);
		} else if ("5350".equals(errorCode)) {
			mEerrorMsg = getString(R.string.act_logon_error_22);
		} else if ("2300".equals(errorCode)) {
			mEerrorMsg = getString(R.string.act_logon_error_23);
		}
		else if ("9000".equals(errorCode)) {
			mEerrorMsg = getString(R.string.act_logon_error_24);
		} else if ("highRiskAccount".equals(errorCode)) {
			mEerrorMsg = getString(R.string.act_logon_error_25);
		} else if ("maliciousRegister".equals(errorCode)) {
			mEerrorMsg = getString(R.string.act_logon_error_26);
		} else {
			mEerrorMsg = getString(R.string.try_later);
		}
		return mEerrorMsg;
	}

	// AccountInfo帐号信息 handler
	private final class GetAccountDataHandler extends
			CustomHttpResponseHandler<AccountInfo> {

		/**
		 * True for the first account fetch. The refetch after a nickname update sets it to false,
		 * so the family list is requested only once per login.
		 */
		private boolean loadFamily = true;

		@Override
		public AccountInfo parseJson(String src) {
			LogBabyShow.d(TAG + "parseJson getAccount= " + src);
			// Returns null when Gson cannot parse the body; onSuccess then skips the user update,
			// but the family list is still requested.
			AccountInfo basicBean = null;
			try {
				Gson gson = new Gson();
				basicBean = gson.fromJson(src, AccountInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
				return basicBean;
			}
			return basicBean;
		}

		public void onSuccess(int statusCode, Header[] headers,
				AccountInfo response) {
			LogBabyShow.d(TAG + "onSuccess getAccount= ");
			if (statusCode == 200) {// when Http Status is ok,equally statusCode
									// is 200
				if (loadFamily) {
					sendGetFamilyListHandler();
				}
				if (response != null) {
					String msg = response.getMsg();
					String ret = response.getRet();
					if ("0".equals(ret)) {
						String userID = response.getData().getAccountId();
						String nickName = response.getData().getNickName();
						String phoneNum = response.getData().getPhoneNo();
						String iconUrl = response.getData().getIconUrl();
						MainApplication.getInstance().getUser_2()
								.setId(userID);
						// 没有昵称时用登录账号作为昵称并更新到服务端
						if (TextUtils.isEmpty(nickName)) {
							MainApplication.getInstance().getUser_2()
									.setName(accountstr);
							RequestParams params = new RequestParams();
							params.put("nickname", accountstr);
							NetClient.get(MainApplication.getInstance()
									.getConfig().host
									+ "account/updateAccount.do", params,
									new UpdateAccountDataHandler());
						} else {// 用户对象得到返回的昵称
							MainApplication.getInstance().getUser_2()
									.setName(nickName);
						}
						MainApplication.getInstance().getUser_2()
								.setPhoneNum(phoneNum);
						MainApplication.getInstance().getUser_2()
								.setIconUrl(iconUrl);
						// 记录用户上次登登录为非第三方登录
						MainApplication
								.getInstance()
								.getPrefs()
								.edit()
								.putBoolean("isThirdLogin",
										false).commit();
						// 记录最后一次的用户名
						MainApplication
								.getInstance()
								.getPrefs()
								.edit()
								.putString(
										"lastloginAccount",
										accountstr).commit();
						// 记录最后一次的密码
						MainApplication
								.getInstance()
								.getPrefs()
								.edit()
								.putString(
										"lastloginpwd",
										pwdstr).commit();
					}
				}
			}
		}

		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String errorResponse) {
		}
	}

	// UpdateAccount帐号信息 handler
	private final class UpdateAccountDataHandler extends
			CustomHttpResponseHandler<UpdateAccount> {

		@Override
		public UpdateAccount parseJson(String src) {
			LogBabyShow.d(TAG + "parseJson UpdateAccountInfo= " + src);
			UpdateAccount basicBean = null;
			try {
				Gson gson = new Gson();
				basicBean = gson.fromJson(src, UpdateAccount.class);
			} catch (Exception e) {
				e.printStackTrace();
				return basicBean;
			}
			return basicBean;
		}

		public void onSuccess(int statusCode, Header[] headers,
				UpdateAccount response) {
			LogBabyShow.d(TAG + "onSuccess getAccount= ");
			// The dialog is hidden here, but GetFamilyListHandler may still dismiss it later.
			dialog.hide();
			if (statusCode == 200) {// when Http Status is ok,equally statusCode
									// is 200
				if (response != null) {
					String ret = response.getRet();
					// When ret is "0", the account is fetched again with loadFamily false, so the
					// updated nickname is loaded without a second family-list request.
					if ("0".endsWith(ret)) {
						GetAccountDataHandler accountHandler = new GetAccountDataHandler();
						accountHandler.loadFamily = false;
						NetClient.post(
								MainApplication.getInstance().getConfig().host
										+ "account/getAccount.do",
								null, accountHandler);
						LogBabyShow
								.d(" Ebuy Account =null =update nickname Success");

					} else {

						// On a non-success ret, the server message is shown when there is no data;
						// otherwise only the returned account id is stored on the user.
						if (response.getData() == null) {
							displayToast(response.getMsg());
							return;
						} else {
							String accountId = response.getData()
									.getAccountId();
							MainApplication.getInstance().getUser_2()
									.setId(accountId);
						}
					}
				}
			}
		}

		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String errorResponse) {
		}
	}

	// GetFamilyList家庭信息 handler取出所有的家庭信息，如果没有家庭信息表示新用户，跳到创建家庭；否则跳到宝贝界面
	private final class GetFamilyListHandler extends
			CustomHttpResponseHandler<Familylist> {

		@Override
		public Familylist parseJson(String src) {
			LogBabyShow.d(TAG + "parseJson getFamilyList= " + src);
			// The raw body is cached under the request URL before parsing, even when ret is not
			// "0". onFailure relies on this cache to replay the last body it received.
			ACache mCache = BaseActivity.getmCache();
			mCache.put(MainApplication.getInstance().getConfig().host
					+ "family/getFamilyList.do", src);
			Familylist basicBean = null;
			try {
				Gson gson = new Gson();
				basicBean = gson.fromJson(src, Familylist.class);
			} catch (Exception e) {
				e.printStackTrace();
				return basicBean;
			}
			return basicBean;
		}

		public void onSuccess(int statusCode, Header[] headers,
				Familylist response) {
			if (null != dialog && dialog.isShowing()) {
				dialog.dismiss();
			}
			LogBabyShow.d(TAG + "onSuccess getFamilyList= " + response);
			if (statusCode == 200) {// when Http Status is ok,equally statusCode
									// is 200
				if (response != null) {
					String ret = response.getRet();
					String msg = response.getMsg();
					if ("0".endsWith(ret)) {
						LogBabyShow.d(TAG + "onSuccess getFamilyList= 1");
						List<FamilylistBean> familyList = response.getData();
						String userId = MainApplication.getInstance().getUser_2()
								.getId();
						// A null list counts as size 0, so both null and empty lead to the
						// add-family screen below.
						int familylistsize = familyList == null ? 0 : familyList.size();
						LogBabyShow.d(TAG + "familyList size=" + familylistsize);
						LogBabyShow.d(TAG + "familyList userId=" + userId);
						//没有家庭用户
						if (null == familyList || familylistsize <= 0) {
							// With no family, the actionType pref "addFamily" is set,
							// AddBabyActivity opens, and this screen closes.
							Intent it = new Intent(MobileLoginActivity.this,
									AddBabyActivity.class);
							MainApplication.getInstance().getPrefs().edit()
									.putString("actionType", "addFamily")
									.commit();
							startActivity(it);
							finish();
							return;
						} else {
							LogBabyShow
									.d(TAG + "familyList 11size=" + familyList.size());
							MainApplication.getInstance().getUser_2()
									.setFamilyList(familyList);
							//有一个家庭用户
							if (familylistsize == 1) {
								// With exactly one family, it becomes the current family and
								// HomeActivity opens directly.
								MainApplication.getInstance().getUser_2()
										.setCurrentFamily(familyList.get(0));
								Intent it = new Intent(MobileLoginActivity.this,
										HomeActivity.class);
								startActivity(it);
								finish();
							} else {//有多个家庭用户
								// With several families, the saved lastfamilyId is compared with
								// each familyId. On a match, that family becomes current and
								// HomeActivity opens; with no match or no saved id,
								// SelectFamilyActivity opens. Example: three families where the
								// second matches, so the second becomes current and Home opens.
								lastFamilyId = MainApplication.getInstance()
										.getPrefs()
										.getString("lastfamilyId", "");
								if (!TextUtils.isEmpty(lastFamilyId)) {
									boolean isLastfamily = false;
									for (FamilylistBean bean : familyList) {
										LogBabyShow.d(TAG
												+ "familyList for  userId="
												+ bean.getCreatorId());
										if (lastFamilyId.equals(bean
												.getFamilyId())) {
											MainApplication.getInstance()
													.getUser_2()
													.setCurrentFamily(bean);
											isLastfamily = true;
											break;
										}
									}
									if (isLastfamily) {
										Intent it = new Intent(
												MobileLoginActivity.this,
												HomeActivity.class);
										startActivity(it);
									} else {
										Intent it = new Intent(
												MobileLoginActivity.this,
												SelectFamilyActivity.class);
										startActivity(it);
									}
									finish();
									return;
								} else {
									Intent it = new Intent(
											MobileLoginActivity.this,
											SelectFamilyActivity.class);
									startActivity(it);
									finish();
								}
							}
						}
					}
				}
			}
		}

		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String errorResponse) {
			// On failure, the last cached body (if any) is passed through parseJson and onSuccess
			// with status 200, so navigation can still go ahead from stale data. With nothing
			// cached, the user stays on this screen after the toast.
			if (null != dialog && dialog.isShowing()) {
				dialog.dismiss();
			}
			displayToast("获取家庭列表失败");
			ACache mCache = BaseActivity.getmCache();
			String src = mCache.getAsString(MainApplication.getInstance()
					.getConfig().host + "family/getFamilyList.do");
			if (src != null) {
				onSuccess(200, null, parseJson(src));
			}
		}
	}

}
