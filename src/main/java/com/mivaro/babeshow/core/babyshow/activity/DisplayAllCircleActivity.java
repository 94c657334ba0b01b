/*
 * Shows circles page by page from the server's circle list in a pull-to-refresh list, and lets the
 * user open a circle's topic list or join the circle. Pull-down and circle events reload page 1
 * with an empty refreshTime. Pull-up raises pageNo and sends the refreshTime saved from the last
 * response, and processData either replaces or appends to the shared list that the adapter reads.
 * Each raw list response is cached under the endpoint URL plus "All", and a network failure
 * replays that cached text through onSuccess with status -1. Joining a public circle updates its
 * row in place and posts a circle event; private circles go through AddCircleActivity, whose
 * result under request code 102 marks the row as under review.
 */
package com.mivaro.babeshow.core.babyshow.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.babyshow.event.Event;
import com.mivaro.babeshow.core.babyshow.model.ApplyAddCircleBean;
import com.mivaro.babeshow.core.babyshow.model.CircleComment;
import com.mivaro.babeshow.core.babyshow.model.CircleInterfaceModel;
import com.mivaro.babeshow.core.babyshow.model.MoreCircleListBean;
import com.mivaro.babeshow.core.Logon.view.RoundImageView;
import com.mivaro.babeshow.core.netcache.ACache;
import com.mivaro.babeshow.core.talk.TalklistActivity;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;
import com.mivaro.babeshow.utils.LogBabyShow;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import lib.niftymodaldialogeffects.Effectstype;
import lib.niftymodaldialogeffects.NiftyDialogBuilder;
import lib.pullrefresh.PullToRefreshBase;
import lib.pullrefresh.PullToRefreshListView;

import org.apache.http.Header;

/**
 * 显示全部圈子
 */
