/*
 * Activity that lists the member's type-3 pictures in the same pull-to-refresh grid layout, paged
 * from family/getSpaceInfo.do. favoriteList backs the adapter. It is cleared and refilled from
 * page 1 on pull-down or on a "delete_picture" or "delpic" broadcast, and it is appended on
 * pull-up. Tapping an item opens a screen chosen by picType, passing the list's own Picture
 * without another request. When that screen returns result code SEVEN, the ids in its "canclefav"
 * list are removed from favoriteList locally, with no reload.
 */
package com.mivaro.babeshow.core.family.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.album.ImageDetailActivity;
import com.mivaro.babeshow.core.album.model.Diary;
import com.mivaro.babeshow.core.album.model.Picture;
import com.mivaro.babeshow.core.babyshow.activity.BabyShowDetailActivity;
import com.mivaro.babeshow.core.babyshow.activity.YingjiActivity;
import com.mivaro.babeshow.core.family.adapter.GridPhotoAdapter;
import com.mivaro.babeshow.core.family.model.SpaceInfo;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;
import com.mivaro.babeshow.utils.UITool;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lib.pullrefresh.PullToRefreshBase;
import lib.pullrefresh.PullToRefreshGridView;

import org.apache.http.Header;

public class MyFavoritePhotoActivity extends BaseActivity {
	public static final String TAG = "MyFavoritePhotoActivity";
	/** 数据 */
	public List<Picture> favoriteList = new ArrayList<Picture>();
	public List<Picture> onlypic = new ArrayList<Picture>();

