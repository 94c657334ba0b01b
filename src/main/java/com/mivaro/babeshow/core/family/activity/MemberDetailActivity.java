/*
 * Shows one family member's nickname, role and avatar, with two tabs for that member's baby shows
 * and uploads. onCreate builds the views and tabs first. It then takes the member from a
 * serialized "member" extra and draws it at once, or takes familyId and memberId extras and draws
 * the member when the getMemberDetail reply arrives. Only the family's creator sees the function
 * button, which opens PersonalSetActivity under SET_MEMBER. That screen's result either triggers a
 * fresh fetch or closes this one.
 */
package com.mivaro.babeshow.core.family.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.Logon.view.RoundImageView;
import com.mivaro.babeshow.core.family.model.Member;
import com.mivaro.babeshow.core.family.model.MemberDetail;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;
import com.mivaro.babeshow.utils.UITool;

import org.apache.http.Header;

/**
 * 家庭成员详情界面
 * 
 */
public class MemberDetailActivity extends BaseActivity {
	private ImageView imgBack;
	private ImageView imgFunction;
	private RoundImageView imgHeadPortrait;
	private TextView tvName;
	private String familyId, memberId;
	/**
	 * Request code for PersonalSetActivity; onActivityResult acts only on this code.
	 */
	static final int SET_MEMBER = 1;
	private Member member;
	private Dialog dialog;
	private String currentAccountId;
	/**
	 * First set from the "isCreater" intent extra in initFragment, then overwritten in getData
	 * when a member object was passed; true means the shown member is the logged-in account.
	 */
	private boolean isCreater;
	private String iconUrl;
	// 分页标签
	private TabHost tabHost;
	protected FragmentManager mFragmentManager;
	private View myUploadPhotoFragment, myBabyShowFragment;
	//头像显示
		public DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
				.considerExifParams(true).displayer(new FadeInBitmapDisplayer(150))
				.cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(R.drawable.image_touxiang_default).build();
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_memberdetail);
		initView();
		// getData runs after initView so that setData2View can write into views that already
		// exist; the tabs are already built from the intent extra by then.
		getData();
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "家庭成员详情页");
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "家庭成员详情页");
	}
	/**
	 * Fills the header from member, which must be non-null. The logged-in user's own entry shows
	 * the bare nickname; anyone else's shows the nickname with the role in brackets, e.g. nickname
	 * N and role R give "N(R)".
	 */
	private void setData2View() {
		if (isCreater) {
			tvName.setText(member.getNickname());
		} else {
			tvName.setText(member.getNickname() + "(" + member.getRoleName()
					+ ")");
		}
		// The function button depends only on whether the current account created the family, not
		// on which member is shown; INVISIBLE still keeps its space in the layout.
		String creatorId = MainApplication.getInstance().getUser_2().getCurrentFamily().getCreatorId();
				currentAccountId = MainApplication.getInstance().getUser_2().getId();
		if (creatorId.equals(currentAccountId)) {
			imgFunction.setVisibility(View.VISIBLE);
		} else {
			imgFunction.setVisibility(View.INVISIBLE);
		}
		iconUrl = member.getIconUrl();
		// With no icon URL the loader is not called and the view keeps its layout image; otherwise
		// imageOptions shows the default avatar while loading, fades in over 150 ms, honours EXIF
		// orientation and caches in memory and on disk.
		if (!TextUtils.isEmpty(iconUrl)) {
			ImageLoader.getInstance().displayImage(iconUrl,
					imgHeadPortrait, imageOptions);
		}
	}

	/**
	 * 方法描述 : 初始化分页标签
	 * 
	 */
	private void initFragment() {
		// Both tabs use the same indicator layout. The labels switch between own and third-person
		// wording by isCreater as read here from the intent extra, before getData runs.
		mFragmentManager = getSupportFragmentManager();
		tabHost = (TabHost) findViewById(R.id.tab_host);
		// setup() is required before addTab on a TabHost obtained through findViewById.
		tabHost.setup();
		myBabyShowFragment = LayoutInflater.from(this).inflate(
				R.layout.view_indicator_detail, null);
		// getExtras() is used without a null check, so this screen must always be started with
		// extras.
		isCreater=getIntent().getExtras().getBoolean("isCreater");
		if(isCreater){
			((TextView) myBabyShowFragment.findViewById(R.id.tv_name))
			.setText("我的宝宝秀");
		}else{
			((TextView) myBabyShowFragment.findViewById(R.id.tv_name))
			.setText("TA的宝宝秀");
		}
		tabHost.addTab(tabHost.newTabSpec("MyBabyShowFragment")
				.setIndicator(myBabyShowFragment)
				.setContent(R.id.my_babyshow));

		myUploadPhotoFragment = LayoutInflater.from(this).inflate(
				R.layout.view_indicator_detail, null);
		if(isCreater){
			((TextView) myUploadPhotoFragment.findViewById(R.id.tv_name))
			.setText(getResources().getString(R.string.my_upload));
		}else{
			((TextView) myUploadPhotoFragment.findViewById(R.id.tv_name))
			.setText("TA上传的");
		}
		
		tabHost.addTab(tabHost.newTabSpec("MyUploadPhotoFragment")
				.setIndicator(myUploadPhotoFragment)
				.setContent(R.id.my_upload));
	}

	private void getData() {
		// Two entry paths: a member object draws immediately with no request; otherwise both ids
		// must be present and the header stays empty until the fetch answers. isCreater is
		// recomputed only on the first path, and memberId must be non-null there.
		member = (Member) getIntent().getExtras().getSerializable("member");
		if (member != null) {
			familyId = member.getFamilyId();
			memberId = member.getMemberId();
			if (memberId.equals(MainApplication.getInstance().getUser_2()
					.getId())) {
				isCreater = true;
			} else {
				isCreater = false;
			}
			setData2View();
		} else {
			familyId = getIntent().getExtras().getString("familyId");
			memberId = getIntent().getExtras().getString("memberId");
			getMemberDetail();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data is read without a null check, so a RESULT_OK reply must carry an intent. A role
		// change refetches with familyId and memberId, which getData sets on both paths; a
		// deletion closes this screen too.
		if (resultCode == android.app.Activity.RESULT_OK) {
			String returnCode = data.getStringExtra("set_member");
			switch (requestCode) {
			case SET_MEMBER:
				if ("set_member_role_success".equals(returnCode)) {
					getMemberDetail();
					return;
				}
				if ("del_member_success".equals(returnCode)) { 
					this.finish();
					return;
				}
			}
		}
	}

	private void getMemberDetail() {
		// The dialog is created in initView, which always runs first. The GET goes to host plus
		// family/getMemberDetail.do with format=json, and GetMemberDetailHander handles the reply.
		if (dialog != null) {
			dialog.show();
		}
		RequestParams params = new RequestParams();
		params.add("familyId", familyId);
		params.add("memberId", memberId);
		params.add("format", "json");
		NetClient.get(MainApplication.getInstance().getConfig().host
				+ "family/getMemberDetail.do", params,
				new GetMemberDetailHander());
	}

	private void initView() {
		// Created before anything else so that getMemberDetail can show it.
		dialog = getLoadingDialog(this);
		imgBack = (ImageView) findViewById(R.id.img_back);
		imgFunction = (ImageView) findViewById(R.id.img_function);
		imgHeadPortrait = (RoundImageView) findViewById(R.id.img_headportrait);
		tvName = (TextView) findViewById(R.id.tv_name);
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		imgFunction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent setIntent = new Intent(MemberDetailActivity.this,
						PersonalSetActivity.class);
				// Passes the current member, which after a refetch is the server's copy.
				setIntent.putExtra("member", member);
				UITool.openWindowForResult(MemberDetailActivity.this,
						setIntent, SET_MEMBER);
			}
		});
		// 初始化分页标签
		initFragment();
	}

	class GetMemberDetailHander extends CustomHttpResponseHandler<MemberDetail> {

		/**
		 * Closes the loading dialog on every outcome. It replaces member and redraws only for HTTP
		 * 200 with ret "0", and shows the server's msg for other ret values.
		 */
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				MemberDetail response) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// A null response, which is what parseJson returns for malformed JSON, ends here with
			// no message.
			if (statusCode == 200 && response != null) {
				if ("0".equals(response.getRet())) {
					member = response.getData();
					setData2View();
				} else {
					displayToast(response.getMsg());
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String errorResponse) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			displayToast(R.string.net_error);
		}

		@Override
		public MemberDetail parseJson(String src) {
			try {
				final Gson gson = new Gson();
				return gson.fromJson(src, MemberDetail.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
				return null;
			}
		}
	}
}
