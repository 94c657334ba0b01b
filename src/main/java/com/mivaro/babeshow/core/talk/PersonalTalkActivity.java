/*
 * Shows a user's profile page: a header with name, avatar, level icon and age or family role,
 * above a sticky tab strip whose pages list the account's photos, topics and replies. initData
 * reads the Intent to choose family or plain mode and the account id. initView binds the views and
 * picks the "my" or neutral tab titles, and onCreate then builds MyPagerAdapter from those
 * results, so the three must run in that order. getAccountDetail fetches the header data
 * asynchronously, and its handler fills the views. In family mode the family's creator can open
 * the member settings screen, whose result updates the role label or closes the page.
 */
package com.mivaro.babeshow.core.talk;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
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
import com.mivaro.babeshow.core.Logon.view.RoundImageView;
import com.mivaro.babeshow.core.family.activity.PersonalSetActivity;
import com.mivaro.babeshow.core.family.fragment.MyUploadPhotoFragment;
import com.mivaro.babeshow.core.family.model.Member;
import com.mivaro.babeshow.core.home.ui.ForbitSlidingViewPager;
import com.mivaro.babeshow.core.home.ui.PagerSlidingTabStrip;
import com.mivaro.babeshow.core.home.ui.StickyNavLayout;
import com.mivaro.babeshow.core.talk.bean.AccountDetailResp;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;
import com.mivaro.babeshow.utils.LogBabyShow;
import com.mivaro.babeshow.utils.SystemUtils;
import com.mivaro.babeshow.utils.UITool;

import java.util.List;

import org.apache.http.Header;

/**
 * 个人主页界面
 */
public class PersonalTalkActivity extends BaseActivity implements View.OnClickListener {
	public static final String TAG = "PersonalTalkActivity";
	private String accountAdminId ;

	private MyPagerAdapter adapter;

	/**
	 * Supplies the pages for the tab strip: three when an upload title is given, otherwise two.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {
		private String[] TITLES;

		private List<Fragment> mLists;

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * A null or empty first title drops the upload tab, leaving a two-title array. onCreate
		 * passes null outside family mode, which gives topic and reply tabs only.
		 */
		public MyPagerAdapter(FragmentManager fm, String TabOne, String TabTwo, String TabThree) {
			super(fm);
			if(TabOne==null || TabOne.isEmpty()){
				TITLES=new String[2];
				TITLES[0] = TabTwo;
				TITLES[1] = TabThree;
			}else{
				TITLES=new String[3];
				TITLES[0] = TabOne;
				TITLES[1] = TabTwo;
				TITLES[2] = TabThree;
			}

		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			// TITLES stays null when the one-argument constructor is used, and that case reports
			// zero pages.
			return TITLES == null ? 0 : TITLES.length;
		}

		public String[] getTITLES() {
			return TITLES;
		}

