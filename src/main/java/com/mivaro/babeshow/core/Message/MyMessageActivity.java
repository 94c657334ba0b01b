/*
 * Shows the signed-in user's notice messages as a paged, pull-to-refresh swipe list, lets the user
 * delete one message or clear them all, and opens a destination screen chosen by each tapped
 * message's type. onCreate builds the views, registers a receiver that updates the comment badge,
 * starts GetNewPraiseMsgService and asks the server for the comment count. Each onResume and each
 * pull-down reloads page one, and pull-up appends the next page. List responses go through
 * NoticeMessageDataHandler into processData, which replaces or extends mMessageItems depending on
 * isFrashNextPage. When a first-page load fails, the last cached first-page body is replayed.
 * Pressing back reports every loaded message as read and returns the comment count as the activity
 * result.
 */
package com.mivaro.babeshow.core.Message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.Message.adapter.NoticeMsgAdapter;
import com.mivaro.babeshow.core.Message.service.GetNewPraiseMsgService;
import com.mivaro.babeshow.core.Message.ui.PullToRefreshSwipeListView;
import com.mivaro.babeshow.core.babyshow.activity.MemberCheckActivity;
import com.mivaro.babeshow.core.home.HomeActivity;
import com.mivaro.babeshow.core.home.SaleActivity;
import com.mivaro.babeshow.core.home.model.GlobalContent;
import com.mivaro.babeshow.core.home.model.MessageList;
import com.mivaro.babeshow.core.home.model.MsgCountBean;
import com.mivaro.babeshow.core.home.model.ReadMessage;
import com.mivaro.babeshow.core.home.pageroute.DefaultPageRouter;
import com.mivaro.babeshow.core.home.pageroute.PageRouter;
import com.mivaro.babeshow.core.home.ui.SwipeListView;
import com.mivaro.babeshow.core.mine.model.MessageItem;
import com.mivaro.babeshow.core.netcache.ACache;
import com.mivaro.babeshow.core.talk.ActivityTalkDetailActivity;
import com.mivaro.babeshow.core.talk.TalkCommentDetailActivity;
import com.mivaro.babeshow.core.talk.TalkDetailActivity;
import com.mivaro.babeshow.core.talk.TalklistActivity;
import com.mivaro.babeshow.model.Basebean;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;
import com.mivaro.babeshow.utils.FunctionUtil;
import com.mivaro.babeshow.utils.LogBabyShow;

import java.util.ArrayList;
import java.util.List;

import lib.niftymodaldialogeffects.Effectstype;
import lib.niftymodaldialogeffects.NiftyDialogBuilder;
import lib.pullrefresh.PullToRefreshBase;

import org.apache.http.Header;

/**
 * 消息提示界面
 */
public class MyMessageActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {

