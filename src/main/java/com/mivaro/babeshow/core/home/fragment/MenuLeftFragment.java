/*
 * Builds the left slide-out menu from the application-wide user object, with one row per family
 * and a final row that opens family creation. Tapping a family makes it current, hides the menu,
 * sends "change_family_album" and "change_family" broadcasts, and re-queries upload permission. A
 * receiver for "change_family" and "broadcast_update_family_list" re-runs initView, so the
 * fragment's own "change_family" broadcast also rebuilds the rows and recolours the current
 * family. Each initView pass ends by fetching the member detail for the current family and storing
 * the upload flag on the application.
 */
package com.mivaro.babeshow.core.home.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.mivaro.babeshow.BaseFragment;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.Logon.model.FamilylistBean;
import com.mivaro.babeshow.core.family.activity.NewFamilyActivity;
import com.mivaro.babeshow.core.home.HomeActivity;
import com.mivaro.babeshow.core.home.model.MemberDetail;
import com.mivaro.babeshow.core.home.model.MemberDetailWrap;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;
import com.mivaro.babeshow.utils.LogBabyShow;

import java.util.List;

import org.apache.http.Header;

public class MenuLeftFragment extends BaseFragment {
	/** 家庭头像显示选项 */
	public DisplayImageOptions imageFamilyOptions = new DisplayImageOptions.Builder().considerExifParams(true)
			.displayer(new RoundedBitmapDisplayer(150)).cacheInMemory(true).cacheOnDisk(true)
			.showImageOnLoading(R.drawable.image_touxiang_default).build();
	/** 图片加载器 */
	private ImageLoader iLoader;
	/**
	 * Stays null until the first onCreateView, so its null state marks first creation for both
	 * onCreateView and initView.
	 */
	private View mView;
	private LayoutInflater mInflater;
	private ViewGroup mViewGroup;
	private FamilyListUpdateReceiver mFamilyListUpdateReceiver;
	private View familyList;
	private LinearLayout familyContainer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view and receiver are built once and reused. The receiver is registered on this first
		// pass and unregistered once in onDestroy, so the kept view stays current across rebuilds.
		if (mView == null) {
			iLoader = ImageLoader.getInstance();

			mFamilyListUpdateReceiver = new FamilyListUpdateReceiver();
			IntentFilter familyListFilter = new IntentFilter();
			familyListFilter.addAction("change_family");
			familyListFilter.addAction("broadcast_update_family_list");
			getActivity().registerReceiver(mFamilyListUpdateReceiver, familyListFilter);

			mInflater = inflater;
			mViewGroup = container;
			initView();
		}
		return mView;
	}

	private void initView() {
		if (mView == null) {
			mView = mInflater.inflate(R.layout.left_menu_frame, mViewGroup, false);
			familyList = mView.findViewById(R.id.family_list);
			familyContainer = (LinearLayout) mView.findViewById(R.id.family_container);

		}
		// The layout is inflated only on the first call, but the rows are rebuilt on every call,
		// whether from onCreateView or from the receiver.
		List<FamilylistBean> list = MainApplication.getInstance().getUser_2().getFamilyList();
		LogBabyShow.d("填充家庭列表size=" + (list == null ? 0 : list.size()));
		FamilylistBean flb = MainApplication.getInstance().getUser_2().getCurrentFamily();
		if (flb != null) {
			LogBabyShow.d("填充家庭列表当前家庭=" + flb.getFamilyName());
		}
		// Rows are replaced only when the list has at least one entry; on a null or empty list the
		// old rows stay and no create-family row is added, but the member query below still runs.
		if (list != null && list.size() >= 1) {
			// Needed because initView runs again on each broadcast; without clearing, every
			// rebuild would append a second copy of all rows.
			familyContainer.removeAllViews();
			int len = list.size();
			for (int i = 0; i < len; i++) {
				View subView = mInflater.inflate(R.layout.view_album_family_item, null);
				ImageView img = (ImageView) subView.findViewById(R.id.img);
				LinearLayout imgLayout = (LinearLayout) subView.findViewById(R.id.img_ll);
				familyContainer.addView(subView);

				FamilylistBean beanData = list.get(i);
				// The bean travels on the view's tag, so the click handler reads the family from
				// the tapped view.
				imgLayout.setTag(beanData);
				imgLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						FamilylistBean beanData = (FamilylistBean) v.getTag();
						// The current family is set before the broadcasts and the query, so both
						// see the newly chosen family.
						MainApplication.getInstance().getUser_2().setCurrentFamily(beanData);
						((HomeActivity) getActivity()).hideLeftMenu();
						// 发广播刷新主界面展示的为当前家庭
						Intent intent = new Intent("change_family_album");
						intent.putExtra("type", "family_change");
						getActivity().sendBroadcast(intent);
						// 家庭列表界面中的当前家庭更新
						Intent intent2 = new Intent("change_family");
						// This fragment also listens for "change_family", so this broadcast
						// rebuilds the menu, and that rebuild calls queryMemberDetail again
						// besides the call just below.
						intent2.putExtra("isNeedRefreshPic", true);
						getActivity().sendBroadcast(intent2);
						queryMemberDetail();
					}
				});
				if (TextUtils.isEmpty(beanData.getFamilyIcon())) {
					img.setImageResource(R.drawable.yd_image_tx);
				} else {
					iLoader.displayImage(beanData.getFamilyIcon(), img, imageFamilyOptions);
				}
				TextView text = (TextView) subView.findViewById(R.id.text);

				// Families are matched by id: the row whose id equals the current family's id gets
				// the banner_top colour, and every other row is white.
				if (flb != null && beanData.getFamilyId().equals(flb.getFamilyId()))
					text.setTextColor(getResources().getColor(R.color.banner_top));
				else
					text.setTextColor(getResources().getColor(R.color.white));

				text.setText(beanData.getFamilyName());
			}
			// 新建一个家庭
			View subView = mInflater.inflate(R.layout.view_album_family_item, null);
			ImageView img = (ImageView) subView.findViewById(R.id.img);
			LinearLayout imgLayout = (LinearLayout) subView.findViewById(R.id.img_ll);
			familyContainer.addView(subView);
			imgLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((HomeActivity) getActivity()).hideLeftMenu();
					Intent intent = new Intent(getActivity(), NewFamilyActivity.class);
					MainApplication.getInstance().putString("actionType", "addFamily");
					getActivity().startActivity(intent);
				}
			});
			img.setImageResource(R.drawable.button_xjjt_def);
			TextView text = (TextView) subView.findViewById(R.id.text);
			text.setText("创建新家庭");
			text.setTextColor(getResources().getColor(R.color.white));
		}

		queryMemberDetail();
	}

	/** 查询当前用户在此家庭中的上传白名单信息 */
	private void queryMemberDetail() {
		RequestParams params = new RequestParams();
		FamilylistBean flb = MainApplication.getInstance().getUser_2().getCurrentFamily();
		// With no current family the request carries only memberId.
		if (flb != null) {
			params.add("familyId", flb.getFamilyId());
		}
		params.add("memberId", MainApplication.getInstance().getUser_2().getId());
		NetClient.get(MainApplication.getInstance().getConfig().host + "family/getMemberDetail.do", params,
				new CustomHttpResponseHandler<MemberDetailWrap>() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, MemberDetailWrap response) {
						// A null response or null data leaves the stored upload flag as it was.
						if (response != null) {
							MemberDetail data = response.getData();
							if (data != null) {
								// Any value other than 0 clears the flag; for example 1 or 2 both
								// set it to false.
								if (data.getUploadAuth() == 0) {// 1为没有权限0为有权限
									MainApplication.getInstance().setUploadAuth(true);
								} else {
									MainApplication.getInstance().setUploadAuth(false);
								}

							}
						}
					}

					// A failed request also leaves the stored upload flag unchanged.
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {

					}

					@Override
					public MemberDetailWrap parseJson(String src) {
						// Malformed JSON yields null, which onSuccess then treats like an empty
						// response.
						MemberDetailWrap wrap = null;
						try {
							Gson gson = new Gson();
							wrap = gson.fromJson(src, MemberDetailWrap.class);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
						return wrap;
					}
				});
	}

	@Override
	public void onDestroy() {
		// The receiver is created only on the first onCreateView, so it is null if the fragment is
		// destroyed before its view was ever built.
		if (mFamilyListUpdateReceiver != null) {
			getActivity().unregisterReceiver(mFamilyListUpdateReceiver);
		}
		super.onDestroy();
	}

	/**
	 * Any matching action triggers a full rebuild through initView; the intent's action and extras
	 * are not inspected.
	 */
	private final class FamilyListUpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			initView();
		}
	}
}
