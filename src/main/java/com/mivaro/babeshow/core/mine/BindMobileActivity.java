/*
 * Binds a phone number to the current user. The user gets an SMS code and, if the server asks for
 * it, first fills in an image code. Tapping "get code" checks the input and asks the server to
 * send an SMS. A reply of 01001 reveals the image code row, and any other reply with no message
 * starts a 60-second countdown on the button. The isImgCode and issmsCode flags, set by that
 * reply, decide what checkInput requires next. mUUID ties the image and the SMS request together.
 * When the server accepts the code, the phone is stored on the user and the password screen opens.
 */
package com.mivaro.babeshow.core.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.Logon.model.CheckRegiste;
import com.mivaro.babeshow.model.Basebean;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

public class BindMobileActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText mEtAccount;
	private EditText mEtVerifycode;
	private TextView mTvGetVerifycode;
	private TextView mTvNext;
	private TextView mTvRegister;
	private TextView mTvRegisterNote;
	private TextView mTvTitlename;
	private LinearLayout mLLimgCode;// 图形验证码

	private ImageView mIvCode;

	private boolean isImgCode = false;// 是否有图形验证码
	private boolean isExitflag = false;// 判断短信验证码接口是否还有有效期
	/**
	 * Total countdown length in milliseconds; with meveTime's 1000 ms tick the button counts down
	 * from 60 to 1 second.
	 */
	private int mtotleTime = 60000;
	private int meveTime = 1000;
	private View mVimgcodeline;
	/**
	 * The image code is never cached in memory or on disk, so loading the same URL again fetches a
	 * fresh image instead of showing an old one.
	 */
	public DisplayImageOptions imageOptionsFade = new DisplayImageOptions.Builder()
			.considerExifParams(true).cacheInMemory(false).cacheOnDisk(false)
			.showImageOnLoading(R.drawable.imgcode_isnull).build();
	private String mAccountstr;
	private String mimgCodestr;
	private String mSmsCodestr;
	/**
	 * Created once per activity and used both as the uuid request parameter and in the image code
	 * URL, so the image shown and the code sent refer to the same id.
	 */
	private String mUUID;
	private StringBuffer imgcodeurl;
	/**
	 * Set true by GetCodeHandler once an SMS has been sent and not reset here; from then on
	 * checkInput requires the SMS code field.
	 */
	private boolean issmsCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bindmobile);
		initView();
	}

	private void initView() {
		mEtAccount = (EditText) findViewById(R.id.ed_mobile);
		mEtVerifycode = (EditText) findViewById(R.id.ed_verifycode);
		mTvGetVerifycode = (TextView) findViewById(R.id.tv_getverifycode);
		mIvCode = (ImageView) findViewById(R.id.iv_regimgcode);
		mTvNext = (TextView) findViewById(R.id.tv_resetpwd_next);
		mTvRegister = (TextView) findViewById(R.id.tv_titleregister);
		mTvRegisterNote = (TextView) findViewById(R.id.tv_resetpwd_note);
		mLLimgCode = (LinearLayout) findViewById(R.id.imgcode_view);
		mTvTitlename = (TextView) findViewById(R.id.titlename);
		mTvTitlename.setText("绑定手机");		
		mVimgcodeline = (View) findViewById(R.id.imgcode_line);
		mUUID = UUID.randomUUID().toString();// 向服务器请求短信验证码的验证

		mTvRegister.setOnClickListener(this);
		mTvNext.setOnClickListener(this);
		mTvGetVerifycode.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "绑定手机页面");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "绑定手机页面");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_getverifycode:

			// Both buttons go through checkInput first, because it also stores the trimmed inputs
			// in the fields that the request methods read.
			if (checkInput()) {
				sendsmsCodeRequest();
			}
			break;
		case R.id.tv_resetpwd_next:
			if (checkInput()) {
				sendCheckCodeRequest();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Checks the phone, then the image code once the server asked for it, and the SMS code once one
	 * was sent. Until an SMS has been sent, issmsCode is false, so Next passes with the phone alone.
	 */
	private boolean checkInput() {
		boolean result = false;
		mAccountstr = mEtAccount.getText().toString().trim();
		// Accepts exactly 11 digits starting with 1. For example "13812345678" passes, while
		// "+8613812345678" or a 10-digit number fails.
		Pattern pattern = Pattern.compile("^1\\d{10}$");
		if (TextUtils.isEmpty(mAccountstr)) {
			displayToast("请输入注册手机号码");
		} else if (!pattern.matcher(mAccountstr).matches()) {
			displayToast("请输入正确手机号码");
		} else {
			if (isImgCode) {
				// The image code field is read only after the server has asked for it, that is,
				// once isImgCode is set.
				mimgCodestr = ((EditText) findViewById(R.id.ed_imgverifycode)).getText().toString().trim();
				if (TextUtils.isEmpty(mimgCodestr)) {
					displayToast("请输入图片验证码");
					return result;
				}
				// Rejects <, >, ASCII and full-width semicolons, curly single quotes and spaces.
				// The value is already trimmed, so only inner spaces count; "ab 12" is rejected.
				Pattern patternimg = Pattern.compile("[<>；‘’\\; ]");
				Matcher matcherTwo = patternimg.matcher(mimgCodestr);
				if (matcherTwo.find()) {
					displayToast("图片验证码输入有误");
					return result;
				}
			}
			if (issmsCode) {
				mSmsCodestr = mEtVerifycode.getText().toString()
						.trim();
				if (TextUtils.isEmpty(mSmsCodestr)) {
					displayToast("请输入短信验证码");
					return result;
				}
			}
			result = true;
		}
		return result;
	}

	private void sendsmsCodeRequest() {

		RequestParams params = new RequestParams();
		params.put("phoneNo", mAccountstr);

		// imgValidate is sent every time, as an empty string until the server has asked for an
		// image code.
		if (isImgCode) {
			params.put("imgValidate", mimgCodestr);
		} else {
			params.put("imgValidate", "");
		}

		params.put("uuid", mUUID);
		String url = MainApplication.getInstance().getConfig().host
				+ "account/getCheckCode.do?";
		NetClient.get(url, params, new GetCodeHandler());
	}

	private void sendCheckCodeRequest() {

		RequestParams params = new RequestParams();
		params.put("phoneNo", mAccountstr);
		// mSmsCodestr holds whatever checkInput last read, or null if issmsCode was never set.
		params.put("checkCode", mSmsCodestr);// smsCode
		String url = MainApplication.getInstance().getConfig().host
				+ "account/validateBindPhone.do?";
		NetClient.get(url, params, new CheckCodeHandler());
	}

	private final class CheckCodeHandler extends
			CustomHttpResponseHandler<CheckRegiste> {

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
                              CheckRegiste response) {
			if (statusCode == 200 && response != null) {

				String ret = response.getRet();

				// ret "0" means the code was accepted. The number is saved on the shared user and
				// passed on, and finish() keeps Back from returning to this screen.
				if ("0".equals(ret)) {
					// 绑定成功，下一步设置密码
					MainApplication.getInstance().getUser_2().setPhoneNum(mAccountstr);
					Intent it = new Intent(BindMobileActivity.this, SetPasswardActivity.class);
					it.putExtra("phoneNo", mAccountstr);
					startActivity(it);
					finish();
				} else {
					// Any other ret shows the server's message if there is one, and otherwise
					// changes nothing.
					String errorMsg = response.getMsg();
					if (!TextUtils.isEmpty(errorMsg)) {
						displayToast(errorMsg);
					}
				}
			}
		}

		@Override
		public CheckRegiste parseJson(String json) {

			CheckRegiste checkres = null;
			try {
				Gson gson = new Gson();
				checkres = gson
						.fromJson(json,
								CheckRegiste.class);

			} catch (Exception e) {
				// Unparseable JSON yields null, which onSuccess skips through its null check.
				checkres = null;
				e.printStackTrace();
			}
			return checkres;
		}
	}

	private final class GetCodeHandler extends
			CustomHttpResponseHandler<Basebean> {

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, Basebean response) {
			if (statusCode == 200 && response != null) {

				String ret = response.getRet();

				// 01001: the server asks for the image code; loads the image for mUUID and clears
				// the note.
				if ("01001".equals(ret)) {
					mLLimgCode.setVisibility(View.VISIBLE);
					mVimgcodeline.setVisibility(View.VISIBLE);
					isImgCode = true;
					showImgCodeview();
					mTvRegisterNote.setText("");
				} else {
					String errorMsg = response.getMsg();
					if (TextUtils.isEmpty(errorMsg)) {
						StringBuffer note = new StringBuffer();
						note.append("验证码已发送短信到");
						note.append(mAccountstr);
						note.append("请输入");
						mTvRegisterNote.setText(note);
						issmsCode = true;
						displayToast("短信验证码已发送");
						// The button is disabled on the first tick, which CountDownTimer delivers
						// right after start().
						TimeCount time = new TimeCount(mtotleTime, meveTime);
						time.start();
					} else {
						displayToast(errorMsg);
					}
				}
			}
		}

		@Override
		public Basebean parseJson(String json) {
			Basebean baseResults = null;
			try {
				Gson gson = new Gson();
				baseResults = gson
						.fromJson(json, Basebean.class);

			} catch (Exception e) {
				baseResults = null;
				e.printStackTrace();
			}
			return baseResults;

		}
	}

	/**
	 * The uuid parameter is appended straight after the configured base, so that base must already
	 * end where a query parameter can begin.
	 */
	private void showImgCodeview() {
		imgcodeurl = new StringBuffer(MainApplication.getInstance()
				.getConfig().imgVerifyUrl);
		imgcodeurl.append("uuid=");
		imgcodeurl.append(mUUID);
		ImageLoader.getInstance().displayImage(imgcodeurl.toString(), mIvCode,
				imageOptionsFade);
	}

	/**
	 * 倒计时
	 * 
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Re-enables the button and restores its label so another SMS can be requested.
			mTvGetVerifycode.setText("获取验证码");
			mTvGetVerifycode.setEnabled(true);
			isExitflag = false;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			isExitflag = true;
			mTvGetVerifycode.setEnabled(false);
			// Integer division truncates; with 59400 ms left the label reads "59秒".
			mTvGetVerifycode.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