    public static final String TAG = "MessageFragment";
    private ImageView mIvback;
    private PullToRefreshSwipeListView pullswipelistview;
    private SwipeListView slvListView;
    private NoticeMsgAdapter swipeadapter;
    protected View listEmptyView;
    private TextView tVEmptyView;
    private RelativeLayout historymsgView,praiseView;
    private TextView mIvCleanMsg;
    private TextView praiseNum;
    private RelativeLayout noticeView;
    /**
     * Unread comment count shown on the praiseNum badge. It is returned under "allmsgcount" when
     * leaving, and is zeroed when PraiseMessageActivity answers with the MSGREQUEST_COMMENT
     * result.
     */
    private int mPraiseCount;
    /**
     * Messages on screen, in list order. The shown code only clears and refills this one instance,
     * so the adapter built from it in processData keeps working with the same object.
     */
    private List<MessageItem> mMessageItems = new ArrayList<MessageItem>();
    /**
     * One-based page requested next. A pull-up advances it before the request is sent, and it is
     * stepped back when that page fails or comes back empty.
     */
    private int pageNo = 1;
    /**
     * Page size sent as pageCnt with every list request.
     */
    private int pageCnt = 20;
    private String refreshTime = "";
    private boolean isRefreshCount = false;
    /**
     * Total message count taken from the "msgcount" extra in initData and zeroed together with
     * mPraiseCount in onActivityResult.
     */
    private int mAllmsgCount;
    private MessageList mMsgList;
    /**
     * Set from the "fromSysMsg" extra. When true, back also launches HomeActivity with
     * FLAG_ACTIVITY_CLEAR_TOP before this screen finishes.
     */
    private boolean fromSysMsg;
    /**
     * Message type codes compared against MessageItem.getMsgTypeId(). Type "1" opens the
     * new-picture list, and "2" is also the countType sent for the comment badge.
     */
    private String MSGTYPE_UPLOAD = "1";
    private String MSGTYPE_COMMENT = "2";
    private String MSGTYPE_JOIN = "3";
    private boolean ischecksysMsg;
    private UpdatepraiseMsgReceiver upmsgreceiver;
    /**
     * Item named by the latest delete request. DeleteMsgDataHandler reads it only when the
     * response arrives, to reset that item's swiped row.
     */
    private MessageItem deletemsgitem;
    /**
     * Used both as the request code for PraiseMessageActivity and as the result code that clears
     * the badge in onActivityResult.
     */
    private int MSGREQUEST_COMMENT = 11;
    private int i = 0;
    /**
     * True while the pending list request is a pull-up for a further page. processData then
     * appends instead of replacing, and a failure steps pageNo back instead of replaying the
     * cache.
     */
    private boolean isFrashNextPage;
    /**
     * Decides how MessagecountDataHandler uses a count when the response arrives: the comment type
     * updates the badge, and the upload type broadcasts the count and closes the screen.
     */
    private String getMsgType = MSGTYPE_COMMENT;
    /**
     * Image options that honour EXIF orientation, cache in memory and on disk, and show a
     * placeholder while loading.
     */
    public DisplayImageOptions imageOptionsFadeSmallImage = new DisplayImageOptions.Builder()
            .considerExifParams(true).cacheInMemory(true).cacheOnDisk(true)
            .showImageOnLoading(R.drawable.bg_zhanweitu1).build();

    /**
     * Runs when the swipe-revealed delete button of a row is pressed. Unlike showDelDialog, it
     * sends the delete at once, with no confirmation step.
     */
    private NoticeMsgAdapter.OnItemDeleteClickListener listener = new NoticeMsgAdapter.OnItemDeleteClickListener() {

        @Override
        public void onRightClick(View v, int position) {
            // The position comes from the adapter itself, so no header offset is subtracted here,
            // unlike in onItemClick.
            deletemsgitem = (MessageItem) swipeadapter
                    .getItem(position);
            if(deletemsgitem != null) {
                RequestParams requestParams = new RequestParams();
                requestParams.add("msgId", deletemsgitem.getMsgId());
                requestParams.add("msgType", deletemsgitem.getMsgTypeId());
                LogBabyShow
                        .d("ydq delete msgId=***" + deletemsgitem.getMsgId());
                // The server's answer goes to DeleteMsgDataHandler, which reloads page one on
                // success.
                NetClient.get(MainApplication.getInstance().getConfig().host
                                + "msg/delMsg.do",
                        requestParams, new DeleteMsgDataHandler());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are looked up first because both the count response and the broadcast receiver
        // write to praiseNum.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mymessage);
        initView();
        // Set before the count request is sent, because the handler reads this field when the
        // response arrives, not when the request is made.
        getMsgType = MSGTYPE_COMMENT;
        sendgetPraiseNumRequest(getMsgType);// 刷新新评论总数
        initData();
    }

    private void initView() {
        listEmptyView = findViewById(R.id.messagelist_empty);
        mIvback =  (ImageView) findViewById(R.id.tv_mobileback);
        tVEmptyView = (TextView) findViewById(R.id.empty_text);
        tVEmptyView.setText("暂无未读消息");
        historymsgView = (RelativeLayout) findViewById(R.id.historymsgview);
        historymsgView.setOnClickListener(this);
        praiseView = (RelativeLayout) findViewById(R.id.praisecomm_view);
        praiseView.setOnClickListener(this);
        noticeView = (RelativeLayout) findViewById(R.id.notice_view);
        praiseNum = (TextView) findViewById(R.id.praise_num);
        pullswipelistview = (PullToRefreshSwipeListView) findViewById(R.id.pull_swipelistview);
        // BOTH enables pull-down, which reloads page one, and pull-up, which loads the next page,
        // through the two callbacks below.
        pullswipelistview.setMode(PullToRefreshBase.Mode.BOTH);
        pullswipelistview.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        pullswipelistview.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        pullswipelistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<SwipeListView>() {//刷新
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<SwipeListView> refreshView) {
                // Pull-down always restarts at page one. With isFrashNextPage false, processData
                // replaces the whole list with the answer.
                pageNo = 1;
                sendgetNoticemsgRequest();
                isFrashNextPage = false;
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<SwipeListView> refreshView) {
                // Advanced before sending. For example, after page 1 is shown, a pull-up asks for
                // page 2 and processData appends its items after the first 20.
                pageNo++;
                LogBabyShow.d("getMsgList==pageNo==" + pageNo);
                isFrashNextPage = true;
                sendgetNoticemsgRequest();
            }
        });
        slvListView = pullswipelistview.getRefreshableView();
        mIvCleanMsg =  (TextView) findViewById(R.id.clean_message);
        mIvCleanMsg.setOnClickListener(this);
        mIvback.setOnClickListener(this);
        slvListView.setOnItemClickListener(this);

        // Registered here and unregistered in onDestroy, so badge broadcasts reach this screen
        // only while it exists.
        upmsgreceiver = new UpdatepraiseMsgReceiver();
        IntentFilter ift = new IntentFilter();
        ift.addAction("broadcast_update_praisemessagecount");
        registerReceiver(upmsgreceiver, ift);
        // Started here and stopped in onDestroy, so the service runs for as long as this screen
        // does.
        Intent intent2 = new Intent(this, GetNewPraiseMsgService.class);
        startService(intent2);
    }

