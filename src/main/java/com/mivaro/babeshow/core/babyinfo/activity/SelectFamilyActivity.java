/*
 * Shows the user's families as a horizontally scrolling row of tappable icons, with buttons to
 * create or join a family. onCreate calls initView first. It then either reuses the family list
 * held on the application's user object, or, when the "updateFamilyList" preference is set, clears
 * that flag, shows the loading dialog and fetches the list from the server. GetFamilyListHandler
 * stores a fetched, non-empty list back on the user object and rebuilds the row. Tapping an icon
 * records that family as current in preferences and on the user object, opens HomeActivity and
 * finishes this screen.
 */
package com.mivaro.babeshow.core.babyinfo.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.mivaro.babeshow.BeforeHomeActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.Logon.model.Familylist;
import com.mivaro.babeshow.core.Logon.model.FamilylistBean;
import com.mivaro.babeshow.core.Logon.view.RoundImageView;
import com.mivaro.babeshow.core.family.activity.NewFamilyActivity;
import com.mivaro.babeshow.core.home.HomeActivity;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 选择家庭
 * 
 */
public class SelectFamilyActivity extends BeforeHomeActivity implements View.OnClickListener {
	
	HorizontalScrollView horizontalScrollView;
	private LinearLayout container;
	private Button btnNewFamily, btnJoinFamily;
	private Dialog dialog;
	private boolean isGuide;
	/**
	 * Shared by every family icon: images are cached in memory and on disk, fade in over 150 ms,
	 * and use the same placeholder drawable while loading, for an empty URI and on failure.
	 */
	public DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.considerExifParams(true).displayer(new FadeInBitmapDisplayer(150))
			.cacheInMemory(true).cacheOnDisk(true)
			.showImageOnLoading(R.drawable.yd_image_tx)// 图片下载期间显示的图片
			.showImageForEmptyUri(R.drawable.yd_image_tx)// 图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.yd_image_tx)// 图片加载或解码过程中发生错误显示的图片
			.build();
	/**
	 * Starts empty so setFamily2View can call isEmpty before anything is loaded; onCreate and
	 * GetFamilyListHandler replace the list rather than append to it.
	 */
	private List<FamilylistBean> familyList = new ArrayList<FamilylistBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectfamily);

		// initView must run first because it creates the loading dialog and binds the views that
		// both branches below use.
		initView();

		// The flag is read once and cleared before the request is sent, so later launches use the
		// cached list unless something sets the flag again.
		boolean isRefresh = MainApplication.getInstance().getPrefs().getBoolean("updateFamilyList", false);
		if (isRefresh) {
			MainApplication.getInstance().getPrefs().edit().putBoolean("updateFamilyList", false).commit();
			if(dialog!=null)dialog.show();
			getFamilyListNow();
		} else {
			// No request is made on this path; the list already held on the user object is drawn
			// at once.
			familyList = MainApplication.getInstance().getUser_2().getFamilyList();
		setFamily2View();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "选择家庭页面");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "选择家庭页面");
	}

	/**
	 * 从服务器端同步家庭列表
	 */
	private void getFamilyListNow() {
		// Sends no parameters; GetFamilyListHandler.parseJson turns the body into a Familylist
		// before onSuccess or onFailure runs.
		NetClient.get(MainApplication.getInstance().getConfig().host + "family/getFamilyList.do", null, new GetFamilyListHandler());
	}
	
	/**
	 * 将家庭列表加载到View中
	 */
	private void setFamily2View() {
		// Made visible again here because the handler hides the row when the server returns no
		// families.
		horizontalScrollView.setVisibility(View.VISIBLE);
		DisplayMetrics metric = new DisplayMetrics();
		// Each item is a third of the screen width, and each icon is a square a quarter of the
		// width minus 20 px. On a 1080 px screen that gives 360 px items and 250 px icons, so
		// three items fit before scrolling.
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		
		// With an empty list the existing items are left untouched.
		if (!familyList.isEmpty()) {
			// Removes items from an earlier call so that a refresh does not duplicate them.
			container.removeAllViews();
			
			int len = familyList.size();
			View subView;
			LinearLayout.LayoutParams subParams;
			
			LinearLayout.LayoutParams imgParams;
			TextView text;
			
			for(int i = 0;i<len;i++){
				// Inflated without a parent, so the layout params are set explicitly on the next
				// lines.
				subView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_family_item, null);
				subParams = new LinearLayout.LayoutParams(screenWidth / 3, LinearLayout.LayoutParams.WRAP_CONTENT);
				subView.setLayoutParams(subParams);

				final RoundImageView img = (RoundImageView)subView.findViewById(R.id.img);
				imgParams = new LinearLayout.LayoutParams(screenWidth/4 - 20,screenWidth/4 - 20);
				img.setLayoutParams(imgParams);
				
				text = (TextView)subView.findViewById(R.id.text);
				container.addView(subView);

				String familyIcon = familyList.get(i).getFamilyIcon();
				ImageLoader.getInstance().displayImage(familyIcon, img, imageOptions);
				text.setText(familyList.get(i).getFamilyName());
				
				// The bean is stored as a tag keyed by R.id.img, so the listener reads the family
				// from the tapped view itself.
				img.setTag(R.id.img, familyList.get(i));
				img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						FamilylistBean family = (FamilylistBean) img.getTag(R.id.img);
						
						// The chosen id is persisted with commit, which writes synchronously
						// before HomeActivity starts.
						MainApplication.getInstance().getPrefs().edit().putString("lastfamilyId", family.getFamilyId()).commit();
						MainApplication.getInstance().getUser_2().setCurrentFamily(family);//将选中的家庭放入全局
						//点击后进入家庭空间首页
						Intent mIntent = new Intent(SelectFamilyActivity.this, HomeActivity.class);
						startActivity(mIntent);
						// Finishing removes this screen from the back stack, so Back from
						// HomeActivity does not return here.
						SelectFamilyActivity.this.finish();
					}
				});
			}
		}
	}

	private void initView() {
		// The dialog is created for every launch but shown only when a server refresh is
		// requested.
		dialog = getLoadingDialog(SelectFamilyActivity.this);
		isGuide = MainApplication.getInstance().getPrefs().getBoolean("guide", false);

		container = (LinearLayout) findViewById(R.id.family_container);
		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.family_list);
		btnNewFamily = (Button)findViewById(R.id.btn_new_family);
		btnJoinFamily = (Button)findViewById(R.id.btn_join_exsit_family);
		btnNewFamily.setOnClickListener(this);
		btnJoinFamily.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击新建家庭键
		case R.id.btn_new_family:
			// Marks the next step as an add-family action in preferences before NewFamilyActivity
			// opens.
			MainApplication.getInstance().putBoolean("guide_new_family", true);
			MainApplication.getInstance().getPrefs().edit().putString("actionType", "addFamily").commit();
			Intent intent = new Intent(SelectFamilyActivity.this,NewFamilyActivity.class);
			// This activity is not finished here; it is added to the application's activity list
			// instead, as in the join branch.
			MainApplication.getInstance().getActivityList().add(SelectFamilyActivity.this);
			startActivity(intent);
			break;
		case R.id.btn_join_exsit_family:
			Intent scanIntent = new Intent(SelectFamilyActivity.this,JoinFamilyActivity.class);
			MainApplication.getInstance().getActivityList().add(SelectFamilyActivity.this);
			startActivity(scanIntent);
			break;
		default:
			break;
		}
	}

	/**
	 * Dismisses the loading dialog on both success and failure; only failure shows a toast.
	 */
	private final class GetFamilyListHandler extends CustomHttpResponseHandler<Familylist> {
		@Override
		public void onSuccess(int statusCode, Header[] headers, Familylist response) {
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();

			// Only HTTP 200 with a parsed body and ret "0" changes anything; any other ret leaves
			// the view as it was, with no message.
			if (statusCode == 200 && response != null) {
				String ret = response.getRet();
				if ("0".equals(ret)) {
					familyList = response.getData();
					// A null or empty list hides the row, and INVISIBLE keeps its space. The list
					// stored on the user object is left unchanged in that case.
					if (familyList != null && familyList.size() > 0) {
						MainApplication.getInstance().getUser_2().setFamilyList(familyList);
						setFamily2View();
					}else{
						horizontalScrollView.setVisibility(View.INVISIBLE);
					}
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
			displayToast(R.string.net_error);
		}

		@Override
		public Familylist parseJson(String src) {
			// Malformed JSON is logged and yields null, which onSuccess treats as a missing
			// response.
			Familylist result = null;
			try {
				Gson gson = new Gson();
				result = gson.fromJson(src, Familylist.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			return result;
		}
	}
}
