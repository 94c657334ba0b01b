/*
 * Collects a feedback text of at most 140 characters and an optional contact of at most 30, and
 * sends them with the app version, OS version and a device string to msg/addSuggestion.do on the
 * configured host. initView wires the back and commit views to onClick and caps the feedback text
 * while it is typed. onClick validates the input and builds the request parameters.
 * FeedbackDataHandler parses the reply into a Basebean and then either closes the screen or shows
 * the server's message.
 */
package com.mivaro.babeshow.core.mine;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.mivaro.babeshow.utils.FunctionUtil;
import com.mivaro.babeshow.utils.LogBabyShow;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

public class UserFeedBackActivity extends BaseActivity implements OnClickListener {
	private ImageView mIvBack;
	private TextView mTvCommit;
	private EditText mEdContent, mEdPhoneNum;
	private String mContentStr, mphoneStr;
	/**
	 * Character cap that the text watcher in initView enforces and quotes in its warning toast.
	 */
	private int MAX_CONSTENTSIZE = 140;
	private final static String Tag = UserFeedBackActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userfeedback);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	    // Paired with onPageEnd in onPause under the same page name, so the Baidu statistics SDK
	    // can time each visit to this screen.
	    StatService.onPageStart(this, "用户反馈页面");
	}
	@Override
	protected void onPause() {
		super.onPause();
		  StatService.onPageEnd(this, "用户反馈页面");
	}
	
	public void initView() {
		mIvBack = (ImageView) findViewById(R.id.tv_mobileback);
		mTvCommit = (TextView) findViewById(R.id.tv_commit);
		mEdContent = (EditText) findViewById(R.id.ed_content);
		mEdPhoneNum = (EditText) findViewById(R.id.ed_phonenum);
		mTvCommit.setOnClickListener(this);
		mIvBack.setOnClickListener(this);
		// temp holds the whole text from onTextChanged, so afterTextChanged sees the length after
		// the edit. Once that length exceeds 140, the character just before the cursor
		// (selectionStart - 1 up to selectionEnd) is deleted, the text is written back, the cursor
		// is restored and a warning appears. setText re-enters this watcher, but the shortened
		// text no longer exceeds the cap, so it stops there.
		mEdContent.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				selectionStart = mEdContent.getSelectionStart();
				selectionEnd = mEdContent.getSelectionEnd();
				if (temp.length() > MAX_CONSTENTSIZE) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart;
					mEdContent.setText(s);
					mEdContent.setSelection(tempSelection);
					displayToast("最多支持"+ MAX_CONSTENTSIZE+ "个字符哦");
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_mobileback:
			finish();
			break;
		case R.id.tv_commit:
			// Both inputs are trimmed first, so feedback made only of whitespace counts as empty
			// and is rejected. An empty contact is accepted; only a contact longer than 30
			// characters is refused.
			mContentStr = mEdContent.getText().toString().trim();
			mphoneStr = mEdPhoneNum.getText().toString().trim();
			if (TextUtils.isEmpty(mContentStr)) {
				displayToast("请输入反馈信息");
				return;
			}
			if (mphoneStr.length() > 30) {
				displayToast("请输入30位以内联系方式！");
				return;
			}
		    // Manufacturer and model are joined as "manufacturer;model". A result over 19
		    // characters is cut to its first 17, so the 21-character "ABCDEFGH;IJKLMNOPQRST"
		    // becomes "ABCDEFGH;IJKLMNOP", while results of 18 or 19 characters pass unchanged.
		    StringBuffer deviceMode = new StringBuffer();
			deviceMode.append(FunctionUtil.getTelphoneManufacturer(this) + ";");
			deviceMode.append(FunctionUtil.getTelphoneModels(this));
			if(deviceMode.length() > 19){
				deviceMode.setLength(17);
			}
			String osVersion = FunctionUtil.getTelphoneSysVersion(this);
			RequestParams params = new RequestParams();
			params.put("content", mContentStr);
			params.put("appVersion", FunctionUtil.getCurrentAppVersionName(this));
			params.put("osVersion", FunctionUtil.getTelphoneSysVersion(this));
			params.put("deviceMode", deviceMode);
			params.put("contactNo", mphoneStr);
			LogBabyShow.d("osVersion====="+osVersion);
			LogBabyShow.d("deviceMode===="+deviceMode);
			// FeedbackDataHandler receives the outcome of this request and decides whether the
			// screen closes.
			NetClient.get(MainApplication.getInstance().getConfig().host + "msg/addSuggestion.do",
					params, new FeedbackDataHandler());
			break;
		}
	}

	
	/**
	 * Maps the server reply to the UI. On success with status 200 and ret "0" it toasts success
	 * and finishes the activity, any other ret shows the server's msg text, and a failure callback
	 * shows the generic network-error string.
	 */
	private final class FeedbackDataHandler extends CustomHttpResponseHandler<Basebean> {
		@Override
		public void onSuccess(int statusCode, Header[] headers, Basebean response) {
			LogBabyShow.d(Tag +"onSuccess Feedback= ");
			if (statusCode == HttpStatus.SC_OK) {
				// A null response, such as parseJson returns when Gson throws, ends here without
				// any message to the user.
				if (response == null) {
					return;
				}
				String ret = response.getRet();
				String msg = response.getMsg();
				if ("0".equals(ret)) {
					displayToast("用户反馈成功");
					finish();
				} else {
					displayToast(msg);
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
			displayToast(getResources().getString(R.string.net_error));
		}
		
		@Override
		public Basebean parseJson(String src){
			LogBabyShow.d(Tag +"parseJson Feedback= "+src);
			Basebean  basebean  = null;
			try {
				Gson gson = new Gson();
				basebean  = gson.fromJson(src, Basebean.class);
			}catch(Exception e) {
				e.printStackTrace();
			}
			return basebean;
		}
		
	}
}