    /**
     * 获取传递过来数据，设置初始数据。
     */
    private void initData() {
        // Missing extras fall back to false and 0, which leaves back navigation plain and the
        // total count at zero.
        fromSysMsg = getIntent().getBooleanExtra("fromSysMsg", false);
        mAllmsgCount = getIntent().getIntExtra("msgcount", 0);
        if (fromSysMsg) {
            getIntent().getStringExtra("sysmsgurl");
            getIntent().getStringExtra("sysmsgid");
            getIntent().getStringExtra("sysmsgtype");
        }
    }

    @Override
    protected void onDestroy() {
        if (upmsgreceiver != null) {
            unregisterReceiver(upmsgreceiver);
        }
        // Stops the service that initView started.
        Intent intent = new Intent(this, GetNewPraiseMsgService.class);
        stopService(intent);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Starts the page-statistics span that onPause closes under the same page name.
        StatService.onPageStart(this, "通知消息页面");
        // Each resume reloads the first page in place of the list, so messages read meanwhile
        // leave it.
        pageNo = 1;
        isFrashNextPage = false;
        sendgetNoticemsgRequest();
        super.onResume();
    }

    /**
     * 获取通知消息列表
     */
    private void sendgetNoticemsgRequest() {
        // Sends the current pageNo and pageCnt, so callers must set pageNo and isFrashNextPage
        // before calling. Each call gets a new NoticeMessageDataHandler.
        RequestParams requestParams = new RequestParams();
        requestParams.add("pageNo", String.valueOf(pageNo));
        requestParams.add("pageCnt", String.valueOf(pageCnt));
        NetClient.get(MainApplication.getInstance().getConfig().host
                        + "msg/getNoticeMsgList.do", requestParams,
                new NoticeMessageDataHandler());
    }


    /**
     * 获取最新的未读消息个数
     */
    private void sendgetPraiseNumRequest(String countType) {
        // countType chooses what the server counts. How the answer is used depends on getMsgType
        // when it arrives, not on this argument.
        RequestParams params = new RequestParams();
        params.add("countType", countType);
        NetClient.get(MainApplication.getInstance().getConfig().host
                + "msg/getMsgCount.do", params, new MessagecountDataHandler());
    }

