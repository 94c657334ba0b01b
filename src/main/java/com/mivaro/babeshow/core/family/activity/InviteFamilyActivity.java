/*
 * Screen for inviting someone to the current family, either by a WeChat share or by an SMS. On
 * create it shows a loading dialog and requests an invite URL for the current family id.
 * DataHandler stores that URL in joinUrl when ret is "0", otherwise toasts the server message, and
 * dismisses the dialog in every outcome. Both invite buttons use joinUrl, but only the SMS path
 * waits for it to be non-empty. Cancel and the back key close through UITool's right-out window
 * transition.
 */
package com.mivaro.babeshow.core.family.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.config.BaiduEventConfig;
import com.mivaro.babeshow.core.Logon.util.WeiXinIntegrated;
import com.mivaro.babeshow.core.family.model.Invite;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;
import com.mivaro.babeshow.utils.UITool;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.Header;

public class InviteFamilyActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Stays null until the invite request succeeds with ret "0".
	 */
	private String joinUrl;
	private Dialog loadingDialog;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popwindow_invite_family);
		initView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Page-level statistics under a fixed label, paired with the onPause call below.
		StatService.onResume("邀请家人页");
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause("邀请家人页");
	}

	private void initView() {
		loadingDialog = getLoadingDialog(this);
		findViewById(R.id.btn_invite_cancle).setOnClickListener(this);
		findViewById(R.id.tv_wechat_invite).setOnClickListener(this);
		findViewById(R.id.tv_message_invite).setOnClickListener(this);
		// The dialog is shown before the request starts so it covers the wait; both success and
		// failure callbacks dismiss it.
		loadingDialog.show();
		getInviteUrl();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_invite_cancle:
			back();
			break;
		case R.id.tv_wechat_invite:
			StatService.onEvent(this, BaiduEventConfig.getIdByLabel("邀请家人-微信邀请"), "邀请家人-微信邀请");
			// The app icon is decoded as the share thumbnail.
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
			String familyname = MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyName();
			String createId = MainApplication.getInstance().getUser_2().getCurrentFamily().getCreatorId();
			String currentId = MainApplication.getInstance().getUser_2().getId();
			// The family creator's message names the family; any other member gets a generic
			// message. Both carry the same link and trailing "1" argument.
			if(currentId.equals(createId)){
				WeiXinIntegrated.SharePicToWX(this, bitmap, "我创建了" + familyname + "，快加入一起记录宝宝成长！", this.joinUrl, "红孩子相册，共同记录亲子时光！", "1");
			}else{
				WeiXinIntegrated.SharePicToWX(this, bitmap, "我在红孩子相册记录了宝宝的成长点滴，快点击链接一起来吧！", this.joinUrl, "红孩子相册，共同记录亲子时光！", "1");
			}

			// The screen closes as soon as the share is handed off.
			finish();

			break;
		case R.id.tv_message_invite:
			StatService.onEvent(this, BaiduEventConfig.getIdByLabel("邀请家人-短信邀请"), "邀请家人-短信邀请");
			// With no URL yet, tapping does nothing and the screen stays open.
			if (!TextUtils.isEmpty(this.joinUrl)) {
				final Intent intentMsg = new Intent(Intent.ACTION_VIEW);
				try {
					// If joinUrl is not a valid URL, the exception is logged, sms_body is never
					// set, and the messaging app still opens with no text.
					intentMsg.putExtra("sms_body", "我在用红孩子相册记录宝宝的成长点滴，点击链接和我来一起记录吧！\n"+new URL(joinUrl));
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
				// This MIME type targets messaging apps; if none is installed, the catch below
				// shows a toast instead.
				intentMsg.setType("vnd.android-dir/mms-sms");
				try {
					startActivity(intentMsg);
				} catch (ActivityNotFoundException ex) {
					// 捕获异常
					Toast.makeText(getApplicationContext(), "没有发现信息应用", Toast.LENGTH_SHORT).show();
				}
				// Finishes whether or not a messaging app started.
				finish();
			}
			break;
		default:
			break;
		}
	}

	/*
	 * 获取邀请url
	 */
	private void getInviteUrl() {
		RequestParams params = new RequestParams();
		// Assumes the user already has a current family; the invite is scoped to its id.
		params.add("familyId", MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyId());
		NetClient.get(MainApplication.getInstance().getConfig().host+"family/getInviteUrl.do", params, new DataHandler());
	}

	public class DataHandler extends CustomHttpResponseHandler<Invite> {

		@Override
		public void onSuccess(int statusCode, Header[] headers, Invite response) {
			loadingDialog.dismiss();
			// A non-200 status or null body dismisses the dialog and leaves joinUrl unchanged,
			// with no message.
			if (statusCode == 200 && response != null) {
				if ("0".equals(response.getRet())) {
					joinUrl = response.getData();
				} else {
					displayToast(response.getMsg());
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
			loadingDialog.dismiss();
			displayToast(R.string.net_error);
		}

		@Override
		public Invite parseJson(String src) {
			Gson gson = new Gson();
			Invite invite = gson.fromJson(src, Invite.class);
			return invite;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// back() runs the close transition first; the super call still handles the key afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return super.onKeyDown(keyCode, event);
	}

	public void back() {
		UITool.closeWindowRightOut(this);
	}
}