public class DisplayAllCircleActivity extends BaseActivity implements
		View.OnClickListener ,AdapterView.OnItemClickListener{

	/**
	 * True while the pending request is a pull-up page; processData then appends instead of
	 * replacing, and an empty or failed page rolls pageNo back.
	 */
	private boolean isFrashNextPage;
	private PullToRefreshListView pulllistview;
	private Context mCtx;
	private ListView lvListView;
	private CircleAdapter listAdapter = new CircleAdapter();
	/**
	 * Backing data for CircleAdapter; the code treats list view positions as one higher than
	 * indices here, hence the -1 and +1 conversions below.
	 */
	private List<CircleComment.Data> list = new ArrayList<CircleComment.Data>();

	private Dialog loadingDialog;// 加载中对话框。
	protected View listEmptyView;
	private TextView search;
	private ImageView mIvMobileback;

	/**
	 * 1-based page number sent with each request; pageCnt fixes the page size at 20.
	 */
	private int pageNo = 1;
	private int pageCnt = 20;
	/**
	 * Last non-empty refreshTime from a response, sent only with pull-up requests; pull-down and
	 * the first load send "" instead.
	 */
	private String refreshTime = "";
	/**
	 * Index into list of the private circle whose application was opened for result; -1 means
	 * none, and the 102 result is then ignored.
	 */
	private int currentPosition = -1;// 当前位置

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_babyshow_display_all_circle);
		mCtx = this;
		// initView must run before initData, which sets the adapter on the list view that initView
		// looks up.
		initView();
		initData();
		// Registration lets this activity receive its own CircleEvent posted by
		// ApplyCircleHandler; onDestroy removes it.
		EventBus.getDefault().register(this);
	}

	/**
	 * Any circle event reloads the first page from an empty refreshTime, replacing the list, so a
	 * row index kept for an application no longer holds: the reloaded rows bring the row's state.
	 */
	public void onEventMainThread(Event.CircleEvent event) {
		isFrashNextPage = false;
		pageNo = 1;
		currentPosition = -1;
		GethistMsgRequest("");
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	//页面统计
	protected void onResume(){
		super.onResume();
		// Page start and end are reported under the same page name so the statistics can pair
		// them.
		StatService.onPageStart(this, "显示全部圈子页面");
	}
	protected void onPause(){
		super.onPause();
		StatService.onPageEnd(this,"显示全部圈子页面");
	}
	
	private void initView() {
		mIvMobileback = (ImageView)findViewById(R.id.tv_mobileback);
		search = (TextView) findViewById(R.id.search);
		search.setOnClickListener(this);
		mIvMobileback.setOnClickListener(this);
		pulllistview = (PullToRefreshListView) findViewById(R.id.pull_allcirclelistview);
		listEmptyView = findViewById(R.id.display_allcircle_empty);
		// BOTH enables pull-down (reload from page 1) and pull-up (next page).
		pulllistview.setMode(PullToRefreshBase.Mode.BOTH);
		pulllistview.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
		pulllistview.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		lvListView = pulllistview.getRefreshableView();
		lvListView.setOnItemClickListener(this);
		// Image loading is not paused during plain scrolling, only during a fling.
		lvListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
		pulllistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				isFrashNextPage = false;
				pageNo = 1;
				// The empty refreshTime and pageNo 1 make processData replace the whole list.
				GethistMsgRequest("");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				isFrashNextPage = true;
				// Example: after the first load pageNo goes 1 to 2; if page 2 comes back empty or
				// fails, pageNo returns to 1 so the next pull-up asks for page 2 again.
				pageNo++;
				GethistMsgRequest(refreshTime);
			}
		});

	}

	private void initData() {
		lvListView.setAdapter(listAdapter);
		// The dialog must exist before the first request, since GethistMsgRequest shows it only
		// when it is non-null.
		loadingDialog = getLoadingDialog(this);
		GethistMsgRequest("");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_mobileback:
			finish();
			break;
		case R.id.search:
			Intent intent = new Intent(this, SearchActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 102: // 更改圈子请求码
				// "0" puts the row into the awaiting-review state (1), unless a circle event has
				// reloaded the list since the tap.
				if (data.getStringExtra("circle_check").equals("0")) {
					if(currentPosition!=-1){
						list.get(currentPosition).setJoinState(1);
						// currentPosition + 1 turns the list index into a list view position; if
						// the row is off screen, the returned view is a detached new one, so only
						// setJoinState affects what is shown later.
						ViewHolder holder = (ViewHolder) getViewByPosition(
								currentPosition + 1, lvListView).getTag();
						holder.mGrpCircleFocus.setBackgroundDrawable(null);
						holder.mGrpCircleFocus.setText("审核中");
						holder.mGrpCircleFocus
								.setTextColor(getResources().getColor(R.color.text_normal_color2));
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The parameter shadows the refreshTime field, so the argument is what gets sent; the response
	 * goes to GetFocusDataHandler, which calls processData.
	 */
	private void GethistMsgRequest(String refreshTime) {
		if (loadingDialog != null) {
			loadingDialog.show();
		}

		RequestParams requestParams = new RequestParams();
		requestParams.add("pageNo", String.valueOf(pageNo));
		requestParams.add("pageCnt", String.valueOf(pageCnt));
		requestParams.add("refreshTime", refreshTime);
		requestParams.add("sortType", String.valueOf(2));// 排序

		NetClient.get(MainApplication.getInstance().getConfig().host
				+ "circle/getMoreCircleList.do", requestParams,
				new GetFocusDataHandler());
	}

	/**
	 * data数据填充到listview中
	 * 
	 * @param response
	 */
	private void processData(MoreCircleListBean response, boolean hasCache) {
		// hasCache is true only for replayed cached text; a non-empty page updates refreshTime
		// when given, then appends on pull-up or replaces otherwise, and with cached data the list
		// is cleared first, so even a pull-up shows only the cached rows.
		if (list != null) {
			if (response.getData() != null
					&& response.getData().getList() != null
					&& response.getData().getList().size() > 0) {
				if (hasCache) {// 有缓存则先清空
					list.clear();
				}
				if (response.getData().getRefreshTime() != null
						&& !response.getData().getRefreshTime().equals("")) {
					refreshTime = response.getData().getRefreshTime();
				}
				// 如果是上拉刷新则累加集合
				if (isFrashNextPage) {
					list.addAll(response.getData().getList());
				} else {
					list.clear();
					list.addAll(response.getData().getList());

				}
				if (list != null && list.size() > 0) {
					lvListView.setVisibility(View.VISIBLE);
					listEmptyView.setVisibility(View.GONE);

				} else {
					list.clear();
					lvListView.setEmptyView(listEmptyView);
					LogBabyShow.d("getMsgList==onSuccesss=size0");
				}
			} else {
				// 如果没有更多数据了
				if (isFrashNextPage && !hasCache) {
					// Skipped for cached replays because onFailure has already undone the pull-up
					// increment, so pageNo is not lowered twice.
					pageNo--;
				}
				if (list != null && list.size() > 0 && isFrashNextPage) {
					displayToast("没有更多数据了~");
				} else {
					lvListView.setEmptyView(listEmptyView);
				}
			}
			// Runs on both branches so the adapter always sees the current list.
			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Confirming opens AddCircleActivity with startActivity, not for result, so no 102 result
	 * comes back from this path.
	 */
	private void PopPersonCircleDialog(final int ItemCircleID) {
		final NiftyDialogBuilder exitdialog = NiftyDialogBuilder
				.getInstance(this);
		exitdialog.withButton1Text("申请加入").withButton2Text("取消")
				.withMessage("这是个私密圈子，需要先加入后才能浏览话题")
				.withEffect(Effectstype.RotateBottom).withDuration(200)
				.setButton1Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(DisplayAllCircleActivity.this,
								AddCircleActivity.class);
						Bundle mBundle = new Bundle();
						mBundle.putString("circle_id", ItemCircleID + "");
						intent.putExtras(mBundle);
						startActivity(intent);
						exitdialog.dismiss();
					}
				}).setButton2Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						exitdialog.dismiss();
					}
				}).show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
			// Only circleType 2 rows not yet joined (joinState != 2) are held back: state 1 shows
			// a toast, anything else opens the join dialog; every other row opens TalklistActivity
			// with a CircleInterfaceModel under "circle_goto_topic_list".
			if (list != null) {
				if (list.get(position-1).getCircleType() == 2
						&& list.get(position-1).getJoinState() != 2) {// 私密圈子
					currentPosition = position-1;
					if (list.get(position-1).getJoinState() == 1) {
						// 审核中
						Toast.makeText(
								DisplayAllCircleActivity.this,
								"你的加入申请正在审核中",
								Toast.LENGTH_SHORT).show();
					} else {// 未申请
						PopPersonCircleDialog(list.get(position-1)
								.getCircleId());
					}
				} else {
					Intent i = new Intent();
					Bundle mBundle = new Bundle();
					CircleInterfaceModel model = new CircleInterfaceModel();
					CircleComment.Data mrModel = list.get(position-1);
					model.setUrl(mrModel.getUrl());
					model.setCircleId(mrModel.getCircleId());
					model.setCircleName(mrModel.getCircleName());
					model.setCircleType(mrModel.getCircleType());
					model.setIsJoined(mrModel.getJoinState());
					mBundle.putSerializable(
							"circle_goto_topic_list",
							model);
					i.putExtras(mBundle);
					i.setClass(DisplayAllCircleActivity.this,
							TalklistActivity.class);
					startActivity(i);
				}
			}

	}
	
	/**
	 * 添加公开圈子
	 * 
	 * @param position
	 * @param mCircleId
	 */
	protected void addPublicCircle(int position, int mCircleId) {
		// position is a list index; ApplyCircleHandler stores it plus one so it can address the
		// list view row.
		if (loadingDialog != null) {
			loadingDialog.show();
		}
		RequestParams params = new RequestParams();
		params.put("circleId", String.valueOf(mCircleId));
		NetClient.get(MainApplication.getInstance().getConfig().host
				+ "circle/joinCircle.do", params,
				new ApplyCircleHandler(position));
	}

	/**
	 * The visible range runs from the first visible position over getChildCount() rows; example:
	 * first 5 with 8 children gives 5 to 12, so pos 7 returns child 2. Outside that range the
	 * adapter builds a new view that is not attached to the list.
	 */
	public View getViewByPosition(int pos, ListView listView) {
		final int firstListItemPosition = listView.getFirstVisiblePosition();
		final int lastListItemPosition = firstListItemPosition
				+ listView.getChildCount() - 1;

		if (pos < firstListItemPosition || pos > lastListItemPosition) {
			return listView.getAdapter().getView(pos, null, listView);
		} else {
			final int childIndex = pos - firstListItemPosition;
			return listView.getChildAt(childIndex);
		}
	}

	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Shows a placeholder while loading, caches on disk and in memory, applies EXIF orientation,
	 * and decodes as RGB_565, which takes 2 bytes per pixel instead of 4.
	 */
	public DisplayImageOptions imageOptionsFade = new DisplayImageOptions.Builder()
			.considerExifParams(true).cacheOnDisk(true).cacheInMemory(true)
			.showImageOnLoading(R.drawable.icon_qztx)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	private final class ApplyCircleHandler extends
			CustomHttpResponseHandler<ApplyAddCircleBean> {
		private int position;

		public ApplyCircleHandler(int position) {
			// Stored as a list view position; list index is position - 1.
			this.position = position + 1;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				ApplyAddCircleBean response) {
			if (statusCode == 200 && response != null) {
				// Only ret "0" marks the circle joined (state 2), restyles the row and posts the
				// event; any other ret just closes the dialog.
				if ("0".equals(response.getRet())) {

					list.get(position - 1).setJoinState(2);

					ViewHolder holder = (ViewHolder) getViewByPosition(
							position, lvListView).getTag();
					holder.mGrpCircleFocus.setBackgroundDrawable(null);
					holder.mGrpCircleFocus.setText("已加入");
					holder.mGrpCircleFocus.setTextColor(getResources()
							.getColor(R.color.text_normal_color2));
				
					// This activity is registered too, so posting here also reaches
					// onEventMainThread and reloads the list from its first page.
					EventBus.getDefault().post(
							new Event.CircleEvent(1, ""));
				
					Toast.makeText(DisplayAllCircleActivity.this, "加入圈子成功",
							Toast.LENGTH_SHORT).show();
				}
				loadingDialog.dismiss();
			} else {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String errorResponse) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}

		@Override
		public ApplyAddCircleBean parseJson(String src) {
			// Returns null when the JSON cannot be parsed, and onSuccess then only closes the
			// dialog.
			ApplyAddCircleBean bean = null;
			try {
				Gson gson = new Gson();
				bean = gson.fromJson(src, ApplyAddCircleBean.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bean;
		}

	}

	/**
	 * Reads the activity's list directly, so every change to list needs notifyDataSetChanged to be
	 * shown.
	 */
	private final class CircleAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (null == convertView) {
				// The holder is kept as the view's tag, which is how onActivityResult and
				// ApplyCircleHandler reach the join button.
				holder = new ViewHolder();
				convertView = View.inflate(mCtx,
						R.layout.activity_display_all_circle_listitem, null);
				holder.mGrpCircleThumb = (RoundImageView) convertView
						.findViewById(R.id.grp_comm_thumb);
				holder.mGrpCircleName = (TextView) convertView
						.findViewById(R.id.grp_comm_name);
				holder.mGrpCircleInfor = (TextView) convertView
						.findViewById(R.id.grp_circle_infor);
				holder.mGrpCircleFocus = (TextView) convertView
						.findViewById(R.id.grp_comm_focus);
				
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final CircleComment.Data item = list.get(position);
			if (null != item) {
				if (TextUtils.isEmpty(item.getCircleIconUrl())) {
					imageLoader.displayImage("drawable://2130837794", holder.mGrpCircleThumb,
							imageOptionsFade);
				} else {
					imageLoader.displayImage(item.getCircleIconUrl(),
							holder.mGrpCircleThumb, imageOptionsFade);
				}
				holder.mGrpCircleName.setText(item.getCircleName());
				holder.mGrpCircleInfor.setText(item.getCircleMemo());
				// 回收
				holder.mGrpCircleFocus.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.shape_btn_back_focus));
				holder.mGrpCircleFocus.setTextColor(getResources().getColor(
						R.color.focus_red));
				holder.mGrpCircleFocus.setOnClickListener(null);
				holder.mGrpCircleFocus.setClickable(false);
				// Join states: 0 not joined, 1 under review, 2 joined; any other value keeps the
				// reset red style.
				switch (item.getJoinState()) {
				case 0:// 加入
					holder.mGrpCircleFocus.setText("加入");
					holder.mGrpCircleFocus.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Type 1 joins at once; types 2 and 3 record currentPosition and open
							// AddCircleActivity for result 102; other types do nothing.
							switch (item.getCircleType()) {
							case 1:// 公开圈子
								addPublicCircle(position, item.getCircleId());
								break;
							case 2:
							case 3: {// 私密圈子申请
								currentPosition = position;
								Intent intent = new Intent();
								intent.setClass(DisplayAllCircleActivity.this,
										AddCircleActivity.class);
								Bundle mBundle = new Bundle();
								mBundle.putString("circle_id",
										item.getCircleId() + "");
								intent.putExtras(mBundle);
								startActivityForResult(intent,
										102);
								break;
							}

							default:
								break;
							}

						}
					});
					break;
				case 1:// 审核中
					holder.mGrpCircleFocus
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.shape_btn_check_focus));
					holder.mGrpCircleFocus.setText("审核中");
					holder.mGrpCircleFocus.setTextColor(getResources()
							.getColor(R.color.check_circle_focus));
					break;
				case 2:// 已加入
					holder.mGrpCircleFocus.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.shape_btn_add_focus));
					holder.mGrpCircleFocus.setText("已加入");
					holder.mGrpCircleFocus.setTextColor(getResources()
							.getColor(R.color.add_circle_focus));

					break;
				}
			}
			return convertView;
		}

		/**
		 * Shared across getView calls; it only ever holds the holder of the row being bound.
		 */
		private ViewHolder holder;
	}

	private static class ViewHolder {
		private RoundImageView mGrpCircleThumb;// 缩略图
		private TextView mGrpCircleName;// 圈子名
		private TextView mGrpCircleInfor;// 圈子信息
		private TextView mGrpCircleFocus;// 加入
	}

	private final class GetFocusDataHandler extends
			CustomHttpResponseHandler<MoreCircleListBean> {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				MoreCircleListBean bean) {
			// Runs for live and cached results alike, so the pull header and the dialog never stay
			// open.
			pulllistview.onRefreshComplete();
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();// 加载中
			}
			// -1 marks a replay of cached text from onFailure, which skips the ret check.
			if (statusCode == -1) {
				if (bean != null) {
					processData(bean, true);
				}
			} else if (statusCode == 200 && bean != null) {
				String ret = bean.getRet();
				if ("0".equals(ret)) {// 成功
					processData(bean, false);
				} else {
					displayToast(bean.getMsg());
					// Undoes the pull-up increment when the server reports an error.
					if (isFrashNextPage) {
						pageNo--;
					}
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String errorResponse) {
			pulllistview.onRefreshComplete();
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();// 加载中
			}
			displayToast(R.string.net_error);
			if (isFrashNextPage) {
				pageNo--;
			}
			// The empty view is set before the cache is tried, so it shows only if no rows are
			// restored.
			lvListView.setEmptyView(listEmptyView);
			/**
			 * 加载缓存
			 * */
			ACache mCache = getmCache();
			// Same key that parseJson writes, so this reads the last response text received.
			String src = mCache.getAsString(MainApplication.getInstance()
					.getConfig().host
					+ "circle/getMoreCircleList.doAll");
			if (src != null) {
				// The replay calls parseJson again, which writes the same text back under the same
				// key.
				onSuccess(-1, null, parseJson(src));
			} else {
				displayToast("未加载到数据，请检查网络后重试~");
			}
		}

		@Override
		public MoreCircleListBean parseJson(String src) {
			// 存入缓存
			ACache mCache = getmCache();
			// Each text passed here is cached before parsing, whether or not it parses.
			mCache.put(MainApplication.getInstance().getConfig().host
					+ "circle/getMoreCircleList.doAll",
					src);
			MoreCircleListBean bean = null;
			try {
				Gson gson = new Gson();
				bean = gson.fromJson(src, MoreCircleListBean.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bean;
		}
	}

}
