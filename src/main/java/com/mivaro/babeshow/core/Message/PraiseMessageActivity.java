/*
 * Shows a paged list of comment and praise messages that the user can refresh, page through,
 * delete one at a time or all at once, and tap to open the matching content screen.
 * GethistMsgRequest fetches a page, and GethistMsgDataHandler passes it to processData, which
 * merges it into mMessageItems. That list is shared by reference with the adapter, and the delete
 * handlers and onItemClick also change it in place. Each raw list reply is cached per page and
 * replayed when the network fails. On leaving, every loaded message is reported as read, then
 * either HomeActivity opens or a result code is set.
 */
package com.mivaro.babeshow.core.Message;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.Message.adapter.PraisecommMsgAdapter;
import com.mivaro.babeshow.core.Message.model.GetPicDetail;
import com.mivaro.babeshow.core.Message.ui.PullToRefreshSwipeListView;
import com.mivaro.babeshow.core.album.AlbumItemActivity;
import com.mivaro.babeshow.core.album.CommentActivity;
import com.mivaro.babeshow.core.album.model.Picture;
import com.mivaro.babeshow.core.babyshow.activity.BabyShowCommentActivity;
import com.mivaro.babeshow.core.home.HomeActivity;
import com.mivaro.babeshow.core.home.model.GlobalContent;
import com.mivaro.babeshow.core.home.model.MessageList;
import com.mivaro.babeshow.core.home.model.ReadMessage;
import com.mivaro.babeshow.core.home.ui.SwipeListView;
import com.mivaro.babeshow.core.mine.model.MessageItem;
import com.mivaro.babeshow.core.netcache.ACache;
import com.mivaro.babeshow.core.talk.TalkCommentDetailActivity;
import com.mivaro.babeshow.core.talk.TalkDetailActivity;
import com.mivaro.babeshow.model.Basebean;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;
import com.mivaro.babeshow.utils.LogBabyShow;

import java.util.ArrayList;
import java.util.List;

import lib.niftymodaldialogeffects.Effectstype;
import lib.niftymodaldialogeffects.NiftyDialogBuilder;
import lib.pullrefresh.PullToRefreshBase;

import org.apache.http.Header;

