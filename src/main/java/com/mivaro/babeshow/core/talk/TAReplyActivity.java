/*
 * Shows one account's replies as a paged list inside a fragment, loading 10 per page from
 * reply/getMyReplyList.do and caching each raw response per account and page. Pull-up asks for the
 * next page and appends it; refreshFocus and event-driven refreshes reload page 1 and replace the
 * list. On network failure the handler replays the cached JSON through onSuccess with status -1,
 * so the same processData path fills the list. The list instance is shared with the adapter, so
 * every change is followed by notifyDataSetChanged. EventBus events from other screens either
 * patch one row in place or trigger a full reload.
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
import com.mivaro.babeshow.core.talk.adapter.SearchReplyAdapter;
import com.mivaro.babeshow.core.talk.bean.QueryPersonalReplyResp;
import com.mivaro.babeshow.core.talk.bean.replyBean;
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
 * TA的回复panel
 */
public class TAReplyActivity extends BaseFragment implements AdapterView.OnItemClickListener {

	/**
	 * Same instance is handed to the adapter through setList, so edits here show in the ListView
	 * once notifyDataSetChanged runs.
	 */
	private List<replyBean> list = new ArrayList<replyBean>();
	View mainView;
	private ListView lvListView;
	private PullToRefreshListView pulllistview;
	private int accountId;
	private SearchReplyAdapter replylistAdapter;
	public static final String TAG = "TAReplyActivity";
	private String accountAdminId;
	/**
	 * Incremented before a pull-up request and decremented again if that request fails, so a retry
	 * asks for the same page.
	 */
	private int pageNo = 1;
	/**
	 * Page size sent to the server; the resume path's fastClickposition / 10 arithmetic uses a
	 * literal 10 that matches it.
	 */
	private int pageCnt = 10;
	/**
	 * True means the next response is appended as a further page; false means it replaces the
	 * whole list.
	 */
	private boolean isFrashNextPage;
	protected View listEmptyView;
	private String refreshTime = "";
	private QueryPersonalReplyResp.Data replyRespData;
	private boolean isFamily = false;
	/**
	 * Zero-based list index of the last tapped row, used to work out which page that row sat on.
	 */
	private int fastClickposition;

	/**
	 * Called on the main thread by EventBus. Type 113 patches or removes the row at itemNum only
	 * if its replyId still matches; if the index is out of range or the ids differ, the page-1
	 * reload runs instead. Type 115 always reloads.
	 */
	public void onEventMainThread(Event.FocusEvent updateEvent) {
		if (updateEvent != null) {
			int type = updateEvent.getUpdateType();
			int itemNum = updateEvent.getUpdateTypeItemNum();
			switch (type) {
				case 113://话题信息修改，刷新列表
					if (itemNum >= 0 && !list.isEmpty() && list.size() > itemNum) {
						int topicId = updateEvent.getUpdateTypeReplyId();
						if (list.get(itemNum).getReplyId() == topicId) {
							int isRemove = updateEvent.getUpdateTypeIsRemove();
							switch (isRemove) {
								// For modes -1 and 3, a -1 count means no count was sent, so the
								// row is left alone; otherwise it is rewritten only when a count
								// or the praise flag differs.
								case -1:
								case 3:
									int replynum = updateEvent.getCommentCnt();
									int replyPraiseCnt = updateEvent.getPraiseCnt();
									int isPraise = updateEvent.getIsPraise();
									if (replynum != -1 && replyPraiseCnt != -1) {
										if (list.get(itemNum).getReplyCommentCnt() != replynum
												|| list.get(itemNum).getReplyPraiseCnt() != replyPraiseCnt ||
												list.get(itemNum).getIsPraised() != isPraise) {
											list.get(itemNum).setReplyCommentCnt(updateEvent.getCommentCnt());
											list.get(itemNum).setReplyPraiseCnt(updateEvent.getPraiseCnt());
											list.get(itemNum).setIsPraised(isPraise);
											list.get(itemNum).setLastModifyDateAgo("刚刚");
											replylistAdapter.notifyDataSetChanged();
										}
									}
									break;
								case 1://被删除
									list.remove(itemNum);
									replylistAdapter.notifyDataSetChanged();
									break;
							}
						} else {//刷新列表
							refreshFocus();
						}
					} else {//刷新列表
						refreshFocus();
					}
					break;
				case 115:
					refreshFocus();
					break;
			}
		}
	}

	/**
	 * Returns to replace mode at page 1, so the response clears the list and drops any appended
	 * pages.
	 */
	private void refreshFocus() {
		isFrashNextPage = false;
		pageNo = 1;
		refreshTime = "";
		queryPersonalReplyRequest(false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the register call in onCreateView, so events stop once this view is gone.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.activity_personal_reply,
				container, false);
		String type = "";
		if (getArguments() != null) {
			type = getArguments().getString("type");
		}
		if (!TextUtils.isEmpty(type) && type.equals("family")) {
			isFamily = true;
		}
		initView();
		initData();
		queryPersonalReplyRequest(false);
		// Registered after the first request is sent; events arriving before the response land
		// would index an empty list and so fall through to refreshFocus.
		EventBus.getDefault().register(this);
		return mainView;
	}

