/*
 * Runs the second step of a password reset: it reads the phone number passed in the launching
 * intent, checks the new password typed by the user and posts both to the account reset endpoint.
 * A click on the finish button triggers validation, and only valid input leads to the request. The
 * inner handler turns the server reply into a toast, and closes the screen when the reset
 * succeeds. Page start and end are reported to the statistics service in onResume and onPause.
 */
package com.mivaro.babeshow.core.Logon.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.model.Basebean;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class ForgetPwd2Activity extends BaseActivity implements View.OnClickListener {
	private ImageView mIvBack;
	private EditText mEtNewPwd;
	private TextView mTvFinish;
	/**
	 * Taken from the intent's "phoneNo" extra during initView and sent unchanged as the account to
	 * reset.
	 */
	private String mAccountstr;
	private String mNewpwdStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_resetpwd2);
		initView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "重置密码页");
	}
	private void initView() {
		mTvFinish = (TextView) findViewById(R.id.tv_resetpwd_ok);
		mEtNewPwd = (EditText) findViewById(R.id.ed_mobile);
		mIvBack = (ImageView) findViewById(R.id.tv_mobileback);
		mTvFinish.setOnClickListener(this);
		mIvBack.setOnClickListener(this);
		mAccountstr = getIntent().getStringExtra("phoneNo");
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "重置密码页");
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_mobileback:
			finish();
			break;
		case R.id.tv_resetpwd_ok:
			if (checkInput()) {
				sendResetPwdRequest();
			}
			break;
		default:
			break;
		}

	}
	/**
	 * Trims the input and stores it in mNewpwdStr as a side effect, which sendResetPwdRequest
	 * reads, so this must run first. For example, "abc12" (5 characters) is rejected and "abc123"
	 * (6 characters) passes.
	 */
	private boolean checkInput() {
		boolean valid = false;
		mNewpwdStr = mEtNewPwd.getText().toString().trim();

		if (TextUtils.isEmpty(mNewpwdStr)) {
			displayToast("请输入密码");
			return valid;
		}
		if (mNewpwdStr.length() < 6 || mNewpwdStr.length() > 20) {
			displayToast("密码为6至20个字符，请使用字母加数字或符号的组合");
		} else {
			valid = true;
		}
		return valid;
	}

	private final class ResetPwdHandler extends CustomHttpResponseHandler<Basebean> {


		@Override
		public void onSuccess(int statusCode, Header[] headers, Basebean response) {
			// A non-200 status or an unparsed body falls through with no message shown.
			if (statusCode == 200 && response != null) {
				// A ret of "0" marks success and closes this screen; any other value shows the
				// server's own message.
				if ("0".equals(response.getRet())) {
					displayToast("密码重置成功，请重新登录");
					finish();
				} else {
					displayToast(response.getMsg());
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable,
				String errorResponse) {
			displayToast(getString(R.string.net_error));
		}

		@Override
		public Basebean parseJson(String src) {
			// Malformed JSON is caught here and yields null, which onSuccess then ignores.
			Basebean basebean = null;
			try {
				basebean = new Gson().fromJson(src, Basebean.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return basebean;
		}
	
	}

	private void sendResetPwdRequest() {
		RequestParams params = new RequestParams();
		params.put("phoneNo", mAccountstr);
		params.put("newPwd",mNewpwdStr);
		params.put("regToken","");
		
		// The endpoint path is appended to the host from the application config.
		NetClient.post(MainApplication.getInstance().getConfig().host
				+ "account/resetPwd.do", params, new ResetPwdHandler());
	}

}
