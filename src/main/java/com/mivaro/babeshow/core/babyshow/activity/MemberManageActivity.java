/*
 * Shows the members of one circle in a pull-to-refresh list and lets an operator review pending
 * members or remove members. Members are loaded page by page from circle/getMemberList.do.
 * Pull-down, and the circle event of type 5, reset pageNo to 1 and replace the list. Pull-up
 * increments pageNo and appends, sending the last refreshTime the server returned.
 * GetMemberDataHandler caches each raw response per circle and page, and after a network failure
 * it replays that cache through onSuccess with status -1. A confirmed removal calls
 * circle/exitJoinCircle.do; on success a type 4 circle event is posted, and its handler deletes
 * that row from memberListBean, the list the adapter reads.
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

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.Logon.view.RoundImageView;
import com.mivaro.babeshow.core.babyshow.event.Event;
import com.mivaro.babeshow.core.babyshow.model.MemberBean;
import com.mivaro.babeshow.core.babyshow.model.MemberListBean;
import com.mivaro.babeshow.core.netcache.ACache;
import com.mivaro.babeshow.core.talk.PersonalTalkActivity;
import com.mivaro.babeshow.model.Basebean;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;
import com.mivaro.babeshow.utils.LogBabyShow;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import lib.niftymodaldialogeffects.Effectstype;
import lib.niftymodaldialogeffects.NiftyDialogBuilder;
import lib.pullrefresh.PullToRefreshBase;
import lib.pullrefresh.PullToRefreshListView;

import org.apache.http.Header;

/*
    圈成员管理类
 */
public class MemberManageActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {

