/*
 * Sets a new password for the phone number passed in the "phoneNo" extra. It trims the input and
 * accepts 6 to 20 characters. It then posts phoneNo, newPwd and an empty regToken to
 * account/setPwd.do. A ret of "0" shows a success toast and finishes; any other code shows the
 * server's message.
 */
package com.mivaro.babeshow.core.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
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

public class SetPasswardActivity extends BaseActivity implements View.OnClickListener{

	
	private EditText mpassward;
	
	private TextView mTvTitleName;
	private TextView mTvPwd;
	private TextView mTvCommit;
	private static final String TAG = "SetPasswardActivity";
	/**
	 * Filled with the trimmed input by checkInput and read by onClick to build the request.
	 */
	private String mNewpwdstr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setpassward);
		
		initView();
	}

	public void initView(){
		
		mTvTitleName = (TextView) findViewById(R.id.title_name);
		mTvCommit = (TextView) findViewById(R.id.tv_resetpwd_ok);
		mpassward = (EditText) findViewById(R.id.ed_mobile);
		mTvPwd = (TextView) findViewById(R.id.tv_mobile);
		mTvTitleName.setText(getResources().getString(R.string.set_password));
		mTvPwd.setText(getResources().getString(R.string.set_password));
		
	}



	@Override
	public void onClick(View v) {

		// The request is sent only when checkInput accepts the field's text.
		if(checkInput()){

			
			RequestParams params = new RequestParams();
			params.put("phoneNo",getIntent().getStringExtra("phoneNo"));
			params.put("newPwd", mNewpwdstr);
			params.put("regToken","");
			

				NetClient.post(MainApplication.getInstance().getConfig().host
						+ "account/setPwd.do", params, new SetPwdHandler());

		}

	}
	
	
	/**
	 * 设置密码
	 */
	private final class SetPwdHandler extends
			CustomHttpResponseHandler<Basebean> {

		@Override
		public Basebean parseJson(String src) {
			Basebean basebean = null;
			try {
				basebean = new Gson().fromJson(src, Basebean.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return basebean;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String errorResponse) {	
			// Network errors show the generic net_error string.
			displayToast(getString(R.string.net_error));
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				Basebean responseBody) {
			// A non-200 status or an unparsable body shows nothing.
			if (statusCode == 200 && responseBody != null) {
				if ("0".equals(responseBody.getRet())) {
					displayToast("密码设置成功");
					finish();
				} else {
					displayToast(responseBody.getMsg());
				}
			}
		}
	}
	


	
	private boolean checkInput() {
		boolean isOk = false;
		// Trimming means surrounding spaces don't count: "  abc123 " becomes "abc123", length 6,
		// and is accepted.
		mNewpwdstr = mpassward.getText().toString().trim();
		if (TextUtils.isEmpty(mNewpwdstr)) {

			displayToast("请输入密码");

		} else {

				// Only length is checked: 5 characters fail, 6 through 20 pass, and 21 fail.
				if (mNewpwdstr.length() >= 6 && mNewpwdstr.length() <= 20) {
					isOk = true;
				} else {
					displayToast("密码为6至20个字符，请使用字母加数字或符号的组合");

				}
		}
		return isOk;
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "设置密码页面");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "设置密码页面");
	}
}