	public GridPhotoAdapter gridPhotoAdapter;
	public PullToRefreshGridView favoritePhotoGrid;
	public GridView gvFavoritePhoto;
	/**
	 * One-based page number. DataHandler steps it back when a later page is empty or the request
	 * fails, so a retry asks for the same page.
	 */
	public int pageNo = 1;
	public int pageCnt = 20;
	private View listEmptyView;
	private Dialog dialog;
	UpdateReceiver mUpdateReceiver;
	private ImageView mBackimg;
	private TextView mTvtitle;
	/**
	 * FAV_REQUESTCODE tags every detail screen opened from the grid. SEVEN is the result code that
	 * onActivityResult treats as carrying removed favourites.
	 */
	private int FAV_REQUESTCODE = 5,SEVEN=7;
    private CheckBox mCbSelect;
    private TextView mEmtyView;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_memberdetail_tab);
		initView();
		// initView has just created the dialog, so it shows during the first page request.
		if (dialog != null) {
			dialog.show();
		}
		sendSpaceInfoReq();
		// Listens for both broadcast actions. onReceive tells them apart only by the "type" extra.
		mUpdateReceiver = new UpdateReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("broadcast_update_image");
		intentFilter.addAction("broadcast_del_babyshow");
		registerReceiver(mUpdateReceiver, intentFilter);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mUpdateReceiver != null) {
			unregisterReceiver(mUpdateReceiver);
		}
	}

	private void initView() {
		dialog = getLoadingDialog(this);
		mTvtitle = (TextView) findViewById(R.id.mydetails_title);
		mTvtitle.setText("我的收藏");
		mBackimg = (ImageView) findViewById(R.id.img_back);
		mBackimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		mCbSelect = (CheckBox) findViewById(R.id.tv_select);
		// The shared layout's select checkbox is hidden on this screen.
		mCbSelect.setVisibility(View.GONE);

		favoritePhotoGrid = ((PullToRefreshGridView) findViewById(R.id.personal_scroll_focuslistview));
		gvFavoritePhoto = favoritePhotoGrid.getRefreshableView();

		gridPhotoAdapter = new GridPhotoAdapter(this, favoriteList);

		gvFavoritePhoto.setAdapter(gridPhotoAdapter);
		favoritePhotoGrid.setMode(PullToRefreshBase.Mode.BOTH);
		listEmptyView = LayoutInflater.from(this).inflate(
				R.layout.view_list_empty, null);
		// Kept in a field so both onActivityResult and DataHandler can set the empty-state text.
		mEmtyView = (TextView) listEmptyView
				.findViewById(R.id.empty_text);
		favoritePhotoGrid
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// first
						favoriteList.clear();
						gridPhotoAdapter.notifyDataSetChanged();
						pageNo = 1;
						sendSpaceInfoReq();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// +1
						pageNo++;
						sendSpaceInfoReq();
					}
				});

		gvFavoritePhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Picture picture = favoriteList.get(position);
				int picType = picture.getPicType();
				// Only a picDeleted of exactly "1" blocks opening. Any other value, including
				// null, opens the item.
				if (!"1".equals(picture.getPicDeleted())) {
					// Type 3 opens YingjiActivity and type 2 opens BabyShowDetailActivity. Any
					// other type goes to ImageDetailActivity.
					if (3 == picType) {
						Intent intent = new Intent(MyFavoritePhotoActivity.this,
								YingjiActivity.class);
						intent.putExtra("pic", picture);
						UITool.openWindowForResult(MyFavoritePhotoActivity.this,
								intent, FAV_REQUESTCODE);

					} else if (2 == picType) {
						Intent intent = new Intent(MyFavoritePhotoActivity.this,
								BabyShowDetailActivity.class);
						intent.putExtra("pic", picture);
						UITool.openWindowForResult(MyFavoritePhotoActivity.this,
								intent, FAV_REQUESTCODE);
					} else {
						// For plain photos, the whole favourites list is wrapped in a Diary dated
						// from the tapped picture. The tapped position and isList=true are sent
						// with it, so the viewer can page through every favourite.
						Diary diary = new Diary();
						diary.setDiaryDate(picture.getPicDateString());
						diary.setList(favoriteList);
						Intent intent = new Intent(MyFavoritePhotoActivity.this,
								ImageDetailActivity.class);
						intent.putExtra("picId", picture.getPicId());
						intent.putExtra("index", position);
						intent.putExtra("diary", diary);
						intent.putExtra("isList", true);
						UITool.openWindowForResult(MyFavoritePhotoActivity.this,
								intent, FAV_REQUESTCODE);
					}
				} else {
					Toast.makeText(MyFavoritePhotoActivity.this, "该资源已被删除",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes and result codes are ignored, so returning from a detail screen
		// normally changes nothing here.
		if(FAV_REQUESTCODE==requestCode&&resultCode==SEVEN){
			ArrayList<Integer> list = data.getExtras().getIntegerArrayList("canclefav");
			int size = list.size();
			if(size>0){
				for (int i = 0; i < size; i++) {
					// Uses an explicit Iterator so iterator.remove can delete during the scan
					// without a ConcurrentModificationException. Ids are matched by string: with
					// canclefav [12, 30] and pictures "12", "18", "30", only "18" is left.
					for (Iterator<Picture> iterator = favoriteList.iterator(); iterator.hasNext();) {
						Picture picnext = iterator.next();
						if(picnext.getPicId().equals(list.get(i).toString())){
							iterator.remove();
						}
					}
				}
				// Only the text changes here. The empty view was already attached by DataHandler,
				// so the grid shows it once the list is empty.
				if(favoriteList.size()<=0){
					mEmtyView.setText("您还没有收藏内容，赶紧收藏一下吧");
				}
				gridPhotoAdapter.notifyDataSetChanged();
			}			
		}
	}
	
	private void sendSpaceInfoReq() {
		RequestParams params = new RequestParams();
		// Unlike the baby-show request, no familyId is sent. The memberId comes from prefs,
		// falling back to the application's value.
		params.put(
				"memberId",
				MainApplication
						.getInstance()
						.getPrefs()
						.getString("memberId",
								MainApplication.getInstance().getMemberId()));
		params.put("pageNo", pageNo);
		params.put("pageCnt", pageCnt);
		// Type 3 is the appreciated category listed for this endpoint in the fragment's parameter
		// comment.
		params.put("type", 3);
		NetClient.get(MainApplication.getInstance().getConfig().host
				+ "family/getSpaceInfo.do", params, new DataHandler());
	}
	
	private final class UpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String type = intent.getStringExtra("type");
			// Both delete types restart paging from page 1, as a pull-down does.
			if ("delete_picture".equals(type)) {
				pageNo = 1;
				favoriteList.clear();
				gridPhotoAdapter.notifyDataSetChanged();
				sendSpaceInfoReq();
			} else if ("delpic".equals(type)) {
				pageNo = 1;
				favoriteList.clear();
				gridPhotoAdapter.notifyDataSetChanged();
				sendSpaceInfoReq();
			}
		}

	}
	
	private final class DataHandler extends
			CustomHttpResponseHandler<SpaceInfo> {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				SpaceInfo response) {
			// The pull indicator is stopped and the empty view attached before any branch, so they
			// happen even for a null or non-200 response.
			favoritePhotoGrid.onRefreshComplete();
			gvFavoritePhoto.setEmptyView(listEmptyView);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (statusCode == 200 && response != null) {
				if ("0".equals(response.getRet())) {
					List<Picture> temList = response.getData().getList();
					if (temList != null && !temList.isEmpty()) {
						favoriteList.addAll(temList);
						gridPhotoAdapter.notifyDataSetChanged();
					} else {
						if (pageNo > 1) {
							pageNo--;
							displayToast("没有更多数据了");
						} else {
							mEmtyView.setText("您还没有收藏内容，赶紧收藏一下吧");
						}
					}
				} else {
					// A non-zero ret shows the server's message, and pageNo is left as it is here.
					displayToast(response.getMsg());
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String errorResponse) {
			favoritePhotoGrid.onRefreshComplete();
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			gvFavoritePhoto.setEmptyView(listEmptyView);
			// A failed pull-up is undone so the next pull-up retries the same page. Page 1 stays
			// at 1.
			if (pageNo > 1) {
				pageNo--;
			}
			displayToast(R.string.net_error);
		}

		@Override
		public SpaceInfo parseJson(String src) {
			// Returns null when Gson rejects the JSON, and onSuccess skips a null response.
			SpaceInfo spaceInfo = null;
			try {
				Gson gson = new Gson();
				spaceInfo = gson.fromJson(src, SpaceInfo.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			return spaceInfo;
		}
	}
}
