/*
 * Shows paged search results for replies. A SearchReplyEvent carries the keyword and starts page
 * 1, pulling up appends the next page, and FocusEvents patch single rows or reload the current
 * page. Every load goes through GetReplyMsgRequest to the "search/reply.do" endpoint.
 * GetReplyDataHandler caches and parses the raw JSON, then passes the result to processData, which
 * replaces or appends rows in the shared list that SearchReplyAdapter draws. On a network failure
 * the last cached response is shown instead. EventBus registration starts in onCreateView and ends
 * in onDestroyView.
 */
package com.mivaro.babeshow.core.babyshow.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.BaseFragment;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.config.Config;
import com.mivaro.babeshow.core.Logon.view.RoundImageView;
import com.mivaro.babeshow.core.babyshow.event.Event;
import com.mivaro.babeshow.core.babyshow.model.ReplyForSearchsList;
import com.mivaro.babeshow.core.netcache.ACache;
import com.mivaro.babeshow.core.talk.TalkCommentDetailActivity;
import com.mivaro.babeshow.core.talk.TalkDetailActivity;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import lib.pullrefresh.PullToRefreshBase;
import lib.pullrefresh.PullToRefreshListView;

import org.apache.http.Header;

/**
 * 搜索-回复Fragment
 *
 */