public class PraiseMessageActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Prefix for the log lines written by the handlers below.
     */
    private String TAG = "HistoryMessageActivity==";
    private TextView mDeleteImg;
    private ImageView mBackImg;
    private PullToRefreshSwipeListView pullswipelistview;
    /**
     * 上拉刷新标识位
     */
    private boolean isFrashNextPage = false;
    private RelativeLayout list_footer;
    /**
     * Page requested next: starts at 1, pull-down resets it to 1, pull-up raises it before the
     * request, and an empty or uncached page steps it back.
     */
    private int pageNo = 1;
    /**
     * Page size sent as pageCnt with every list request.
     */
    private int pageCnt = 20;
    private SwipeListView slvListView;
    private String MSGTYPE_UPLOAD = "1";
    private String MSGTYPE_COMMENT = "2";
    private String MSGTYPE_JOIN = "3";
    /**
     * Passed to setResult as the result code (0x0b, which is 11) when the screen closes without
     * fromSysMsg.
     */
    private int MSGREQUEST_COMMENT = 0x0b;
    private PraisecommMsgAdapter swipeadapter;
    /**
     * Width handed to the adapter along with the delete listener.
     */
    private int mRightWidth = 200;
    /**
     * Shared with the adapter by reference, so every change made here only needs
     * notifyDataSetChanged to show.
     */
    private List<MessageItem> mMessageItems = new ArrayList<MessageItem>();
    private View listEmptyView;
    private TextView tVEmptyView;
    /**
     * Set from the intent extra of the same name; when true, leaving opens HomeActivity instead of
     * returning a result.
     */
    private boolean fromSysMsg;
    /**
     * Item of the latest single delete request; DeleteMsgDataHandler reads it when the reply
     * arrives, so a second delete started before the first answers replaces it.
     */
    private MessageItem deletemsgitem;
    /**
     * Created once in initview, shown by each list request and dismissed by GethistMsgDataHandler
     * on success or failure.
     */
    Dialog dialog; //加载提示框

    /**
     * Views and the dialog are bound before the first request because the request shows the dialog
     * and its handler touches the list views; the extras are read afterwards and only matter when
     * leaving.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historymsg);
        initview();
        GethistMsgRequest();
        initData();
    }

    /**
     * Redraws rows on return, so a read state set in onItemClick before a detail screen opened
     * shows up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The adapter exists only after the first non-empty page, hence the null check.
        if (swipeadapter !=  null){
            swipeadapter.notifyDataSetChanged();
        }
        StatService.onPageStart(PraiseMessageActivity.this,"评论点赞消息页面");
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(PraiseMessageActivity.this,"评论点赞消息页面");

    }

    /**
     * Binds the views and enables pulling in both directions, with separate labels for pull-down
     * and pull-up.
     */
    private void initview() {
        dialog = getLoadingDialog(this, "正在加载...", true);
        pullswipelistview = (PullToRefreshSwipeListView) this.findViewById(R.id.pull_histswipelistview);
        pullswipelistview.setMode(PullToRefreshBase.Mode.BOTH);
        pullswipelistview.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");// 下拉时显示的内容
        pullswipelistview.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");// 上拉时显示的内容
        slvListView = pullswipelistview.getRefreshableView();
        mBackImg = (ImageView) findViewById(R.id.tv_mobileback);
        mDeleteImg = (TextView) findViewById(R.id.clean_message);
        listEmptyView = findViewById(R.id.messagelist_empty);
        tVEmptyView = (TextView) findViewById(R.id.empty_text);
        tVEmptyView.setText("暂无未读消息");
        slvListView.setOnItemClickListener(this);
        mBackImg.setOnClickListener(this);
        mDeleteImg.setOnClickListener(this);
        // Pull-down reloads page 1 and replaces the list; pull-up asks for the next page and
        // appends to it. isFrashNextPage tells processData which of the two happens.
        pullswipelistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<SwipeListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                isFrashNextPage = false;
                pageNo = 1;
                GethistMsgRequest();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                isFrashNextPage = true;
                pageNo++;
                LogBabyShow.d("getMsgList==pageNo=2=" + pageNo);
                GethistMsgRequest();
            }

        });
    }

    /**
     * Only the fromSysMsg flag is kept; when it is set the other three extras are read, but their
     * values are not stored.
     */
    private void initData() {
        fromSysMsg = this.getIntent().getBooleanExtra("fromSysMsg", false);
        if (fromSysMsg) {
            this.getIntent().getStringExtra("sysmsgurl");
            this.getIntent().getStringExtra("sysmsgid");
            this.getIntent().getStringExtra("sysmsgtype");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_mobileback:
                // Reports every loaded message as read before leaving; onBackPressed runs the same
                // steps.
                readmsg();
                if (fromSysMsg) {
                    Intent it = new Intent(this, HomeActivity.class);
                    it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(it);
                } else {
                    setResult(MSGREQUEST_COMMENT);
                }
                finish();
                break;
            case R.id.clean_message:
                // The position argument is ignored when isClean is true; confirming clears all
                // messages.
                showDelDialog(0, true);
                break;
        }
    }


    /**
     * Sends pageNo and pageCnt to the comment message list endpoint; the reply goes to
     * GethistMsgDataHandler.
     */
    private void GethistMsgRequest() {
        RequestParams requestParams = new RequestParams();
        LogBabyShow.d("getMsgList==pageNo=6=" + pageNo);
        requestParams.add("pageNo", String.valueOf(pageNo));
        requestParams.add("pageCnt", String.valueOf(pageCnt));
        // The dialog exists after initview, so it is shown for every page request, including
        // pull-to-refresh ones.
        if (dialog != null) {
            dialog.show();
        }
        NetClient.get(MainApplication.getInstance().getConfig().host + "msg/getCommentMsgList.do", requestParams,
                new GethistMsgDataHandler());
    }

    /**
     * Turns list replies into processData calls and keeps a per-page cache of the raw JSON, which
     * serves as a fallback when the request fails.
     */
    private final class GethistMsgDataHandler extends CustomHttpResponseHandler<MessageList> {
        @Override
        public void onSuccess(int statusCode, Header[] headers, MessageList response) {
            // Ends the pull animation first, so neither direction stays spinning whatever branch
            // follows.
            pullswipelistview.onRefreshComplete();
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // Status -1 marks the cached-data path from onFailure, so the ret check is skipped. A
            // 200 reply is used only when ret is "0"; other ret values show the server message,
            // and a null reply or another status does nothing.
            if (statusCode == -1) {
                processData(response);
            } else {
                if (statusCode == 200 && response != null) {
                    String ret = response.getRet();
                    if ("0".equals(ret)) {
                        processData(response);
                    } else {
                        displayToast(response.getMsg());
                    }
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            pullswipelistview.onRefreshComplete();
            // Sets the empty view before the fallback so the list has one even if no cache exists.
            slvListView.setEmptyView(listEmptyView);
            // 网络失败时使用缓存数据
            ACache mCache = getmCache();
            // Looks up the raw JSON that parseJson saved under host, path and the current pageNo,
            // e.g. "...getCommentMsgList.do?pageNo=2" for the second page; a hit is parsed and
            // replayed through onSuccess with status -1.
            String src = mCache.getAsString(MainApplication.getInstance().getConfig().host + "msg/getCommentMsgList.do?pageNo=" + pageNo);
            if (src != null) {
                onSuccess(-1, null, parseJson(src));
            } else if (pageNo > 1) {
                // Pull-up raises pageNo before the request; without that page cached a failure
                // steps it back, so the next pull-up asks for the same page again.
                pageNo -= 1;
            }
        }


        /**
         * Stores the raw text under the current pageNo key before parsing, so text Gson rejects is
         * cached too. Parse errors yield null, which processData treats as an empty page.
         */
        @Override
        public MessageList parseJson(String src) {
            LogBabyShow.d(TAG + "getCommentMsgList parseJson==" + src);
            ACache mCache = getmCache();
            mCache.put(MainApplication.getInstance().getConfig().host + "msg/getCommentMsgList.do?pageNo=" + pageNo, src);
            MessageList data = null;
            try {
                Gson gson = new Gson();
                data = gson.fromJson(src, MessageList.class);
            } catch (Exception e) {
                e.printStackTrace();
                data = null;
            }
            return data;
        }
    }

    /**
     * Merges one page into mMessageItems: it appends when paging up and replaces the list
     * otherwise. An empty page past the first shows a toast and steps pageNo back; e.g. a pull-up
     * from 2 to 3 that returns nothing leaves pageNo at 2, so the next pull-up asks for 3 again.
     * An empty first page sets the empty view.
     */
    private void processData(MessageList response) {

        List<MessageItem> items = new ArrayList<MessageItem>();
        if (response != null && response.getData() != null) {
            items.addAll(response.getData());
        }
        if (items != null && items.size() > 0) {
            LogBabyShow.d("getMsgList==pageNo=1=listsize=1=" + items.size());
            if (isFrashNextPage) {
                mMessageItems.addAll(items);
            } else {
                mMessageItems.clear();
                mMessageItems.addAll(items);
            }
            // Shows the list and hides the empty view, which a previous empty reply or failure may
            // have attached.
            slvListView.setVisibility(View.VISIBLE);
            listEmptyView.setVisibility(View.GONE);
            // Built once on the first non-empty page; later pages reach it through the shared
            // list, so only a notify follows.
            if (swipeadapter == null) {
                swipeadapter = new PraisecommMsgAdapter(mMessageItems, this, mRightWidth, listener);
                slvListView.setAdapter(swipeadapter);
            }
            swipeadapter.notifyDataSetChanged();


        } else {
            if (pageNo > 1) {
                displayToast("没有更多消息了");
                pageNo -= 1;
                LogBabyShow.d("getMsgList==pageNo=1=" + pageNo);
                pullswipelistview.onRefreshComplete();
            } else {
                slvListView.setEmptyView(listEmptyView);
            }

        }
    }

    /**
     * Joins every loaded message as id#type followed by a dash, e.g. ids 5 and 7 with types 2 and
     * 6 give "5#2-7#6-", with the trailing dash kept. An empty list sends an empty string.
     */
    private void readmsg() {
        StringBuffer idstr = new StringBuffer();
        for (int i = 0; i < mMessageItems.size(); i++) {
            idstr.append(mMessageItems.get(i).getMsgId());
            idstr.append("#");
            idstr.append(mMessageItems.get(i).getMsgTypeId());
            idstr.append("-");
        }
        readMsgRequest(idstr.toString());
    }

    /**
     * Same id#type form for one message, without a trailing dash.
     */
    private void readonemsg(String msgId, String msgTypeId) {
        StringBuffer idstr = new StringBuffer();
        idstr.append(msgId);
        idstr.append("#");
        idstr.append(msgTypeId);
        readMsgRequest(idstr.toString());
    }

    /**
     * Posts the joined ids as msgIds; the reply is only logged, and a failed request shows the
     * network error toast.
     */
    private void readMsgRequest(String msgId) {
        RequestParams params = new RequestParams();
        params.add("msgIds", msgId);
        LogBabyShow.d(TAG + "===readmsgid==" + msgId);
        NetClient.post(MainApplication.getInstance().getConfig().host + "msg/readMsg.do?", params, new ReadMsgDataHandler());
    }

    /**
     * Handles the read-state reply; a successful reply changes nothing on screen.
     */
    private final class ReadMsgDataHandler extends CustomHttpResponseHandler<ReadMessage> {
        @Override //数据请求成功返回数据
        public void onSuccess(int statusCode, Header[] headers, ReadMessage response) {
            LogBabyShow.d(TAG + "onSuccess ReadMsgDataHandler= ");
            if (statusCode == 200 && response != null) {
                response.getMsg();
                String ret = response.getRet();
                if ("0".equals(ret)) {
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
            displayToast(R.string.net_error);
        }

        @Override
        public ReadMessage parseJson(String src) {
            LogBabyShow.d(TAG + "parseJson ReadMsgDataHandler= " + src);
            ReadMessage data = null;
            try {
                Gson gson = new Gson();
                data = gson.fromJson(src, ReadMessage.class);
            } catch (Exception e) {
                e.printStackTrace();
                data = null;
            }
            return data;
        }
    }


    /**
     * Same steps as the back button: report all as read, then open HomeActivity or set the result,
     * and close.
     */
    @Override
    public void onBackPressed() {
        readmsg();
        if (fromSysMsg) {
            Intent it = new Intent(this, HomeActivity.class);
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(it);
        } else {
            setResult(MSGREQUEST_COMMENT);
        }
        finish();
        super.onBackPressed();
    }

    /**
     * Swipe delete: sends msgId and msgType of the item at the adapter position right away,
     * without the confirm dialog, and stores the item in deletemsgitem for the handler.
     */
    private PraisecommMsgAdapter.OnItemDeleteClickListener listener = new PraisecommMsgAdapter.OnItemDeleteClickListener() {

        @Override
        public void onRightClick(View v, int position) {
            deletemsgitem = (MessageItem) swipeadapter.getItem(position);
            if (deletemsgitem != null) {
                RequestParams requestParams = new RequestParams();
                requestParams.add("msgId", deletemsgitem.getMsgId());
                requestParams.add("msgType", deletemsgitem.getMsgTypeId());
                LogBabyShow.d("ydq delete msgId=***" + deletemsgitem.getMsgId());
                NetClient.get(MainApplication.getInstance().getConfig().host + "msg/delMsg.do", requestParams, new DeleteMsgDataHandler());
            }
        }

    };

    /**
     * Ret values 8006 and 8007 each get their own toast; any other nonzero ret, or a null reply,
     * shows the network error; non-200 statuses are ignored.
     */
    private final class DeleteMsgDataHandler extends CustomHttpResponseHandler<Basebean> {
        @Override //数据请求成功返回数据
        public void onSuccess(int statusCode, Header[] headers, Basebean response) {
            if (statusCode == 200) {
                if (response == null) {
                    displayToast(getResources().getString(R.string.net_error));
                } else {
                    String ret = response.getRet();
                    if ("0".equals(ret)) {
                        displayToast("删除消息成功");
                        // On ret "0", the row's view is looked up in GlobalContent.viewMap by the
                        // deleted item and passed to the adapter's initView before the item leaves
                        // the list.
                        swipeadapter.initView(GlobalContent.viewMap.get(deletemsgitem));
                        mMessageItems.remove(deletemsgitem);
                        swipeadapter.setList(mMessageItems);
                        swipeadapter.notifyDataSetChanged();
                        // Once the last row is gone, the empty view takes its place.
                        if (mMessageItems.size() <= 0) {
                            slvListView.setEmptyView(listEmptyView);
                        }

                    } else if ("8006".equals(ret)) {
                        displayToast("删除失败，消息已经不存在了~");
                    } else if ("8007".equals(ret)) {
                        displayToast("删除失败，您没有权限操作~");
                    } else {
                        displayToast(getString(R.string.net_error));
                    }
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
            // A failed delete also attaches the empty view; the rows stay as they were.
            slvListView.setEmptyView(listEmptyView);
            displayToast(getResources().getString(R.string.net_error));
            LogBabyShow.d(TAG + "DeleteMsg onFailure");
        }

        @Override
        public Basebean parseJson(String src) {
            LogBabyShow.d(TAG + "DeleteMsg parseJson==" + src);
            Basebean message = null;
            try {
                Gson gson = new Gson();
                message = gson.fromJson(src, Basebean.class);
            } catch (Exception e) {
                e.printStackTrace();
                message = null;
            }
            return message;
        }
    }

    /**
     * Local rows are cleared only after the server answers ret "0"; errors are handled the same
     * way as in DeleteMsgDataHandler.
     */
    private final class DeleteAllMsgDataHandler extends CustomHttpResponseHandler<Basebean> {
        @Override //数据请求成功返回数据
        public void onSuccess(int statusCode, Header[] headers, Basebean response) {
            if (statusCode == 200) {
                if (response == null) {
                    displayToast(getResources().getString(R.string.net_error));
                } else {
                    String ret = response.getRet();
                    if ("0".equals(ret)) {
                        mMessageItems.clear();
                        swipeadapter.notifyDataSetChanged();
                        slvListView.setEmptyView(listEmptyView);
                    } else if ("8006".equals(ret)) {
                        displayToast("删除失败，消息已经不存在了~");
                    } else if ("8007".equals(ret)) {
                        displayToast("删除失败，您没有权限操作~");
                    } else {
                        displayToast(getString(R.string.net_error));
                    }
                }

            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
            slvListView.setEmptyView(listEmptyView);
            displayToast(getResources().getString(R.string.net_error));
        }

        @Override
        public Basebean parseJson(String src) {
            LogBabyShow.d(TAG + "DeleteMsg parseJson==" + src);
            Basebean message = null;
            try {
                Gson gson = new Gson();
                message = gson.fromJson(src, Basebean.class);
            } catch (Exception e) {
                e.printStackTrace();
                message = null;
            }
            return message;
        }
    }

    /**
     * Confirm dialog: button 1 deletes the item at position, or clears all when isClean is true,
     * and button 2 only closes the dialog; both buttons close it.
     */
    private void showDelDialog(final int position, final boolean isClean) {
        String s;
        if (isClean) {
            s = "确定清空消息记录么?";
        } else {
            s = "确认删除该条消息吗?";
        }
        final NiftyDialogBuilder iscleandialog = NiftyDialogBuilder.getInstance(this);
        iscleandialog.withButton2Text("取消").withButton1Text("确定").withMessage(s)
                .withEffect(Effectstype.RotateBottom)
                .withDuration(200)
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!isClean) {
                            // The dialog path sends the same request as the swipe listener, again
                            // taking the adapter position as given.
                            deletemsgitem = (MessageItem) swipeadapter.getItem(position);
                            if (deletemsgitem != null) {
                                RequestParams requestParams = new RequestParams();
                                requestParams.add("msgId", deletemsgitem.getMsgId());
                                requestParams.add("msgType", deletemsgitem.getMsgTypeId());
                                LogBabyShow.d("ydq delete msgId=***" + deletemsgitem.getMsgId());
                                NetClient.get(MainApplication.getInstance().getConfig().host + "msg/delMsg.do", requestParams, new DeleteMsgDataHandler());
                            }
                        } else {
                            // Clear-all is sent only while rows are loaded, with msgType fixed to
                            // "2"; with an empty list the dialog simply closes.
                            if (mMessageItems.size() > 0) {
                                RequestParams requestParams = new RequestParams();
                                requestParams.add("msgType", "2");
                                NetClient.get(MainApplication.getInstance().getConfig().host + "msg/delAllMsg.do", requestParams, new DeleteAllMsgDataHandler());
                            }
                        }
                        iscleandialog.dismiss();
                    }

                }).setButton2Click(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iscleandialog.dismiss();
            }
        }).show();
    }


    /**
     * Rows run one ahead of mMessageItems, so position 1 maps to item 0. The item is marked read
     * locally with state "1" before routing by type; types outside the listed five stop there.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MessageItem clicktemsgitem = mMessageItems.get(position - 1);
        String msgtype = clicktemsgitem.getMsgTypeId();
        clicktemsgitem.getMsgId();
        mMessageItems.get(position - 1).setMsgState("1");
        LogBabyShow.d("getHistory click==position=" + position);
        LogBabyShow.d("getHistory click==msgtype=" + msgtype);
        clicktemsgitem.getMsgId();
        //消息条目跳转规则:
        //1.msgType==2 评论消息：请求图片详情后跳转
        //2.msgType==6 爆照被赞：点击进入“大图界面”
        //3.msgType==8 话题被赞消息：点击进入“话题详情界面”
        //4.msgType==9 话题评论被赞消息：点击进入“评论中心”
        //5.msgType==10话题被评论消息：点击进入“评论中心”
        if ("2".equals(msgtype)) {
            // Type 2 needs the picture details first; GetPicDetailsDataHandler then picks the
            // screen.
            sendGetPicRequest(clicktemsgitem.getMsgPicIds());
        } else if ("6".equals(msgtype)) {
            Intent intent = new Intent(PraiseMessageActivity.this, AlbumItemActivity.class);
            // The index is -1 (no place in a list), and msgPicIds goes in as diaryId.
            intent.putExtra("index", -1);
            intent.putExtra("diaryId", clicktemsgitem.getMsgPicIds());
            startActivity(intent);

        } else if ("8".equals(msgtype)) {
            // For types 8, 9 and 10, msgPicIds carries the value sent as targeturl; an empty value
            // shows a not-found toast instead of opening a screen.
            if (!TextUtils.isEmpty(clicktemsgitem.getMsgPicIds())) {
                Intent intent = new Intent(PraiseMessageActivity.this, TalkDetailActivity.class);
                intent.putExtra("targeturl", clicktemsgitem.getMsgPicIds());
                LogBabyShow.d("click=8=targeturl=" + clicktemsgitem.getMsgPicIds());
                intent.putExtra("fromMsg", true);
                startActivity(intent);
            } else {
                displayToast("你访问的内容不存在");
            }
        } else if ("9".equals(msgtype)) {
            if (!TextUtils.isEmpty(clicktemsgitem.getMsgPicIds())) {
                Intent intent = new Intent(this, TalkCommentDetailActivity.class);
                LogBabyShow.d("click=9=targeturl=" + clicktemsgitem.getMsgPicIds());
                intent.putExtra("targeturl", clicktemsgitem.getMsgPicIds());
                intent.putExtra("fromMsg", true);
                startActivity(intent);
            } else {
                displayToast("你访问的内容不存在");
            }
        } else if ("10".equals(msgtype)) {
            if (!TextUtils.isEmpty(clicktemsgitem.getMsgPicIds())) {
                Intent intent = new Intent(this, TalkCommentDetailActivity.class);
                intent.putExtra("targeturl", clicktemsgitem.getMsgPicIds());
                LogBabyShow.d("click=10=targeturl=" + clicktemsgitem.getMsgPicIds());
                intent.putExtra("fromMsg", true);
                startActivity(intent);
            } else {
                displayToast("你访问的内容不存在");
            }
        }

    }

    /**
     * 请求图片详情
     *
     * @param picId
     */
    private void sendGetPicRequest(String picId) {
        // The reply goes to GetPicDetailsDataHandler.
        RequestParams requestParams = new RequestParams();
        requestParams.add("picId", picId);
        NetClient.get(MainApplication.getInstance().getConfig().host + "picture/getPicDetail.do?", requestParams, new GetPicDetailsDataHandler());
    }

    /**
     * GetPicDetails接口返回详情数据
     */
    private final class GetPicDetailsDataHandler extends CustomHttpResponseHandler<GetPicDetail> {
        /**
         * Opens a screen only for a 200 reply with ret "0". A picture with picDeleted "1" shows
         * the unconnectresourse toast. Otherwise picType picks the target: 1 and 4 go to
         * CommentActivity, 2 and 3 to BabyShowCommentActivity with index -1, and 6 to
         * AlbumItemActivity with comment set; any other type opens nothing.
         */
        @Override
        public void onSuccess(int statusCode, Header[] headers, GetPicDetail response) {

            if (statusCode == 200) {
                if (response != null) {
                    String ret = response.getRet();
                    String msg = response.getMsg();
                    if ("0".equals(ret)) {
                        Picture picItem = response.getData();
                        if ("1".equals(picItem.getPicDeleted())) {
                            //资源图片或视频已被删除
                            displayToast(com.mivaro.babeshow.R.string.unconnectresourse);
                            return;
                        }
                        if (1 == picItem.getPicType()) {
                            Intent it = new Intent(PraiseMessageActivity.this, CommentActivity.class);
                            it.putExtra("from", "msg");
                            it.putExtra("picture", picItem);
                            startActivity(it);
                        } else if (2 == picItem.getPicType() || 3 == picItem.getPicType()) {
                            Intent intent = new Intent(PraiseMessageActivity.this, BabyShowCommentActivity.class);
                            intent.putExtra("from", "msg");
                            intent.putExtra("index", -1);
                            intent.putExtra("picture", picItem);
                            startActivity(intent);
                        } else if (picItem.getPicType() == 6) {
                            Intent intent = new Intent(PraiseMessageActivity.this, AlbumItemActivity.class);
                            intent.putExtra("index", -1);
                            intent.putExtra("diary", picItem);
                            intent.putExtra("comment", true);
                            startActivity(intent);
                        } else if (picItem.getPicType() == 4) {
                            Intent intent = new Intent(PraiseMessageActivity.this, CommentActivity.class);
                            intent.putExtra("picture", picItem);
                            intent.putExtra("from", "msg");
                            startActivity(intent);
                        }
                    } else {
                        // These four ret codes share the unconnectresourse toast; any other
                        // nonzero ret shows the server message.
                        if ("400002".equals(ret) || "400015".equals(ret) || "200030".equals(ret)|| "400016".equals(ret)) {
                            displayToast(com.mivaro.babeshow.R.string.unconnectresourse);
                        } else {
                            displayToast(msg);
                        }
                    }
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
            LogBabyShow.d(TAG + "GetPicDetails onFailure");
            displayToast(R.string.net_error);
        }

        /**
         * Parse errors yield null, and onSuccess then does nothing.
         */
        @Override
        public GetPicDetail parseJson(String src) {
            LogBabyShow.d(TAG + "GetPicDetails parseJson==" + src);
            GetPicDetail data = null;
            try {
                Gson gson = new Gson();
                data = gson.fromJson(src, GetPicDetail.class);
            } catch (Exception e) {
                e.printStackTrace();
                data = null;
            }
            return data;
        }
    }
}
