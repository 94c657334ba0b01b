/*
 * Handles a scanned circle invite code. The code is read from the Intent, and when present the
 * circle's details are fetched so the screen can show its name and icon. The add button sends the
 * same code to the join endpoint. On success, message 0 is posted to mhandler, which opens
 * TalklistActivity with the shared CircleInterfaceModel and finishes this screen. The model is
 * filled only by the details response. Both requests show the same loadingDialog, and each
 * callback dismisses it if it is still showing.
 */
package com.mivaro.babeshow.core.babyshow.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivaro.babeshow.BeforeHomeActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.Logon.activity.LoginActivity;
import com.mivaro.babeshow.core.babyshow.model.CircleInterfaceModel;
import com.mivaro.babeshow.core.babyshow.model.JoinCircleBean;
import com.mivaro.babeshow.core.babyshow.model.NewCircleBean;
import com.mivaro.babeshow.core.talk.TalklistActivity;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * 二维码扫描关联圈子好友，查看圈子动态
 */
public class ScanAddCircleActivity extends BeforeHomeActivity  implements View.OnClickListener{

	private ImageView back;
	private TextView mTvCurrentName;//当前用户名字
	private TextView mTvCircleName;//圈子名字
	private ImageView mIvCircleHead;//圈子头像
	private Button mBtAddCircle;//加入
	/**
	 * Taken from the Intent in initData; when it is null, no details request is made.
	 */
	private String inviteCode;
	