    /**
     * 获取通知消息列表回调接口
     */
    private final class NoticeMessageDataHandler extends
            CustomHttpResponseHandler<MessageList> {
        /**
         * A statusCode of -1 is not an HTTP code. onFailure uses it to replay cached data, and
         * that data skips the ret check.
         */
        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              MessageList response) {

            // Ends the pull animation before anything else, so it stops even when the response is
            // rejected below.
            pullswipelistview.onRefreshComplete();
            // -1 表示使用缓存数据
            if (statusCode == -1) {
                processData(response);
                return;
            }
            // A non-200 status, a null body or a ret other than "0" leaves the list as it was,
            // with no message to the user.
            if (statusCode == 200) {// 网络请求正常回调
                if (response != null) {
                    String ret = response.getRet();
                    if ("0".equals(ret)) {
                        LogBabyShow.d("getMsgList==onSuccess");
                        processData(response);
                    }
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              Throwable throwable, String errorResponse) {
            LogBabyShow.d("MessageFragmentMessageList onFailure");
            pullswipelistview.onRefreshComplete();
            // A failed pull-up steps back the page it advanced, so the next pull-up asks for the
            // same page again. The cache holds the first page only, replayed when that one fails.
            if (isFrashNextPage) {
                pageNo--;
                return;
            }
            // Makes the list show the empty placeholder if nothing is loaded, which covers a
            // failure with no cached body.
            slvListView.setEmptyView(listEmptyView);
            ACache mCache = getmCache();
            // This key must match the one parseJson writes. The list request itself goes to
            // getNoticeMsgList.do, but both sides use the getMsgList.do key.
            String src = mCache.getAsString(MainApplication.getInstance()
                    .getConfig().host
                    + "msg/getMsgList.do");
            if (src != null) {
                // pageNo is 1 on this path, so parseJson also writes the same body back under the
                // same key. A body Gson rejects yields null, and processData treats null as an
                // empty page.
                MessageList data = parseJson(src);
                // Re-enters onSuccess with the -1 marker so the cached page passes straight to
                // processData.
                onSuccess(-1, null, data);
            }
        }

        @Override
        public MessageList parseJson(String src) {
            LogBabyShow
                    .d("MessageFragmentgetNoticeMsgList parseJson==" + src);
            ACache mCache = getmCache();
            // The raw body of the first page is cached before it is parsed, so even text Gson
            // rejects gets stored. On a later failure it is replayed, parses to null, and
            // processData treats it as an empty page.
            if (pageNo == 1) {
                mCache.put(MainApplication.getInstance().getConfig().host
                        + "msg/getMsgList.do", src);
            }
            Gson gson = null;
            MessageList response = null;
            try {
                gson = new Gson();
                response = gson.fromJson(src, MessageList.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

    }

    /**
     * 获取未读消息个数回调接口
     */
    private final class MessagecountDataHandler extends
            CustomHttpResponseHandler<MsgCountBean> {
        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              MsgCountBean response) {
            // Runs for the count request sent from onCreate.
            LogBabyShow.d("MessageFragmentGetNewPraiseMsgService statusCode=="
                    + statusCode);
            if (statusCode == 200) {// 网络请求正常回调
                if (response != null) {
                    String ret = response.getRet();
                    if ("0".equals(ret)) {
                        String msgcount = response.getData();
                        if (getMsgType.equals(MSGTYPE_COMMENT)) {
                            // The count arrives as a string. For example, "3" shows the badge with
                            // text "3", and "0" hides it.
                            mPraiseCount = Integer.parseInt(msgcount);
                            if (mPraiseCount > 0) {
                                praiseNum.setVisibility(View.VISIBLE);
                                praiseNum.setText(msgcount);
                            } else {
                                praiseNum.setVisibility(View.GONE);
                            }
                        }else if(getMsgType.equals(MSGTYPE_UPLOAD)){
                            Intent in = new Intent();
                            in.setAction("broadcast_update_messagecount");
                            in.putExtra("count", msgcount);
                            sendBroadcast(in);
                            finish();
                        }

                    }
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              Throwable throwable, String errorResponse) {
            // A failed count request only logs, so the badge keeps whatever state it had.
            LogBabyShow.d("MessageFragmentGetNewPraiseMsgService onFailure==" + errorResponse);
        }

        @Override
        public MsgCountBean parseJson(String src) {
            LogBabyShow
                    .d("MessageFragmentGetNewPraiseMsgService parseJson==" + src);
            Gson gson = null;
            MsgCountBean response = null;
            try {
                gson = new Gson();
                response = gson.fromJson(src, MsgCountBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

    }

    /**
     * 标记消息已读，
     * 标记的消息会从未读消息列表删除，但不会删除本地数据库消息。
     */
    private void readmsg() {
        // Joins every loaded message as id#type followed by "-". For example, items (10, "2") and
        // (11, "4") give "10#2-11#4-", trailing dash included. An empty list sends an empty
        // string.
        StringBuffer idstr = new StringBuffer();
        for (int i = 0; i < mMessageItems.size(); i++) {
            idstr.append(mMessageItems.get(i).getMsgId()).append("#")
                    .append(mMessageItems.get(i).getMsgTypeId()).append("-");
            LogBabyShow.d("refreshmsg=====1");
            LogBabyShow.d("mMessageItems size=" + mMessageItems.size());
        }
        readMsgRequest(idstr.toString());
    }

    /**
     * Shows the badge with the count string from each "broadcast_update_praisemessagecount"
     * broadcast. Unlike the count handler, it does not hide the badge when the count is "0".
     */
    public class UpdatepraiseMsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getBooleanExtra("00005", false);
            String count = intent.getStringExtra("count");
            LogBabyShow.d("sysmsg count fresh====" + count);
            praiseNum.setVisibility(View.VISIBLE);
            praiseNum.setText(count);
        }
    }

    /**
     * 标记单条消息
     */
    private void readonemsg(String msgId, String msgTppeId) {
        // Same id#type format as readmsg, for one message and with no trailing dash. For example,
        // id 10 with type "2" gives "10#2".
        StringBuffer idstr = new StringBuffer();
        idstr.append(msgId).append("#").append(msgTppeId);
        readMsgRequest(idstr.toString());
    }

    /**
     * 标记消息已读的请求回调
     */
    private final class ReadMsgDataHandler extends CustomHttpResponseHandler<ReadMessage> {

        @Override
        public void onSuccess(int statusCode, Header[] headers, ReadMessage response) {
            LogBabyShow.d("MessageFragmentonSuccess ReadMsgDataHandler= ");
            LogBabyShow.d("refreshmsg=====3");
            // A successful mark changes nothing on screen. The list changes only when it is next
            // loaded.
            if (statusCode == 200) {
                if (response != null) {
                    response.getMsg();
                    String ret = response.getRet();
                    if ("0".equals(ret)) {
                    }
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
            // Only the failure is reported to the user.
            displayToast(R.string.net_error);
        }

        @Override
        public ReadMessage parseJson(String src) {
            LogBabyShow.d("MessageFragmentparseJson ReadMsgDataHandler= " + src);
            Gson gson = null;
            ReadMessage response = null;
            try {
                gson = new Gson();
                response = gson.fromJson(src, ReadMessage.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

    }

    /**
     * 标记消息已读的请求
     */
    private void readMsgRequest(String msgId) {
        // Posts the joined id string under msgIds to readMsg.do, and ReadMsgDataHandler receives
        // the answer.
        RequestParams params = new RequestParams();
        params.add("msgIds", msgId);
        LogBabyShow.d("MessageFragment===readmsgid==" + msgId);
        LogBabyShow.d("refreshmsg=====2");
        NetClient.post(
                MainApplication.getInstance().getConfig().host
                        + "msg/readMsg.do?", params,
                new ReadMsgDataHandler());
    }

    @Override
    protected void onPause() {
        // Ends the statistics span opened in onResume.
        StatService.onPageEnd(this, "通知消息页面");
        super.onPause();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int positon,
                            long id) {
        // Subtracts one so that list position 1, the first row after the leading header row, maps
        // to mMessageItems index 0.
        MessageItem clicktemsgitem = mMessageItems.get(positon - 1);
        String msgtype = clicktemsgitem.getMsgTypeId();
        String msgid = clicktemsgitem.getMsgId();
        // Every tapped message is marked read before any navigation, whatever its type, including
        // types that open nothing.
        readonemsg(msgid, msgtype);
        String msgTargetType = clicktemsgitem.getMsgTargetType();
        if (MSGTYPE_UPLOAD.equals(msgtype)) {
            //点击上传照片通知跳转
            if (FunctionUtil.isConnect(this)) {
                Intent it = new Intent(this,GetPicNewListActivity.class);
                it.putExtra("picIds", clicktemsgitem.getMsgPicIds());
                startActivity(it);
                LogBabyShow.d("点击上传照片readmsg==msgid=" + msgtype);
            } else {
                displayToast(R.string.net_error);
            }
        } else if ("4".equals(msgtype)) {//点击系统消息
            String picurl = clicktemsgitem.getMsgPicIds();
            if (!TextUtils.isEmpty(picurl)) {
                // A value starting with "http", which also covers "https", opens unchanged as a
                // web page in SaleActivity.
                if (picurl.startsWith("http")) {
                    Intent it = new Intent(this,SaleActivity.class);
                    it.putExtra("loadurl", picurl);
                    startActivity(it);
                } else {
                    // The target is everything after the first "_", so a target that itself
                    // contains "_" is kept whole. For example, "outside_a_b" opens "a_b". A value
                    // with no "_" does nothing.
                    String[] msgurls = picurl.split("_", 2);
                    if (msgurls.length > 1) {
                        if ("outside".equals(msgurls[0])) {//处理外链类
                            Intent it = new Intent(this, SaleActivity.class);
                            it.putExtra("loadurl", msgurls[1]);
                            startActivity(it);
                        } else if ("reply".equals(msgurls[0])) {//处理回复评论跳转
                            Intent it = new Intent(this, TalkCommentDetailActivity.class);
                            it.putExtra("targeturl", msgurls[1]);
                            it.putExtra("fromMsg", true);
                            startActivity(it);
                        } else if ("topic".equals(msgurls[0])) {//帖子详情
                            // A topic target containing "activity" anywhere opens the
                            // activity-post detail screen, and any other topic opens the normal
                            // post detail.
                            if (msgurls[1].contains("activity")) {
                                Intent it = new Intent(this, ActivityTalkDetailActivity.class);
                                it.putExtra("fromMsg", true);
                                it.putExtra("targeturl", msgurls[1]);
                                startActivity(it);
                            } else {
                                Intent it = new Intent(this, TalkDetailActivity.class);
                                it.putExtra("targeturl", msgurls[1]);
                                it.putExtra("fromMsg", true);
                                startActivity(it);
                            }
                        } else if ("circle".equals(msgurls[0])) {//处理分组跳转
                            Intent intent = new Intent();
                            intent.setClass(this, TalklistActivity.class);
                            intent.putExtra("fromMsg", true);
                            intent.putExtra("targeturl", msgurls[1]);
                            startActivity(intent);
                        }else if ("inside".equals(msgurls[0])) {//处理应用内跳转
                            // The part after "inside_" must be an integer page code. For example,
                            // "inside_12" routes code 12. A non-numeric part is caught and shown
                            // as a toast.
                            PageRouter router = new DefaultPageRouter(this);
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
            } else {
                // A system message with an empty target opens nothing and only sets this flag.
                ischecksysMsg = true;
            }
        } else if ("7".equals(msgtype) && "2".equals(msgTargetType)) {//入驻审批
            Intent it = new Intent(this, MemberCheckActivity.class);
            it.putExtra("approvalId", clicktemsgitem.getMsgTargetId());
            startActivity(it);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_mobileback:
                onBackPressed();
                break;
            case R.id.clean_message:
                // Clearing is offered only when messages are loaded. The position argument is
                // ignored when isClean is true.
                if (mMessageItems.size() > 0) {
                    showDelDialog(0, true);
                }

                break;
            case R.id.praisecomm_view:
                Intent intent = new Intent(this, PraiseMessageActivity.class);
                // onActivityResult clears the badge only if this screen answers with the same code
                // as the result.
                this.startActivityForResult(intent, MSGREQUEST_COMMENT);
                break;
            case R.id.historymsgview:
                startActivity(new Intent(this, HistoryMessageActivity.class));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Marks every loaded message read before leaving, including the ones loaded by pull-up, in
        // a single request.
        readmsg();
        if (fromSysMsg) {
            Intent it = new Intent(this, HomeActivity.class);
            // CLEAR_TOP removes the screens above an existing HomeActivity, so back leads home
            // when this screen was opened from a system message.
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(it);
        }
        Intent resultintent = new Intent();
        resultintent.putExtra("allmsgcount", mPraiseCount);
        // Result code 50 carries the current comment count back to the caller.
        setResult(50, resultintent);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both codes must be 11. Any other result from PraiseMessageActivity leaves the badge and
        // counts unchanged.
        if (requestCode == MSGREQUEST_COMMENT) {
            if (resultCode == MSGREQUEST_COMMENT) {
                praiseNum.setVisibility(View.GONE);
                mPraiseCount = 0;
                mAllmsgCount = 0;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 处理消息列表数据
     */
    private void processData(MessageList response) {
        LogBabyShow.d("getMsgList==onSuccess" + pageNo);
        List<MessageItem> messagelist = new ArrayList<MessageItem>();
        // A null response or null data becomes an empty page, which takes the else branch below.
        if (response != null && response.getData() != null) {
            messagelist.addAll(response.getData());
        }
        if (messagelist != null) {
            if (messagelist != null && messagelist.size() > 0) {
                // Pull-up pages are appended, while page-one loads replace the list, so rows stay
                // in server order.
                if (isFrashNextPage) {
                    mMessageItems.addAll(messagelist);
                } else {
                    mMessageItems.clear();
                    mMessageItems.addAll(messagelist);
                }
                LogBabyShow.d("getMsgList==onSuccess" + mMessageItems.size());
                slvListView.setVisibility(View.VISIBLE);
                historymsgView.setVisibility(View.GONE);
                listEmptyView.setVisibility(View.GONE);
                // The adapter is built on the first non-empty page and reused afterwards. Later
                // pages only need notifyDataSetChanged.
                if (swipeadapter == null) {
                    swipeadapter = new NoticeMsgAdapter(mMessageItems, this,mRightWidth, listener);
                    slvListView.setAdapter(swipeadapter);
                }
                swipeadapter.notifyDataSetChanged();
            } else {
                // An empty page after the first one means no more messages. pageNo is stepped back
                // so the next pull-up asks for the same number again. For example, an empty page 3
                // sets pageNo back to 2, and the next pull-up retries page 3.
                if (pageNo > 1) {
                    displayToast("没有更多消息了");
                    pageNo--;
                    LogBabyShow.d("getMsgList==pageNo=1=" + pageNo);
                    pullswipelistview.onRefreshComplete();
                } else {
                    // An empty first page empties the list (its messages were read or deleted
                    // meanwhile) and shows the empty view.
                    mMessageItems.clear();
                    if (swipeadapter != null) {
                        swipeadapter.notifyDataSetChanged();
                    }
                    slvListView.setEmptyView(listEmptyView);
                }
            }
        }
    }

    /**
     * Swipe width handed to NoticeMsgAdapter once, when it is constructed. Changing this field
     * afterwards does not reach an adapter that already exists.
     */
    private int mRightWidth = 200;

    /**
     * 消息删除
     *
     * @param isClean  true:消息记录都清除
     */
    private void showDelDialog(final int position, final boolean isClean) {
        // isClean picks both the prompt and the request: one message through delMsg.do, or all of
        // them through delAllMsg.do.
        String s = isClean ? "确定清空消息记录么?" : "确认删除该条消息吗?";
        final NiftyDialogBuilder iscleandialog = NiftyDialogBuilder.getInstance(this);
        iscleandialog
                .withButton1Text("确定")
                .withButton2Text("取消")
                .withMessage(s)
                .withEffect(Effectstype.RotateBottom)
                .withDuration(200)
                .setButton1Click(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!isClean) {
                            // position is an adapter position, read when the confirm button is
                            // pressed.
                            deletemsgitem = (MessageItem) swipeadapter
                                    .getItem(position);
                            if(deletemsgitem != null) {
                                RequestParams requestParams = new RequestParams();
                                requestParams.add("msgId",
                                        deletemsgitem.getMsgId());
                                requestParams.add("msgType",
                                        deletemsgitem.getMsgTypeId());
                                LogBabyShow
                                        .d("ydq delete msgId=***"
                                                + deletemsgitem.getMsgId());
                                NetClient.get(MainApplication.getInstance().getConfig().host
                                        + "msg/delMsg.do", requestParams,
                                        new DeleteMsgDataHandler());
                            }
                        } else {
                            // 全部删除
                            RequestParams requestParams = new RequestParams();
                            // Clear-all always sends msgType "1", whatever the types of the listed
                            // messages.
                            requestParams.add("msgType", "1");
                            NetClient.get(MainApplication.getInstance().getConfig().host
                                    + "msg/delAllMsg.do", requestParams,
                                    new DeleteAllMsgDataHandler());

                        }
                        // The dialog closes right after the request is sent, without waiting for
                        // the server's answer.
                        iscleandialog.dismiss();
                    }
                }).setButton2Click(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iscleandialog.dismiss();
            }
        }).show();
    }

    /**
     * 删除消息回调接口
     */
    private final class DeleteMsgDataHandler extends
            CustomHttpResponseHandler<Basebean> {
        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              Basebean response) {
            // Non-200 statuses are ignored here. A null body and unknown ret codes both show the
            // generic network error.
            if (statusCode == 200) {// 网络正常返回
                if (response == null) {
                    displayToast(getResources().getString(R.string.net_error));
                } else {
                    String ret = response.getRet();
                    if ("0".equals(ret)) {
                        displayToast("删除消息成功");
                        // Resets the swiped row view stored in GlobalContent.viewMap for the
                        // deleted item. It then reloads the first page from the server rather
                        // than removing the item locally.
                        swipeadapter.initView(GlobalContent.viewMap
                                .get(deletemsgitem));
                        // Resets to page one so the reload replaces the list and drops the deleted
                        // item.
                        pageNo = 1;
                        isFrashNextPage = false;
                        sendgetNoticemsgRequest();
                        if (mMessageItems.size() <= 0) {
                            slvListView
                                    .setEmptyView(listEmptyView);
                        }
                    } else if("8006".equals(ret)){
                        displayToast("删除失败，消息已经不存在了~");
                    } else if("8007".equals(ret)){
                        displayToast("删除失败，您没有权限操作~");
                    } else {
                        displayToast(getString(R.string.net_error));
                    }
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              Throwable throwable, String errorResponse) {
            // On a transport failure, the empty placeholder is attached and a network error toast
            // is shown. The list keeps its rows.
            slvListView
                    .setEmptyView(listEmptyView);
            displayToast(getResources().getString(R.string.net_error));
        }

        @Override
        public Basebean parseJson(String src) {
            LogBabyShow.d("MessageFragmentDeleteMsg parseJson==" + src);
            Gson gson = null;
            Basebean response = null;
            try {
                gson = new Gson();
                response = gson.fromJson(src, Basebean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

    }

    /**
     * 清空消息回调接口
     */
    private final class DeleteAllMsgDataHandler extends
            CustomHttpResponseHandler<Basebean> {
        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              Basebean response) {
            // Clear-all empties the list locally instead of reloading. swipeadapter is non-null
            // here, because the clear dialog opens only when mMessageItems has items, and only
            // processData fills it, building the adapter as it does.
            if (statusCode == 200) {// 网络正常返回
                if (response == null) {
                    displayToast(getString(R.string.net_error));
                } else {
                    String ret = response.getRet();
                    if ("0".equals(ret)) {
                        mMessageItems.clear();
                        swipeadapter
                                .notifyDataSetChanged();
                        slvListView
                                .setEmptyView(listEmptyView);
                    } else if("8006".equals(ret)){
                        displayToast("删除失败，消息已经不存在了~");
                    } else if("8007".equals(ret)){
                        displayToast("删除失败，您没有权限操作~");
                    } else {
                        displayToast(getString(R.string.net_error));
                    }
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              Throwable throwable, String errorResponse) {
            // On failure, the empty placeholder is attached and an error toast is shown, but the
            // loaded messages stay on screen.
            slvListView
                    .setEmptyView(listEmptyView);
            displayToast(getResources().getString(R.string.net_error));
        }


        @Override
        public Basebean parseJson(String src) {
            LogBabyShow.d("MessageFragmentDeleteMsg parseJson==" + src);
            Gson gson = null;
            Basebean response = null;
            try {
                gson = new Gson();
                response = gson.fromJson(src, Basebean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

    }
}
