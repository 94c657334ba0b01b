/*
 * Shows one account's topics as a list that grows ten rows at a time on pull-up, loaded from the
 * topic/getMyTopicList.do endpoint and kept in step with EventBus focus events. onCreateView
 * builds the list, reads the account id, sends the first request and registers for events, and
 * onDestroyView unregisters. Each request gets its own handler, whose cache key fixes the account
 * and page at send time. parseJson stores every raw body under that key, and onFailure replays a
 * stored body through onSuccess with status -1 for loads that replace the list. processData then
 * replaces or appends to the shared list, as isFrashNextPage says, and tells the adapter showing
 * it to redraw.
 */
package com.mivaro.babeshow.core.talk;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.BaseFragment;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.Logon.activity.LoginActivity;
import com.mivaro.babeshow.core.babyshow.event.Event;
import com.mivaro.babeshow.core.netcache.ACache;
import com.mivaro.babeshow.core.talk.adapter.SearchTopicAdapter;
import com.mivaro.babeshow.core.talk.bean.QueryPersonalTalkResp;
import com.mivaro.babeshow.core.talk.bean.topicBean;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;
import com.mivaro.babeshow.utils.LogBabyShow;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import lib.pullrefresh.PullToRefreshBase;
import lib.pullrefresh.PullToRefreshListView;

import org.apache.http.Header;

/**
 * TA的话题页面
 */

