/*
 * Shows topic search results in a list that pages on pull-up. A SearchTopicEvent sets the keyword
 * and starts page 1, and each pull-up asks for the next page. GetTopicMsgRequest sends the query,
 * and its GetTopicDataHandler passes the reply to processData, which replaces or appends to the
 * shared list before the adapter redraws. A FocusEvent from another screen either patches one row
 * in place, when its index and topic id still match, or asks for the current page again. Each text
 * given to parseJson is stored in ACache per keyword and page, and a failed request that was not a
 * pull-up replays it.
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
import com.mivaro.babeshow.core.babyshow.event.Event;
import com.mivaro.babeshow.core.babyshow.model.CircleInterfaceModel;
import com.mivaro.babeshow.core.babyshow.model.TopicForSearchsList;
import com.mivaro.babeshow.core.netcache.ACache;
import com.mivaro.babeshow.core.talk.ActivityTalkDetailActivity;
import com.mivaro.babeshow.core.talk.TalkDetailActivity;
import com.mivaro.babeshow.core.talk.TalklistActivity;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import lib.pullrefresh.PullToRefreshBase;
import lib.pullrefresh.PullToRefreshListView;

import org.apache.http.Header;

/**
 * 搜索话题模块
 */
public class SearchTopicFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	/**
	 * Only pull-up paging is active once initview finishes; the list is reached through
	 * getRefreshableView, which gives the inner ListView.
	 */
	private PullToRefreshListView pulllistview;
	private ListView lvListView;
	/**
	 * The adapter reads the outer list directly, so every change to list must be followed by
	 * notifyDataSetChanged before the ListView draws again.
	 */
	private SearchTopicAdapter listAdapter = new SearchTopicAdapter();
	private Dialog loadingDialog;
	private ArrayList<TopicForSearchsList.TopicForSearch.Data> list = new ArrayList<TopicForSearchsList.TopicForSearch.Data>();//列表数据

	/**
	 * Set on pull-up so processData appends instead of replacing. processData clears it after a
	 * successful append, and onFailure clears it after a failed user request.
	 */
	private boolean isFrashNextPage;

	View mainView;

	/**
	 * imageLoader is the ImageLoader singleton, shared with the PauseOnScrollListener set in
	 * initview.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	public DisplayImageOptions imageOptionsFade = new DisplayImageOptions.Builder().considerExifParams(true).cacheOnDisk(true)
			.cacheInMemory(true).showImageOnLoading(R.drawable.bg_zhanweitu).build();

	/**
	 * RGB_565 stores two bytes per pixel instead of four, which halves memory for the many small
	 * avatar bitmaps.
	 */
	public DisplayImageOptions imageIconOptionsFade = new DisplayImageOptions.Builder().considerExifParams(true).cacheOnDisk(true)
			.cacheInMemory(true).showImageOnLoading(R.drawable.icon_mrtx).bitmapConfig(Bitmap.Config.RGB_565).build();

	/**
	 * A picture whose type equals either of these two values gets the video badge drawn over its
	 * thumbnail in getView.
	 */
	private final int VIDEO_TYPE = 6;
	private final int VIDEO_ABLUM_TYPE = 4;

	/**
	 * pageIndex starts at 1. A pull-up increments it before the request, and a failed pull-up
	 * started by the user decrements it. refreshTime keeps the last non-empty value the server
	 * returned and is only sent for pages after the first.
	 */
	private int pageSize = 20;
	private int pageIndex = 1;
	private String refreshTime = "";
	private String keyword;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated before initview and initData because both look up children of
		// mainView.
		mainView = inflater.inflate(R.layout.fragment_search_topic, container,
				false);
		initview();
		initData();
		// Registration happens here and unregistration in onDestroyView, so events only reach the
		// fragment while its list view exists. EventBus calls the onEventMainThread methods on the
		// UI thread.
		EventBus.getDefault().register(this);
		return mainView;
	}

	private void initview() {
		pulllistview = (PullToRefreshListView) mainView.findViewById(R.id.pull_listview);
		// Labels are set for both loading layouts while the mode is BOTH. The later setMode call
		// leaves only pull-up active, which is why onPullDownToRefresh does nothing.
		pulllistview.setMode(PullToRefreshBase.Mode.BOTH);
		pulllistview.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");// 刚下拉时，显示的提示
		pulllistview.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");// 刚上拉时，显示的提示

		lvListView = pulllistview.getRefreshableView();
		pulllistview.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		lvListView.setOnItemClickListener(this);
		// The last argument pauses image loading only while the list flings; plain scrolling keeps
		// loading.
		lvListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
		pulllistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// The flag must be set before the request, because GetTopicDataHandler copies it
				// into nextPage when it is built, during this call.
				isFrashNextPage = true;
				pageIndex++;
				// Flag 0 marks a request the user started; only such requests show server error
				// messages or roll back pageIndex on failure.
				GetTopicMsgRequest(keyword, pageSize, pageIndex, refreshTime,0);
			}
		});
	}

	private void initData() {
		lvListView.setAdapter(listAdapter);
		BaseActivity activity = (BaseActivity) getActivity();
		loadingDialog = BaseActivity.getLoadingDialog(getActivity());
	}

	@Override
	public void onPause() {
		StatService.onPageEnd(getActivity(), "搜素话题页面");
		super.onPause();
	}

	@Override
	public void onResume() {
		StatService.onPageStart(getActivity(), "搜素话题页面");
		super.onResume();
	}
	
	/**
	 * A new keyword empties the list at once, so stale rows vanish before the reply arrives. The
	 * request then fetches page 1 with flag 0.
	 */
	public void onEventMainThread(Event.SearchTopicEvent event) {
		//按新的搜索关键词重新请求
		pageIndex = 1;
		keyword = event.getContent();
		list.clear();
		listAdapter.notifyDataSetChanged();
		GetTopicMsgRequest(keyword,pageSize, pageIndex, refreshTime,0);
	}
	
	public void onEventMainThread (Event.FocusEvent event){
		 if (event ==null ){
			 return ;
		 }

	     // getUpdateTypeItemNum is a list index. It is checked against the list bounds and the
	     // topic id at that index before any row is touched in place.
	     int type = event.getUpdateType();
	     int itemNum = event.getUpdateTypeItemNum();
	     switch (type){
			case 114:
				//话题详情页面回来之后，先用TopicId检测位置没有变化才局部刷新，否则重新请求
				if (itemNum < 0 || itemNum >= list.size()) {
					// An index outside the list means the row cannot be trusted, so the current
					// page is asked for again with flag 1, which stays silent on server errors.
					GetTopicMsgRequest(keyword, pageSize, pageIndex, refreshTime,1);
				} else {
					int topicId = event.getUpdateTypeTopicId();
					if (list.get(itemNum).getTopicId() != topicId){
					GetTopicMsgRequest(keyword, pageSize, pageIndex, refreshTime,1);
					} else {
						int isRemove = event.getUpdateTypeIsRemove();
						switch (isRemove) {
						case 1:
							// The topic was removed elsewhere, so its row is dropped here without
							// a network call.
							list.remove(itemNum);
							listAdapter.notifyDataSetChanged();
							break;
						case 2:
							//1=加精，0=取消加精
							int isGood = 0;
							if(event.getUpdateTypeIsGood() != null) {
								isGood = Integer.valueOf(event.getUpdateTypeIsGood());
							}
							//1=置顶，0=取消置顶
							int isTop = 0;
							if (event.getUpdateTypeIsTop() != null) {
								isTop = Integer.valueOf(event.getUpdateTypeIsTop());
							}
							
							// Good and top states default to 0 when the event carries no value.
							// For example, a null top string clears the row's top badge.
							if (list.get(itemNum).getTopicIsGood() != isGood){
								list.get(itemNum).setTopicIsGood(isGood);
							}
							if (list.get(itemNum).getTopicIsTop() != isTop){
								list.get(itemNum).setTopicIsTop(isTop);
							}
							
							//点击量和回复量
							list.get(itemNum).setTopicClickCnt(event.getPv());
							list.get(itemNum).setTopicReplyCnt(event.getReplyCnt());
							list.get(itemNum).setLastModifyDateStr("刚刚");
							
							listAdapter.notifyDataSetChanged();
							break;
						case -1:
						case 3:
							int c_pv = event.getPv();
							int c_replycnt = event.getReplyCnt();
							// A -1 in either count means no counts came back, and the row is left
							// unchanged. If the reply count differs, the row also gets a new time
							// label; otherwise only the view count changes.
							if (c_pv != -1 && c_replycnt != -1) {
								if (list.get(itemNum).getTopicReplyCnt() != c_replycnt) {
									list.get(itemNum).setTopicClickCnt(c_pv);
									list.get(itemNum).setTopicReplyCnt(c_replycnt);
									list.get(itemNum).setLastModifyDateStr("刚刚");
								} else {
									list.get(itemNum).setTopicClickCnt(c_pv);
								}
								listAdapter.notifyDataSetChanged();
							}
							break;
						}
					}
				}
	    		break;
			case 116:
				//热门页面
				int tw_itemNum = itemNum;
				if (tw_itemNum < 0 || tw_itemNum >= list.size()) {
					GetTopicMsgRequest(keyword, pageSize, pageIndex, refreshTime,1);
				} else {
					int twTopicId = event.getUpdateTypeTopicId();
					if (list.get(tw_itemNum).getTopicId() != twTopicId){
					GetTopicMsgRequest(keyword, pageSize, pageIndex, refreshTime,1);
					} else {
						int isRemove = event.getUpdateTypeIsRemove();
						switch (isRemove) {
						case 1:
							list.remove(tw_itemNum);
							listAdapter.notifyDataSetChanged();
							break;
						case 2:
							int twIsGood = 0;
							if(event.getUpdateTypeIsGood() != null) {
								twIsGood = Integer.valueOf(event.getUpdateTypeIsGood());
							}
							int twIsTop = 0;
							if (event.getUpdateTypeIsTop() != null) {
								twIsTop = Integer.valueOf(event.getUpdateTypeIsTop());
							}
							if (list.get(tw_itemNum).getTopicIsGood() != twIsGood){
								list.get(tw_itemNum).setTopicIsGood(twIsGood);
							}
							if (list.get(tw_itemNum).getTopicIsTop() != twIsTop){
								list.get(tw_itemNum).setTopicIsTop(twIsTop);
							}
							list.get(tw_itemNum).setTopicClickCnt(event.getPv());
							list.get(tw_itemNum).setTopicActCnt(event.getReplyCnt());
							list.get(tw_itemNum).setLastModifyDateStr("刚刚");
							listAdapter.notifyDataSetChanged();
							break;
						case -1:
						case 3:
							int c_pv = event.getPv();
							int c_replycnt = event.getReplyCnt();
							if (c_pv != -1 && c_replycnt != -1) {
								if (list.get(tw_itemNum).getTopicActCnt() !=  c_replycnt) {
									list.get(tw_itemNum).setTopicClickCnt(c_pv);
									list.get(tw_itemNum).setTopicActCnt(c_replycnt);
									list.get(tw_itemNum).setLastModifyDateStr("刚刚");
								} else {
									list.get(tw_itemNum).setTopicClickCnt(c_pv);
								}
								listAdapter.notifyDataSetChanged();
							}
							break;
						}
					}
				}
				break;
			case 115:
				// This event type skips the in-place checks and always asks for the current page
				// again with flag 1.
				GetTopicMsgRequest(keyword,pageSize, pageIndex, refreshTime,1);
				break;
			default:
				break;
		}
	}
	
	
	@Override
	public void onDestroyView() {
		// This pairs with the register call in onCreateView; if a fragment stayed registered after
		// its view was destroyed, later events would still reach it.
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	private void GetTopicMsgRequest(String keyword,int pageSize, int pageIndex, String refreshTime,int flag) {

		// The dialog may be null if initData has not run; GetTopicDataHandler dismisses it on both
		// success and failure.
		if (loadingDialog != null) {
			loadingDialog.show();
		}

		RequestParams requestParams = new RequestParams();
		requestParams.add("keyword", keyword);
		requestParams.add("pageSize", String.valueOf(pageSize));
		requestParams.add("pageIndex", String.valueOf(pageIndex));
		// Page 1 is sent without refreshTime. Later pages send the refreshTime returned by an
		// earlier reply, for example "pageIndex=2&refreshTime=<last value>".
		if (pageIndex > 1) {
			requestParams.add("refreshTime", refreshTime);
		}
		// The handler is built here, so its cache key and nextPage copy the fragment's keyword,
		// pageIndex and isFrashNextPage as they stand at this call.
		NetClient.get(MainApplication.getInstance().getConfig().host + "search/topic.do", requestParams,
				new GetTopicDataHandler(flag));
	}

	/**
	 * hasCache is true only for the cache replay from onFailure, through the status -1 path in
	 * onSuccess.
	 */
	private void processData(TopicForSearchsList response, boolean hasCache) {
		// A missing response, data or list empties the shown list, including when Gson failed and
		// parseJson returned null.
		if (response == null || response.getData() == null || response.getData().getList() == null || list == null) {
			if (list != null) {
				list.clear();
			}
		} else {
			if (hasCache) {
				list.clear();
			}
			// An empty or null refreshTime keeps the previous value, so paging continues against
			// the last timestamp the server gave.
			if (response.getData().getRefreshTime() != null && !response.getData().getRefreshTime().equals("")) {
				refreshTime = response.getData().getRefreshTime();
			}
			// On a pull-up the new page is added after the rows already shown; for example, 20
			// rows plus a 20-row page 2 gives 40. Any other reply replaces the list with just this
			// page.
			if (isFrashNextPage) {
				list.addAll(response.getData().getList());
				isFrashNextPage = false;
			} else {
				list.clear();
				list.addAll(response.getData().getList());
			}
			
			if (list != null && list.size() > 0) {
                lvListView.setVisibility(View.VISIBLE);
           } else {
        	   list.clear();
           }
		}

		// Every path ends here, so the adapter redraws even when the list was only cleared.
		listAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (list != null) {
			Intent i = new Intent();
			// The click position is taken as one ahead of the data index, so position 1 opens list
			// item 0.
			TopicForSearchsList.TopicForSearch.Data item = list.get(position - 1);
			i.putExtra("topicId", String.valueOf(item.getTopicId()));
			i.putExtra("circleAdminId", item.getCircleAdmin());
			i.putExtra("topicAdminId", item.getAccountId());
			i.putExtra("isTop", String.valueOf(item.getTopicIsTop()));
			i.putExtra("isGood", String.valueOf(item.getTopicIsGood()));
			i.putExtra("topicTitle", item.getTopicTitle());
			// "position" carries the list index, which uses the same indexing that the FocusEvent
			// handlers check their item number against.
			i.putExtra("position", position - 1);
			if (item.getPicInfos() != null && !item.getPicInfos().isEmpty()) {
				i.putExtra("sharePicUrl", item.getPicInfos().get(0).getPicUrl());
			}
			i.putExtra("url", item.getUrl());
			i.putExtra("isNeedPopKeyboard", "0");
			i.putExtra("topicType", "" + item.getTopicType());
			i.putExtra("topicReplyCnt", "" + item.getTopicReplyCnt());

			 // Type-1 topics with no replies open ActivityTalkDetailActivity, and all others open
			 // TalkDetailActivity. getView uses the same test to choose between the participant
			 // and reply labels.
			 if (item.getTopicType() == 1&&item.getTopicReplyCnt() == 0) {
			    i.setClass(getActivity(), ActivityTalkDetailActivity.class);
			 } else {
				i.setClass(getActivity(), TalkDetailActivity.class);
			 }
			startActivity(i);
		}
	}

	private final class SearchTopicAdapter extends BaseAdapter {

		public SearchTopicAdapter() {

		}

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
			// Row ids are positions, so ids change when rows are removed or the list is replaced.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Views are looked up once per inflated row and kept in the ViewHolder tag. Recycled
			// rows reuse the holder, so each field below must be reset on every bind.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getActivity(), R.layout.search_topic_item_list, null);
				holder.mGrpTopicThumb = (ImageView) convertView.findViewById(R.id.grp_topic_thumb);
				holder.mGrpTopicAdminName = (TextView) convertView.findViewById(R.id.grp_topic_admin_name);
				holder.mGrpCircleName = (TextView) convertView.findViewById(R.id.grp_circle_name);
				holder.mGrpTopicIsTop = (TextView) convertView.findViewById(R.id.grp_topic_is_top);
				holder.mGrpTopicIsHuo = (TextView) convertView.findViewById(R.id.grp_topic_is_huo);
				holder.mGrpTopicIsGood = (TextView) convertView.findViewById(R.id.grp_topic_is_good);
				holder.mGrpTopicTitle = (TextView) convertView.findViewById(R.id.grp_topic_title);
				holder.mGrpTopicClickNum = (TextView) convertView.findViewById(R.id.grp_topic_click_num);
				holder.mGrpTopicReplyNum = (TextView) convertView.findViewById(R.id.grp_topic_reply_num);
				holder.mGrpTopicTime = (TextView) convertView.findViewById(R.id.grp_topic_time);

				holder.threeContainer = (LinearLayout) convertView.findViewById(R.id.three_gallery_container);
				holder.threeImg1 = (ImageView) convertView.findViewById(R.id.three_img1);
				holder.threeImg2 = (ImageView) convertView.findViewById(R.id.three_img2);
				holder.threeImg3 = (ImageView) convertView.findViewById(R.id.three_img3);

				holder.threeImg1_video = (ImageView) convertView.findViewById(R.id.video_three_img1);
				holder.threeImg2_video = (ImageView) convertView.findViewById(R.id.video_three_img2);
				holder.threeImg3_video = (ImageView) convertView.findViewById(R.id.video_three_img3);

				// The arrays let the image loop index the three thumbnails and their video badges
				// together by slot.
				holder.threeimgs = new ImageView[] { holder.threeImg1,holder.threeImg2,holder.threeImg3 };
				holder.threeimgVideos = new ImageView[] { holder.threeImg1_video,holder.threeImg2_video,holder.threeImg3_video };

				holder.mMoreText = (TextView) convertView.findViewById(R.id.more_text);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final TopicForSearchsList.TopicForSearch.Data item = list.get(position);

			//初始化显示状态
			holder.threeContainer.setVisibility(View.GONE);
			holder.mMoreText.setVisibility(View.GONE);
			
			if (item != null) {
				if (TextUtils.isEmpty(item.getIconUrl())) {
					// Items without an icon URL load a bundled drawable through the same image
					// loader, so the loading placeholder and caching still apply.
					imageLoader.displayImage("drawable://2130837773", holder.mGrpTopicThumb, imageIconOptionsFade);
				} else {
					imageLoader.displayImage(item.getIconUrl(), holder.mGrpTopicThumb, imageIconOptionsFade);
				}
				
				holder.mGrpTopicAdminName.setText(item.getNickname());
				if (item.getCircleName() != null && !item.getCircleName().isEmpty()) {
					holder.mGrpCircleName.setVisibility(View.VISIBLE);
					holder.mGrpCircleName.setText(item.getCircleName());
					// The listener is set again on every bind and captures this row's final item,
					// so a recycled row opens the circle of the item it now shows.
					holder.mGrpCircleName.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent i = new Intent();
							Bundle mBundle = new Bundle();
							CircleInterfaceModel model = new CircleInterfaceModel();
							// The circle's page URL is built from the configured host plus
							// "wap/circle/" and the circle id.
							model.setUrl(Config.getInstance().host + "wap/circle/" + item.getCircleId());
							model.setCircleId(item.getCircleId());
							model.setCircleName(item.getCircleName());
							mBundle.putSerializable("circle_goto_topic_list", model);
							i.putExtras(mBundle);
							i.setClass(getActivity(), TalklistActivity.class);
							startActivity(i);
						}
					});
				} else {
					holder.mGrpCircleName.setVisibility(View.GONE);
				}
				if (item.getTopicIsTop() != 1) {
					holder.mGrpTopicIsTop.setVisibility(View.GONE);
				} else {
					holder.mGrpTopicIsTop.setVisibility(View.VISIBLE);
				}
				
				if (item.getTopicType() != 1) {
					holder.mGrpTopicIsHuo.setVisibility(View.GONE);
				} else {
					holder.mGrpTopicIsHuo.setVisibility(View.VISIBLE);
				}
				
				if (item.getTopicIsGood() != 1) {
					holder.mGrpTopicIsGood.setVisibility(View.GONE);
				} else {
					holder.mGrpTopicIsGood.setVisibility(View.VISIBLE);
				}
				
				holder.mGrpTopicTitle.setText(item.getTopicTitle());

				holder.mGrpTopicClickNum.setText(item.getTopicClickCnt() + "人浏览");
				
				if (item.getTopicType() == 1&&item.getTopicReplyCnt() == 0){
					holder.mGrpTopicReplyNum.setText(item.getTopicActCnt() + "人参与");
				}else {
					holder.mGrpTopicReplyNum.setText(item.getTopicReplyCnt() + "人跟帖");
				}
				
				holder.mGrpTopicTime.setText(item.getLastModifyDateStr());

                if(item.getPicInfos() != null){
					int datalen = item.getPicInfos().size();
					if (datalen > 0) {
						holder.threeContainer.setVisibility(View.VISIBLE);

						// All three slots are hidden first, so a row that now has fewer pictures
						// loses the extras from its last use.
						for (int i = 0; i < 3; i++) {
							holder.threeimgs[i].setVisibility(View.GONE);
							holder.threeimgVideos[i].setVisibility(View.GONE);
						}

						// At most three thumbnails are shown. With two pictures, slots 0 and 1 are
						// shown and slot 2 stays hidden; with five, three are shown and the count
						// text reads "共5张".
						for (int i = 0; i < 3 && i < datalen; i++) {
							holder.threeimgs[i].setVisibility(View.VISIBLE);
							imageLoader.displayImage(item.getPicInfos().get(i).getPicUrl(), holder.threeimgs[i],
									imageOptionsFade);
							// 若是视频，则显示视频标签
							if(item.getPicInfos().get(i).getPicTyple()==VIDEO_TYPE || item.getPicInfos().get(i).getPicTyple()==VIDEO_ABLUM_TYPE){
								holder.threeimgVideos[i].setVisibility(View.VISIBLE);
							}
							else{
								holder.threeimgVideos[i].setVisibility(View.GONE);
							}
						}
						if (datalen > 3) {
							holder.mMoreText.setVisibility(View.VISIBLE);
							holder.mMoreText.setText("共" + datalen + "张");
						}

					} else {
						holder.threeContainer.setVisibility(View.GONE);
					}
				
				}
			}
			return convertView;
		}
	}
	
	private static class ViewHolder {
		public ImageView mGrpTopicThumb;
		public TextView mGrpTopicAdminName;
		public TextView mGrpCircleName;
		public TextView mGrpTopicIsTop;
		public TextView mGrpTopicIsHuo;
		public TextView mGrpTopicIsGood;
		public TextView mGrpTopicTitle;
		public TextView mGrpTopicClickNum;
		public TextView mGrpTopicReplyNum;
		public TextView mGrpTopicTime;
		LinearLayout threeContainer;
		ImageView threeImg1;
		ImageView threeImg2;
		ImageView threeImg3;
		ImageView threeImg1_video;
		ImageView threeImg2_video;
		ImageView threeImg3_video;
		ImageView[]threeimgs;
		ImageView[]threeimgVideos;
		public TextView mMoreText;
	}

	/**
	 * Each request gets its own handler, and flag records whether the user or an event started it.
	 */
	private final class GetTopicDataHandler extends CustomHttpResponseHandler<TopicForSearchsList> {

		private int flag;
		// The cache is kept per keyword and page asked for, and a failed pull-up replays none.
		private final String cacheKey = MainApplication.getInstance().getConfig().host + "search/topic.do?" + keyword + "_" + pageIndex;
		/**
		 * A request that was a pull-up never replays the cache on failure, since that would
		 * replace the list already shown with one cached page.
		 */
		private final boolean nextPage = isFrashNextPage;

		public GetTopicDataHandler(int flag) {
			this.flag = flag;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, TopicForSearchsList response) {
			// The pull animation is stopped first, so the list is released even when the reply is
			// empty or an error.
			pulllistview.onRefreshComplete();

			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}

			// Status -1 is not an HTTP code; onFailure passes it to mark a replay of cached text.
			if (statusCode == -1) {
				processData(response, true);
			} else if (statusCode == 200 && response != null) {
				String ret = response.getRet();
				if ("0".equals(ret)) {
					if(response.getData()!= null && response.getData().getList() != null){
						processData(response, false);
					}else{
						// An ok reply with no list keeps the rows already shown and only says
						// there is no more data.
						displayToast("没有更多数据了~");
						listAdapter.notifyDataSetChanged();
					}
			    } else {
					// A non-zero ret still goes through processData, which empties the list when
					// the reply has no data.
					processData(response, false);
					// 只有用户主动发起的请求才提示错误信息
					if( flag == 0) {
					displayToast(response.getMsg());
					}
				}
			}

		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
			pulllistview.onRefreshComplete();
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			displayToast(R.string.net_error);
			// Rolling back keeps the next pull-up asking for the same page again. For example, a
			// failed move from page 2 to 3 puts pageIndex back to 2.
			if (flag == 0 && isFrashNextPage) {
				pageIndex--;
				isFrashNextPage = false;
			}
			BaseActivity activity = (BaseActivity) getActivity();
			ACache mCache = BaseActivity.getmCache();
			// The key was fixed when the handler was built, so the replay uses text saved for the
			// same keyword and page.
			String src = mCache.getAsString(cacheKey);
			if (src != null && !nextPage) {
				onSuccess(-1, null, parseJson(src));
			} else {
				displayToast("未加载到数据，请检查网络后重试~");
			}
		}

		@Override
		public TopicForSearchsList parseJson(String src) {
			BaseActivity activity = (BaseActivity) getActivity();
			ACache mCache = BaseActivity.getmCache();
			// The raw text is cached before parsing, so text that Gson cannot read is stored too,
			// and a replay of it returns null, which empties the list.
			mCache.put(cacheKey, src);
			TopicForSearchsList list = null;
			try {
				Gson gson = new Gson();
				list = gson.fromJson(src, TopicForSearchsList.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}

	}
}
