/*
 * Shows the user's message history as a paged, swipe-to-delete list fetched from the server.
 * Pulling down reloads page 1 and replaces the list, while pulling up requests the next page with
 * the last server refreshTime and appends it. Each raw response body is cached per page number,
 * and a failed page load replays that cached body through the success path with status -1. Deletes
 * go to the server first, and the item leaves the local list only after the server reports
 * success. Tapping a row opens a screen chosen by message type; comment messages first fetch the
 * picture detail, whose picType picks the target screen.
 */
package com.mivaro.babeshow.core.Message;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.Message.model.GetPicDetail;
import com.mivaro.babeshow.core.Message.ui.PullToRefreshSwipeListView;
import com.mivaro.babeshow.core.album.AlbumItemActivity;
import com.mivaro.babeshow.core.album.CommentActivity;
import com.mivaro.babeshow.core.album.model.Picture;
import com.mivaro.babeshow.core.babyshow.activity.BabyShowCommentActivity;
import com.mivaro.babeshow.core.home.SaleActivity;
import com.mivaro.babeshow.core.home.adapter.SwipListViewAdapter;
import com.mivaro.babeshow.core.home.model.GlobalContent;
import com.mivaro.babeshow.core.home.model.HistMessageList;
import com.mivaro.babeshow.core.home.ui.SwipeListView;
import com.mivaro.babeshow.core.mine.model.MessageItem;
import com.mivaro.babeshow.core.netcache.ACache;
import com.mivaro.babeshow.model.Basebean;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;
import com.mivaro.babeshow.utils.FunctionUtil;
import com.mivaro.babeshow.utils.LogBabyShow;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import lib.niftymodaldialogeffects.Effectstype;
import lib.niftymodaldialogeffects.NiftyDialogBuilder;
import lib.pullrefresh.PullToRefreshBase;

import org.apache.http.Header;

