/*
 * A pull-to-refresh list of box items with an ad carousel header above it. onCreateView builds the
 * views and starts two GET requests, one for the box list and one for the ads. Each response
 * handler caches the raw JSON in ACache under a URL string before parsing it with Gson; on failure
 * it replays the cached text through its own onSuccess with status -1. Ad data fills adbeanlist
 * and viewList, which the ViewPager adapter and dot indicators read by the same index. A task
 * scheduled in onStart advances currentItem every five seconds and posts to the handler to move
 * the pager, and taps on rows or ad pages are routed through skipPage by address prefix.
 */
package com.mivaro.babeshow.core.home.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.BaseFragment;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.TreasureBox.adapter.BoxListAdapter;
import com.mivaro.babeshow.core.TreasureBox.model.BoxBean;
import com.mivaro.babeshow.core.TreasureBox.model.BoxItemBean;
import com.mivaro.babeshow.core.babyshow.activity.SelectModelActivity;
import com.mivaro.babeshow.core.home.SaleActivity;
import com.mivaro.babeshow.core.home.pageroute.DefaultPageRouter;
import com.mivaro.babeshow.core.home.pageroute.PageRouter;
import com.mivaro.babeshow.core.netcache.ACache;
import com.mivaro.babeshow.core.talk.ActivityTalkDetailActivity;
import com.mivaro.babeshow.core.talk.TalkCommentDetailActivity;
import com.mivaro.babeshow.core.talk.TalkDetailActivity;
import com.mivaro.babeshow.core.talk.TalklistActivity;
import com.mivaro.babeshow.core.welcome.model.BootLoaderBean;
import com.mivaro.babeshow.core.welcome.model.BootLoaderWrap;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;
import com.mivaro.babeshow.utils.FileUtils;
import com.mivaro.babeshow.utils.FunctionUtil;
import com.mivaro.babeshow.utils.LogBabyShow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import lib.pullrefresh.PullToRefreshBase;
import lib.pullrefresh.PullToRefreshListView;

import org.apache.http.Header;

/**
 * Handles the header's create-album click and list row clicks; both lead to other activities.
 */
public class BoxFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener {
	public final static String TAG = "BoxFragment";
	String appVersion;
	private BoxListAdapter adapter;
	private View mainView;
	private View listEmptyView;
	public PullToRefreshListView pullToRefreshListView;
	public ListView lvBox; 
	private List<BoxItemBean> boxlist;
	
	/**
	 * Dot indicators, one array slot per ad; the array length is also the wrap-around bound for
	 * the auto-scroll task.
	 */
	private ImageView[] imageViews; 
	private LinearLayout group;
	
	private ViewPager boxviewPager;
	/**
	 * Ad page views, passed by reference to MyViewPagerAdapter, so clearing this list in
	 * processADsData also empties the adapter's list.
	 */
	private ArrayList<ImageView> viewList = new ArrayList<ImageView>();
	/**
	 * Ads that passed the filter in processADsData, index-aligned with viewList; the pager adapter
	 * and its click listeners read ad data by page position.
	 */
	private List<BootLoaderBean> adbeanlist = new ArrayList<BootLoaderBean>();
	private RelativeLayout list_header;
	/**
	 * Written by ViewPagerTask on the executor thread and by onPageSelected, and read by the
	 * handler when it moves the pager.
	 */
	private int currentItem = 0; // 当前图片的索引号
	private ScheduledExecutorService scheduledExecutorService; // 定时任务