    private String circleId;
    private ImageView mIvMobileback;
    private PullToRefreshListView pulllistview;
    private Context mCtx;
    /**
     * Created at field initialisation; as an inner class it reads memberListBean directly, so
     * every change to that list must be followed by notifyDataSetChanged.
     */
    private CircleMemberAdapter listAdapter = new CircleMemberAdapter();
    private ArrayList<MemberBean.Data> memberListBean = new ArrayList<MemberBean.Data>();
    /**
     * Page number sent with each list request; pull-up raises it before the request, and the list
     * handler lowers it again when that request fails, so the next pull-up retries the same page.
     */
    private int pageNo = 1;
    private int pageCnt = 10;
    /**
     * Last non-empty refreshTime from the server, sent only on pull-up; full reloads send an empty
     * value instead.
     */
    private String refreshTime = "";
    /**
     * True while the pending list request is a pull-up, which makes processData append instead of
     * replace and enables the pageNo rollback.
     */
    private boolean isFrashNextPage;
    private Dialog loadingDialog;
    /**
     * Read from the "circle_oper" intent extra, defaulting to 0; at 0 every row hides its
     * review/remove button.
     */
    private int CircleOper;
    private ListView lvListView;
    protected View listEmptyView;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    public DisplayImageOptions imageOptionsFade = new DisplayImageOptions.Builder().considerExifParams(true).cacheOnDisk(true).cacheInMemory(true).showImageOnLoading(R.drawable.icon_mrtx)
            .bitmapConfig(Bitmap.Config.RGB_565).build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_babyshow_circle_member_manage);
        mCtx = this;
        initView();
        initData();

        // Registered after initData, so events are received only once the list and adapter exist;
        // it is unregistered in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onPageStart(this,"成员管理页面");
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this,"成员管理页面");
    }

    @Override
    protected void onDestroy() {

        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    //订阅成员
    public void onEventMainThread(Event.CircleEvent event) {
        if (event != null) {
            switch (event.getUpdateType()) {
                case 4:
                    int pos = Integer.valueOf(event.getCircleName());
                    if (pos >= 0 && !memberListBean.isEmpty() && memberListBean.size() > pos) {
                        memberListBean.remove(pos);
                        listAdapter.notifyDataSetChanged();
                    }
                    break;
                case 5:
                    // Reloads from page one, with an empty refreshTime.
                    isFrashNextPage = false;
                    pageNo = 1;
                    GetCircleMemberRequest("");
                    break;
                default:
                    break;
            }
        }
    }

    private void initView() {
        mIvMobileback = (ImageView) this.findViewById(R.id.tv_mobileback);
        mIvMobileback.setOnClickListener(this);
        pulllistview=(PullToRefreshListView)this.findViewById(R.id.pull_memberlistview);
        listEmptyView = this.findViewById(R.id.memberlist_empty);
        // BOTH enables pull-down refresh and pull-up paging on the same list.
        pulllistview.setMode(PullToRefreshBase.Mode.BOTH);
        pulllistview.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        pulllistview.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        lvListView = pulllistview.getRefreshableView();
        lvListView.setOnItemClickListener(this);
        // Image loading keeps running during a normal scroll and pauses only during a fling.
        lvListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
        pulllistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                isFrashNextPage = false;
                pageNo = 1;
                GetCircleMemberRequest("");

            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                isFrashNextPage = true;
                pageNo++;
                GetCircleMemberRequest(refreshTime);
            }

        });

    }

    private void initData() {
        lvListView.setAdapter(listAdapter);
        // The circle id comes from the "cirId" extra and is sent with every list request; it is
        // also part of the cache key.
        circleId = getIntent().getStringExtra("cirId");
        CircleOper = getIntent().getIntExtra("circle_oper", 0);
        loadingDialog = getLoadingDialog(this);
        // The first load runs with the default pageNo of 1 and an empty refreshTime, just like a
        // pull-down.
        GetCircleMemberRequest("");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_mobileback:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * The parameter shadows the refreshTime field, so callers choose whether to send it; pageNo
     * and pageCnt are read from the fields at call time. A new GetMemberDataHandler is built per
     * request, which fixes its cache key to the current circle and page.
     */
    private void GetCircleMemberRequest(String refreshTime) {
        if (loadingDialog != null) {
            loadingDialog.show();
        }

        RequestParams requestParams = new RequestParams();
        requestParams.add("pageNo", String.valueOf(pageNo));
        requestParams.add("pageCnt", String.valueOf(pageCnt));
        requestParams.add("refreshTime", refreshTime);
        requestParams.add("circleId", circleId);
        String url = MainApplication.getInstance().getConfig().host + "circle/getMemberList.do";


        NetClient.get(url,requestParams,new GetMemberDataHandler());
    }

    private void processData(MemberListBean response) {
        // A null response, such as a failed parse replayed from the cache, clears the list and
        // shows the empty view instead of keeping stale rows.
        if (response == null || response.getData() == null || response.getData().getList() == null || memberListBean == null) {

            if (memberListBean != null) {
                memberListBean.clear();

                lvListView.setEmptyView(listEmptyView);
            }
            listAdapter.notifyDataSetChanged();
            return;
        }
        //更新刷新时间
        if ((response.getData().getRefreshTime() != null) && !(response.getData().getRefreshTime().equals(""))) {
            refreshTime = response.getData().getRefreshTime();
        }

        // Example: page 1 holds 10 members; a pull-up returning 10 more gives 20 rows, while a
        // pull-down returning 10 replaces all 20.
        if (isFrashNextPage) {
            memberListBean.addAll(response.getData().getList());
        } else {
            memberListBean.clear();
            memberListBean.addAll(response.getData().getList());
        }
        // The else branch is reached only when a replacing load returned an empty list.
        if (memberListBean != null && memberListBean.size() > 0) {
            lvListView.setVisibility(View.VISIBLE);
            listEmptyView.setVisibility(View.GONE);
        } else {
            memberListBean.clear();
            lvListView.setEmptyView(listEmptyView);
            LogBabyShow.d("getMsgList==onSuccesss=size0");
        }
        listAdapter.notifyDataSetChanged();
    }



    private static class ViewHolder {
        public RoundImageView mGrpCircleMemberThumb;
        public TextView mGrpCircleMemberName;

        public TextView mGrpCircleMemberDelete;
        public TextView mIsCircleOwner;
    }

    private final class CircleMemberAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return memberListBean.size();
        }

        @Override
        public Object getItem(int position) {
            return memberListBean.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id; rows have no stable id here.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // A recycled row reuses the views stored in its tag, so every field below is set on
            // each call to clear values left over from an earlier member.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(mCtx, R.layout.circle_member_manage_listitem, null);
                holder.mGrpCircleMemberThumb = (RoundImageView) convertView.findViewById(R.id.grp_circle_member_thumb);
                holder.mGrpCircleMemberName = (TextView) convertView.findViewById(R.id.grp_circle_member_name);

                holder.mIsCircleOwner = (TextView) convertView.findViewById(R.id.isCircleOwner);
                holder.mGrpCircleMemberDelete = (TextView) convertView.findViewById(R.id.grp_circle_member_delete);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final MemberBean.Data item = memberListBean.get(position);
            if (item != null) {
                if (TextUtils.isEmpty(item.getIconUrl())) {
                    // Members without an icon URL get a fixed drawable resource through the
                    // loader, so the same display options apply to both cases.
                    imageLoader.displayImage("drawable://2130837773", holder.mGrpCircleMemberThumb, imageOptionsFade);
                } else {
                    imageLoader.displayImage(item.getIconUrl(), holder.mGrpCircleMemberThumb, imageOptionsFade);
                }
                holder.mGrpCircleMemberThumb.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("accountId", item.getAccountId() + "");
                        intent.setClass(mCtx, PersonalTalkActivity.class);
                        mCtx.startActivity(intent);
                    }
                });
                holder.mGrpCircleMemberName.setText(item.getNickName());
                if (item.isCircleAdmin()) {
                    holder.mIsCircleOwner.setVisibility(View.VISIBLE);
                } else {
                    holder.mIsCircleOwner.setVisibility(View.GONE);
                }
                // Admin rows never show the button, so admins cannot be removed from this screen.
                if (CircleOper == 0 || item.isCircleAdmin()) {
                    holder.mGrpCircleMemberDelete.setVisibility(View.GONE);
                } else {
                    holder.mGrpCircleMemberDelete.setVisibility(View.VISIBLE);

                }

                // An isMember value of 0 marks a pending member, labelled for review; any other
                // value is labelled for removal. The click handler below branches on the same
                // test.
                if (item.getIsMember() == 0) {
                    holder.mGrpCircleMemberDelete.setText("审核");
                } else {
                    holder.mGrpCircleMemberDelete.setText("移出");
                }

                holder.mGrpCircleMemberDelete.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Created on each click, but filled only when the removal is confirmed;
                        // the review branch does not use it.
                        final RequestParams requestParams = new RequestParams();
                        if (memberListBean.get(position).getIsMember() == 0) {
                            // Review opens MemberCheckActivity with the member's mycirId as
                            // approvalId; no request is sent from here.
                            Intent it = new Intent(MemberManageActivity.this, MemberCheckActivity.class);
                            it.putExtra("approvalId", String.valueOf(memberListBean.get(position).getMycirId()));
                            startActivity(it);
                        } else {
                            final NiftyDialogBuilder exitdialog = NiftyDialogBuilder.getInstance(mCtx);
                            exitdialog.withButton1Text("确定").withButton2Text("取消").withMessage("是否移除该成员！").withEffect(Effectstype.RotateBottom).withDuration(200).setButton1Click(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String url = MainApplication.getInstance().getConfig().host + "circle/exitJoinCircle.do";
                                    requestParams.add("circleId", String.valueOf(memberListBean.get(position).getCircleId()));
                                    requestParams.add("memberId", String.valueOf(memberListBean.get(position).getAccountId()));
                                    // The captured position is passed on, so the success handler
                                    // can remove that row through the event bus.
                                    CheckorDelMemberRequest(position, requestParams, url);
                                    exitdialog.dismiss();
                                }
                            }).setButton2Click(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    exitdialog.dismiss();
                                }
                            }).show();
                        }
                    }
                });


            }
            return convertView;
        }
    }


    /**
     * Shares the loading dialog with the list request; the handler remembers which row the request
     * was for.
     */
    private void CheckorDelMemberRequest(int position, RequestParams requestParams, String url) {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        NetClient.get(url,requestParams,new CheckorDelMemberDataHandler(position));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }


    /**
     * Handles the removal response; only status 200 is acted on, and a null bean means the body
     * could not be parsed.
     */
    private final class CheckorDelMemberDataHandler extends CustomHttpResponseHandler<Basebean> {
        private  int position;
        public  CheckorDelMemberDataHandler(int position){
            this.position=position;
        }
        @Override
        public void onSuccess(int statusCode, Header[] headers, Basebean bean ) {
            // Called even when no pull gesture is active, which ends any refresh animation still
            // running.
            pulllistview.onRefreshComplete();
            if(loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
            if (statusCode == 200) {
                if(bean==null){
                    displayToast(getResources().getString(R.string.net_error));
                }else {
                    String ret = bean.getRet();
                    displayToast(bean.getMsg());
                    // A ret of "0" means success; the row is removed through a type 4 event rather
                    // than directly, so onEventMainThread's bounds check applies.
                    if ("0".equals(ret)) {
                        EventBus.getDefault().post(new Event.CircleEvent(4, "" + position));
                        displayToast(bean.getMsg());
                    }
                }

            }
        }

        /**
         * The list is left unchanged on failure; only the dialog and refresh state are reset.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String src) {
            displayToast(getResources().getString(R.string.net_error));
            pulllistview.onRefreshComplete();
            if(loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
        }

        @Override
        public Basebean parseJson(String src) {

            Basebean bean = null;
            try {
                Gson gson = new Gson();
                bean = gson.fromJson(src, Basebean.class);
            } catch (Exception e) {
                e.printStackTrace();
                bean = null;
            }
            return bean;
        }
    }


    /**
     * Parses and caches member list responses; status -1 is an internal marker for data replayed
     * from the cache, which is processed without checking ret.
     */
    private final class GetMemberDataHandler extends CustomHttpResponseHandler<MemberListBean> {
        // The cache is kept per circle and page asked for.
        private final String cacheKey = MainApplication.getInstance().getConfig().host + "circle/getMemberList.do?" + circleId + "_" + pageNo;

        @Override
        public void onSuccess(int statusCode, Header[] headers,  MemberListBean response ) {
            pulllistview.onRefreshComplete();
            if(loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
            // Cached data goes straight to processData, which with isFrashNextPage false replaces
            // the list, possibly with an empty one when the cache did not parse.
            if (statusCode == -1) {
                processData(response);

            } else {
                if (statusCode == 200) {
                    if(response != null) {
                        String ret = response.getRet();
                        if ("0".equals(ret)) {
                            // A successful but empty page only shows a toast, so the rows already
                            // shown are kept, and pageNo stays raised after an empty pull-up.
                            if (response.getData() == null || response.getData().getList() == null || response.getData().getList().size() == 0) {
                                displayToast("没有更多数据了~");
                                listAdapter.notifyDataSetChanged();
                            } else {
                                processData(response);
                            }
                        } else {
                            // Example: a pull-up moves pageNo from 2 to 3; a non-zero ret sets it
                            // back to 2. The pageNo > 1 guard keeps it from going below 1.
                            if (isFrashNextPage && pageNo > 1) pageNo--;
                            displayToast(response.getMsg());
                        }
                    } else if (isFrashNextPage && pageNo > 1) {
                        // A 200 response whose body did not parse rolls back the page just like an
                        // error ret.
                        pageNo--;
                    }
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String src) {
            // Rollback happens before the cache lookup, but the key was fixed when the handler was
            // built, so it still names the page that was requested.
            if (isFrashNextPage && pageNo > 1) pageNo--;
            pulllistview.onRefreshComplete();
            if(loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
            lvListView.setEmptyView(listEmptyView);
            // On failure the empty view is set first. Cached data of this circle and page, if
            // present, then refills the list through onSuccess; a failed pull-up adds nothing.
            ACache mCache = BaseActivity.getmCache();
            String str = mCache.getAsString(cacheKey);
            if(str != null && !isFrashNextPage){
                onSuccess(-1,null,parseJson(str));
            }
        }

        /**
         * Runs on every response body, so the cache always holds the last raw text received for
         * this circle and page.
         */
        @Override
        public MemberListBean parseJson(String src) {
            MemberListBean bean = null;
            ACache mCache = BaseActivity.getmCache();
            // The raw body is cached before parsing, so even text that fails to parse is stored.
            mCache.put(cacheKey, src);
            try {
                Gson gson = new Gson();
                bean = gson.fromJson(src, MemberListBean.class);
            } catch (Exception e) {
                e.printStackTrace();
                bean = null;
            }
            return bean;
        }
    }

}