	private void initView() {
		pulllistview = (PullToRefreshListView) mainView
				.findViewById(R.id.personal_scroll_focuslistview);
		listEmptyView = mainView.findViewById(R.id.personal_reply_empty);
		// Only the pull-up gesture is enabled, though labels are set for both ends.
		pulllistview.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		pulllistview.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
		pulllistview.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		lvListView = pulllistview.getRefreshableView();
		lvListView.setOnItemClickListener(this);
		// Image loading keeps running while scrolling and pauses only during a fling.
		lvListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), false, true));
		pulllistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase refreshView) {
				isFrashNextPage = false;
				pageNo = 1;
				queryPersonalReplyRequest(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Example: with pageNo 2, a pull-up sets it to 3 and asks for items 21 to 30 to be
				// appended.
				isFrashNextPage = true;
				pageNo++;
				queryPersonalReplyRequest(false);
			}
		});
		if (replylistAdapter == null) {
			replylistAdapter = new SearchReplyAdapter(getActivity(), replyRespData);
		}
		replylistAdapter.setList(list);
		lvListView.setAdapter(replylistAdapter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
		// The list position is shifted down by one before indexing list, so position 1 maps to
		// list index 0.
		fastClickposition=position-1;
		Intent i = new Intent(getActivity(), TalkCommentDetailActivity.class);
		if (list != null) {
			replyBean tb = list.get(position - 1);
			if (tb != null) {
				i.putExtra("replyId", "" + tb.getReplyId());
				i.putExtra("circleAdminId", tb.getCircleAdmin());
				i.putExtra("replyAdminId", tb.getCreator());
				i.putExtra("url", tb.getUrl());
				i.putExtra("position", position - 1);

				if (tb.getReplyPicList() != null && tb.getReplyPicList().size() > 0) {
					i.putExtra("sharePicUrl", tb.getReplyPicList().get(0).getPicUrl());
				}
				i.putExtra("isNeedPopKeyboard", "0");
				startActivity(i);
			}
		}
	}

	/**
	 * An accountId in the fragment arguments overrides one from the host Intent because it is read
	 * second; a non-numeric value makes parseInt throw NumberFormatException.
	 */
	private void initData() {
		Intent i = getActivity().getIntent();
		if (i != null) {
			String accountId0 = i.getStringExtra("accountId");
			if (accountId0 != null) {
				accountId = Integer.parseInt(accountId0);
			}
		}

		Bundle data = getArguments();
		if (data != null) {
			String accountId0 = data.getString("accountId");
			if (accountId0 != null) {
				accountId = Integer.parseInt(accountId0);
			}
		}

		if (replylistAdapter == null) {
			replylistAdapter = new SearchReplyAdapter(getActivity(), replyRespData);
		}
		lvListView.setAdapter(replylistAdapter);
		accountAdminId = MainApplication.getInstance().getUser_2().getId();
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(getActivity(), "话题TA的跟帖页面");
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onPageStart(getActivity(), "话题TA的跟帖页面");
	}

	//个人 ta的 回复信息
	private class queryPersonalReplyHandler extends CustomHttpResponseHandler<QueryPersonalReplyResp> {
		/**
		 * Selects the page math: true derives the page from fastClickposition, false uses pageNo.
		 */
		Boolean isfromOnResume;
		final String cacheKey;

		public queryPersonalReplyHandler(Boolean isfromonResume) {
			this.isfromOnResume = isfromonResume;
			// Example: accountId 42 and pageNo 2 give host + "reply/getMyReplyList.do?All42_2"; on
			// the resume path fastClickposition 23 gives page 23 / 10 + 1 = 3.
			this.cacheKey = MainApplication.getInstance().getConfig().host + "reply/getMyReplyList.do?" + "All"
					+ accountId + "_" + (isfromonResume ? fastClickposition / 10 + 1 : pageNo);
		}


		@Override
		public void onSuccess(int statusCode, Header[] headers, QueryPersonalReplyResp bean) {
			pulllistview.onRefreshComplete();
			// Status -1 marks a replay of cached JSON from onFailure; processData then clears the
			// list before filling it.
			if (statusCode == -1 && bean != null) {
				processData(bean, true,isfromOnResume);
			} else if (statusCode == 200 && bean != null) {
				String ret = bean.getRet();
				if ("0".equals(ret)) {
					// An empty page with ret "0" never reaches processData, so rows already shown
					// stay and only an empty list shows the empty view.
					if (bean.getData() != null && bean.getData().getReplyList() != null
							&& bean.getData().getReplyList().size() == 0) {
						if (list != null && list.size() == 0) {
							lvListView.setEmptyView(listEmptyView);
							listEmptyView.setVisibility(View.VISIBLE);
						}
					} else {
						processData(bean, false,isfromOnResume);
					}
				} else {
					// A non-zero ret still goes through processData, so any reply list it carries
					// is shown before the server message is toasted.
					processData(bean, false,isfromOnResume);
					displayToast(bean.getMsg());
					if (list != null && list.size() == 0) {
						lvListView.setEmptyView(listEmptyView);
						listEmptyView.setVisibility(View.VISIBLE);
					}
					if ("没有登录".equals(bean.getMsg()))
					{//加入未登陆的跳转
						Intent in = new Intent(getActivity(), LoginActivity.class);
						startActivity(in);
					}
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
			LogBabyShow.d(TAG + "parseJson AddTalkResp= " + errorResponse);
			pulllistview.onRefreshComplete();
			displayToast(R.string.net_error);
			lvListView.setEmptyView(listEmptyView);
			// Undoes the pull-up increment; with pageNo 3 a failed pull-up returns it to 2.
			if (isFrashNextPage && !isfromOnResume) {
				pageNo--;
			}
			BaseActivity activity = (BaseActivity) getActivity();
			ACache mCache = BaseActivity.getmCache();
			// This key must match the one parseJson writes to. It is kept per account and page
			// asked for.
			String src = mCache.getAsString(cacheKey);
			// Cache replay happens only in replace mode; a failed pull-up does not overwrite the
			// list with a cached page.
			if (src != null && !isFrashNextPage) {
				QueryPersonalReplyResp bean = parseJson(src);
				onSuccess(-1, null, bean);
			} else if (list != null && list.size() == 0) {
				lvListView.setEmptyView(listEmptyView);
				listEmptyView.setVisibility(View.VISIBLE);
			}
			displayToast("未加载到数据，请检查网络后重试~");
		}

		@Override
		public QueryPersonalReplyResp parseJson(String src) {
			LogBabyShow.d(TAG + "parseJson AddTalkResp= " + src);
			BaseActivity activity = (BaseActivity) getActivity();
			ACache mCache = BaseActivity.getmCache();
			// The raw body is cached under this handler's key before parsing, so a body that fails
			// to parse is still stored.
			mCache.put(cacheKey, src);
			QueryPersonalReplyResp resp = null;
			try {
				Gson gson = new Gson();
				// Any parse exception is caught and leaves resp null, which onSuccess treats like
				// a missing body.
				resp = gson.fromJson(src, QueryPersonalReplyResp.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resp;
		}
	}

	/**
	 * The refreshTime parameter is always sent empty, whatever the refreshTime field holds.
	 */
	private void queryPersonalReplyRequest(Boolean isfromOnResume) {
		String url = MainApplication.getInstance().getConfig().host + "reply/getMyReplyList.do?";
		RequestParams params = new RequestParams();
		if (isfromOnResume) {
			params.put("pageNo", fastClickposition / 10 + 1);
		} else {
			params.put("pageNo", pageNo);
		}
		params.put("pageCnt", pageCnt);
		params.put("refreshTime", "");
		params.put("accountId", accountId);
		NetClient.get(url, params, new queryPersonalReplyHandler(isfromOnResume));
	}

	/**
	 * Appends in next-page mode and replaces otherwise, then toggles between the list and the
	 * empty view. hasCache is true only for cached replays.
	 */
	private void processData(QueryPersonalReplyResp response, boolean hasCache,Boolean isfromonResume) {
		if (response.getData() != null && response.getData().getReplyList() != null) {
			replyRespData = response.getData();
			if (hasCache)
				list.clear();

			if (isFrashNextPage) {
				//处理当从评论返回的时候的操作
				if(isfromonResume)
				{
					int count=list.size();
					// Example: fastClickposition 23 keeps indexes 0 to 19 and removes from 20 up,
					// so that page's fresh copy replaces its old rows instead of duplicating them.
					for(int i=count-1;i>=fastClickposition/10*10;i--)
					{
						list.remove(i);
					}
				}
				list.addAll(response.getData().getReplyList());
			} else {
				if (list != null) {
					list.clear();
					list.addAll(response.getData().getReplyList());
				}
			}
			if (list != null && list.size() > 0) {
				lvListView.setVisibility(View.VISIBLE);
				listEmptyView.setVisibility(View.GONE);
			} else {
				lvListView.setEmptyView(listEmptyView);
				listEmptyView.setVisibility(View.VISIBLE);
				LogBabyShow.d("getMsgList==onSuccesss=size0");
			}

		} else {
			// With no reply list in the response, an empty screen shows the empty view; a
			// non-empty one reports that no more data exists.
			if (list != null && list.size() == 0) {
				lvListView.setEmptyView(listEmptyView);
				listEmptyView.setVisibility(View.VISIBLE);
			} else {
				displayToast("没有更多数据了~");
			}
		}
		// Runs on every path, including when the response carried no data.
		replylistAdapter.notifyDataSetChanged();
	}
}