	private FrameLayout mFLAds;
	/**
	 * Message 0 moves the pager to currentItem; the isAdded check skips the move if a message
	 * queued before onStop arrives after the fragment has left its activity.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (isAdded()) {
					boxviewPager.setCurrentItem(currentItem); // 切换当前显示的图片
				}
				break;
			}
		};
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.fragment_treasurebox,container,false);		
		 
		// The views must exist before the requests start, because both response handlers touch the
		// list, the adapter and the header.
		initView(mainView,inflater);
		getBoxlist();
		GetADRequest();
		return mainView;
	}
	
	private void initView(View mainview,LayoutInflater inflater) {
		listEmptyView = mainView.findViewById(R.id.emptyview);
		// Inflated with no parent so it can be added as a ListView header here and removed or
		// re-added later by the ad handlers.
		list_header = (RelativeLayout)inflater.inflate(R.layout.box_list_header, null);
		list_header.findViewById(R.id.createalbum_view).setOnClickListener(this);
		
		pullToRefreshListView = (PullToRefreshListView)mainView.findViewById(R.id.lv_box); 
		
		lvBox = pullToRefreshListView.getRefreshableView();
		boxviewPager = (ViewPager) list_header.findViewById(R.id.viewPager);
		group = (LinearLayout) list_header.findViewById(R.id.viewGroup);
		mFLAds = (FrameLayout) list_header.findViewById(R.id.fl_babyshow_ads);
		lvBox.addHeaderView(list_header, null, true);
		appVersion = FunctionUtil.getCurrentAppVersionName(getActivity());
		// Only pull-down refresh is enabled; onPullUpToRefresh just ends the refresh state.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		boxlist = new ArrayList<BoxItemBean>();
		adapter = new BoxListAdapter(getActivity(), boxlist);
		lvBox.setAdapter(adapter);
		lvBox.setOnItemClickListener(this);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// A pull-down reloads both the list and the ads; the box handler ends the refresh
				// on success and on failure, the ad handler only on failure.
				getBoxlist();
				GetADRequest();
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                 pullToRefreshListView.onRefreshComplete();
			}
			
			
		});
	}
	
	 
	/*
	 * 数据处理
	 */
	private void initHeadView() {
		try {
			LogBabyShow.d("viewpage size===" + adbeanlist.size());
			// Old pages and dots are removed first so the carousel can be rebuilt after every
			// refresh.
			boxviewPager.removeAllViews();
			group.removeAllViews();
			// The whole ad frame is hidden when no ad passed the filter.
			if (adbeanlist.size() == 0) {
				mFLAds.setVisibility(View.GONE);
			} else {
				mFLAds.setVisibility(View.VISIBLE);
			}
			boxviewPager.setOnPageChangeListener(new NavPageChangeListener());
			// viewList was cleared by processADsData, so page i here matches adbeanlist entry i.
			for (int i = 0; adbeanlist != null && i < adbeanlist.size(); i++) {
				 
				ImageView iv = new ImageView(getActivity());
				iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				viewList.add(iv);
			}
			boxviewPager.setAdapter(new MyViewPagerAdapter(viewList));

			// The array length always equals the ad count, but it is filled only in the loop
			// below, which needs more than one ad; with one ad its single slot stays null.
			imageViews = new ImageView[adbeanlist.size()];
			// 设置广告图片背景滑动点
			for (int i = 0; adbeanlist.size() > 1 && i < adbeanlist.size(); i++) {
				ImageView imageView = new ImageView(getActivity());
				imageView = new ImageView(getActivity());
				// These layout values are pixels: a 20x20 dot with 5 px padding on each side.
				imageView.setLayoutParams(new LinearLayout.LayoutParams(20, 20));
				imageView.setPadding(5, 0, 5, 0);
				imageViews[i] = imageView;
				if (i == 0) {
					imageViews[i].setImageDrawable(getResources().getDrawable(
							R.drawable.point_orange));
				} else {
					imageViews[i].setImageDrawable(getResources().getDrawable(
							R.drawable.point_gray));
				}
				group.addView(imageViews[i]);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows a placeholder while the image loads, caches it in memory and on disk, and honours EXIF
	 * orientation.
	 */
	private void loadImg(String iconUrl, ImageView mRoundImg) {
		DisplayImageOptions imageOptionsFade = new DisplayImageOptions.Builder()
				.considerExifParams(true).cacheInMemory(true).cacheOnDisk(true)
				.showImageOnLoading(R.drawable.bg_zhanweitu1).build();// 预设
		ImageLoader.getInstance().displayImage(iconUrl, mRoundImg,
				imageOptionsFade);
	}
	
	/**
	 * 广告跳转页面
	 * @param sysmsgurl
	 * @param adContent
	 * @param logourl
	 * @param fromAd
	 */
	public void skipPage(String sysmsgurl, String adContent, String logourl, boolean fromAd) {
		// A null or empty address does nothing.
		if (!TextUtils.isEmpty(sysmsgurl)) {
			// An address beginning with "http" opens SaleActivity with only the URL; the ad title,
			// logo and fromAd flag are passed only on the "outside_" route.
			if (sysmsgurl.startsWith("http")) {// 外网链接
				Intent it = new Intent(getActivity(), SaleActivity.class);
				it.putExtra("loadurl", sysmsgurl);
				startActivity(it);
			} else {// 自家内链接URI
				// Other addresses are "prefix_payload": the prefix picks the target and msgurls[1]
				// is the payload, underscores included. With no underscore nothing happens.
				String[] msgurls = sysmsgurl.split("_", 2);
				if (msgurls.length > 1) {
					// A prefix that matches none of the branches below does nothing.
					if ("outside".equals(msgurls[0])) {// 外网
						Intent it = new Intent(getActivity(), SaleActivity.class);
						it.putExtra("loadurl", msgurls[1]);// 带参数的html链接
						it.putExtra("adContent", adContent);
						it.putExtra("logoUrl", logourl);
						it.putExtra("fromAd", fromAd);
						startActivity(it);
					} else if ("reply".equals(msgurls[0])) {// 评论详情(回复)
						Intent it = new Intent(getActivity(), TalkCommentDetailActivity.class);
						it.putExtra("fromMsg", true);
						it.putExtra("targeturl", msgurls[1]);
						startActivity(it);
					} else if ("topic".equals(msgurls[0])) {// 话题详情
						// Any topic payload that contains "activity" anywhere opens the activity
						// topic screen instead of the plain topic screen.
						if (msgurls[1].contains("activity")) {
							Intent it = new Intent(getActivity(), ActivityTalkDetailActivity.class);
							it.putExtra("fromMsg", true);
							it.putExtra("targeturl", msgurls[1]);
							startActivity(it);
						} else {
							Intent it = new Intent(getActivity(), TalkDetailActivity.class);
							it.putExtra("fromMsg", true);
							it.putExtra("targeturl", msgurls[1]);
							startActivity(it);
						}
					} else if ("circle".equals(msgurls[0])) {// 话题列表
						Intent intent = new Intent();
						intent.setClass(getActivity(), TalklistActivity.class);
						intent.putExtra("fromMsg", true);
						intent.putExtra("targeturl", msgurls[1]);
						startActivity(intent);
					} else if ("inside".equals(msgurls[0])) {// 内页
						// The payload must parse as an integer page code: "inside_12" routes to
						// code 12, while "inside_abc" throws NumberFormatException, which is
						// caught and shown as a toast.
						PageRouter router = new DefaultPageRouter((BaseActivity) getActivity());
						try {
							int pagecode = Integer.valueOf(msgurls[1]);
							router.route(pagecode);// 页面跳转
						} catch (Exception e) {
							displayToast("配置内部地址异常");
							LogBabyShow.d("=======" + e);
						}
					}
				}
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.createalbum_view:
			// After starting SelectModelActivity, the folder returned by FileUtils.createFolders
			// is deleted if it exists.
			Intent intent = new Intent(getActivity(), SelectModelActivity.class);
			startActivity(intent);	
			File folder = FileUtils.createFolders();
			if(folder!=null&&folder.exists())
			{
				 FileUtils.DeleteFile(folder);
			}
			break;
		default:
			break;
		}
	}
	
	private void getBoxlist() {	
		RequestParams params = new RequestParams();
		// The app version name goes with the request as androidVersion.
		params.add("androidVersion", FunctionUtil.getCurrentAppVersionName(getActivity()));
		NetClient.get(MainApplication.getInstance().getConfig().host + "box/getList.do", params, new GetBoxlistHandler());
	}
	
	@Override
	public void onStart() {
		// 当Activity显示出来后，每五秒钟切换一次图片显示
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// The first switch comes after one second, then one every five seconds. A new executor is
		// created on each start, paired with the shutdown in onStop.
		scheduledExecutorService.scheduleAtFixedRate(new ViewPagerTask(), 1, 5,
				TimeUnit.SECONDS);
		super.onStart();
	}
	
	/**
	 * shutdown stops further runs of ViewPagerTask; a shut-down executor accepts no new tasks,
	 * which is why onStart builds a fresh one.
	 */
	@Override
	public void onStop() {
		// 当Activity不可见的时候停止切换
		scheduledExecutorService.shutdown();
		super.onStop();
	}
	
	/**
	 * parseJson stores the raw text under the request URL without query parameters, and onFailure
	 * reads the same key back.
	 */
	class GetBoxlistHandler extends CustomHttpResponseHandler<BoxBean> 
	{
		@Override
		public void onSuccess(int statusCode, Header[] headers, BoxBean boxbean) {

			// Ends the refresh spinner for both live and cached results.
			pullToRefreshListView.onRefreshComplete();
			// Status -1 comes only from the cache replay in onFailure. The ret check is applied
			// to cached and live responses alike.
			if (statusCode == -1 && boxbean != null && "0".equals(boxbean.getRet()) && boxbean.getData() != null) {
				processData(boxbean);
			}else if (statusCode == 200 && boxbean != null &&  "0".equals(boxbean.getRet())) 
			{
				processData(boxbean);
			}
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String errorResponse) {
			
			pullToRefreshListView.onRefreshComplete();
			BaseActivity activity = (BaseActivity) getActivity();
			ACache mCache = BaseActivity.getmCache();
			// Replaying through parseJson writes the same text back under the same key before
			// parsing it.
			String src = mCache.getAsString(MainApplication.getInstance().getConfig().host + "box/getList.do");
			if (src != null) {
				onSuccess(-1, null, parseJson(src));
			} 
		}
		
		@Override
		public BoxBean parseJson(String src) {
			LogBabyShow.d("BoxVersioncode===="+src);
			// If Gson throws, null is returned and the null checks in onSuccess drop it; the raw
			// text has already been cached even when it fails to parse.
			BoxBean boxbean = null;
			BaseActivity activity = (BaseActivity) getActivity();
			ACache mCache = BaseActivity.getmCache();
			mCache.put(MainApplication.getInstance().getConfig().host + "box/getList.do", src);
			try {
				Gson gson = new Gson();
				boxbean = gson.fromJson(src, BoxBean.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return boxbean;
		}
		
	}

	/**
	 * 数据处理
	 * @param boxbean
	 */
	private void processData(BoxBean boxbean) {
		LogBabyShow.d("BoxVersioncode===appVersion===" + appVersion);
		// boxlist is replaced by the response list, so onItemClick indexes the newest data.
		boxlist = boxbean.getData();
		if (!boxlist.isEmpty()) {
			listEmptyView.setVisibility(View.GONE);
			adapter.setList(boxlist);
			adapter.notifyDataSetChanged();
		} else {
			// An empty response gets one placeholder item with box id "-1" so the list keeps a
			// row, and the empty view is shown.
			BoxItemBean boxbean1 = new BoxItemBean();
			boxbean1.setBoxId("-1");
			boxlist.add(boxbean1);
			listEmptyView.setVisibility(View.VISIBLE);
			adapter.setList(boxlist);
			adapter.notifyDataSetChanged();
		}
	}
	 
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		LogBabyShow.d("click==position=" + (position - lvBox.getHeaderViewsCount()));
		// Taps on header rows are ignored; with two headers, position 2 maps to boxlist index 0.
		if (position < lvBox.getHeaderViewsCount()) {
			return;
		}
		// The rows above the data are the refresh header and list_header, until a failed ad load
		// removes list_header, so the header count maps the ListView position to boxlist.
		BoxItemBean boxitembean = boxlist.get(position - lvBox.getHeaderViewsCount());
		boxitembean.getBoxType();
		String boxaddress = boxitembean.getBoxAddress();
		boxitembean.getBoxUrl();
		LogBabyShow.d("click==boxaddress="+ boxaddress);
		// Row taps pass an empty ad title and logo and fromAd false.
		skipPage(boxaddress,"","",false);//广告跳转页面
	}
	
	/**
	 * 广告图片轮播
	 */
	public class MyViewPagerAdapter extends PagerAdapter {
		/**
		 * The same list object as the fragment's viewList.
		 */
		private List<ImageView> mListViews;

		public MyViewPagerAdapter(List<ImageView> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The bounds check covers a newer ad load having cleared the shared list before the
			// pager destroys its old pages.
			if (mListViews != null && mListViews.size() > position) {
				container.removeView(mListViews.get(position));
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View view = mListViews.get(position);
			// The listener reads adbeanlist when it is clicked, not when the page is created.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LogBabyShow.d("viewpage click==position=" + position);

					adbeanlist.get(position).getUrlType();// 广告类型
					String url = adbeanlist.get(position).getUrl();
					String adContent = adbeanlist.get(position).getAdContent();//标题数据
					String logourl = adbeanlist.get(position).getLogoUrl();
					skipPage(url, adContent, logourl, true);//广告跳转页面
				}
			});
			LogBabyShow.d("viewpage url===" + position + "url="
					+ adbeanlist.get(position).getUrl());
			// The picture path is non-empty because processADsData keeps only ads that have one.
			loadImg(adbeanlist.get(position).getPicPath(), mListViews.get(position));
			container.addView(mListViews.get(position));
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}
	private class ViewPagerTask implements Runnable {
		@Override
		public void run() {
			// 广告数据未加载或为空时不切换
			if (imageViews != null && imageViews.length > 0) {
				// Wraps around the dot count: with three ads currentItem goes 0, 1, 2, 0. This
				// runs on the executor thread, so the pager change is posted to the handler
				// instead of being done here.
				currentItem = (currentItem + 1) % imageViews.length;
				handler.obtainMessage(0).sendToTarget();
			}
		}
	}

	class NavPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int what) {

		}

		@Override
		public void onPageScrolled(int i, float f, int j) {

		}

		@Override
		public void onPageSelected(int pos) {
			// Manual swipes and auto-advance both arrive here, so the next automatic step
			// continues from the page that is shown; only the dot at pos turns orange.
			currentItem = pos;
			for (int i = 0; i < imageViews.length; i++) {
				if (pos == i) {
					imageViews[i].setImageDrawable(getResources().getDrawable(
							R.drawable.point_orange));
				} else {
					imageViews[i].setImageDrawable(getResources().getDrawable(
							R.drawable.point_gray));
				}
			}
		}
	}
	
	/*
	 * 广告 开始
	 */
	private void GetADRequest() 
	{
		RequestParams params = new RequestParams();
		// Requests ad type 1.
		params.add("adType", "1");
		NetClient.get(MainApplication.getInstance().getConfig().host + "ad/getAdV2.do", params,
				new RGetADDataHandler());
	}
	/*
	 * 广告模块
	 */
	private final class RGetADDataHandler extends CustomHttpResponseHandler<BootLoaderWrap> 
	{
		@Override
		public void onSuccess(int statusCode, Header[] headers, BootLoaderWrap response) 
		{	
			// Status -1 is the cached replay; only a non-null result is required there, and ret is
			// not checked.
			if (statusCode == -1) {
				if (response != null) {
					processADsData(response);
				}
			} else if (statusCode == 200 && response != null) {
				if ("0".equals(response.getRet())) 
				{
					processADsData(response);
				}else{
                    // A live response with a non-zero ret removes the carousel header, which also
                    // lowers the header count used in onItemClick.
                    lvBox.removeHeaderView(list_header);
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String errorResponse) {
			LogBabyShow.d("BoxFragmentonFailure msgRGetADDataHandler= " + errorResponse);
			pullToRefreshListView.onRefreshComplete();
			BaseActivity activity = (BaseActivity) getActivity();
			ACache mCache = BaseActivity.getmCache();
			// This key is the same string parseJson writes, so cached ads can be replayed.
			String src = mCache.getAsString(MainApplication.getInstance().getConfig().host + "ad/getAd.do?adType=1");
			if (src != null) {
				onSuccess(-1, null, parseJson(src));
			} 
		}

		@Override
		public BootLoaderWrap parseJson(String src) {
			BootLoaderWrap response = null;
			
			BaseActivity activity = (BaseActivity) getActivity();
			ACache mCache = BaseActivity.getmCache();
			mCache.put(MainApplication.getInstance().getConfig().host + "ad/getAd.do?adType=1", src);
			LogBabyShow.d("BoxFragmentparseJson msgRGetADDataHandler= " + src);

			try {
				Gson gson = new Gson();
				response = gson.fromJson(src, BootLoaderWrap.class);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return response;
		}

	}

	private void processADsData(BootLoaderWrap response) {

		// With null data the carousel header is removed and the current ads stay in adbeanlist.
		if (response.getData() != null) {
			adbeanlist.clear();
			viewList.clear();
			List<BootLoaderBean> listTemp = new ArrayList<BootLoaderBean>();

            List<BootLoaderBean> adbeanlistTemp = response.getData();
            int size = adbeanlistTemp.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    BootLoaderBean bootLoaderBean = adbeanlistTemp.get(i);
                    // Keeps an ad only when FunctionUtil.isVersionHigh accepts its androidVersion
                    // against appVersion and it has a picture path.
                    if (FunctionUtil.isVersionHigh(bootLoaderBean.getAndroidVersion(), appVersion)) {
                        if (!TextUtils.isEmpty(bootLoaderBean.getPicPath())) {
                            adbeanlist.add(bootLoaderBean);
                        }
                    }
                }
            }
            // Removing before adding restores a header that an earlier response took away, and it
            // keeps the header from being added twice.
            lvBox.removeHeaderView(list_header);
            lvBox.addHeaderView(list_header, null, true);
            initHeadView();
       } else {
            lvBox.removeHeaderView(list_header);
       }
	}
	/*
	 * 广告模块 结束
	 */
}
