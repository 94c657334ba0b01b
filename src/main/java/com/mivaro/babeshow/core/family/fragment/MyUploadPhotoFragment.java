/*
 * Shows one member's uploaded pictures in a pull-to-refresh grid, loaded one page at a time from
 * family/getSpaceInfo.do. onCreateView builds the grid and sends the first request, and the pull
 * listeners and the broadcast receiver then drive further requests. pageNo is shared state: it is
 * reset to 1 or bumped before a request, and DataHandler rolls it back when a later page comes
 * back empty or the request fails. The receiver is registered on the host activity in onCreate and
 * removed in onDestroy, so it lives as long as the fragment, not its view.
 */
package com.mivaro.babeshow.core.family.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.BaseFragment;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.album.ImageDetailActivity;
import com.mivaro.babeshow.core.album.model.Diary;
import com.mivaro.babeshow.core.album.model.Picture;
import com.mivaro.babeshow.core.family.adapter.GridPhotoAdapter;
import com.mivaro.babeshow.core.family.model.SpaceInfo;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;
import com.mivaro.babeshow.utils.UITool;

import java.util.ArrayList;
import java.util.List;

import lib.pullrefresh.PullToRefreshBase;
import lib.pullrefresh.PullToRefreshGridView;

import org.apache.http.Header;

public class MyUploadPhotoFragment extends BaseFragment {

	public static final String TAG = MyUploadPhotoFragment.class.getSimpleName();

	private UpdateReceiver mUpdateReceiver;

