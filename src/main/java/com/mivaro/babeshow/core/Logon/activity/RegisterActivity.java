/*
 * Runs the first registration screen: the user enters an 11-digit mobile number, asks for an SMS
 * code, then submits the number and code to be checked. When the code request answers 10005, a
 * full-screen popup shows an image captcha fetched with this screen's UUID, and its confirm button
 * resends the request with the typed captcha. A sent code starts a 60-second countdown that locks
 * the send button. A passed check stores the returned register token and opens Register2Activity.
 */
package com.mivaro.babeshow.core.Logon.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivaro.babeshow.BeforeHomeActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.Logon.model.CheckRegiste;
import com.mivaro.babeshow.core.Logon.view.DelImgView;
import com.mivaro.babeshow.model.Basebean;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;
import com.mivaro.babeshow.utils.LogBabyShow;

import java.util.UUID;
import java.util.regex.Pattern;

import org.apache.http.Header;

/**
 * 注册第一步（输入手机号码，短信验证码）
 */
public class RegisterActivity extends BeforeHomeActivity implements
		View.OnClickListener {

	private EditText mEtAccount, mEtVerifycode, mEtSmscode, mEtpopcode;
	private DelImgView mIvDelaccount;
	private ImageView mIvCode, mIvBack, mIvpopCode;
	private TextView mTvGetSmscode, mTvNext, mTvRegisterNote;
	/**
	 * Generated once in initView and sent with both the captcha image URL and every code request,
	 * so the server can tie the typed captcha to the image shown.
	 */
	private String mUUID;
	private String mimgCodestr, mAccountstr, mSmsCodestr;
	private StringBuffer imgcodeurl;

	private PopupWindow codePopWindow;
	private View codePopView;
	private Button mBtnCancle, mBtnConfirm;
	private CheckBox mCheckBox;
	private TextView mTvUserRule;

	/**
	 * Becomes true once the server asks for an image captcha; from then on every code request
	 * carries imgValidate, and nothing here sets it back to false.
	 */
	private boolean isImgCode = false;
	/**
	 * True only while a sent SMS code is expected: checkAccount demands the code field only in
	 * this window, and TimeCount.onFinish clears it.
	 */
	private boolean issmsCode = false;

	/**
	 * Countdown length and tick in milliseconds: 60000 / 1000 gives a 60-second lock with one
	 * label update per second.
	 */
	private int mtotleTime = 60000;
	private int meveTime = 1000;
	private boolean isExitflag = false;

	/**
	 * The later cacheInMemory(false) and cacheOnDisk(false) calls replace the earlier true ones,
	 * so each captcha load goes to the network instead of reusing an older image for the same URL.
	 */
	public DisplayImageOptions imageOptionsFade = new DisplayImageOptions.Builder()
	.considerExifParams(true)
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.showImageOnLoading(R.drawable.imgcode_isnull)
	.cacheInMemory(false)
	.cacheOnDisk(false)
	.build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "注册1页面");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "注册1页面");
	}

	private void initView() {
		mEtAccount = (EditText) findViewById(R.id.ed_account);
		mIvDelaccount = (DelImgView) findViewById(R.id.img_delaccount);
		mIvDelaccount.setOperEditText(mEtAccount);
		mEtVerifycode = (EditText) findViewById(R.id.ed_imgverifycode);
		mEtSmscode = (EditText) findViewById(R.id.ed_smscode);
		mIvCode = (ImageView) findViewById(R.id.iv_regimgcode);
		mIvBack = (ImageView) findViewById(R.id.tv_mobileback);
		mTvGetSmscode = (TextView) findViewById(R.id.tv_getsmscode);
		mTvNext = (TextView) findViewById(R.id.tv_register_next);
		mTvRegisterNote = (TextView) findViewById(R.id.tv_register_note);
		mTvRegisterNote.setVisibility(View.INVISIBLE);

		mCheckBox = (CheckBox) findViewById(R.id.rule_checkbox);
		mTvUserRule = (TextView) findViewById(R.id.linksuning);

		mUUID = UUID.randomUUID().toString();

		mTvGetSmscode.setOnClickListener(this);
		mTvNext.setOnClickListener(this);
		mIvBack.setOnClickListener(this);
		mTvUserRule.setOnClickListener(this);

		// The popup must exist before any server reply, because GetCodeHandler shows or dismisses
		// it directly.
		initshowCode();
		// No reference is kept; the span it attaches to mTvUserRule holds the context and checkbox
		// it needs.
		new RegisterRule(RegisterActivity.this, mTvUserRule, mCheckBox);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_mobileback:// 返回
			finish();
			break;
		case R.id.tv_getsmscode:// 获取短信验证码
			// Both buttons run the same validation, which also caches the trimmed phone and SMS
			// code in the fields the request methods read.
			boolean check = checkAccount();
			if (check) {
				LogBabyShow.d("register ==check true==", "sendGetCodeRequest");
				this.sendGetCodeRequest();
			}
			break;
		case R.id.tv_register_next:// 下一步
			boolean checkNext = checkAccount();
			if (checkNext) {
				this.sendCheckRegisteRequest();
			}
			break;
		case R.id.linksuning:
			mCheckBox.setChecked(true);
			break;
		}

	}

	/**
	 * Checks in order empty, format, missing SMS code, showing one toast for the first failure;
	 * e.g. 13800000000 passes while 1380000000 (ten digits) or 23800000000 fail.
	 */
	private boolean checkAccount() {
		mAccountstr = mEtAccount.getText().toString().trim();
		mSmsCodestr = mEtSmscode.getText().toString().trim();

		Pattern p = Pattern.compile("^1\\d{10}$");
		if (TextUtils.isEmpty(mAccountstr)) {
			displayToast("请输入注册手机号码");
		} else if (!p.matcher(mAccountstr).matches()) {
			displayToast("输入有误，请输入11位手机号");
		} else if (issmsCode && TextUtils.isEmpty(mSmsCodestr)) {
			displayToast("请输入短信验证码");
		} else {
			return true;
		}
		return false;
	}

	/** 获取用户验证码 **/

	private void sendGetCodeRequest() {
		// The UUID and checkCodeType 1 go with every call; the captcha text is added only after
		// the server has asked for one.
		RequestParams params = new RequestParams();
		params.put("phoneNo", mAccountstr);
		if (isImgCode) {
			params.put("imgValidate", mimgCodestr);
		}
		params.put("uuId", mUUID);
		params.put("checkCodeType", "1");

		NetClient.get(MainApplication.getInstance().getConfig().host
				+ "checkcode/getCheckCode.do", params, new GetCodeHandler());
	}

	/**
	 * Branches on the server's ret: captcha popup, SMS sent, or the server's own message. A
	 * non-200 status or an unparsable body does nothing.
	 */
	private final class GetCodeHandler extends
			CustomHttpResponseHandler<Basebean> {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				Basebean response) {
			LogBabyShow.d("get onSuccess verifycode= ");
			if (statusCode == 200 && response != null) {
				String ret = response.getRet();
				// 需要图片验证码
				if ("10005".endsWith(ret)) {
					isImgCode = true;
					// A second 10005 while the popup is open closes it instead of reloading the
					// image.
					if (codePopWindow.isShowing()) {
						codePopWindow.dismiss();
					} else {
						codePopWindow.showAtLocation(mIvBack, Gravity.CENTER,
								0, 0);
						showImgCodeview();
					}
					mTvRegisterNote.setText("");
				} else {
					String errorMsg = response.getMsg();

					if ("0".equals(ret)) {
						codePopWindow.dismiss();
						mTvRegisterNote.setVisibility(View.VISIBLE);
						StringBuffer note = new StringBuffer();
						note.append("验证码已发送短信到");
						note.append(mAccountstr);
						note.append("请输入");
						mTvRegisterNote.setText(note);
						issmsCode = true;

						displayToast("短信验证码已发送");

						// 获取短信验证码的时候，倒计时60秒
						TimeCount time = new TimeCount(mtotleTime, meveTime);
						time.start();
					} else {
						displayToast(errorMsg);
					}
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String errorResponse) {
			// Only the generic error string is shown; popup and countdown state stay as they were.
			displayToast(getString(R.string.net_error));
		}

		@Override
		public Basebean parseJson(String src) {
			LogBabyShow.d("get parseJson verifycode= " + src);
			// A malformed body yields null, which onSuccess treats like no reply.
			Basebean basebean = null;
			try {
				Gson gson = new Gson();
				basebean = gson.fromJson(src, Basebean.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return basebean;
		}

	}

	// 短信验证码倒计时
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Re-enables sending and clears issmsCode, so after 60 seconds checkAccount no longer
			// requires the SMS code field.
			mTvGetSmscode.setText("获取验证码");
			mTvGetSmscode.setEnabled(true);
			isExitflag = false;
			issmsCode = false;
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			isExitflag = true;
			mTvGetSmscode.setEnabled(false);
			// Integer division floors, e.g. 45500 ms left shows 45秒.
			mTvGetSmscode.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	/******************************* POP界面 start *************************************/
	/** 初始化PopupWindow显示图片验证码 **/

	private void initshowCode() {
		codePopView = LayoutInflater.from(this).inflate(
				R.layout.dialog_imgvalidate, null);
		codePopWindow = new PopupWindow(codePopView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);

		// Setting a background drawable, here transparent, is what lets the popup close on outside
		// touches.
		ColorDrawable cd = new ColorDrawable(0x0000);
		codePopWindow.setBackgroundDrawable(cd);
		codePopWindow.setOutsideTouchable(true);
		codePopWindow.setAnimationStyle(R.style.popwin_anim_style);

		// These ids also appear in the activity layout, but lookups on codePopView return the
		// popup's own widgets.
		mIvpopCode = (ImageView) codePopView.findViewById(R.id.iv_regimgcode);
		mEtpopcode = (EditText) codePopView.findViewById(R.id.ed_imgverifycode);
		mBtnCancle = (Button) codePopView.findViewById(R.id.btn_cancle);
		mBtnConfirm = (Button) codePopView.findViewById(R.id.btn_confirm);

		CodeWinClick codeWinClick = new CodeWinClick();
		mIvpopCode.setOnClickListener(codeWinClick);
		mBtnCancle.setOnClickListener(codeWinClick);
		mBtnConfirm.setOnClickListener(codeWinClick);
	}

	/**
	 * Tapping the image reloads the captcha for the same UUID; confirm resends the code request
	 * with the typed text, which is included because isImgCode is already true.
	 */
	private final class CodeWinClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_regimgcode:
				LogBabyShow.d("click ===codeImage");
				showImgCodeview();
				break;
			case R.id.btn_cancle:
				codePopWindow.dismiss();
				break;
			case R.id.btn_confirm:
				mimgCodestr = mEtpopcode.getText().toString();
				if (TextUtils.isEmpty(mimgCodestr)) {
					displayToast("请输入图片验证码");
				} else {
					sendGetCodeRequest();
				}
				break;
			}

		}

	}

	/** 验证 手机号、验证码 **/
	private void sendCheckRegisteRequest() {
		// Sends the cached phone and SMS code; the code may be empty if the countdown has already
		// ended.
		RequestParams params = new RequestParams();
		params.put("phoneNo", mAccountstr);
		params.put("checkCode", mSmsCodestr);
		NetClient
				.get(MainApplication.getInstance().getConfig().host
						+ "checkcode/validateRegPhone.do", params,
						new CheckRegisteHandler());
	}

	/**
	 * On ret 0 the register token is saved in the application's user object before
	 * Register2Activity starts, so the next step reads it from there; other replies show the
	 * server message.
	 */
	private final class CheckRegisteHandler extends
			CustomHttpResponseHandler<CheckRegiste> {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				CheckRegiste response) {
			LogBabyShow.d("get onSuccess sendCheckRegiste= ");
			if (statusCode == 200 && response != null) {
				String ret = response.getRet();
				if (!" 01001".endsWith(ret)) {
					String errorMsg = response.getMsg();

					if ("0".equals(ret)) {
						displayToast("验证账号成功");
						LogBabyShow.d("CheckRegist===regToken received");
						// 将registertoken保存到缓存中
						MainApplication.getInstance().getUser_2()
								.setRegToken(response.getData().getRegisterToken());
						Intent it = new Intent(RegisterActivity.this,
								Register2Activity.class);
						it.putExtra("phoneNo", mAccountstr);
						startActivity(it);
					} else {
						displayToast(errorMsg);
					}
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String errorResponse) {
			// Failures are only logged; the user sees no message.
			LogBabyShow.d("get onFailure sendCheckRegiste= ");
		}

		@Override
		public CheckRegiste parseJson(String src) {
			LogBabyShow.d("get parseJson sendCheckRegiste= " + src);
			CheckRegiste registe = null;
			try {
				Gson gson = new Gson();
				registe = gson.fromJson(src, CheckRegiste.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return registe;
		}
	}

	/** 显示图片验证码 **/

	private void showImgCodeview() {
		imgcodeurl = new StringBuffer(MainApplication.getInstance().getConfig().imgVerifyUrl);
		imgcodeurl.append("uuid=");
		imgcodeurl.append(mUUID);
		ImageLoader.getInstance().displayImage(imgcodeurl.toString(),
				mIvpopCode, imageOptionsFade);
	}
}