		/**
		 * Page order follows TITLES. With three tabs, 0 is the upload photo list, 1 is topics and
		 * 2 is replies, and each gets the account id plus, in family mode, type "family". With two
		 * tabs, 0 is topics and 1 is replies, both created without arguments. accountId and
		 * isFamily are read from the activity at the moment the pager asks for a page.
		 */
		@Override
		public Fragment getItem(int position) {

			Fragment frag=null;
			if(getCount()==3){
				switch (position) {
				case 1: {
					TATopicActivity mTATopicActivity = new TATopicActivity();
					Bundle data = new Bundle();
					data.putString("accountId", accountId + "");
					if (isFamily)
						data.putString("type", "family");
					mTATopicActivity.setArguments(data);
					frag = mTATopicActivity;
					break;
				}
				case 2: {
					TAReplyActivity mTAReplyActivity = new TAReplyActivity();
					Bundle data = new Bundle();
					data.putString("accountId", accountId + "");
					if (isFamily)
						data.putString("type", "family");
					mTAReplyActivity.setArguments(data);
					frag = mTAReplyActivity;
					break;
				}
				default: {

					MyUploadPhotoFragment fragment = new MyUploadPhotoFragment();
					frag = fragment;
					Bundle data = new Bundle();
					data.putString("accountId", accountId + "");
					if (isFamily)
						data.putString("type", "family");
					fragment.setArguments(data);

					break;
				}
				}
			}else{
				switch (position) {
				case 1: {
					frag = new TAReplyActivity();
					break;
				}
				default: {
					frag = new TATopicActivity();
					break;
				}
				}
			}
			return frag;
		}
	}

	/**
	 * Fallback id, used when the Intent names neither a family member nor an account id.
	 */
	private int accountId = 158;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	public DisplayImageOptions imageOptionsFade = new DisplayImageOptions.Builder().considerExifParams(true)
			.cacheOnDisk(true).cacheInMemory(true).showImageOnLoading(R.drawable.image_touxiang_default)
			.build();
	// 表示进入家庭聊天
	private boolean isFamily=false;
	/**
	 * Set in initData according to whether the member being shown is the logged-in user.
	 */
	private boolean isCreater=true;
	private TextView mName;
	private TextView mPersonalName;
	private TextView mDate;
	private RoundImageView mheadportrait;
	private ImageView mtalkBack;
	private ImageView imgFunction;
	private ImageView mAccountLevel;//等级图标
	/**
	 * 各个级别的图标
	 */
	private int levimgs[]={
			R.drawable.icon_dengji_1,R.drawable.icon_dengji_2,R.drawable.icon_dengji_3,R.drawable.icon_dengji_4,R.drawable.icon_dengji_5,
			R.drawable.icon_dengji_6,R.drawable.icon_dengji_7,R.drawable.icon_dengji_8,R.drawable.icon_dengji_9,R.drawable.icon_dengji_10};

	private StickyNavLayout stickyLayout;
	private LinearLayout bannerLayout;
	private ForbitSlidingViewPager mViewPager;
	private PagerSlidingTabStrip tabs;
	private String mpersonalUploadStr = "";
	private String mpersonalTalkStr = "";
	private String mpersonalReplyStr = "";
	private String memberId;
	private String familyId;
	private String currentAccountId;
	private Member member;
	/**
	 * Request code for PersonalSetActivity, matched again in onActivityResult.
	 */
	static final int SET_MEMBER=1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_talk);
		LogBabyShow.d("PersonalTalkActivity onCreate");
		// initData must run first because initView reads isFamily and member. The adapter below
		// then relies on the titles that initView chooses.
		initData();

		initView();

		getAccountDetail();

		tabs.setTabHeight(SystemUtils.dip2px(this, 48));
		tabs.setShouldExpand(true);
		tabs.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
		tabs.setTextColor(getResources().getColor(R.color.black));
		tabs.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_16sp));
		tabs.setIndicatorColorResource(R.color.import_num_red);
		tabs.setIndicatorHeight(SystemUtils.dip2px(this, 3));
		tabs.setUnderlineColorResource(R.color.gray);
		tabs.setUnderlineHeight(SystemUtils.dip2px(this, 0.5f));
		// The upload title is passed only in family mode; otherwise null makes the adapter build
		// two tabs.
		adapter = new MyPagerAdapter(getSupportFragmentManager(), isFamily?mpersonalUploadStr:null, mpersonalTalkStr,
				mpersonalReplyStr);
		mViewPager.setAdapter(adapter);
		mViewPager.setCanScroll(false);
		tabs.setViewPager(mViewPager);
	}

	
	private void initData() {
		Intent intent=getIntent();
		if(intent!=null){
			String accountIdInfo=intent.getStringExtra("accountId");
			String type=intent.getStringExtra("type");
			// Family mode ignores any accountId extra. It takes the id from the stored "memberId"
			// preference, falling back to the application's member id, and a non-numeric value
			// makes parseInt throw.
			if("family".equals(type)){
				isFamily=true;
				member=(Member)intent.getSerializableExtra("member");
				accountId = Integer.parseInt(MainApplication.getInstance().getPrefs()
						.getString("memberId",MainApplication.getInstance().getMemberId()));
				if(member!=null){
					familyId=member.getFamilyId();
					memberId=member.getMemberId();
					// memberId comes from the member here, so the member must carry a non-null id.
					if(memberId.equals(MainApplication.getInstance().getUser_2().getId())){
						isCreater=true;
					}else{
						isCreater=false;
					}
				}
			}else if(accountIdInfo!=null){
				// Plain mode with no accountId extra keeps the default accountId.
				accountId = Integer.parseInt(accountIdInfo);
			}
		}
	}

	private void initView() {
		stickyLayout = (StickyNavLayout) findViewById(R.id.sticky_layout);
		bannerLayout = (LinearLayout) findViewById(R.id.personal_talk_headview_back);
		stickyLayout.setlinearLayout(bannerLayout);
		mPersonalName = (TextView) findViewById(R.id.personal_name);
		mViewPager = (ForbitSlidingViewPager) findViewById(R.id.id_stickynavlayout_viewpager);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);

		mtalkBack = (ImageView) findViewById(R.id.personal_talk_back);
		mheadportrait = (RoundImageView) findViewById(R.id.img_talk_headportrait);
		imgFunction = (ImageView) findViewById(R.id.img_function);
		mName = (TextView) findViewById(R.id.tv_name);
		mDate = (TextView) findViewById(R.id.tv_date);
		mAccountLevel= (ImageView) findViewById(R.id.account_level);

		mtalkBack.setOnClickListener(this);

		// Family mode requires the member extra to be present, since its role name is read here.
		if(isFamily){
			if (member.getRoleName() != null && !member.getRoleName().isEmpty()) {
				mDate.setText("("+ member.getRoleName() + ")");
			}
			
			String creatorId = MainApplication.getInstance().getUser_2().getCurrentFamily().getCreatorId();
			currentAccountId = MainApplication.getInstance().getUser_2().getId();
			// Only the creator of the current family sees the settings icon. INVISIBLE keeps the
			// icon's layout space.
			if (creatorId.equals(currentAccountId)) {
				imgFunction.setVisibility(View.VISIBLE);
			} else {
				imgFunction.setVisibility(View.INVISIBLE);
			}
			imgFunction.setOnClickListener(new View.OnClickListener() {
				/**
				 * 设置家庭成员
				 */
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(PersonalTalkActivity.this, PersonalSetActivity.class);
					intent.putExtra("member", member);
					UITool.openWindowForResult(PersonalTalkActivity.this, intent, SET_MEMBER);
				}
			});
		}

		accountAdminId =MainApplication.getInstance().getUser_2().getId();
		// accountId is an int, so it is compared as a string. A match means the page is the user's
		// own, and the "my" titles are used.
		if (accountAdminId != null && accountAdminId.equals(accountId + "")) {
			mpersonalUploadStr = getString(R.string.personal_upload_my);
			mpersonalTalkStr = getString(R.string.personal_topic_my);
			mpersonalReplyStr = getString(R.string.personal_reply_my);
		} else {
			mpersonalUploadStr = getString(R.string.personal_upload);
			mpersonalTalkStr = getString(R.string.personal_topic);
			mpersonalReplyStr = getString(R.string.personal_reply);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The page name must match the one in onResume so the statistics service pairs the start
		// and end.
		StatService.onPageEnd(this, "个人主页页面");
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "个人主页页面");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.personal_talk_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 主要通过AccountId来获取个人的详细信息
	 */
	private void getAccountDetail() {
		// Sends a GET with accountId to the configured host. getAccountDetailHandler parses the
		// reply and applies it.
		String url = MainApplication.getInstance().getConfig().host + "topic/getAccountDetail.do?";
		RequestParams params = new RequestParams();
		params.put("accountId", accountId);
		LogBabyShow.d("accountId" + accountId);
		NetClient.get(url, params, new getAccountDetailHandler());
	}

	/**
	 * parseJson turns the body into AccountDetailResp. onSuccess then updates the header views,
	 * but only for a 200 reply whose ret is "0".
	 */
	private class getAccountDetailHandler extends CustomHttpResponseHandler<AccountDetailResp> {

		@Override
		public void onSuccess(int statusCode, Header[] headers, AccountDetailResp sucObj) {
			LogBabyShow.d("onSuccess queryUploadVideo= ");
			if (statusCode == 200 && sucObj != null) {
				String errorMsg = sucObj.getMsg();
				String ret = sucObj.getRet();
				if ("0".equals(ret)) {
					AccountDetailResp.Data data = sucObj.getData();
					if (data != null) {

						String name = data.getCreatorName();
						String headportrait = data.getCreatorIconUrl();
						data.getAccountScore();
						data.getFamilyId();
						String recoDays = data.getAge();
						mName.setText(name);
						mPersonalName.setText(name);
						// In family mode mDate already shows the member's role, so the age text is
						// written only outside it.
						if(!isFamily&&recoDays!=null){
							mDate.setText("宝宝"+recoDays);
						}
						if(null!=sucObj.getData().getRankName()){
							// Rank names look like "L3": stripping "L" gives 3, which selects
							// levimgs[2]. Only L1 to L10 map to an icon, and a non-numeric
							// remainder makes valueOf throw.
							int j =Integer.valueOf((sucObj.getData().getRankName().replace("L", "")));
							mAccountLevel.setImageResource(levimgs[j-1]);
						}
						if (headportrait == null) {
							imageLoader.displayImage("drawable://" + R.drawable.image_touxiang_default, mheadportrait,
									imageOptionsFade);
						} else {
							imageLoader.displayImage(headportrait, mheadportrait, imageOptionsFade);
						}
					}
				} else {
					LogBabyShow.d("失败=" + errorMsg);
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, String response) {
			// Failures are only logged, and the header keeps its layout defaults.
			LogBabyShow.d("queryUploadVideo= " + response);
		}

		@Override
		public AccountDetailResp parseJson(String content) {
			LogBabyShow.d("parseJson addPicJsonBean= " + content);
			AccountDetailResp mAccountDetailResp = null;
			// Any parse error yields null, which onSuccess treats as having no data.
			try {
				Gson gson = new Gson();
				mAccountDetailResp = gson.fromJson(content, AccountDetailResp.class);
			} catch (Exception e) {
				e.printStackTrace();
				mAccountDetailResp = null;
			}
			return mAccountDetailResp;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored. A RESULT_OK reply must carry an Intent, since data is
		// read before the request code is checked.
		if (resultCode == RESULT_OK) {
			String returnCode = data.getStringExtra("set_member");
			switch (requestCode) {
				case SET_MEMBER:
					// A role change copies the new upload permission and role into member and
					// refreshes the label. A deleted member instead closes this page.
					if ("set_member_role_success".equals(returnCode)) {
						member.setUploadAuth(data.getStringExtra("uploadAuth"));
						member.setRoleName(data.getStringExtra("role"));
						mDate.setText("("+ member.getRoleName() + ")");
					} else if ("del_member_success".equals(returnCode)) {
						finish();
					}
					break;
				default:
					break;
			}
		}
	}
}
