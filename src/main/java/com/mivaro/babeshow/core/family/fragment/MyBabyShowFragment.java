/*
 * Shows the logged-in member's pictures of type 2 in a pull-to-refresh grid, loaded page by page
 * from family/getSpaceInfo.do. One list, spaceInfoList, is shared by the adapter, the refresh
 * listener, the broadcast receiver and DataHandler. Pulling down clears it and reloads page 1, and
 * pulling up advances pageNo and appends the next page. Tapping a cell first asks
 * picture/getPicDetail.do for the picture. GetPicDetailHandler then either opens a detail screen
 * chosen by the picture type or drops the cell when the server marks it deleted.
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
import com.mivaro.babeshow.core.album.model.Picture;
import com.mivaro.babeshow.core.babyshow.activity.BabyShowDetailActivity;
import com.mivaro.babeshow.core.babyshow.activity.YingjiActivity;
import com.mivaro.babeshow.core.babyshow.model.GetPicDetail;
import com.mivaro.babeshow.core.family.adapter.GridPhotoAdapter;
import com.mivaro.babeshow.core.family.model.SpaceInfo;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;
import com.mivaro.babeshow.utils.LogBabyShow;

import java.util.ArrayList;
import java.util.List;

import lib.pullrefresh.PullToRefreshBase;
import lib.pullrefresh.PullToRefreshGridView;

import org.apache.http.Header;

public class MyBabyShowFragment extends BaseFragment {
	
	public static final String TAG = "MyBabyShowFragment";
	/**
	 * 成员详情
	 */
	private TextView title;
	private View view;
	/** 数据 */
	private List<Picture> spaceInfoList = new ArrayList<Picture>();
	private GridPhotoAdapter gridPhotoAdapter;
	private PullToRefreshGridView babyShowGrid;
	private GridView gvBabyShow;
	private View listEmptyView;
	
	/**
	 * One-based page number sent to the server. The handlers step it back after a later page comes
	 * back empty or fails, so the next pull-up asks for that page again: at page 3 a pull-up sets
	 * 4, and an empty reply puts it back to 3.
	 */
	private int pageNo = 1;
	private int pageCnt = 20;

	private RelativeLayout mRlTitleView;
	private Dialog dialog;
	/**
	 * Position of the last tapped cell, set before the detail request so GetPicDetailHandler can
	 * pass it on or remove that entry.
	 */
	private int index;
    private UpdateReceiver mUpdateReceiver;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUpdateReceiver = new UpdateReceiver();
        // Registered on the host activity. Only intents whose "type" extra is "delete_picture"
        // cause a reload.
        IntentFilter intentFilter = new IntentFilter("broadcast_update_image");
        ((BaseActivity)getActivity()).registerReceiver(mUpdateReceiver, intentFilter);
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_memberdetail_tab, null);
		initView();
		
		// The dialog is created inside initView, so it exists by this point. Each response handler
		// dismisses it.
		if(dialog != null){
			dialog.show();
		}
		sendSpaceInfoReq();
		return view;
	}

	private void sendSpaceInfoReq() {
		/**
		 *  type	否	数据分类，可选值：2-宝宝秀，3-赞赏过
			familyId	否	家庭ID
			memberId	否	成员ID（登录时的memberId）
			pageNo	否	从1开始
			pageCnt	否	每页显示图片数量
		 */
		
		RequestParams params = new RequestParams();
		// Uses the familyId stored in prefs, falling back to the application's value when the key
		// is absent. memberId is read the same way below.
		params.put("familyId", MainApplication.getInstance().getPrefs().getString("familyId", MainApplication.getInstance().getFamilyId()));
		params.put("memberId", MainApplication.getInstance().getPrefs().getString("memberId", MainApplication.getInstance().getMemberId()));
		params.put("pageNo", pageNo);
		params.put("pageCnt", pageCnt);
		// Type 2 selects the baby-show category, following the parameter comment above.
		params.put("type", 2);

		NetClient.get(MainApplication.getInstance().getConfig().host + "family/getSpaceInfo.do", params, new DataHandler());
	
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(mUpdateReceiver != null){
			((BaseActivity)getActivity()).unregisterReceiver(mUpdateReceiver);
		}
	}

	private void initView() {
		BaseActivity activity = (BaseActivity)getActivity();
		// The loading dialog is created here, before onCreateView shows it for the first request.
		dialog = BaseActivity.getLoadingDialog(getActivity());
		
		mRlTitleView = (RelativeLayout) view.findViewById(R.id.top_titleview);
		// The layout is also used by MyFavoritePhotoActivity, and its title bar is hidden on this
		// screen.
		mRlTitleView.setVisibility(View.GONE);
		
		babyShowGrid = ((PullToRefreshGridView) view.findViewById(R.id.personal_scroll_focuslistview));
		// BOTH enables pull-down to reload and pull-up to fetch the next page.
		babyShowGrid.setMode(PullToRefreshBase.Mode.BOTH);
		gvBabyShow = babyShowGrid.getRefreshableView();
		
		gridPhotoAdapter = new GridPhotoAdapter(getActivity(), spaceInfoList);
		
		gvBabyShow.setAdapter(gridPhotoAdapter);
		
		listEmptyView =  LayoutInflater.from(getActivity()).inflate(R.layout.view_list_empty, null);
		
		babyShowGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				//first
				spaceInfoList.clear();
				// Notifying before the request empties the grid at once instead of leaving old
				// cells until the reply arrives.
				gridPhotoAdapter.notifyDataSetChanged();
				pageNo = 1;
				sendSpaceInfoReq();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				//+1
				pageNo++;
				// pageNo was incremented just above. DataHandler decrements it again if this page
				// is empty or fails.
				sendSpaceInfoReq();
			}
		});
		
		gvBabyShow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid position indexes straight into spaceInfoList because the adapter is
				// built over that list.
				Picture pic = spaceInfoList.get(position);
				index = position;
				getPicDetail(pic);
			}
		});
	}
	
	protected void getPicDetail(Picture pic){
		RequestParams params = new RequestParams();
		params.add("picId", pic.getPicId());
		NetClient.get(MainApplication.getInstance().getConfig().host + "picture/getPicDetail.do", params, new GetPicDetailHandler());
	}
	
	private final class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("type");
            //删除图片
            if("delete_picture".equals(type)){
                // A delete elsewhere invalidates the paging, so the list restarts from page 1
                // rather than patching one item.
                pageNo = 1;
                spaceInfoList.clear();
                gridPhotoAdapter.notifyDataSetChanged();
                sendSpaceInfoReq();
            }
        }
    }
	
	class GetPicDetailHandler extends CustomHttpResponseHandler<GetPicDetail>{
		@Override
		public void onSuccess(int statusCode, Header[] headers, GetPicDetail response) {
		    if(dialog != null && dialog.isShowing()){
		        dialog.dismiss();
            }
			// parseJson returns null on malformed JSON, so that case falls through here with only
			// the dialog dismissed.
			if (statusCode == 200 && response != null) {
				if("0".equals(response.getRet())) {
				    // A trimmed picDeleted of "0" means the picture still exists. Any other value
				    // takes the removal branch.
				    if("0".equals(response.getData().getPicDeleted().trim())){
				    	Intent intentDetail = null;
				    	if(2 == response.getData().getPicType()){
				    		//宝宝秀
				    		intentDetail = new Intent(getActivity(),
				    				BabyShowDetailActivity.class);
				    	}else if(3 == response.getData().getPicType()){
				    		//赞赏
				    		intentDetail = new Intent(getActivity(),
				    				YingjiActivity.class);
				    	}
				        // The detail screen receives the server's fresh picture data, not the
				        // grid's Picture, plus the tapped position.
				        intentDetail.putExtra("pic", response.getData());
						intentDetail.putExtra("index", index);
						startActivity(intentDetail);
                    }else {
                        displayToast("该趣图已经删除");
                        // Removes the cell using the position saved at click time.
                        spaceInfoList.remove(index);
                        gridPhotoAdapter.notifyDataSetChanged();
                    }
				} else {
					displayToast(response.getMsg());
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
		    if(dialog != null && dialog.isShowing()){
                dialog.dismiss();
            }
			displayToast(R.string.net_error);
		}

		@Override
		public GetPicDetail parseJson(String src) {
			GetPicDetail getPicDetail = null;
			try {
				Gson gson = new Gson();
				getPicDetail = gson.fromJson(src, GetPicDetail.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			return getPicDetail;
		}
	}
	
	private final class DataHandler extends CustomHttpResponseHandler<SpaceInfo> {
		@Override
		public void onSuccess(int statusCode, Header[] headers, SpaceInfo response) {
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
			// Ends the pull indicator whichever direction started the request.
			babyShowGrid.onRefreshComplete();
			if (statusCode == 200 && response != null) {
				// The empty view is attached only once a reply arrives, so the placeholder does
				// not show during the first load.
				gvBabyShow.setEmptyView(listEmptyView);
				if("0".equals(response.getRet())) {
					List<Picture> temList = response.getData().getList();
					if(temList != null && !temList.isEmpty()){
					    LogBabyShow.d("==================================");
					    LogBabyShow.d("==========================="+1+"==="+temList.size());
						spaceInfoList.addAll(temList);
						gridPhotoAdapter.notifyDataSetChanged();
					} else {
						// An empty page past the first means the end of the data. An empty first
						// page means the member has posted nothing.
						if(pageNo > 1) {
							pageNo--;
							displayToast("没有更多数据了");
						} else {
							((TextView) listEmptyView.findViewById(R.id.empty_text)).setText("TA还没有发布过宝宝秀哦~");
						}
					}
				} else {
					displayToast(R.string.net_error);
					if(pageNo > 1) {
						pageNo--;
					}
				}
			} else if(pageNo > 1) {
				// A non-200 status or an unparsable body rolls back a pull-up the same way.
				pageNo--;
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
			babyShowGrid.onRefreshComplete();
			if(pageNo > 1) {
				pageNo--;
			}
			gvBabyShow.setEmptyView(listEmptyView);
			displayToast(R.string.net_error);
		}

		@Override
		public SpaceInfo parseJson(String src) {
			// Returns null when Gson rejects the JSON, and onSuccess checks for that before using
			// the response.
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