	public PullToRefreshGridView uploadPhotoGrid;
	public RelativeLayout mRlTitleView;
	private View listEmptyView;
	/**
	 * Backing list given to the adapter; every change to it here is followed by
	 * notifyDataSetChanged so the grid redraws.
	 */
	public List<Picture> uploadList = new ArrayList<Picture>();
	public GridView gvUploadPhoto;
	public GridPhotoAdapter gridPhotoAdapter;
	public View view;
	/**
	 * Page size sent with each request as pageCnt.
	 */
	public static final int pageCnt = 20;
	/**
	 * One-based number of the page last asked for; after handler rollbacks it points at the last
	 * page that returned data.
	 */
	public int pageNo = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 代码注册和解除注册广播
		mUpdateReceiver = new UpdateReceiver();
		// Only intents with this action reach UpdateReceiver, and it reacts only to the
		// delete_picture type.
		IntentFilter filter = new IntentFilter(
				"broadcast_update_image");
		((BaseActivity) getActivity()).registerReceiver(mUpdateReceiver, filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_memberdetail_tab, null);
		initView();
		// Loads whatever page pageNo holds when the view is created, which is 1 on first creation.
		sendSpaceInfoReq();
		return view;
	}

	private void initView() {
		// 隐藏标题
		mRlTitleView = (RelativeLayout) view.findViewById(R.id.top_titleview);
		mRlTitleView.setVisibility(View.GONE);
		uploadPhotoGrid = (PullToRefreshGridView) view
				.findViewById(R.id.personal_scroll_focuslistview);

		gvUploadPhoto = uploadPhotoGrid.getRefreshableView();
		gridPhotoAdapter = new GridPhotoAdapter(getActivity(), uploadList);
		gvUploadPhoto.setAdapter(gridPhotoAdapter);

		// BOTH enables pull-down to reload and pull-up to load the next page.
		uploadPhotoGrid.setMode(PullToRefreshBase.Mode.BOTH);
		// Inflated here but set on the grid only in the response handlers, so the placeholder
		// cannot show before the first reply.
		listEmptyView = LayoutInflater.from(getActivity()).inflate(
				R.layout.view_list_empty, null);
		uploadPhotoGrid
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// Clears the grid at once rather than waiting for the reply; the handler
						// clears again for page 1 anyway.
						uploadList.clear();
						gridPhotoAdapter.notifyDataSetChanged();
						pageNo = 1;
						sendSpaceInfoReq();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// Example: with pages 1 and 2 shown, pageNo becomes 3; if page 3 is empty
						// or fails, the handler sets it back to 2.
						pageNo++;
						sendSpaceInfoReq();
					}

				});

		// 点击监听
		gvUploadPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The whole loaded list goes into a Diary, and position is passed as index so the
				// detail screen opens on the tapped picture.
				Picture picture = uploadList.get(position);
				Diary diary = new Diary();
				diary.setDiaryDate(picture.getPicDateString());
				diary.setList(uploadList);
				Intent intent = new Intent(getActivity(),
						ImageDetailActivity.class);
				intent.putExtra("picId", picture.getPicId());
				intent.putExtra("index", position);
				intent.putExtra("diary", diary);
				intent.putExtra("isList", true);
				UITool.openWindow(getActivity(), intent,
						R.anim.activity_zoom_out, R.anim.activity_zoom_in);

			}
		});

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mUpdateReceiver != null) {
			((BaseActivity) getActivity()).unregisterReceiver(mUpdateReceiver);
		}
	}

	private final class DataHandler extends
			CustomHttpResponseHandler<SpaceInfo> {

		@Override
		public SpaceInfo parseJson(String src) {
			SpaceInfo response = null;
			Gson gson = new Gson();
			try {
				response = gson.fromJson(src, SpaceInfo.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				SpaceInfo response) {
			// Ends the refresh animation on every reply, whatever its status or body.
			uploadPhotoGrid.onRefreshComplete();
			gvUploadPhoto.setEmptyView(listEmptyView);
			if (statusCode == 200) {
				if (response != null) {
					// A ret of "0" means the page is usable; any other ret shows the server's
					// message and leaves list and pageNo unchanged.
					if ("0".equals(response.getRet())) {
						// A first-page reply replaces what is shown, so a reload never leaves old
						// pictures at the top.
						if (pageNo == 1) {
							uploadList.clear();
							gridPhotoAdapter.notifyDataSetChanged();
						}
						List<Picture> temList = response.getData().getList();
						if (temList != null && !temList.isEmpty()) {
							uploadList.addAll(temList);
							gridPhotoAdapter.notifyDataSetChanged();
						} else {
							// On page 1 an empty result sets the empty-view text; on a later page
							// pageNo is undone so the next pull-up asks for the same page again.
							if (pageNo <= 1) {
								((TextView) listEmptyView
										.findViewById(R.id.empty_text))
										.setText("TA还没有上传过内容哦~");
							} else {
								pageNo--;
							}
						}
					} else {
						displayToast(response.getMsg());
					}
				}

			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String errorResponse) {
			uploadPhotoGrid.onRefreshComplete();
			// Undoes the pull-up increment but never lets pageNo drop below 1.
			if (pageNo > 1) {
				pageNo--;
			}
			gvUploadPhoto.setEmptyView(listEmptyView);
			displayToast(R.string.net_error);
		}
	}

	private void sendSpaceInfoReq() {
		RequestParams params = new RequestParams();
		// Takes the ids from preferences and falls back to the application's own ids when the key
		// is absent.
		params.put("familyId", MainApplication.getInstance().getPrefs()
				.getString("familyId", MainApplication.getInstance()
						.getFamilyId()));
		params.put("memberId", MainApplication.getInstance().getPrefs()
				.getString("memberId", MainApplication.getInstance().getMemberId()));
		params.put("pageNo", pageNo);
		params.put("pageCnt", pageCnt);
		params.put("type", 1);
		// The reply is handled by a new DataHandler, which writes into this fragment's list and
		// pageNo.
		NetClient.get(MainApplication.getInstance().getConfig().host
				+ "family/getSpaceInfo.do", params, new DataHandler());
	}

	private final class UpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String type = intent.getStringExtra("type");

			if ("delete_picture".equals(type)) {
				pageNo = 1;
				uploadList.clear();
				// Guards against a broadcast that arrives after onCreate has registered the
				// receiver but before onCreateView has built the adapter.
				if (gridPhotoAdapter != null) {
					gridPhotoAdapter.notifyDataSetChanged();
				}
				sendSpaceInfoReq();
			}

		}
	}

}
