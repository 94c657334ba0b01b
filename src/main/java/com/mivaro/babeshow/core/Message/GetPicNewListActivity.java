/*
 * Shows a paged grid of newly uploaded photos and videos whose ids arrive in the launching
 * Intent's picIds extra. onCreate builds the views and fetches page 1, and pulling up at the end
 * of the grid advances pageNumber and fetches the next page. DateHandler receives each page,
 * replaces or appends to picList depending on isFrashNext, and refreshes GridAdapter. GridAdapter
 * renders picList and attaches a GridItemClick to each cell. picList, pageNumber and isFrashNext
 * are shared by the refresh listener, the request code, the handler and the adapter.
 */
package com.mivaro.babeshow.core.Message;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.Message.model.PicNewList;
import com.mivaro.babeshow.core.album.ImageDetailActivity;
import com.mivaro.babeshow.core.album.model.Diary;
import com.mivaro.babeshow.core.album.model.Picture;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;
import com.mivaro.babeshow.utils.LogBabyShow;
import com.mivaro.babeshow.utils.UITool;

import java.util.LinkedList;
import java.util.List;

import lib.pullrefresh.PullToRefreshBase;
import lib.pullrefresh.PullToRefreshGridView;

import org.apache.http.Header;

/**
 * 此类为有新上传内容的列表页
 * 
 */