public class HistoryMessageActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private ImageView mBackImg;
	private PullToRefreshSwipeListView pullswipelistview;
	private SwipeListView slvListView;
	private RelativeLayout list_footer;
	/**
	 * True while the pending load is a pull-up page, which makes processData append rather than
	 * replace; pull-down sets it false.
	 */
	private boolean isFrashNextPage;
	private SwipListViewAdapter swipeadapter;
	private String TAG = "HistoryMessageActivity==";
	/**
	 * Page number sent with each list request; it also forms the cache key, so it must match the
	 * page being loaded when a response or failure arrives.
	 */
	private int pageNo = 1;
	private int pageCnt = 20;
	/**
	 * Server-supplied time sent with pull-up requests; it is only updated from appended pages, so
	 * it stays empty until the first successful pull-up.
	 */
	private String refreshTime = "";
	private String MSGTYPE_UPLOAD = "1";
	private String MSGTYPE_COMMENT = "2";
	private String MSGTYPE_JOIN = "3";
	/**
	 * Width handed to the adapter for the swipe-revealed delete area.
	 */
	private int mRightWidth = 200;
	/**
	 * Backing list for the adapter; every load, delete and clear changes this one list before
	 * notifying the adapter.
	 */
	private List<MessageItem> mMessageItems = new ArrayList<MessageItem>();
	/**
	 * Item whose delete request is in flight; DeleteMsgDataHandler reads it to remove the same
	 * item once the server confirms.
	 */
	private MessageItem deletemsgitem;
	private View listEmptyView;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_historymsg);
		initview();
		// First load asks for page 1 with an empty refreshTime, the same request a pull-down
		// makes.
		GethistMsgRequest("");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page-view tracking for the analytics service; each onResume call is paired with the
		// onPause call below under the same page name.
		StatService.onResume("历史消息页面");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause("历史消息页面");
	}

	private void initview() {
		pullswipelistview = (PullToRefreshSwipeListView) findViewById(R.id.pull_histswipelistview);

		// BOTH enables the pull-down and the pull-up gestures, which the listener below maps to
		// reload and next page.
		pullswipelistview.setMode(PullToRefreshBase.Mode.BOTH);
		pullswipelistview.getLoadingLayoutProxy(true, false)
				.setPullLabel("下拉刷新");
		pullswipelistview.getLoadingLayoutProxy(false, true)
				.setPullLabel("上拉加载");
		slvListView = pullswipelistview.getRefreshableView();
		mBackImg = (ImageView) findViewById(R.id.tv_mobileback);
		listEmptyView = findViewById(R.id.messagelist_empty);
		View EmptyhistMessageView = findViewById(R.id.empty_histmessage);
		View emptyadsMessageView = findViewById(R.id.empty_msgads);
		emptyadsMessageView.setVisibility(View.GONE);
		EmptyhistMessageView.setVisibility(View.GONE);
		slvListView.setOnItemClickListener(this);
		mBackImg.setOnClickListener(this);
		pullswipelistview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<SwipeListView>() {
					public void onPullDownToRefresh(
							PullToRefreshBase refreshView) {
						isFrashNextPage = false;
						pageNo = 1;
						GethistMsgRequest("");
					}

					public void onPullUpToRefresh(PullToRefreshBase refreshView) {
						isFrashNextPage = true;
						// pageNo is raised before the request so the response and any cache lookup
						// on failure both use the new page; onFailure steps it back when nothing
						// could be shown.
						pageNo = pageNo + 1;
						GethistMsgRequest(refreshTime);
					}
				});
	}

	/**
	 * Swipe delete: the position comes from the adapter, so it is used without the header offset
	 * that onItemClick applies.
	 */
	private SwipListViewAdapter.OnItemDeleteClickListener listener = new SwipListViewAdapter.OnItemDeleteClickListener() {
		@Override
		public void onRightClick(View v, int position) {
			deletemsgitem = (MessageItem) swipeadapter.getItem(position);
			if (null != deletemsgitem) {
				RequestParams param = new RequestParams();
				param.add("msgId", deletemsgitem.getMsgId());
				param.add("msgType", deletemsgitem.getMsgTypeId());
				LogBabyShow.d("xyz delete msgId=***" + deletemsgitem.getMsgId());
				NetClient.get(MainApplication.getInstance().getConfig().host
						+ "msg/delMsg.do", param,
						new DeleteMsgDataHandler());
			}

		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_mobileback:
			finish();
			break;
		}
	}

	private void GethistMsgRequest(String fresttime) {
		RequestParams param = new RequestParams();
		param.add("pageNo", String.valueOf(pageNo));
		param.add("pageCnt", String.valueOf(pageCnt));
		// An empty refreshTime is sent for first loads and pull-downs; pull-ups pass the stored
		// value.
		param.add("refreshTime", fresttime);
		NetClient.get(MainApplication.getInstance().getConfig().host
				+ "msg/getHistroyMsgList.do?",
				param, new GethistMsgDataHandler());
	}

	private final class GethistMsgDataHandler extends
			CustomHttpResponseHandler<HistMessageList> {
		@Override
		public void onSuccess(final int statusCode, final Header[] headers,
				final HistMessageList response) {
			// Stops the refresh indicator before any checks, so it ends even when the response is
			// null or carries a non-zero ret.
			pullswipelistview.onRefreshComplete();
			// -1 marks data served from the local cache
			if (statusCode == -1) {
				processData(response);
			} else if (statusCode == HttpURLConnection.HTTP_OK) {
				if (null != response) {
					String responseRet = response.getRet();
					// Only ret "0" updates the list; other results leave the current items
					// untouched.
					if ("0".equals(responseRet)) {
						processData(response);
					}
				}
			}
		}

		@Override
		public void onFailure(final int statusCode, final Header[] headers,
				final Throwable throwable, final String errorResponse) {
			pullswipelistview.onRefreshComplete();
			slvListView.setEmptyView(listEmptyView);
			ACache mCache = HistoryMessageActivity.getmCache();
			// The cache key is the list URL plus the current pageNo and omits refreshTime, so a
			// page is found by number alone; with pageNo 3 after a pull-up it looks up the stored
			// body for page 3.
			String res = mCache.getAsString(MainApplication.getInstance()
					.getConfig().host
					+ "msg/getHistroyMsgList.do?pageNo=" + pageNo);
			if (res != null) {
				// Replaying the cached body calls parseJson, which stores the same body again, and
				// then goes through the -1 branch straight to processData without checking ret.
				onSuccess(-1, null, parseJson(res));
			} else if (isFrashNextPage && pageNo > 1) {
				// 上拉失败且没有这页的缓存：退回页码，下次上拉再取这一页
				pageNo = pageNo - 1;
			}
		}

		@Override
		public HistMessageList parseJson(String responseBody) {
			LogBabyShow.d(TAG + "GethistMsg parseJson==" + responseBody);
			HistMessageList broadCastBean = null;
			ACache mCache = HistoryMessageActivity.getmCache();
			// Every body the server returns is cached under its page before parsing, including
			// responses whose ret is not "0".
			mCache.put(MainApplication.getInstance().getConfig().host
					+ "msg/getHistroyMsgList.do?pageNo=" + pageNo, responseBody);
			try {
				Gson gson = new Gson();
				broadCastBean = gson.fromJson(responseBody,
						HistMessageList.class);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return broadCastBean;
		}

	}

	private void processData(HistMessageList response) {
		LogBabyShow.d("getHistroyMsgList==onSuccess");
		List<MessageItem> smessageitem = new ArrayList<MessageItem>();
		// Each level is null-checked, so a missing data object or list yields an empty page
		// instead of an exception.
		if (response != null && response.getData() != null && response.getData().getAccountMsgList() != null) {
			smessageitem.addAll(response.getData().getAccountMsgList());
		}
		LogBabyShow.d("getHistroyMsgList==mMessageItems size=" + mMessageItems.size());
		if (null != smessageitem && smessageitem.size() > 0) {
			if (isFrashNextPage) {
				// Only appended pages update refreshTime; e.g. after page 1 loads, the first
				// pull-up sends an empty refreshTime and the page-2 response supplies the value
				// for page 3.
				refreshTime = response.getData().getRefreshTime();
				mMessageItems.addAll(smessageitem);
			} else {
				mMessageItems.clear();
				mMessageItems.addAll(smessageitem);
			}
			LogBabyShow.d("getHistroyMsgList==onSuccess"
							+ mMessageItems.size());
			slvListView.setVisibility(View.VISIBLE);
			listEmptyView.setVisibility(View.GONE);
			// The adapter is built once from mMessageItems and kept; later loads only notify it.
			if (swipeadapter == null) {
				swipeadapter = new SwipListViewAdapter(mMessageItems,
						HistoryMessageActivity.this, mRightWidth, listener);
				slvListView.setAdapter(swipeadapter);
			}

			swipeadapter.notifyDataSetChanged();
		} else {
			// An empty result past page 1, such as a pull-up to page 2 with no items, shows the
			// no-more-messages toast and keeps the list; an empty page 1 shows the empty view.
			if (pageNo > 1) {
				displayToast("没有更多消息了");
				pullswipelistview.onRefreshComplete();
			} else {
				slvListView.setEmptyView(listEmptyView);
			}
			LogBabyShow.d("getHistroyMsgList==onSuccesss=size=7==0");
		}
	}

	private final class DeleteMsgDataHandler extends
			CustomHttpResponseHandler<Basebean> {
		@Override
		public void onSuccess(final int statusCode, final Header[] headers,
				final Basebean response) {

			if (statusCode == HttpURLConnection.HTTP_OK) {
				if (null == response) {
					displayToast(getResources().getString(R.string.net_error));
					return;
				} else {
					String responseRet = response.getRet();
					if ("0".equals(responseRet)) {
						displayToast("删除消息成功");
						// The row's swiped view is looked up in the shared view map by the deleted
						// item and passed to initView before the item is removed.
						swipeadapter
								.initView(GlobalContent.viewMap.get(deletemsgitem));
						mMessageItems.remove(deletemsgitem);
						swipeadapter.setList(mMessageItems);
						swipeadapter.notifyDataSetChanged();
						// When the last item is deleted the list is requested again with the
						// current pageNo and refreshTime.
						if (mMessageItems.size() <= 0) {
							GethistMsgRequest(refreshTime);
						}

					}

				}

			}
		}

		@Override
		public void onFailure(final int statusCode, final Header[] headers,
				final Throwable throwable, final String errorResponse) {
			// A failed delete leaves the item in mMessageItems and only sets the empty view and
			// shows the error toast.
			slvListView.setEmptyView(listEmptyView);
			displayToast(getResources().getString(R.string.net_error));
			LogBabyShow.d(TAG + "DeleteMsg onFailure");
		}

		@Override
		public Basebean parseJson(String responseBody) {
			LogBabyShow.d(TAG + "DeleteMsg parseJson==" + responseBody);
			Basebean basebean = null;
			try {
				Gson gson = new Gson();
				basebean = gson.fromJson(responseBody, Basebean.class);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return basebean;
		}
	}

	/**
	 * 删除消息对话框
	 */
	private void showDelDialog(final int position, final boolean isClean) {
		// isClean picks between clearing the whole list and deleting the single item at position.
		String Msg = isClean ? "确认清屏吗?" : "确认删除该条消息吗?";
		final NiftyDialogBuilder iscleandialog = NiftyDialogBuilder
				.getInstance(this);
		iscleandialog.withButton2Text("取消").withButton1Text("确定").withMessage(Msg)
				.withEffect(Effectstype.RotateBottom).withDuration(200)
				.setButton1Click(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!isClean) {
							// Confirming a single delete sends the same request as the swipe
							// listener, so DeleteMsgDataHandler removes the item afterwards.
							deletemsgitem = (MessageItem) swipeadapter
									.getItem(position);
							if (null != deletemsgitem) {
								RequestParams param = new RequestParams();
								param.add("msgId", deletemsgitem.getMsgId());
								param.add("msgType",
										deletemsgitem.getMsgTypeId());
								LogBabyShow.d("xyz delete msgId=***"
										+ deletemsgitem.getMsgId());
								NetClient.get(MainApplication.getInstance()
										.getConfig().host
										+ "msg/delMsg.do", param,
										new DeleteMsgDataHandler());
							}
						} else {
							// Clearing only empties the local list and swaps in the empty view; no
							// server request is sent.
							mMessageItems.clear();
							swipeadapter.notifyDataSetChanged();
							slvListView.setVisibility(View.GONE);
							listEmptyView.setVisibility(View.VISIBLE);
						}

						iscleandialog.dismiss();
					}
				}).setButton2Click(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						iscleandialog.dismiss();
					}
				}).show();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int positon,
			long arg3) {
		// the list has a pull-to-refresh header at position 0
		MessageItem clicktemsgitem = mMessageItems.get(positon - 1);
		// Message types "1", "2", "4" and "6" each open a screen; any other type does nothing.
		String msgtype = clicktemsgitem.getMsgTypeId();
		LogBabyShow.d("getHistory click==" + "position=" + positon);
		clicktemsgitem.getMsgId();
		if (MSGTYPE_UPLOAD.equals(msgtype)) {
			// Upload messages need a connection before opening the picture list, which receives
			// the picIds field.
			if (FunctionUtil.isConnect(this)) {
				Intent it = new Intent(this, GetPicNewListActivity.class);
				it.putExtra("picIds", clicktemsgitem.getMsgPicIds());
				startActivity(it);
			} else {
				displayToast(R.string.net_error);
			}

		} else if ("4".equals(msgtype)) {
			// For type "4" the picIds field holds a URL to load; an empty value does nothing.
			String picurl = clicktemsgitem.getMsgPicIds();
			if (!TextUtils.isEmpty(picurl)) {
				Intent it = new Intent(this, SaleActivity.class);
				it.putExtra("loadurl", picurl);
				startActivity(it);
			}
		} else if (MSGTYPE_COMMENT.equals(msgtype)) {
			sendGetPicRequest(clicktemsgitem.getMsgPicIds());

		} else if ("6".equals(msgtype)) {
			Intent intent = new Intent(HistoryMessageActivity.this,
					AlbumItemActivity.class);
			intent.putExtra("index", -1);
			// For type "6" the picIds field is passed as the diary id, with index -1.
			intent.putExtra("diaryId", clicktemsgitem.getMsgPicIds());
			startActivity(intent);
		}

	}

	// 获取单张图片信息接口
	private void sendGetPicRequest(String picid) {
		RequestParams params = new RequestParams();
		// The message's picIds field is sent as the single picture id.
		params.add("picId", picid);
		NetClient.get(MainApplication.getInstance().getConfig().host
				+ "picture/getPicDetail.do?", params,
				new GetPicDetailsDataHandler());
	}

	private final class GetPicDetailsDataHandler extends
			CustomHttpResponseHandler<GetPicDetail> {

		@Override
		public void onSuccess(final int statusCode, final Header[] headers,
				final GetPicDetail response) {
			// A non-200 status or null response is ignored without a toast.
			if (statusCode == HttpURLConnection.HTTP_OK) {
				if (null == response) {
					return;
				} else {
					String responseRet = response.getRet();
					String responseMsg = response.getMsg();
					if ("0".equals(responseRet)) {
						Picture picItem = response.getData();
						// A picture flagged deleted shows the unconnected-resource toast instead
						// of opening a screen.
						if ("1".equals(picItem.getPicDeleted())) {
							displayToast(R.string.unconnectresourse);
							return;
						} else {
							// picType selects the screen: 1 and 4 open CommentActivity, 2 and 3
							// open BabyShowCommentActivity with index -1, and 6 opens
							// AlbumItemActivity in comment mode; other types open nothing.
							if (1 == picItem.getPicType()) {
								Intent it = new Intent(
										HistoryMessageActivity.this,
										CommentActivity.class);
								it.putExtra("from", "msg");
								it.putExtra("picture", picItem);
								startActivity(it);
							} else if ((2 == picItem.getPicType())
									|| (3 == picItem.getPicType())) {
								Intent intent = new Intent(
										HistoryMessageActivity.this,
										BabyShowCommentActivity.class);
								intent.putExtra("from", "msg");
								intent.putExtra("index", -1);
								intent.putExtra("picture", picItem);
								startActivity(intent);
							} else if (picItem.getPicType() == 6) {
								Intent intent = new Intent(
										HistoryMessageActivity.this,
										AlbumItemActivity.class);
								intent.putExtra("index", -1);
								intent.putExtra("diary", picItem);
								intent.putExtra("comment", true);
								startActivity(intent);
							} else if (4 == picItem.getPicType()) {
								Intent intent = new Intent(
										HistoryMessageActivity.this,
										CommentActivity.class);
								intent.putExtra("picture", picItem);
								intent.putExtra("from", "msg");
								startActivity(intent);
							}
						}
					} else {
						// These four result codes share the unconnected-resource toast; any other
						// non-zero ret shows the server's own message.
						if ("400002".equals(responseRet)
								|| "400015".equals(responseRet)
								|| "200030".equals(responseRet)
								|| "400016".equals(responseRet)
								) {
							displayToast(R.string.unconnectresourse);
						}else {
							displayToast(responseMsg);
						}
						
					}
					
				}
			}
		}

		@Override
		public void onFailure(final int statusCode, final Header[] headers,
				final Throwable throwable, final String errorResponse) {
			LogBabyShow.d(TAG + "GetPicDetails onFailure");
			// Unlike the list handler, nothing is cached here, so a failed lookup only shows the
			// network error toast.
			displayToast(R.string.net_error);
		}

		@Override
		public GetPicDetail parseJson(String responseBody) {
			LogBabyShow.d(TAG + "GetPicDetails parseJson==" + responseBody);
			GetPicDetail broadCastBean = null;
			try {
				Gson gson = new Gson();
				broadCastBean = gson.fromJson(responseBody, GetPicDetail.class);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return broadCastBean;
		}
	}

	/**
	 * Loads the next page without touching isFrashNextPage, so processData appends or replaces
	 * according to the last pull gesture.
	 */
	View.OnClickListener getMoreListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			pageNo = pageNo + 1;
			GethistMsgRequest(refreshTime);

		}
	};
}