	/**
	 * Filled by JoinCircleUrlHandler from the details response and passed to TalklistActivity as a
	 * Serializable after a successful join.
	 */
	CircleInterfaceModel model = new CircleInterfaceModel();
	private Dialog loadingDialog;
	// 头像输出配置
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Caches images on disk and in memory, follows the image's EXIF orientation and shows
	 * icon_qztx while loading.
	 */
	public DisplayImageOptions imageOptionsFade = new DisplayImageOptions.Builder().considerExifParams(true).cacheOnDisk(true).cacheInMemory(true).showImageOnLoading(R.drawable.icon_qztx)
			.build();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_add_circle);
		// initView runs first so the text and image views exist before the details response can
		// fill them.
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
		protected void onResume() {
			super.onResume();
			StatService.onPageStart(this, "关联邀请圈子好友");
		}
	
	@Override
		protected void onPause() {
			super.onPause();
			StatService.onPageEnd(this, "关联邀请圈子好友");
		}

	private void initView() {
		back = (ImageView) findViewById(R.id.tv_mobileback);
		mTvCurrentName = (TextView) findViewById(R.id.current_username);
		mTvCircleName = (TextView) findViewById(R.id.circle_name);
		mIvCircleHead = (ImageView) findViewById(R.id.circle_head);
		mBtAddCircle = (Button) findViewById(R.id.btn_add);
		back.setOnClickListener(this);
		mBtAddCircle.setOnClickListener(this);
		//当前用户名字
		mTvCurrentName.setText(MainApplication.getInstance().getUser_2().getName());
	}

	private void initData() {
		inviteCode = getIntent().getStringExtra("inviteCode");
		// Created before getJoinCircle so that the request can show it.
		loadingDialog=getLoadingDialog(this);
		if (inviteCode != null) {
			getJoinCircle();
		}
	}
	

	/**
	 * 扫描二维码获取圈子数据
	 */
	 private void getJoinCircle() {
		if (inviteCode != null) {
			if (loadingDialog != null) {
				loadingDialog.show();
			}
			RequestParams params = new RequestParams();
			params.add("inviteCode", inviteCode);
			params.add("type", "1");
			NetClient.get(MainApplication.getInstance().getConfig().host + "family/joinFamilyUrl.do", params, new JoinCircleUrlHandler());
		}
	}
	 /**
	  * 扫描二维码后加入圈子
	  */
	 private void addJoinCircle(){
		 if (loadingDialog != null) {
				loadingDialog.show();
			}
			RequestParams params = new RequestParams();
			params.add("inviteCode", inviteCode); 
			NetClient.get(MainApplication.getInstance().getConfig().host + "circle/joinCircleByCode.do", params, new JoinAddCircleUrlHandler());
	 }
	 /**
	  * 加入圈子handler
	  *
	  */
	 class JoinAddCircleUrlHandler extends CustomHttpResponseHandler<NewCircleBean> {

			/**
			 * Only HTTP 200 with ret "0" counts as joined. A null bean, which parseJson returns on
			 * bad JSON, ends silently after the dialog closes. Any other ret shows the server's
			 * msg.
			 */
			@Override
			public void onSuccess(int statusCode, Header[] headers, NewCircleBean response) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				if (statusCode == 200) {
					if (null == response) {
						return;
					}
					if ("0".equals(response.getRet())) {
						// Navigation goes through mhandler message 0 instead of starting the
						// activity here.
						mhandler.sendEmptyMessage(0);	
					} else {
						displayToast(response.getMsg());
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				displayToast(R.string.net_error);
		}

			@Override
			public NewCircleBean parseJson(String src) {
				NewCircleBean bean = null;
				try {
					Gson gson = new Gson();
					bean = gson.fromJson(src, NewCircleBean.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				return bean;
			}
		}
	 /**
	  * 扫描二维码获取圈子数据 handler
	  *
	  */
	class JoinCircleUrlHandler extends CustomHttpResponseHandler<JoinCircleBean> {

		@Override
		public void onSuccess(int statusCode, Header[] headers, JoinCircleBean response) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			if (statusCode == 200) {
				if (null == response) {
					return;
				}
				// ret "0" with non-null data fills the model and the views; ret "0" with null data
				// changes nothing on screen.
				if ("0".equals(response.getRet())) {
					if (null != response.getData()) {
						JoinCircleBean.Data mrModel = response.getData();
						model.setUrl(mrModel.getUrl());
						model.setCircleId(mrModel.getCircleId());
						model.setCircleName(mrModel.getCircleName());
						model.setCircleType(mrModel.getCircleType());
						model.setIsJoined(2);//表示圈子没加入，可加入
						mTvCircleName.setText(response.getData().getCircleName());
						if (TextUtils.isEmpty(response.getData().getCircleIconUrl())){
							imageLoader.displayImage("drawable://"+R.drawable.messagecenter_circle, mIvCircleHead,imageOptionsFade);
						}else{
							imageLoader.displayImage(response.getData().getCircleIconUrl(), mIvCircleHead,imageOptionsFade);
						}
					}
				} else {
					// The server message is compared as a literal string. On a match the invite
					// code and type "1" (circle) go to LoginActivity, this screen finishes, and the toast
					// is still shown.
					if("没有登录".equals(response.getMsg())){
						Intent in = new Intent(ScanAddCircleActivity.this, LoginActivity.class);
						in.putExtra("wx_to_login_invite_code", inviteCode);
						in.putExtra("wx_to_login_type", "1");
						startActivity(in);
						finish();
					}
					displayToast(response.getMsg());
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			// Any transport failure shows the generic network error string, whatever the status
			// code.
			displayToast(R.string.net_error);

		}

		@Override
		public JoinCircleBean parseJson(String src) {
			JoinCircleBean bean = null;
			try {
				Gson gson = new Gson();
				bean = gson.fromJson(src, JoinCircleBean.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bean;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_mobileback:
			finish();
			break;
		case R.id.btn_add:
			addJoinCircle();
			break;
		default:
			break;
		}
		
	}
	/**
	 * Built with no Looper argument during construction on the main thread, so handleMessage runs
	 * on the UI thread; only what 0 is acted on.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				//加入/创建圈子成功后，跳转到圈子话题列表界面
				if (null!=model) {
					Intent i = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("circle_goto_topic_list", model);//传递圈子参数圈子ID1,圈子type2名字
					i.putExtras(mBundle);
					i.setClass(ScanAddCircleActivity.this, TalklistActivity.class);
					startActivity(i);
					displayToast("您加入圈子成功");
					finish();
				}
				break;
			default:
				break;
			}

		}
	};

}