public class TATopicActivity extends BaseFragment implements
        AdapterView.OnItemClickListener {

    /**
     * Prefix for the debug log lines written by the response handler.
     */
    public static final String TAG = "TATopicActivity";

    /**
     * Account whose topics are listed; it is sent as accountId and built into the cache key, so
     * initData must set it before the first request.
     */
    private int accountId;
    private String accountAdminId;
    private ListView lvListView;
    private PullToRefreshListView pulllistview;
    private List<topicBean> list = new ArrayList<topicBean>();
    private SearchTopicAdapter topiclistAdapter;
    /**
     * One-based page of the next request: pull-up increments it, refreshes reset it to 1, and a
     * failed append rolls it back.
     */
    private int pageNo = 1;
    /**
     * Page size sent to the server; the fastClickposition / 10 arithmetic used for page
     * recalculation assumes this value of 10.
     */
    private int pageCnt = 10;
    private String refreshTime = "";
    /**
     * True while the pending request should append a page rather than replace the list; it also
     * stops onFailure from falling back to the cache.
     */
    private boolean isFrashNextPage;
    protected View listEmptyView;
    View mainView;
    /**
     * Zero-based list index of the last tapped row, used to pick a page only when a request is
     * flagged isfromOnResume.
     */
    private int fastClickposition;
    /**
     * Data of the latest response that carried a topic list; the adapter is constructed with
     * whatever value this holds at that moment.
     */
    private QueryPersonalTalkResp.Data talkRespData;
    private boolean isFamily = false;

    /**
     * Types 114 and 116 patch one row when the event's index and topic id match the row stored
     * there, and otherwise reload from page one; 115 always reloads, and other types are ignored.
     */
    public void onEventMainThread(Event.FocusEvent event) {
        if (event == null) {// event为null,直接返回
            return;
        }
        int updateType = event.getUpdateType();
        int updateTypeItemNum = event.getUpdateTypeItemNum();
        switch (updateType) {
            case 114:
                // An index the list cannot hold, e.g. 12 when only 10 rows are loaded, cannot be
                // patched, so the whole list is reloaded instead.
                if (updateTypeItemNum < 0 || updateTypeItemNum >= list.size()) {
                    refreshFocus();
                    break;
                }
                int TopicId = event.getUpdateTypeTopicId();
                // Checking the topic id guards against rows having shifted since the index was
                // taken; a mismatch falls back to a full reload.
                if (list.get(updateTypeItemNum).getTopicId() == TopicId) {
                    int isRemove = event.getUpdateTypeIsRemove();
                    switch (isRemove) {
                        case 1://删除
                            list.remove(updateTypeItemNum);
                            topiclistAdapter.notifyDataSetChanged();
                            break;
                        case 2://修改
                            // A null flag counts as 0; otherwise the value goes through
                            // Integer.valueOf before comparing with the row.
                            int isGood = event.getUpdateTypeIsGood() != null ? Integer.valueOf(event.getUpdateTypeIsGood()) : 0;
                            int isTop = event.getUpdateTypeIsTop() != null ? Integer.valueOf(event.getUpdateTypeIsTop()) : 0;
                            if (list.get(updateTypeItemNum).getTopicIsGood() != isGood) {
                                list.get(updateTypeItemNum).setTopicIsGood(isGood);
                            }
                            if (list.get(updateTypeItemNum).getTopicIsTop() != isTop) {
                                list.get(updateTypeItemNum).setTopicIsTop(isTop);
                            }
                            // Type 114 writes the event's reply count into the row's reply count,
                            // while type 116 writes the same event field into the participation
                            // count.
                            list.get(updateTypeItemNum).setTopicClickCnt(event.getPv());
                            list.get(updateTypeItemNum).setTopicReplyCnt(event.getReplyCnt());
                            // Marks the row as modified "刚刚" (just now) locally, with no server
                            // round trip.
                            list.get(updateTypeItemNum).setLastModifyDateAgo("刚刚");
                            topiclistAdapter.notifyDataSetChanged();
                            break;
                        case -1:
                        case 3://刷新点击数和回复数
                            int pv = event.getPv();
                            int replyCnt = event.getReplyCnt();
                            // A value of -1 in either count skips the update entirely and leaves
                            // the row as it is.
                            if (pv == -1 || replyCnt == -1) {
                                break;
                            }
                            // Only a changed reply count refreshes the modified label: 4 to 5
                            // replies updates clicks, replies and label, while 4 to 4 updates the
                            // click count alone.
                            if (list.get(updateTypeItemNum).getTopicReplyCnt() != replyCnt) {
                                list.get(updateTypeItemNum).setTopicClickCnt(pv);
                                list.get(updateTypeItemNum).setTopicReplyCnt(replyCnt);
                                list.get(updateTypeItemNum).setLastModifyDateAgo("刚刚");
                            } else {
                                list.get(updateTypeItemNum).setTopicClickCnt(pv);
                            }
                            topiclistAdapter.notifyDataSetChanged();
                            break;
                    }
                    // Leaves the outer switch so case 114 does not run on into case 115's reload.
                    break;
                } else {
                    refreshFocus();
                    break;
                }
            case 115:
                refreshFocus();
                break;
            // Handled like 114, except every count update goes to topicActCnt (participation)
            // rather than the reply count.
            case 116:
                if (updateTypeItemNum < 0 || updateTypeItemNum >= list.size()) {
                    refreshFocus();
                    break;
                }
                TopicId = event.getUpdateTypeTopicId();
                if (list.get(updateTypeItemNum).getTopicId() == TopicId) {
                    int isRemove = event.getUpdateTypeIsRemove();
                    switch (isRemove) {
                        case 1://删除
                            list.remove(updateTypeItemNum);
                            topiclistAdapter.notifyDataSetChanged();
                            break;
                        case 2://修改
                            int isGood = event.getUpdateTypeIsGood() != null ? Integer.valueOf(event.getUpdateTypeIsGood()) : 0;
                            int isTop = event.getUpdateTypeIsTop() != null ? Integer.valueOf(event.getUpdateTypeIsTop()) : 0;
                            if (list.get(updateTypeItemNum).getTopicIsGood() != isGood) {
                                list.get(updateTypeItemNum).setTopicIsGood(isGood);
                            }
                            if (list.get(updateTypeItemNum).getTopicIsTop() != isTop) {
                                list.get(updateTypeItemNum).setTopicIsTop(isTop);
                            }
                            list.get(updateTypeItemNum).setTopicClickCnt(event.getPv());
                            list.get(updateTypeItemNum).setTopicActCnt(event.getReplyCnt());
                            list.get(updateTypeItemNum).setLastModifyDateAgo("刚刚");
                            topiclistAdapter.notifyDataSetChanged();
                            break;
                        case -1:
                        case 3://刷新点击数和参与数
                            int pv = event.getPv();
                            int replyCnt = event.getReplyCnt();
                            if (pv == -1 || replyCnt == -1) {
                                break;
                            }
                            if (list.get(updateTypeItemNum).getTopicActCnt() != replyCnt) {
                                list.get(updateTypeItemNum).setTopicClickCnt(pv);
                                list.get(updateTypeItemNum).setTopicActCnt(replyCnt);
                                list.get(updateTypeItemNum).setLastModifyDateAgo("刚刚");
                            } else {
                                list.get(updateTypeItemNum).setTopicClickCnt(pv);
                            }
                            topiclistAdapter.notifyDataSetChanged();
                            break;
                    }
                    break;
                } else {
                    refreshFocus();
                    break;
                }
            default:
                break;
        }

    }

    /**
     * Resets paging to a replace-mode load of page one; processData then clears and refills the
     * list from the response.
     */
    private void refreshFocus() {
        isFrashNextPage = false;
        pageNo = 1;
        refreshTime = "";
        queryPersonalTalkRequest(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so no events are delivered to this fragment
        // after its views are gone.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.activity_personal_topic, container,
                false);
        // Only an argument "type" equal to "family" sets isFamily; a missing bundle or key leaves
        // it false.
        String type = "";
        if (getArguments() != null) {
            type = getArguments().getString("type");
        }
        if (!TextUtils.isEmpty(type) && type.equals("family")) {
            isFamily = true;
        }
        // Order matters: initView creates the adapter bound to list, initData sets accountId, and
        // only then is the request sent, since its parameters and cache key use accountId; event
        // registration comes last, once the adapter exists.
        initView();
        initData();
        queryPersonalTalkRequest(false);
        EventBus.getDefault().register(this);
        return mainView;
    }

    // 初始化View
    private void initView() {
        pulllistview = (PullToRefreshListView) mainView
                .findViewById(R.id.personal_scroll_focuslistview);

        listEmptyView = mainView.findViewById(R.id.personal_topic_empty);
        // The mode enables pull-up loading; the pull-down label and callback are configured as
        // well.
        pulllistview.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        pulllistview.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        pulllistview.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        lvListView = pulllistview.getRefreshableView();
        lvListView.setOnItemClickListener(this);
        // With these flags image loading is paused only during flings, not during ordinary
        // scrolling.
        lvListView.setOnScrollListener(new PauseOnScrollListener(
                ImageLoader.getInstance(), false, true));
        pulllistview
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase refreshView) {
                        // Replace mode from page one; unlike refreshFocus this does not reset
                        // refreshTime, though every request sends an empty refreshTime anyway.
                        isFrashNextPage = false;
                        pageNo = 1;
                        queryPersonalTalkRequest(false);
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                        // Append mode: pageNo is raised before sending, e.g. 2 to 3, and onFailure
                        // lowers it back to 2 if the request fails.
                        isFrashNextPage = true;
                        pageNo++;
                        queryPersonalTalkRequest(false);
                    }
                });
        // The adapter is created once and given the fragment's own list instance, so editing list
        // and then calling notifyDataSetChanged is enough to redraw.
        if (topiclistAdapter == null) {
            topiclistAdapter = new SearchTopicAdapter(getActivity(), talkRespData);
        }
        topiclistAdapter.setTopicList(list);
        lvListView.setAdapter(topiclistAdapter);

    }

    // 初始化数据
    private void initData() {
        // The host activity's extra is read first and a fragment argument with the same key
        // overrides it; both are decimal strings for Integer.parseInt, which throws on non-numeric
        // text, and with neither present accountId stays 0.
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            String accountIdStr = intent.getStringExtra("accountId");
            if (accountIdStr != null) {
                accountId = Integer.parseInt(accountIdStr);
            }
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            String accountIdStr = bundle.getString("accountId");
            if (accountIdStr != null) {
                accountId = Integer.parseInt(accountIdStr);
            }

        }
        // Reads the id of the signed-in user from the application object.
        accountAdminId = MainApplication.getInstance().getUser_2().getId();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the Baidu page timing started in onResume; both calls must use the same page name.
        StatService.onPageEnd(getActivity(), "TA的话题页面");
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onPageStart(getActivity(), "TA的话题页面");
    }

    /**
     * When isfromOnResume is set, the page comes from the last tapped row, e.g. fastClickposition
     * 23 gives 23 / 10 + 1 = page 3; otherwise the pageNo field is sent.
     */
    private void queryPersonalTalkRequest(Boolean isfromOnResume) {
        String url = MainApplication.getInstance().getConfig().host
                + "topic/getMyTopicList.do?";
        RequestParams params = new RequestParams();
        if (isfromOnResume) {
            params.put("pageNo", fastClickposition / 10 + 1);
        } else {
            params.put("pageNo", pageNo);
        }
        params.put("pageCnt", pageCnt);
        params.put("refreshTime", "");
        params.put("accountId", accountId);
        // A fresh handler per request means its cache key records the page asked for at send time.
        NetClient.get(url, params, new queryPersonalTalkHandler(isfromOnResume));
    }

    private class queryPersonalTalkHandler extends
            CustomHttpResponseHandler<QueryPersonalTalkResp> {
        Boolean isfromOnResume;
        final String cacheKey;

        public queryPersonalTalkHandler(Boolean isfromonResume) {
            this.isfromOnResume = isfromonResume;
            // For account 7 and page 2 the key ends in "All7_2"; because it is built here, later
            // changes to pageNo do not alter it.
            this.cacheKey = MainApplication.getInstance().getConfig().host + "topic/getMyTopicList.do?" + "All"
                    + accountId + "_" + (isfromonResume ? fastClickposition / 10 + 1 : pageNo);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              QueryPersonalTalkResp response) {
            // Stops the pull indicator for network replies and for cache replays alike.
            pulllistview.onRefreshComplete();
            // -1 is the status onFailure uses when replaying a cached body; such data reaches
            // processData with isfromCache true, which clears the list first.
            if (statusCode == -1 && response != null) {
                processData(response, true, isfromOnResume);
            } else if (statusCode == 200) {
                if (response != null) {
                    String ret = response.getRet();
                    // On ret "0" an empty topic list leaves the rows untouched and shows the empty
                    // view only if nothing is loaded, so pulling up past the last page keeps the
                    // existing rows.
                    if ("0".equals(ret)) {
                        if (response.getData() != null
                                && response.getData().getTopicList() != null
                                && response.getData().getTopicList().size() == 0) {
                            if (list != null && list.size() == 0) {
                                lvListView.setEmptyView(listEmptyView);
                                listEmptyView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            processData(response, false, isfromOnResume);
                        }
                    } else {
                        // Error replies still go through processData, which shows the empty view
                        // or a "no more data" toast when the data has no topic list; the server
                        // message is then shown.
                        processData(response, false, isfromOnResume);
                        displayToast(response.getMsg());
                        if (list != null && list.size() == 0) {
                            lvListView.setEmptyView(listEmptyView);
                            listEmptyView.setVisibility(View.VISIBLE);
                        }
                        // Only the exact message "没有登录" (not logged in) opens LoginActivity.
                        if ("没有登录".equals(response.getMsg())) {// 重新登录
                            Intent intent = new Intent(getActivity(),
                                    LoginActivity.class);
                            startActivity(intent);
                        }
                    }
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              Throwable throwable, String responseString) {
            LogBabyShow.d(TAG + "parseJson AddTalkResp= "
                    + responseString);
            pulllistview.onRefreshComplete();
            displayToast(R.string.net_error);
            lvListView.setEmptyView(listEmptyView);
            // Undoes the increment made in onPullUpToRefresh, so the next pull-up asks for the
            // same page again.
            if (isFrashNextPage && !isfromOnResume) {
                pageNo--;
            }

            // 加载缓存
            BaseActivity activity = (BaseActivity) getActivity();
            // The key must be the same string that parseJson writes, or the fallback never finds
            // anything. It is kept per account and page asked for.
            ACache mCache = BaseActivity.getmCache();
            String src = mCache.getAsString(cacheKey);

            // Cached bodies are replayed only for replace-mode loads, because processData clears
            // the list for cached data and would drop pages already shown; replaying also writes
            // the body back under the same key through parseJson.
            if (null != src && !isFrashNextPage) {
                onSuccess(-1, null, parseJson(src));
            } else if (list != null && list.size() == 0) {
                lvListView.setEmptyView(listEmptyView);
                listEmptyView.setVisibility(View.VISIBLE);
            }
            // This toast appears after either branch, including when the cache replay has just
            // filled the list.
            displayToast("未加载到数据，请检查网络后重试~");

        }

        @Override
        public QueryPersonalTalkResp parseJson(String responseBody) {
            // Stays null when Gson throws on a malformed body; a replay with status -1 and a null
            // response changes nothing in onSuccess.
            QueryPersonalTalkResp response = null;
            LogBabyShow.d(TAG + "parseJson AddTalkResp= " + responseBody);
            BaseActivity activity = (BaseActivity) getActivity();
            ACache mCache = BaseActivity.getmCache();
            // The raw body is stored before it is parsed, so the cache holds the last response
            // received for this account and page.
            mCache.put(cacheKey, responseBody);
            try {
                Gson json = new Gson();
                response = json.fromJson(responseBody,
                        QueryPersonalTalkResp.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

    }

    /**
     * Needs a non-null response; when its data has no topic list the rows are kept and only the
     * empty view or a "no more data" toast is shown.
     */
    private void processData(QueryPersonalTalkResp response,
                             boolean isfromCache, Boolean isfromOnResume) {
        if (response.getData() != null && response.getData().getTopicList() != null) {
            this.talkRespData = response.getData();
            if (isfromCache) {
                list.clear();
            }
            if (isFrashNextPage) {
                // After a tap on row 23, indices 20 and up are removed before the fresh page 3 is
                // appended, so that page's rows are replaced rather than duplicated.
                if (isfromOnResume) {// 删掉点击项所在页及之后的数据
                    int datasize = list.size();
                    for (int i = datasize - 1; i >= (fastClickposition / 10) * 10; i--) {
                        list.remove(i);
                    }
                }
                list.addAll(response.getData().getTopicList());
            } else {
                if (list != null) {
                    list.clear();
                    list.addAll(response.getData().getTopicList());
                }
            }
            // A non-empty list shows the list view and hides the empty view; an empty one hands
            // the empty view to the list view to manage.
            if (list != null && list.size() > 0) {
                lvListView.setVisibility(View.VISIBLE);
                listEmptyView.setVisibility(View.GONE);
            } else {
                lvListView.setEmptyView(listEmptyView);
                LogBabyShow.d("getMsgList==onSuccesss=" + "size0");
            }
        } else {
            if (list != null && list.size() == 0) {
                lvListView.setEmptyView(listEmptyView);
                listEmptyView.setVisibility(View.VISIBLE);
            } else {
                displayToast("没有更多数据了~");
            }
        }
        // Runs on every path, so the adapter redraws even when the list did not change.
        topiclistAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        {
            // The list index is position minus one, e.g. position 1 maps to row 0; that same
            // shifted value is kept for page recalculation and sent as the "position" extra.
            fastClickposition = position - 1;
            Intent intent = new Intent(getActivity(), TalkDetailActivity.class);

            if (list != null) {
                topicBean topicBean = list.get(position - 1);
                if (list != null && topicBean != null) {
                    // Numeric fields are sent as strings by appending "", while "position" is sent
                    // as an int.
                    intent.putExtra("topicId", topicBean.getTopicId() + "");
                    intent.putExtra("topicAdminId", topicBean.getCreator() + "");
                    intent.putExtra("isTop", topicBean.getTopicIsTop() + "");
                    intent.putExtra("isGood", topicBean.getTopicIsGood() + "");
                    intent.putExtra("topicTitle", topicBean.getTopicTitle());
                    intent.putExtra("comefrom", "TATopicActivity");
                    // Only the first picture's URL is passed for sharing, and only when the topic
                    // has at least one picture.
                    if(topicBean.getTopicPicList() != null && topicBean.getTopicPicList().size() > 0){
                        intent.putExtra("sharePicUrl", topicBean.getTopicPicList().get(0).getPicUrl());
                    }
                    intent.putExtra("url", topicBean.getUrl());
                    intent.putExtra("position", position - 1);
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
