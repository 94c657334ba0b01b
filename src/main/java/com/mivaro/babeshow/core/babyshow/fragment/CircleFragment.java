/*
 * Shows a pull-to-refresh expandable list with two groups, my circles and more circles, plus a
 * header ad carousel and a footer link to all circles. onActivityCreated sets the group titles and
 * requests the my-circle list. MyCircleHandler stores that list at childs index 0 and then
 * requests the more-circles list, which MoreCircleHandler stores at index 1 before it expands the
 * groups and refreshes the adapter. Ads are fetched, filtered by app version and picture path, and
 * turned into pager pages and dot indicators by initHeadView, while a scheduled task advances the
 * carousel every three seconds through a Handler. Each network handler caches the raw JSON in the
 * host activity's ACache when parsing and replays it on failure with status -1.
 */
package com.mivaro.babeshow.core.babyshow.fragment;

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
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.BaseFragment;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.babyshow.activity.AddCircleActivity;
import com.mivaro.babeshow.core.babyshow.activity.DisplayAllCircleActivity;
import com.mivaro.babeshow.core.babyshow.adapter.CircleCommentAdapter;
import com.mivaro.babeshow.core.babyshow.event.Event;
import com.mivaro.babeshow.core.babyshow.model.CircleBeanList;
import com.mivaro.babeshow.core.babyshow.model.CircleComment;
import com.mivaro.babeshow.core.babyshow.model.CircleInterfaceModel;
import com.mivaro.babeshow.core.babyshow.model.MoreCircleListBean;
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
import com.mivaro.babeshow.utils.FunctionUtil;
import com.mivaro.babeshow.utils.LogBabyShow;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import lib.niftymodaldialogeffects.Effectstype;
import lib.niftymodaldialogeffects.NiftyDialogBuilder;
import lib.pullrefresh.PullToRefreshBase;
import lib.pullrefresh.PullToRefreshExpandableListView;

import org.apache.http.Header;

/**
 * Handles its own group and child clicks. Group clicks are consumed, so the user cannot collapse
 * the groups.
 */
public class CircleFragment extends BaseFragment implements ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupClickListener {

    public static final String TAG = "CircleFragment";
    private PullToRefreshExpandableListView mPullToRefreshListView;
    private ExpandableListView listView;
    private RelativeLayout list_header, list_footer;
    private TextView mTvDisplayAllCircle;
    /**
     * Children per group: index 0 holds the my-circle list and index 1 the more-circles list. This
     * same list object is handed to the adapter, so changes appear once notifyDataSetChanged runs.
     */
    private List<List<?>> childs = new ArrayList<List<?>>();
    View mainView;
    private FrameLayout mFLAds;
    //viewpager
    private ViewPager viewPager;  //广告板
    /**
     * Written by the scheduler thread in ViewPagerTask and by the main thread in onPageSelected,
     * and read when the handler moves the pager.
     */
    private int currentItem  = 0; //当前图片的索引号
    /**
     * A new executor is created in each onStart and shut down in each onStop.
     */
    private ScheduledExecutorService scheduledExecutorService;
    private LinearLayout group;//圆点指示器
    /**
     * Dot indicators, sized to the ad count but filled only when there are two or more ads.
     */
    private ImageView[] imageViews = null;
    /**
     * Carousel pages, one ImageView per entry of adbeanlist in the same order, so a pager position
     * is also an index into adbeanlist.
     */
    private ArrayList<ImageView> viewList = new ArrayList<ImageView>();// 图片组
    // viewpager end
    List<String> groups = new ArrayList<String>();
    /**
     * Ads that passed the version and picture filter in processADsData; the pager adapter reads
     * this list by position.
     */
    private List<BootLoaderBean> adbeanlist = new ArrayList<BootLoaderBean>(); //广告栏
    public LayoutInflater mInflater;
    /**
     * Read in initView and compared with each ad's Android version in processADsData.
     */
    String appVersion;
    CircleCommentAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Used for the header and footer layouts in initView, so it must be set before initView
        // runs.
        mInflater = LayoutInflater.from(getActivity());
        mainView = inflater.inflate(R.layout.fragment_circle, container, false);
        // Starts the ad request. initView then builds an empty carousel, and processADsData
        // rebuilds it when ads arrive.
        GetADRequest();
        initView();
        // Built over the still-empty groups and childs lists, and attached to the list in
        // onActivityCreated.
        adapter = new CircleCommentAdapter(getActivity(), groups, childs);
        return mainView;
    }

    private void initView() {

        mPullToRefreshListView = (PullToRefreshExpandableListView) mainView.findViewById(R.id.community_list);
        mPullToRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        mPullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        mPullToRefreshListView.getLoadingLayoutProxy(false, false).hidefootview(true);
        listView = mPullToRefreshListView.getRefreshableView();
        //设置仅可下拉刷新
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        list_header = (RelativeLayout) mInflater.inflate(R.layout.circle_list_header,
                null);
        list_footer = (RelativeLayout) mInflater.inflate(R.layout.circle_list_footer,
                null);
        viewPager = (ViewPager) list_header.findViewById(R.id.viewPager);
        group = (LinearLayout) list_header.findViewById(R.id.viewGroup);
        mFLAds = (FrameLayout) list_header.findViewById(R.id.fl_babyshow_ads);
        // Header and footer are added here, before the adapter is set in onActivityCreated. Older
        // ListView versions reject headers added after setAdapter.
        listView.addHeaderView(list_header, null, true);
        listView.addFooterView(list_footer, null, true);
        appVersion = FunctionUtil.getCurrentAppVersionName(getActivity());
        listView.setGroupIndicator(null); //去掉自带小箭头
        listView.setOnGroupClickListener(this);
        listView.setOnChildClickListener(this);
        // pauseOnScroll false and pauseOnFling true: image loading pauses only while the list is
        // flung.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),
                false, true));
        // Pull-down reloads the ads and the my-circle list. MyCircleHandler then chains the
        // more-circles request, and the refresh animation ends only when MoreCircleHandler
        // responds.
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshExpandableListView.OnRefreshListener<ExpandableListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {

                GetADRequest();
                refreshCircleListDataRequest();
            }
        });

        initHeadView();
        mTvDisplayAllCircle = (TextView) list_footer.findViewById(R.id.tv_display_allcircle);
        mTvDisplayAllCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), DisplayAllCircleActivity.class));
            }
        });
    }

    /**
     * Rebuilds the carousel pages and dots from adbeanlist. It runs once from initView while no
     * ads are loaded, and again after each processADsData.
     */
    private void initHeadView() {
        try {

            // Each call installs a fresh listener in place of the previous one.
            viewPager.setOnPageChangeListener(new NavPageChangeListener());
            // With no ads, the whole ad frame is hidden instead of showing an empty pager.
            if (adbeanlist.size() == 0) {

                mFLAds.setVisibility(View.GONE);
            } else {
                mFLAds.setVisibility(View.VISIBLE);
            }

            // Pages are appended to viewList, so callers must clear it first, as processADsData
            // does, to keep it the same length as adbeanlist.
            for (int i = 0; adbeanlist != null && i < adbeanlist.size(); i++) {
                ImageView adView = new ImageView(getActivity());
                adView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                adView.setScaleType(ImageView.ScaleType.FIT_XY);
                viewList.add(adView);
            }
            group.removeAllViews();
            // A new adapter on every rebuild makes the pager pick up the new page count.
            viewPager.setAdapter(new MyViewPagerAdapter(viewList));

            // Example: three ads give three dots, with the first orange and the others gray. One
            // ad adds no dot to the group.
            imageViews = new ImageView[adbeanlist.size()];
            for (int i = 0; adbeanlist.size() > 1 && i < adbeanlist.size(); i++) {
                ImageView imageView = new ImageView(getActivity());
                imageView = new ImageView(getActivity());
                // LayoutParams and padding values are raw pixels, not density-independent units.
                imageView.setLayoutParams(new LinearLayout.LayoutParams(20, 20));
                imageView.setPadding(5, 0, 5, 0);
                imageViews[i] = imageView;
                if (i == 0) {
                    imageViews[i].setImageDrawable(getResources()
                            .getDrawable(R.drawable.point_orange));
                } else {
                    imageViews[i].setImageDrawable(getResources()
                            .getDrawable(R.drawable.point_gray));
                }
                group.addView(imageViews[i]);
            }

        } catch (NullPointerException e) {
            // Exceptions are printed and swallowed, so the carousel stays as far as it was built.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Attaches the adapter, sends the first my-circle request and registers for EventBus events.
     * The registration is paired with unregister in onDestroyView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cleared first so a recreated view does not add the titles twice. Positions 0 and 1 match
        // the childs indexes used by the handlers and onChildClick.
        groups.clear();
        groups.add(0, "我的圈子");
        groups.add(1, "更多圈子");
        listView.setAdapter(adapter);
        NetClient.get(MainApplication.getInstance().getConfig().host + "circle/getMyCircleList.do",
                null, new MyCircleHandler());
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the view goes away, matching the registration in onActivityCreated.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Called by EventBus on the main thread. Update type 2 reloads both the ads and the circles,
     * types 4 and 5 reload nothing, and any other type reloads only the circle lists.
     */
    public void onEventMainThread(Event.CircleEvent event) {
        if (event.getUpdateType() == 2) {
            GetADRequest();
        }
        if(event.getUpdateType()!=4 && event.getUpdateType()!=5){
            // 刷新我的数据
            refreshCircleListDataRequest();
        }
    }

    //刷新我的圈子列表
    private void refreshCircleListDataRequest() {
        // Goes through MyCircleHandler, which then requests the more-circles list, so both groups
        // are refreshed.
        NetClient.get(MainApplication.getInstance().getConfig().host + "circle/getMyCircleList.do",
                null, new MyCircleHandler());
    }

    //刷新更多圈子列表
    private void refreshMoreCircleList() {
        // Always asks for the first page of 10 with sort type 1 and an empty refresh time, so the
        // result replaces group 1 rather than adding a page to it.
        RequestParams params = new RequestParams();
        params.put("pageNo", String.valueOf(1));
        params.put("pageCnt", String.valueOf(10));
        params.put("refreshTime", "");
        params.put("sortType", String.valueOf(1));
        NetClient.get(MainApplication.getInstance().getConfig().host + "circle/getMoreCircleList.do",
                params, new MoreCircleHandler());
    }

    /**
     * Synchronized on the fragment together with processMoreCircleData, so the two do not
     * interleave their changes to childs. It does not notify the adapter; the new list shows when
     * processMoreCircleData refreshes.
     */
    private synchronized void processMyCircleData(CircleBeanList response) {
        if (response != null && response.getData() != null && childs != null) {
            // This fills or replaces index 0, so the my-circle list always becomes group 0
            // ("我的圈子"). Any list already stored at other indexes stays in place.
            if (childs.isEmpty()) {
                childs.add(0, response.getData()); //这里用后台返回的数据
            } else {
                childs.set(0, response.getData());
            }
            // Shows the list once any group data is stored.
            if (childs.size() > 0) {
                listView.setVisibility(View.VISIBLE);
            }
        } else {
            if (childs != null && childs.isEmpty()) {
                // A null entry still takes group 0 when the response has no data and nothing is
                // stored yet, so the more-circles list stays at index 1. onChildClick checks for
                // this null.
                childs.add(0, null);
            }
        }
    }

    //设置更多圈子数据模型
    private synchronized void processMoreCircleData(MoreCircleListBean response) {
        // This only stores the list once index 0 is filled. That holds because the more-circles request is
        // started from MyCircleHandler after processMyCircleData has run.
        if (
                response != null && response.getData() != null &&
                        childs != null && childs.size() >= 1)
        {
            // Replaces an existing more-circles list, or otherwise appends at index 1. That append
            // is valid because childs holds exactly one entry in this branch.
            if (childs.size() > 1) {
                childs.set(1, response.getData().getList());
            } else {
                childs.add(1, response.getData().getList());
            }
        }

        //展开所有分组并刷新
        for (int i = 0; i < groups.size(); i++) {
            // Runs even when nothing was stored, so both groups are expanded after every
            // more-circles response that reaches here.
            listView.expandGroup(i);
        }
        // The only adapter refresh after the lists load, so my-circle data also first appears on
        // screen here.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        // A shut-down executor cannot be reused, so each start creates a new one. The first switch
        // comes after 1 second, then every 3 seconds.
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // 当Fragment显示出来后，每3秒切换一次图片显示
        scheduledExecutorService.scheduleAtFixedRate(new ViewPagerTask(), 1, 3, TimeUnit.SECONDS);
        super.onStart();
    }

    /**
     * shutdown stops further scheduled runs once the fragment is no longer visible, and onStart
     * builds a new executor.
     */
    @Override
    public void onStop() {
        // 当Fragment不可见的时候停止切换
        scheduledExecutorService.shutdown();
        super.onStop();
    }

    /**
     * 轮播切换任务
     */
    private class ViewPagerTask implements Runnable {

        @Override
        public void run() {
            // Skips rotation when no ads were loaded.
            if (imageViews == null || imageViews.length == 0) {
                return;
            }
            // Wraps around. With 3 ads and currentItem 2, (2 + 1) % 3 gives 0, back to the first
            // page. With one ad it stays at 0.
            currentItem = (currentItem + 1) % imageViews.length;
            // The pager may only be changed on the thread that owns it, so the task posts message
            // 0 to the handler instead of touching the view.
            handler.obtainMessage(0).sendToTarget(); // 通过Handler切换图片
        }
    }

    /**
     * 接收子线程传递过来的数据
     */
    private Handler handler = new Handler() {
        // Created with the default constructor, so it runs on the looper of the thread that built
        // the fragment. setCurrentItem triggers onPageSelected, which updates the dots.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    viewPager.setCurrentItem(currentItem);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 私人圈子弹出提示的对话框
     */
    private void PopPersonCircleDialog(final int ItemCircleID) {
        // Button 1 opens the join screen for this circle and closes the dialog; button 2 only
        // closes it.
        final NiftyDialogBuilder exitdialog = NiftyDialogBuilder
                .getInstance(getActivity());
        exitdialog
                .withButton1Text("申请加入")
                .withButton2Text("取消")
                .withMessage("这是个私密圈子，需要先加入后才能浏览话题")
                .withEffect(Effectstype.RotateBottom).withDuration(200)
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), AddCircleActivity.class);
                        Bundle mBundle = new Bundle();
                        // The numeric id is passed as a string; for example, 42 becomes "42".
                        mBundle.putString("circle_id", "" + ItemCircleID);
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

    /**
     * 跳转到指定页面处理
     */
    public void skipPage(String sysmsgurl, String adContent, String logourl) {
        // A null or empty target does nothing.
        if (!TextUtils.isEmpty(sysmsgurl)) {
            // Any value starting with "http", including https, opens the sale page directly,
            // without the ad content or logo extras.
            if (sysmsgurl.startsWith("http")) {
                Intent intent = new Intent(getActivity(), SaleActivity.class);
                intent.putExtra("loadurl", sysmsgurl);
                startActivity(intent);
            } else {
                // Other values have the form "prefix_target". For example, "topic_abc" gives
                // prefix "topic" and target "abc". The target is everything after the first "_",
                // and a value without "_" or with an unknown prefix does nothing.
                String msgurls[] = sysmsgurl.split("_", 2);
                if (msgurls.length > 1) {
                    // Unlike the plain http case, this one also passes the ad text, the logo and
                    // the fromAd flag.
                    if ("outside".equals(msgurls[0])) {// 外部链接
                        Intent intent = new Intent(getActivity(), SaleActivity.class);
                        intent.putExtra("loadurl", msgurls[1]);
                        intent.putExtra("adContent", adContent);
                        intent.putExtra("logoUrl", logourl);
                        intent.putExtra("fromAd", true);
                        startActivity(intent);
                    } else if ("reply".equals(msgurls[0])) { //回帖
                        Intent intent = new Intent(getActivity(), TalkCommentDetailActivity.class);
                        intent.putExtra("fromMsg", true);
                        intent.putExtra("targeturl", msgurls[1]);
                        startActivity(intent);

                    } else if ("topic".equals(msgurls[0])) { //话题
                        // A topic target that contains "activity" anywhere opens the
                        // activity-topic detail; any other target opens the normal topic detail.
                        if (msgurls[1].contains("activity")) { //活动话题
                            Intent intent = new Intent(getActivity(), ActivityTalkDetailActivity.class);
                            intent.putExtra("fromMsg", true);
                            intent.putExtra("targeturl", msgurls[1]);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(), TalkDetailActivity.class);
                            intent.putExtra("fromMsg", true);
                            intent.putExtra("targeturl", msgurls[1]);
                            startActivity(intent);
                        }
                    } else if ("circle".equals(msgurls[0])) { //圈子

                        Intent intent = new Intent();
                        intent.setClass(getActivity(), TalklistActivity.class);
                        intent.putExtra("fromMsg", true);
                        intent.putExtra("targeturl", msgurls[1]);
                        startActivity(intent);

                    } else if ("inside".equals(msgurls[0])) {//内部跳转
                        // Assumes the host activity is a BaseActivity. The target must be an
                        // integer page code: "inside_12" routes to 12, while "inside_x" fails to
                        // parse and shows a toast.
                        PageRouter router = new DefaultPageRouter((BaseActivity) getActivity());
                        try {
                            int pagecode = Integer.valueOf(msgurls[1]);
                            router.route(pagecode);
                        } catch (Exception e) {
                            displayToast("配置内部地址异常");
                            LogBabyShow.d("=======" + e);
                        }


                    }
                }
            }
        }
    }

    /**
     * Unlike MyCircleHandler, this handler ends the pull-to-refresh animation on both success and
     * failure.
     */
    private final class MoreCircleHandler extends CustomHttpResponseHandler<MoreCircleListBean> {

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              MoreCircleListBean mMoreCircleBean) {

            mPullToRefreshListView.onRefreshComplete();

            // -1 表示使用缓存数据
            if (statusCode == -1) {
                // Cached data from onFailure skips the ret check.
                processMoreCircleData(mMoreCircleBean);
            } else if (statusCode == 200 && mMoreCircleBean != null) {
                String ret = mMoreCircleBean.getRet();
                // Only ret "0" stores the list; any other ret leaves group 1 unchanged and the
                // groups unexpanded.
                if ("0".equals(ret)) {
                    processMoreCircleData(mMoreCircleBean);
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
            mPullToRefreshListView.onRefreshComplete();
            BaseActivity activity = (BaseActivity) getActivity();
            ACache mCache = activity.getmCache();
            // Cached under the bare endpoint URL without the paging parameters. If no cache
            // exists, a failure changes nothing.
            String src = mCache.getAsString(MainApplication.getInstance().getConfig().host + "circle/getMoreCircleList.do");
            if (src != null) {
                // Replays through onSuccess with status -1 and no headers, which sends it to
                // processMoreCircleData.
                onSuccess(-1, null, parseJson(src));
            }
        }

        @Override
        public MoreCircleListBean parseJson(String src) {
            BaseActivity activity = (BaseActivity) getActivity();
            ACache mCache = activity.getmCache();
            // The raw text is cached before Gson runs, so it is stored whether or not it parses; a
            // parse error returns null.
            mCache.put(MainApplication.getInstance().getConfig().host + "circle/getMoreCircleList.do", src);
            MoreCircleListBean bean;
            try {
                Gson gson = new Gson();
                bean = gson.fromJson(src, MoreCircleListBean.class);
            } catch (Exception e) {
                e.printStackTrace();
                bean = null;
            }
            return bean;
        }
    }

    /**
     * Every path ends with a more-circles request, either in the 200 branch of onSuccess or at the
     * end of onFailure. The -1 replay in onSuccess therefore does not request it a second time.
     */
    private final class MyCircleHandler extends
            CustomHttpResponseHandler<CircleBeanList> {

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              CircleBeanList myCircleBean) {

            if (statusCode == -1) {
                processMyCircleData(myCircleBean);
            } else if (statusCode == 200 && myCircleBean != null) {
                // Both ret branches process the bean the same way, so a nonzero ret still replaces
                // group 0 with whatever data the bean holds.
                String ret = myCircleBean.getRet();
                if ("0".equals(ret)) {
                    processMyCircleData(myCircleBean);
                } else {
                    processMyCircleData(myCircleBean);
                }
                //获取更多圈子
                refreshMoreCircleList();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
            BaseActivity activity = (BaseActivity) getActivity();
            ACache mCache = activity.getmCache();
            // Falls back to the last cached my-circle response.
            String src = mCache.getAsString(MainApplication.getInstance().getConfig().host + "circle/getMyCircleList.do");
            if (src != null) {
                onSuccess(-1, null, parseJson(src));
            } else {
                // With no cache, a null entry takes group 0 so that the more-circles list can
                // still be stored at index 1.
                processMyCircleData(null);
            }
            // Requested whether or not a cached copy was found, so group 1 still loads after a
            // failure.
            refreshMoreCircleList();
        }

        @Override
        public CircleBeanList parseJson(String src) {
            BaseActivity activity = (BaseActivity) getActivity();
            ACache mCache = activity.getmCache();
            // Caches the raw text before parsing, in the same way as MoreCircleHandler.
            mCache.put(MainApplication.getInstance().getConfig().host + "circle/getMyCircleList.do", src);
            CircleBeanList bean;
            try {
                Gson gson = new Gson();
                bean = gson.fromJson(src, CircleBeanList.class);
            } catch (Exception e) {
                e.printStackTrace();
                bean = null;
            }
            return bean;
        }
    }

      /*广告*/
    /**
     * 请求广告数据
     */
    private void GetADRequest() {
        // Ad type 2 selects the ads for this screen. Responses are cached under a fixed key built
        // in RGetADDataHandler, not under this request URL.
        RequestParams params = new RequestParams();
        params.add("adType", "2");
        NetClient.get(MainApplication.getInstance().getConfig().host + "ad/getAdV2.do?", params,
                new RGetADDataHandler());
    }

    /**
     * A response with null data removes the whole header from the list instead of only hiding the
     * ad frame.
     */
    private void processADsData(BootLoaderWrap response) {
        if (response != null && response.getData() != null) {
            BootLoaderBean bootLoaderBean;
            // Both lists are cleared together so that initHeadView appends exactly one page per
            // kept ad.
            adbeanlist.clear();
            viewList.clear();
            List<BootLoaderBean> adbeanlistTemp = new ArrayList<BootLoaderBean>();
            adbeanlistTemp = response.getData();
            int size = adbeanlistTemp.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    bootLoaderBean = adbeanlistTemp.get(i);
                    LogBabyShow.d("showVersioncode======" + i + "===" + bootLoaderBean.getAndroidVersion());
                    // Keeps an ad only if isVersionHigh accepts its Android version against
                    // appVersion and the ad has a picture path.
                    if (FunctionUtil.isVersionHigh(bootLoaderBean.getAndroidVersion(), appVersion)
                            && !TextUtils.isEmpty(bootLoaderBean.getPicPath())) {
                        adbeanlist.add(bootLoaderBean);
                    }
                }
            }
            // Rebuilds the pages and dots even when no ad passed the filter, which hides the ad
            // frame.
            initHeadView();
        } else
            listView.removeHeaderView(list_header);
    }


    /**
     * 滑动页改变监听器
     */
    class NavPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int pos) {

            // Keeps the automatic rotation going on from the page the user swiped to.
            currentItem = pos;
            // Highlights the dot at the selected position and grays all the others.
            for (int i = 0; i < imageViews.length; i++) {
                if (pos == i) {
                    imageViews[i].setImageDrawable(getResources()
                            .getDrawable(R.drawable.point_orange));
                } else {
                    imageViews[i].setImageDrawable(getResources()
                            .getDrawable(R.drawable.point_gray));
                }
            }

        }

    }

    /**
     * 广告图片加载配置（加载中显示占位图）
     */
    DisplayImageOptions imageOptionsFade = new DisplayImageOptions.Builder()
            .considerExifParams(true).cacheInMemory(true).cacheOnDisk(true)
            .showImageOnLoading(R.drawable.bg_zhanweitu1)
            .build();

    /**
     * viewpager广告栏的适配器
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        /**
         * Holds the fragment's own viewList object, so the clearing and refilling in
         * processADsData change this list in place.
         */
        private List<ImageView> mListViews;

        public MyViewPagerAdapter(List<ImageView> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view only while the position still exists, since the list can shrink
            // after a reload.
            if (mListViews != null && mListViews.size() > position) {
                container.removeView(mListViews.get(position));
            }

        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Reuses the stored page view. Each time it is instantiated, it gets a new click
            // listener and reloads its image.
            View view = mListViews.get(position);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogBabyShow.d("viewpage click==position=" + position);
                    // The position indexes adbeanlist, which relies on viewList and adbeanlist
                    // having the same length and order.
                    adbeanlist.get(position).getUrlType();
                    String url = adbeanlist.get(position).getUrl();
                    String adContent = adbeanlist.get(position).getAdContent();
                    String logourl = adbeanlist.get(position).getLogoUrl();

                    // Hands the ad's URL, text and logo to skipPage, which chooses the screen from
                    // the URL form.
                    skipPage(url, adContent, logourl);
                }
            });
            // Loads the ad picture with the fade options, which show the placeholder while loading
            // and cache in memory and on disk.
            ImageLoader.getInstance().displayImage(adbeanlist.get(position).getPicPath(),
                    mListViews.get(position), imageOptionsFade);
            container.addView(mListViews.get(position));
            return mListViews.get(position);
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are returned as their own keys by instantiateItem, so identity comparison is
            // enough.
            return view == object;
        }
    }

    /**
     * 服务端返回广告数据的处理
     */
    private final class RGetADDataHandler extends CustomHttpResponseHandler<BootLoaderWrap> {

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              BootLoaderWrap response) {
            // Cached replays skip the ret check, as in the circle handlers.
            if (statusCode == -1) {
                processADsData(response);
            } else if (statusCode == 200 && response != null) {
                String ret = response.getRet();
                if ("0".equals(ret)) {
                    processADsData(response);
                } else {
                    // A nonzero ret removes the ad header from the list.
                    listView.removeHeaderView(list_header);
                }
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {

            LogBabyShow.d("CircleFragmentonFailure msgRGetADDataHandler= " + errorResponse);
            BaseActivity activity = (BaseActivity) getActivity();
            ACache mCache = activity.getmCache();
            // Falls back to the cached ad JSON stored by parseJson. If none exists, the header
            // stays as it is.
            String src = mCache.getAsString(MainApplication.getInstance().getConfig().host + "ad/getAd.do?adType=2");
            if (src != null) {
                onSuccess(-1, null, parseJson(src));
            }
        }

        @Override
        public BootLoaderWrap parseJson(String src) {
            LogBabyShow.d("CircleFragmentparseJson msgRGetADDataHandler= " + src);
            BaseActivity activity = (BaseActivity) getActivity();
            ACache mCache = activity.getmCache();
            // Caches the raw ad text under the fixed key before parsing, so the failure path can
            // replay it.
            mCache.put(MainApplication.getInstance().getConfig().host + "ad/getAd.do?adType=2", src);
            BootLoaderWrap wrap;
            try {
                Gson gson = new Gson();
                wrap = gson.fromJson(src, BootLoaderWrap.class);
            } catch (Exception e) {
                e.printStackTrace();
                wrap = null;
            }
            return wrap;
        }
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning true consumes the click, which stops the default expand and collapse, so
        // groups stay as processMoreCircleData expanded them.
        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Ignores clicks on a null group, such as the placeholder at index 0, and positions
        // outside the stored list.
        if (childs != null && childs.size() > groupPosition && childs.get(groupPosition) != null && childs.get(groupPosition).size() > childPosition) {
            Intent intent = new Intent();
            Bundle mBundle = new Bundle();
            CircleInterfaceModel model = new CircleInterfaceModel();
            if (groupPosition == 0) {//我的圈子
                CircleComment.Data dataMy = (CircleComment.Data) childs.get(groupPosition).get(childPosition);
                model.setUrl(dataMy.getUrl());
                model.setCircleId(dataMy.getCircleId());
                model.setCircleName(dataMy.getCircleName());
                model.setCircleType(dataMy.getCircleType());
                // Items in group 0 are sent with join state 2.
                model.setIsJoined(2);
                // Clears the item's update count locally and redraws, without any server call.
                if (dataMy.getUpdateCnt() > 0) {
                    dataMy.setUpdateCnt(0);
                    adapter.notifyDataSetChanged();
                }
            } else if (groupPosition == 1) {//更多圈子

                CircleComment.Data mrModel = (CircleComment.Data) childs.get(groupPosition).get(childPosition);
                // Join state 1 only shows a toast and does not open the circle.
                if (mrModel.getJoinState() == 1) {
                    Toast.makeText(getActivity(), "你的加入申请正在审核中", Toast.LENGTH_SHORT).show();
                    return true;
                } else if (mrModel.getCircleType() == 2) {//私密圈子
                    PopPersonCircleDialog(mrModel.getCircleId());
                    return true;
                } else {
                    model.setUrl(mrModel.getUrl());
                    model.setCircleId(mrModel.getCircleId());
                    model.setCircleName(mrModel.getCircleName());
                    model.setCircleType(mrModel.getCircleType());
                    model.setIsJoined(mrModel.getJoinState());
                }
            }
            if (model != null) {
                // The topic list screen receives the model under the key "circle_goto_topic_list".
                mBundle.putSerializable("circle_goto_topic_list", model);
                intent.putExtras(mBundle);
                intent.setClass(getActivity(), TalklistActivity.class);
                startActivity(intent);
            }
        }
        // Every child click is reported as handled, including ignored ones.
        return true;
    }

}
