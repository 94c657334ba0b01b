/*
 * Dialog that shows an image verification code for a given uuid and sends the SMS check-code
 * request. The image is loaded when the dialog is created and again whenever it is tapped, from
 * the configured image URL plus the uuid. On confirm, the typed code is checked locally; then the
 * check-code request is sent with phone, uuid and code type, and the typed code is handed to the
 * listener. The server reply can switch the dialog into image-code mode, after which later
 * requests carry the typed code.
 */
package com.mivaro.babeshow.core.Logon.util;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.model.Basebean;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;
import com.mivaro.babeshow.utils.LogBabyShow;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

/***
 * 图片验证码的弹出框
 * 
 * 
 */
public class ImgValidateDialog extends Dialog{
	
	private ImageView mIvCode;
	private EditText mEtVerifycode;
	private Button mBtnCancle,mBtnConfirm;
	/**
	 * Starts false, so the first request sends an empty imgValidate even when a code was typed. It
	 * becomes true only after a reply that passes the ret check in GetCodeHandler.
	 */
	private boolean isImgCode = false;
	private BaseActivity mContext;
	private String mCheckCodeType,mPhoneNo,mimgCodestr,mUUID;
	/**
	 * Rebuilt from scratch on each load, so the uuid is never appended twice.
	 */
	private StringBuffer imgcodeurl;
	private OnCustomDialogListener mOnCustomDialogListener;
    
	public DisplayImageOptions imageOptionsFade = new DisplayImageOptions.Builder()
	.considerExifParams(true).cacheOnDisk(true).cacheInMemory(true).showImageOnLoading(R.drawable.imgcode_isnull)
	.build();
	
	/**
	 * Only stores its arguments. The views are bound in onCreate, which Dialog runs when the
	 * dialog is first shown.
	 */
	public ImgValidateDialog(BaseActivity context, int theme,String checkCodeType,
			String UUid,String phoneNo,OnCustomDialogListener customDialogListener) {
		super(context, theme);
		LogBabyShow.d("ImgValidateActivity  dialog==构造方法");
		mContext = context;
		mUUID = UUid;
		mCheckCodeType = checkCodeType;
		mPhoneNo = phoneNo;
		mOnCustomDialogListener = customDialogListener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_imgvalidate);
		LogBabyShow.d("ImgValidateActivity  dialog==onCreate");
		mIvCode = (ImageView)findViewById(R.id.iv_regimgcode);
		mEtVerifycode = (EditText)findViewById(R.id.ed_imgverifycode);
		mBtnCancle = (Button)findViewById(R.id.btn_cancle);
		mBtnConfirm = (Button)findViewById(R.id.btn_confirm);
		mIvCode.setOnClickListener(clickListener);
		mBtnCancle.setOnClickListener(clickListener);
		mBtnConfirm.setOnClickListener(clickListener);
		
		showImgCodeview();
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_regimgcode: 
				 showImgCodeview();
				break;
			case R.id.btn_cancle: 
				if (ImgValidateDialog.this != null && ImgValidateDialog.this.isShowing()) {
					ImgValidateDialog.this.dismiss();
				}
				break;
			// The listener receives the typed code right after the request is queued, without
			// waiting for the server reply.
			case R.id.btn_confirm: 
				if(checkInput()){
					sendGetCodeRequest();
					mOnCustomDialogListener.back(mimgCodestr);
				}
				break;
			}
		}
	};
	
	
	/**
	 * 检验输入/数据格式是否正确
	 * 
	 * @return
	 */
	private boolean checkInput() {
		// Returns false on empty input and on input containing a rejected character, showing a
		// toast in each case.
		boolean isRelust = false;
		mimgCodestr = mEtVerifycode.getText().toString().trim();
		if (TextUtils.isEmpty(mimgCodestr)) {
			mContext.displayToast("请输入图片验证码");
		} else {
			// Rejects <, >, the full-width semicolon, curly single quotes, the ASCII semicolon and
			// space. After trimming, "aB3x" passes, while "ab c" and "ab;1" fail.
			String regEx = "[<>；‘’\\; ]";
			Pattern patternimg = Pattern.compile(regEx);
			Matcher matcherTwo = patternimg.matcher(mimgCodestr);
			if (matcherTwo.find()) {
				mContext.displayToast("图片验证码输入有误");
			}else {
				isRelust = true;
			}

		}
		return isRelust;
	}
	
	/**
	 * 显示图形验证码界面
	 */
	private void showImgCodeview() {
		// The code is appended directly, so the configured imgVerifyUrl must already end where a
		// query parameter can follow.
		imgcodeurl = new StringBuffer(MainApplication.getInstance()
				.getConfig().imgVerifyUrl);
		imgcodeurl.append("uuid=").append(mUUID);	
		ImageLoader.getInstance().displayImage(imgcodeurl.toString(), mIvCode,imageOptionsFade);
	}
	
	/**
	 * 发送验证码请求
	 */
	private void sendGetCodeRequest() {
		RequestParams params = new RequestParams();
		params.put("phoneNo", mPhoneNo);
		if (isImgCode) {
			// The typed code is sent only once image mode is on; before that the value is empty.
			params.put("imgValidate", mimgCodestr);
		} else {
			params.put("imgValidate", "");
		}
		params.put("uuid", mUUID);
		params.put("checkCodeType", mCheckCodeType);
		NetClient.get(MainApplication.getInstance().getConfig().host
				+ "account/getCheckCode.do?", params, new GetCodeHandler());
	}
	
	private final class GetCodeHandler extends
			CustomHttpResponseHandler<Basebean> {

		@Override
		public void onSuccess(int statusCode, Header[] headers, Basebean response) {
			if (statusCode == 200 && response != null) {
			
				String result = response.getRet();
				// The check is true when ret is a non-empty trailing part of " 01001", for example
				// "01001" or "1". It then turns image mode on and reloads the image.
				if (!TextUtils.isEmpty(result) && " 01001".endsWith(result)) {
					isImgCode = true;
				  showImgCodeview();
				} else {
					// Otherwise a toast shows the server message, or a composed "code sent to this
					// phone" text when the message is empty.
					String errorMsg = response.getMsg();
					if (TextUtils.isEmpty(errorMsg)) {
						StringBuffer note = new StringBuffer();
						note.append("验证码已发送短信到").append(mPhoneNo).append("请输入");
						mContext.displayToast(note.toString()
								.trim());
						
					} else {
						mContext.displayToast(errorMsg);
					}
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String errorResponse) {
			
		}

		@Override
		public Basebean parseJson(String src) {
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
	
	public interface OnCustomDialogListener {

		public void back(String imgCode);
	}
}