public class GetPicNewListActivity extends BaseActivity {
	private PullToRefreshGridView pullGridView;
	private GridView gridView;
	private GridAdapter mGridAdapter;
	private Dialog loadingDialog;
	private ImageView mIvBack;
	private TextView emptyTextView;
	private View listEmptyView;
	/**
	 * Backing list for GridAdapter and GridItemClick; DateHandler replaces its contents on a
	 * non-empty response unless isFrashNext is set, in which case it appends.
	 */
	private List<Picture> picList = new LinkedList<Picture>();
	// 当前页码
	private int pageNumber = 1;
	/**
	 * True while the pending request is a pull-up page load, which tells DateHandler to append
	 * instead of replace and tells onFailure to step pageNumber back.
	 */
	private boolean isFrashNext = false;
	private String TAG = "GetPicNewListActivity";
	/**
	 * Image options shared by every grid cell: the bg_zhanweitu1 drawable shows until the image
	 * loads, results are cached in memory and on disk, and EXIF orientation is applied.
	 */
	public DisplayImageOptions imageOptionsFade = new DisplayImageOptions.Builder().considerExifParams(true)
			.cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(R.drawable.bg_zhanweitu1).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getpicnewlist);
		initView();
		sendRequest();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts the statistics page timer; onPause ends it under the same page name, so the two
		// strings must stay identical for the pair to match.
		StatService.onPageStart(GetPicNewListActivity.this, "消息新上传照片列表页面");

	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(GetPicNewListActivity.this, "消息新上传照片列表页面");
	}

	private void initView() {
		pullGridView = (PullToRefreshGridView) findViewById(R.id.getnewpic_grid);
		mIvBack = (ImageView) findViewById(R.id.back_btn);
		// Only pulling past the end of the grid triggers a refresh, so new pages are loaded
		// through onPullUpToRefresh.
		pullGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pullGridView.setScrollingWhileRefreshingEnabled(true);
		gridView = pullGridView.getRefreshableView();
		// The empty-state view is inflated once, added beside the grid in the grid's parent and
		// hidden; DateHandler later registers it with setEmptyView so the GridView shows it when
		// the adapter has no items.
		listEmptyView = LayoutInflater.from(this).inflate(R.layout.view_list_empty, null);
		((ViewGroup) gridView.getParent()).addView(listEmptyView);
		listEmptyView.setVisibility(View.GONE);
		emptyTextView = (TextView) listEmptyView.findViewById(R.id.empty_text);
		emptyTextView.setText("暂无相片或视频");
		mGridAdapter = new GridAdapter();
		gridView.setAdapter(mGridAdapter);
		gridView.setFocusable(true);
		pullGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				isFrashNext = false;
				pageNumber = 1;
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Marks the next response as an append and advances the page before requesting it,
				// so after page 1 pageNumber becomes 2 and up to 20 more items are requested.
				isFrashNext = true;
				pageNumber++;
				sendRequest();
			}

		});
		mIvBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GetPicNewListActivity.this.finish();
			}
		});
	}

	/**
	 * 发送请求
	 */
	private void sendRequest() {
		// Requests page pageNumber of 20 items for the ids in the picIds extra; the reply is
		// handled by DateHandler.
		RequestParams params = new RequestParams();
		LogBabyShow.d(pageNumber + "");
		params.put("pageNo", pageNumber);
		params.put("pageCnt", 20);
		params.put("picIds", getIntent().getStringExtra("picIds"));
		NetClient.get(MainApplication.getInstance().getConfig().host + "picture/getPicNewList.do", params,
				new DateHandler());
		// Rebuilds the same URL and query string only to log it; it has no effect on the request.
		StringBuffer builder = new StringBuffer();
		builder.append(MainApplication.getInstance().getConfig().host + "picture/getPicNewList.do");
		builder.append("?pageNo=" + pageNumber);
		builder.append("&pageCnt=20");
		builder.append("&picIds=" + getIntent().getStringExtra("picIds"));
		LogBabyShow.d(TAG + "888888888888=" + builder.toString());
		// The blocking loading dialog appears only for the first page, so pull-up paging leaves
		// the grid usable and relies on the pull indicator.
		if (pageNumber == 1) {
			loadingDialog = getLoadingDialog(GetPicNewListActivity.this);
			loadingDialog.show();
		}
	}

	/**
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Click listener bound to one grid position; it reads picList when tapped, so the index must
	 * still be valid in the list at that moment.
	 */
	private final class GridItemClick implements View.OnClickListener {

		private int index = 0;

		public GridItemClick(int i) {
			this.index = i;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(GetPicNewListActivity.this, ImageDetailActivity.class);
			// The Diary carries the whole picList and the tapped picture's date, and index tells
			// ImageDetailActivity which entry of that list to start at.
			Diary d = new Diary();
			d.setDiaryDate(picList.get(index).getPicDateString());
			d.setList(picList);
			intent.putExtra("picId", picList.get(index).getPicId());
			intent.putExtra("index", index);
			intent.putExtra("diary", d);
			intent.putExtra("isList", true);
			UITool.openWindow(GetPicNewListActivity.this, intent, R.anim.activity_zoom_out, R.anim.activity_zoom_in);
		}
	}

	/**
	 * gridviwAdapter适配器
	 * 
	 */
	private final class GridAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public GridAdapter() {
			mInflater = LayoutInflater.from(GetPicNewListActivity.this);
		}

		@Override
		public int getCount() {
			return picList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Rows are recycled: a cell is inflated and its views cached in a ViewHolder tag only
			// when no old view is offered.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.view_album_grid_item, null);
				holder = new ViewHolder();
				holder.img = (ImageView) convertView.findViewById(R.id.icon);
				holder.videoflag = (ImageView) convertView.findViewById(R.id.video_flage);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A non-null channelWebId marks the item as a video, so its RpicUrl is loaded and the
			// video badge shown; otherwise the thumbnail URL is used and the badge hidden.
			Picture picture = picList.get(position);

			// 是否有照片或视频，显示对应的图片

			if (picture.getChannelWebId() != null) {
				ImageLoader.getInstance().displayImage(picture.getRpicUrl(), holder.img, imageOptionsFade);
				holder.videoflag.setVisibility(View.VISIBLE);
			} else {
				ImageLoader.getInstance().displayImage(picture.getThubmnailUrl(), holder.img, imageOptionsFade);
				holder.videoflag.setVisibility(View.GONE);
			}
			// A new listener is attached on every bind because a recycled view may still hold the
			// listener of another position.
			holder.img.setOnClickListener(new GridItemClick(position));
			return convertView;
		}

		public class ViewHolder {
			ImageView img;
			ImageView videoflag;

		}

	}

	/********************************网络请求*******************************************************************************/
	/**
	 * 获取新上传照片列表回调类
	 * 
	 */
	private final class DateHandler extends CustomHttpResponseHandler<PicNewList> {

		@Override
		public void onSuccess(int statusCode, Header[] headers, PicNewList response) {
			if (loadingDialog != null && loadingDialog.isShowing()) { // 非空判断！！
				loadingDialog.dismiss(); // 关闭ProgressDialog
			}
			// The dialog and the pull indicator are cleared before any status check, so neither
			// stays visible whatever the reply holds.
			pullGridView.onRefreshComplete();
			if (statusCode == 200) {
				// A null response, which parseJson returns when Gson throws, is only logged, and
				// the grid keeps its current items.
				if (response == null) {
					LogBabyShow.d("getPicNewList response=null");
					return;
				}
				String ret = response.getRet();
				// Any ret other than "0" is an error: the empty view is registered, the listed
				// codes show the shared unconnectresourse string and any other code shows the
				// server's msg.
				if (!"0".equals(response.getRet())) {
					gridView.setEmptyView(listEmptyView);
					if ("400002".equals(ret) || "400015".equals(ret) || "200030".equals(ret) || "400016".equals(ret)) {
						displayToast(getResources().getString(R.string.unconnectresourse));
					} else {
						displayToast(response.getMsg());
					}
					return;

				} else {
					List<Picture> piclistitem = response.getData();

					// A non-empty page is appended during a pull-up and otherwise replaces the
					// list, then the adapter is told to redraw.
					if (null != piclistitem && piclistitem.size() > 0) {
						if (isFrashNext) {
							picList.addAll(piclistitem);
						} else {
							picList.clear();
							picList.addAll(piclistitem);
						}
						mGridAdapter.notifyDataSetChanged();
					} else {
						// An empty page after the first means no more items and only a toast is
						// shown; an empty first page registers the empty view instead.
						if (pageNumber > 1) {
							displayToast("没有更多内容了");
							pullGridView.onRefreshComplete();
						} else {
							gridView.setEmptyView(listEmptyView);
						}
					}

				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
			if (loadingDialog != null && loadingDialog.isShowing()) { // 非空判断！！
				loadingDialog.dismiss(); // 关闭ProgressDialog
			}
			pullGridView.onRefreshComplete();
			// 上拉失败：退回页码，下次上拉再取这一页
			if (isFrashNext && pageNumber > 1) {
				pageNumber--;
			}
		}

		@Override
		public PicNewList parseJson(String src) {
			// Any exception from Gson is printed and null is returned, so a null result means the
			// body could not be parsed.
			PicNewList s = null;
			try {
				Gson g = new Gson();
				s = g.fromJson(src, PicNewList.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return s;
		}
	}

}