public class SearchReplyFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Root view inflated in onCreateView; initview and initData look up children in it, so it must
     * be set before they run.
     */
    View mainView;
    private PullToRefreshListView pulllistview;
    private ListView lvListView;
    /**
     * Adapter and list share one backing store, which processData, the event handlers, getView and
     * onItemClick all read or change; each change is followed by notifyDataSetChanged so the
     * ListView stays in step.
     */
    private SearchReplyAdapter listAdapter = new SearchReplyAdapter();
    private ArrayList<ReplyForSearchsList.ReplyForSearch.Data> list = new ArrayList<>();
    private int pageSize = 20;
    /**
     * One-based page number sent to the server. Pull-up raises it before requesting, a failed
     * user-started load lowers it again, and a new search resets it to 1.
     */
    private int pageIndex = 1;
    /**
     * Marker taken from the latest response that carried a non-empty one. It is sent only with
     * pages after the first, so later pages are requested against the same marker as the listing
     * they extend.
     */
    private String refreshTime = "";
    private Dialog loadingDialog;
    private String keyword;
    /**
     * Set only by pull-up. processData reads it to append rather than replace, and both handler
     * callbacks clear it.
     */
    private boolean isFrashNextPage;
    /**
     * A picture whose type is this value or 4 gets the video overlay in getView.
     */
    private final int VIDEO_TYPE = 6;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Avatar options: honours EXIF orientation, caches in memory and on disk, and shows a
     * placeholder while loading.
     */
    public DisplayImageOptions imageIconOptionsFade = // 加载图片的设置
            new DisplayImageOptions.Builder()
                    .considerExifParams(true).cacheOnDisk(true).cacheInMemory(true)
                    .showImageOnLoading(R.drawable.icon_mrtx).build();
    /**
     * Picture options; RGB_565 stores two bytes per pixel instead of four, halving the memory the
     * grid thumbnails need.
     */
    public DisplayImageOptions imageOptionsFade = // 加载图片的设置
            new DisplayImageOptions.Builder()
                    .considerExifParams(true).cacheOnDisk(true).cacheInMemory(true)
                    .showImageOnLoading(R.drawable.bg_zhanweitu).bitmapConfig(Bitmap.Config.RGB_565).build();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(
                R.layout.fragment_search_reply, container, false);
        // Order matters: initview finds lvListView, which initData needs for setAdapter, and
        // registering last means no event arrives before the adapter and dialog exist.
        initview();
        initData();
        EventBus.getDefault().register(this);
        return mainView;
    }

    private void initview() {
        pulllistview = (PullToRefreshListView) mainView
                .findViewById(R.id.pull_listview);
        pulllistview.setMode(PullToRefreshBase.Mode.BOTH);
        pulllistview.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        pulllistview.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        lvListView = pulllistview.getRefreshableView();

        // This call replaces the BOTH mode set above, so only the pull-up gesture is active and
        // new page-one loads come from search events instead.
        pulllistview.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);

        lvListView.setOnItemClickListener(this);
        // Image loading continues during normal scrolling but pauses during a fling, which keeps
        // fast scrolls smooth.
        lvListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
                .getInstance(), false, true));

        pulllistview
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    // Not triggered while the mode is PULL_UP_TO_REFRESH.
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Tells processData to append the next page instead of replacing the list.
                        // pageIndex is advanced before the request; a failed load steps it back.
                        isFrashNextPage = true;
                        pageIndex++;
                        GetReplyMsgRequest(keyword, pageSize, pageIndex, refreshTime, 0);
                    }
                });

    }

    private void initData() {
        lvListView.setAdapter(listAdapter);
        BaseActivity activity = (BaseActivity) getActivity();
        // One dialog is created here and reused by every request: GetReplyMsgRequest shows it and
        // either handler callback dismisses it.
        loadingDialog = BaseActivity.getLoadingDialog(getActivity());
    }

    @Override
    public void onPause() {
        // Uses the same label as onResume so the start and end calls form a pair for the analytics
        // library.
        StatService.onPageEnd(getActivity(), "搜素跟帖页面");
        super.onPause();
    }

    @Override
    public void onResume() {
        StatService.onPageStart(getActivity(), "搜素跟帖页面");
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Matches the register in onCreateView; without it a destroyed view would keep receiving
        // events and touch stale widgets.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Starts a new search: the list is emptied and shown empty at once, then page 1 is requested
     * with flag 0 so server messages are toasted. refreshTime is left as it is, but page 1 does
     * not send it.
     */
    public void onEventMainThread(Event.SearchReplyEvent event) {
        pageIndex = 1;
        keyword = event.getContent();
        list.clear();
        listAdapter.notifyDataSetChanged();
        GetReplyMsgRequest(keyword, pageSize, pageIndex, refreshTime, 0);
    }

    /**
     * Keeps rows in step with changes reported through EventBus. For type 113, itemNum is used as
     * an index into list, and the reply id must match that row before it is patched. If the index
     * is out of range or the id differs, the current page is reloaded quietly with flag 1. Type
     * 115 always reloads.
     */
    public void onEventMainThread(Event.FocusEvent event) {
        if (event != null) {
            int type = event.getUpdateType();
            int itemNum = event.getUpdateTypeItemNum();

            switch (type) {
                case 113://回复点赞和评论数量改变（本页面）
                    if (itemNum >= 0 && !list.isEmpty() && list.size() > itemNum) {
                        int replyId = event.getUpdateTypeReplyId();
                        if (list.get(itemNum).getReplyId() == replyId) {
                            int isRemove = event.getUpdateTypeIsRemove();
                            // isRemove 1 drops the row. -1 has no break, so it falls through into
                            // case 3 and both values update the counts.
                            switch (isRemove) {
                                case 1:

                                    list.remove(itemNum);
                                    listAdapter.notifyDataSetChanged();
                                    break;
                                case -1:

                                case 3:
                                    int commentCnt = event.getCommentCnt();
                                    int praiseCnt = event.getPraiseCnt();
                                    int isPraise = event.getIsPraise();
                                    // A count of -1 leaves the row alone. Otherwise the row is
                                    // rewritten only when a count or the praise state differs; for
                                    // example, 3 stored comments against 4 in the event triggers
                                    // the update and relabels the time as "刚刚".
                                    if (commentCnt != -1 && praiseCnt != -1) {
                                        if (list.get(itemNum).getReplyCommentCnt() != commentCnt
                                                || list.get(itemNum).getReplyPraiseCnt() != praiseCnt
                                                || list.get(itemNum).getIsPraised() != isPraise) {
                                            list.get(itemNum).setReplyCommentCnt(event.getCommentCnt());
                                            list.get(itemNum).setReplyPraiseCnt(event.getPraiseCnt());
                                            list.get(itemNum).setIsPraised(isPraise);
                                            list.get(itemNum).setCreateTimeStr("刚刚");
                                            listAdapter.notifyDataSetChanged();
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            GetReplyMsgRequest(keyword, pageSize, pageIndex, refreshTime, 1);
                        }
                    } else {
                        GetReplyMsgRequest(keyword, pageSize, pageIndex, refreshTime, 1);
                    }
                    break;
                case 115:
                    GetReplyMsgRequest(keyword, pageSize, pageIndex, refreshTime,1);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Shows the loading dialog and sends a GET to host + "search/reply.do". Flag 0 marks a
     * user-started load (search or pull-up) and 1 a background reload; the handler uses it to
     * decide whether to toast server messages and roll back pageIndex. The parameters shadow the
     * fields of the same name, so the values passed in are the ones sent.
     */
    private void GetReplyMsgRequest(String keyword, int pageSize, int pageIndex, String refreshTime,int flag) {
        if (loadingDialog != null) {
            loadingDialog.show();
        }

        RequestParams requestParams = new RequestParams();
        requestParams.add("keyword", keyword);
        requestParams.add("pageSize", String.valueOf(pageSize));
        requestParams.add("pageIndex", String.valueOf(pageIndex));
        // Page 1 leaves out refreshTime, so a new search is not tied to an earlier marker.
        if (pageIndex > 1) {
            requestParams.add("refreshTime", refreshTime);
        }

        NetClient.get(MainApplication.getInstance().getConfig().host + "search/reply.do", requestParams, new GetReplyDataHandler(flag));

    }

    /**
     * Keeps the flag of the request it answers. parseJson caches each raw body as well as parsing
     * it, and onFailure reuses parseJson on the cached copy.
     */
    private final class GetReplyDataHandler extends CustomHttpResponseHandler<ReplyForSearchsList> {
        private int flag;

        public GetReplyDataHandler(int flag) {
            this.flag = flag;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, ReplyForSearchsList response) {
            // Ends the pull-up spinner whether or not data arrived.
            pulllistview.onRefreshComplete();

            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // -1 marks data loaded from the local cache
            if (statusCode == -1) {
                processData(response, true);
            } else if (statusCode == 200 && response != null) {
                String ret = response.getRet();
                // A ret of "0" means success. A success without reply data keeps the current list
                // and only says there is no more data. Any other ret still goes to processData,
                // which clears the list if the body has no data, and the server message is toasted
                // only for user-started loads.
                if ("0".equals(ret)) {
                    if (response.getData() != null && response.getData().getReplyForSearchs() != null) {
                        processData(response, false);
                    } else {
                        displayToast("没有更多数据了~");
                        listAdapter.notifyDataSetChanged();
                    }

                } else {
                    processData(response, false);
                    if(flag==0){
                        displayToast(response.getMsg());
                    }

                }
            }
            // Cleared after processing so the next load that is not a pull-up replaces the list.
            isFrashNextPage = false;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
            pulllistview.onRefreshComplete();
            // Cleared before the cache fallback below, so cached data replaces the list instead of
            // being appended.
            isFrashNextPage = false;

            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            displayToast(R.string.net_error);
            // Undoes the increment made by pull-up so a retry asks for the same page: pageIndex 3
            // fails and goes back to 2. Background reloads never raised it, so they skip this.
            if (flag == 0 && pageIndex > 1) {
                pageIndex--;
            }

            BaseActivity activity = (BaseActivity) getActivity();
            ACache mCache = BaseActivity.getmCache();
            // The cache key is the endpoint alone, without keyword or page, so the fallback shows
            // whichever response was parsed last, whatever search it came from.
            String src = mCache.getAsString(MainApplication.getInstance().getConfig().host
                    + "search/reply.do");
            if (src != null) {
                // A statusCode of -1 sends the cached data through onSuccess's first branch, which
                // calls processData with hasCache true.
                onSuccess(-1, null, parseJson(src));

            } else {
                displayToast("未加载到数据，请检查网络后重试~");
            }
        }

        @Override
        public ReplyForSearchsList parseJson(String src) {
            BaseActivity activity = (BaseActivity) getActivity();
            ACache mCache = BaseActivity.getmCache();

            // Each body is stored under the endpoint key before it is parsed, including the cached
            // copy re-parsed on failure, so a body that fails to parse is still stored.
            mCache.put(
                    MainApplication.getInstance().getConfig().host + "search/reply.do",
                    src);

            ReplyForSearchsList list = null;
            try {
                Gson gson = new Gson();
                list = gson.fromJson(src, ReplyForSearchsList.class);
            } catch (Exception e) {
                // json数据格式错误
                e.printStackTrace();
            }
            // Null when the JSON is malformed; on the cache path processData then treats it as no
            // data and clears the list.
            return list;

        }

    }

    /**
     * Merges a response into list. hasCache forces a clear first; after that, pull-up loads append
     * and all other loads replace. A response with no reply data empties the list. The adapter is
     * notified in every case.
     */
    private void processData(ReplyForSearchsList response, boolean hasCache) {
        if (response != null && response.getData() != null
                && response.getData().getReplyForSearchs() != null && list != null) {
            if (hasCache) {
                list.clear();
            }

            // Only a non-empty refreshTime overwrites the stored one, so a page without it keeps
            // the earlier marker.
            if (response.getData().getRefreshTime() != null
                    && !response.getData().getRefreshTime().equals("")) {
                refreshTime = response.getData().getRefreshTime();
            }

            if (isFrashNextPage) {
                list.addAll(response.getData().getReplyForSearchs());
            } else {
                list.clear();
                list.addAll(response.getData().getReplyForSearchs());
            }

            // Makes lvListView visible once there is at least one row; an empty result leaves the
            // visibility unchanged.
            if (list != null && list.size() > 0) {
                lvListView.setVisibility(View.VISIBLE);
            } else {
                list.clear();
            }
        } else {
            if (list != null) {
                list.clear();
            }
        }

        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is reduced by one to index list, and that same index is sent as the "position"
        // extra.
        if (list != null) {
            Intent i = new Intent();
            ReplyForSearchsList.ReplyForSearch.Data item = list.get(position - 1);

            i.putExtra("circleAdminId", item.getCircleAdmin());
            i.putExtra("replyId", String.valueOf(item.getReplyId()));
            i.putExtra("topicId", String.valueOf(item.getTopicId()));
            i.putExtra("topicAdminId", item.getTopicCreator());
            i.putExtra("replyAdminId", String.valueOf(item.getAccountId()));
            i.putExtra("position", position - 1);
            // 分享用数据

            if (item.getPicInfos() != null
                    && item.getPicInfos().size() > 0) {
                // Only the first picture is passed on for sharing.
                i.putExtra("sharePicUrl", item.getPicInfos().get(0).getPicUrl());
            }

            i.putExtra("url", item.getUrl());

            i.setClass(getActivity(), TalkCommentDetailActivity.class);
            startActivity(i);
        }

    }

    /**
     * Holds a row's child views so a recycled row skips findViewById; the two arrays let getView
     * reach the three picture slots and their video overlays by index.
     */
    private static class ViewHolder {
        public RoundImageView mGrpReplyThumb;
        public TextView mGrpReplyTitle, mGrpReplyTime,
                mGrpReplyComment, mGrpReplyCommentNum, mGrpReplyPraiseNum,mGrpReplyCommentTitle;
        LinearLayout threeContainer;
        ImageView threeImg1, threeImg2, threeImg3,
                threeImg1_video, threeImg2_video, threeImg3_video;
        public TextView mMoreText;

        ImageView[] threeimgs;
        ImageView[] threeimgVideos;
    }

    /**
     * Draws straight from list; getItemId returns the position because rows have no stable id.
     */
    private final class SearchReplyAdapter extends BaseAdapter {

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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getActivity(),
                        R.layout.search_reply_item_list, null);

                holder.mGrpReplyThumb = (RoundImageView) convertView
                        .findViewById(R.id.grp_reply_thumb);
                holder.mGrpReplyTitle = (TextView) convertView
                        .findViewById(R.id.grp_reply_title);
                holder.mGrpReplyCommentTitle=(TextView)convertView.findViewById(R.id.grp_reply_comment_title);
                holder.mGrpReplyComment = (TextView) convertView
                        .findViewById(R.id.grp_reply_comment);
                holder.mGrpReplyCommentNum = (TextView) convertView
                        .findViewById(R.id.grp_reply_comment_num);
                holder.mGrpReplyTime = (TextView) convertView
                        .findViewById(R.id.grp_reply_time);
                holder.mGrpReplyPraiseNum = (TextView) convertView
                        .findViewById(R.id.grp_reply_praise_num);
                holder.mMoreText = (TextView) convertView.findViewById(R.id.more_text);
                holder.threeContainer = (LinearLayout) convertView.findViewById(R.id.three_gallery_container);
                holder.threeImg1 = (ImageView) convertView.findViewById(R.id.three_img1);
                holder.threeImg2 = (ImageView) convertView.findViewById(R.id.three_img2);
                holder.threeImg3 = (ImageView) convertView.findViewById(R.id.three_img3);
                holder.threeImg1_video = (ImageView) convertView.findViewById(R.id.video_three_img1);
                holder.threeImg2_video = (ImageView) convertView.findViewById(R.id.video_three_img2);
                holder.threeImg3_video = (ImageView) convertView.findViewById(R.id.video_three_img3);
                holder.threeimgs = new ImageView[]{holder.threeImg1, holder.threeImg2, holder.threeImg3};
                holder.threeimgVideos = new ImageView[]{holder.threeImg1_video, holder.threeImg2_video, holder.threeImg3_video};
                holder.mMoreText = (TextView) convertView.findViewById(R.id.more_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A recycled row keeps the previous row's visibility, so the picture strip and count
            // label are hidden again before each bind.
            holder.threeContainer.setVisibility(View.GONE); // 初始化为隐藏
            holder.mMoreText.setVisibility(View.GONE);
            final ReplyForSearchsList.ReplyForSearch.Data item = list.get(position);
            if (item != null) {

                // An empty icon URL falls back to a local drawable URI.
                if (TextUtils.isEmpty(item.getIconUrl())) {
                    imageLoader.displayImage(
                            "drawable://2130837773",
                            holder.mGrpReplyThumb, imageIconOptionsFade);
                } else {
                    imageLoader.displayImage(item.getIconUrl(),
                            holder.mGrpReplyThumb, imageIconOptionsFade);
                }

                holder.mGrpReplyTitle.setText(item.getNickname());
                holder.mGrpReplyCommentTitle.setText(item.getTopicTitle());
                // A new listener is set on each bind and captures this row's item, so a recycled
                // row never opens the topic of the row it showed before.
                holder.mGrpReplyCommentTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent();
                        i.putExtra("topicId", String.valueOf(item.getTopicId()));
                        i.putExtra("topicTitle", item.getTopicTitle());

                        // 分享用数据
                        if (item.getPicInfos() != null && item.getPicInfos().size() > 0) {
                            i.putExtra("sharePicUrl", item.getPicInfos().get(0).getPicUrl());
                        }

                        // The topic page URL is built from the configured host and the topic id
                        // rather than taken from the item.
                        i.putExtra("url", Config.getInstance().host + "wap/topic/"
                                + item.getTopicId());
                        i.setClass(getActivity(), TalkDetailActivity.class);
                        startActivity(i);
                    }
                });
                holder.mGrpReplyComment.setText(item.getReplyContent());
                holder.mGrpReplyCommentNum.setText(item.getReplyCommentCnt() + "");
                holder.mGrpReplyTime.setText(item.getCreateTimeStr()); // 时间

                holder.mGrpReplyPraiseNum.setText(item.getReplyPraiseCnt() + "");

                // The praise count view is marked selected only when isPraised is 1; any other
                // value clears the mark.
                if (item.getIsPraised() == 1) {
                    holder.mGrpReplyPraiseNum.setSelected(true);
                } else {
                    holder.mGrpReplyPraiseNum.setSelected(false);
                }

                // 图片（最多显示三张）
                if (item.getPicInfos() != null) {
                    int datalen = item.getPicInfos().size();
                    if (datalen > 0) {

                        holder.threeContainer.setVisibility(View.VISIBLE);

                        // All three slots are hidden first, then the loop below shows only min(3,
                        // datalen) of them; with two pictures the third slot stays hidden.
                        for (int index = 0; index < 3; index++) {
                            holder.threeimgs[index].setVisibility(View.GONE);
                            holder.threeimgVideos[index].setVisibility(View.GONE);
                        }

                        // 图片
                        for (int index = 0; index < 3 && index < datalen; index++) {
                            holder.threeimgs[index].setVisibility(View.VISIBLE);

                            imageLoader.displayImage(
                                    item.getPicInfos().get(index)
                                            .getPicUrl(),
                                    holder.threeimgs[index],
                                    imageOptionsFade);

                            // 判断图片是否为视频
                            if (item.getPicInfos().get(index).getPicTyple() == VIDEO_TYPE
                                    || item.getPicInfos().get(index).getPicTyple() == 4) {//视频
                                holder.threeimgVideos[index].setVisibility(View.VISIBLE);
                            } else {
                                holder.threeimgVideos[index].setVisibility(View.GONE);
                            }

                        }

                        // More than three pictures adds a total label: five pictures show three
                        // thumbnails and "共5张".
                        if (datalen > 3) {
                            holder.mMoreText.setVisibility(View.VISIBLE);
                            holder.mMoreText.setText("共" + datalen + "张");
                        }
                    } else {// 当长度为0时，隐藏起来。
                        holder.threeContainer.setVisibility(View.GONE);
                    }
                }
            }
            return convertView;
        }

    }

}
