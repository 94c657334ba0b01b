/*
 * Shows a pull-to-refresh list of topics and replies fetched page by page from the
 * "circle/getAboutMeCircleList.do" endpoint for the current account. Data flows from each request
 * into GetFocusDataHandler, which hides the loading dialog and hands the parsed bean to
 * processData; processData replaces or appends rows in mFocusItems, the one list the adapter also
 * holds. When the network fails, the last JSON that parseJson stored under the endpoint URL is
 * replayed through onSuccess with a status of -1. EventBus events arrive on the main thread and
 * either patch one row in place or reload the first page. Row and title taps open detail screens
 * with the row's fields as extras.
 */
package com.mivaro.babeshow.core.babyshow.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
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
import com.mivaro.babeshow.core.babyshow.adapter.FocusCommentAdapter;
import com.mivaro.babeshow.core.babyshow.event.Event;
import com.mivaro.babeshow.core.babyshow.model.CircleInterfaceModel;
import com.mivaro.babeshow.core.babyshow.model.FocusComment;
import com.mivaro.babeshow.core.babyshow.model.FocusListBean;
import com.mivaro.babeshow.core.netcache.ACache;
import com.mivaro.babeshow.core.talk.ActivityTalkDetailActivity;
import com.mivaro.babeshow.core.talk.TalkCommentDetailActivity;
import com.mivaro.babeshow.core.talk.TalkDetailActivity;
import com.mivaro.babeshow.core.talk.TalklistActivity;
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

public class FocusFragment extends BaseFragment implements AdapterView.OnItemClickListener{

	/**
	 * Root of the inflated layout; initview looks up its child views from it, so initview must run
	 * only after inflation.
	 */
	View mainView;
	
	private Dialog loadingDialog;
	private PullToRefreshListView pulllistview;
	private ListView lvListView;
	private FocusCommentAdapter adapter;
	/**
	 * True while the pending request is a pull-up for the next page: processData then appends
	 * rather than replaces, and both handlers undo the page increment if that request fails.
	 */
	private boolean isFrashNextPage;
	protected View listEmptyView;
	
	/**
	 * The single list instance shared with the adapter; the shown code only clears, fills or
	 * removes from it and then notifies the adapter, and never reassigns it.
	 */
	private List<FocusComment.Data> mFocusItems = new ArrayList<FocusComment.Data>();
	
	/**
	 * 1-based page number sent to the server. A pull-up increments it before requesting and the
	 * handlers decrement it again on failure, so a page-2 list that fails to load page 3 goes back
	 * to 2 and retries page 3 on the next pull.
	 */
	private int pageNo = 1;
	private int pageCnt = 20;
	/**
	 * Cursor taken from the last response's data.refreshTime and sent with next-page requests; it
	 * is reset to an empty string whenever the first page is reloaded.
	 */
	private String refreshTime = "";
	 
	 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with attachToRoot false because the fragment machinery attaches the returned
		// view itself.
		mainView = inflater.inflate(R.layout.fragment_focus, container, false);
		initview();
		return mainView;
	}
	
	private void initview(){
		pulllistview = (PullToRefreshListView)mainView.findViewById(R.id.pull_focuslistview);
		listEmptyView = mainView.findViewById(R.id.focuslist_empty);
		// BOTH enables pull-down to reload the first page and pull-up to load the next one.
		pulllistview.setMode(PullToRefreshBase.Mode.BOTH);
		pulllistview.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
		pulllistview.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		lvListView = pulllistview.getRefreshableView();
		lvListView.setOnItemClickListener(this);
		pulllistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				isFrashNextPage=false;
				pageNo = 1;
				refreshTime = "";
				// The list is emptied before the reply arrives. The adapter holds this same list,
				// so the adapter is notified right away.
				mFocusItems.clear();
				adapter.notifyDataSetChanged();
				GetFocusDataRequest("");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				isFrashNextPage=true;
				pageNo++;
				GetFocusDataRequest(refreshTime);
			}
		});
		
		// listenerCircle and listenerTopicTitle are field initializers, so they are already set
		// when this runs during onCreateView. The adapter is created only after the refresh
		// listener is set, but it exists before any pull can happen.
		adapter = new FocusCommentAdapter(getActivity(), mFocusItems, listenerCircle, listenerTopicTitle);
		adapter.setList(mFocusItems);
		lvListView.setAdapter(adapter);

		BaseActivity baseActivity=(BaseActivity)getActivity();
		loadingDialog=BaseActivity.getLoadingDialog(getActivity());
		// Universal Image Loader's PauseOnScrollListener with these arguments pauses image loading
		// only while the list is flung, not during an ordinary touch scroll.
		lvListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), false, true));
		
		// Initial load of the first page, with an empty cursor.
		GetFocusDataRequest("");
	}
	
	@Override
	public void onPause() {
		// Baidu Mobile Stats page timing; the start in onResume and the end here must use the same
		// page-name string so they pair up.
		StatService.onPageEnd(getActivity(), "关注列表页面");
		super.onPause();
	}

	@Override
	public void onResume() {
		StatService.onPageStart(getActivity(), "关注列表页面");
		super.onResume();
	}

	/**
	 * The parameter shadows the refreshTime field; callers pass "" for the first page or the field
	 * for the next page. pageNo and pageCnt are read from the fields when the request is built, so
	 * callers must adjust pageNo before calling.
	 */
	private void GetFocusDataRequest(String refreshTime){
     	if(loadingDialog != null){
     		loadingDialog.show();
    	}
		RequestParams requestParams = new RequestParams();
		requestParams.add("pageNo", String.valueOf(pageNo));
		requestParams.add("pageCnt", String.valueOf(pageCnt));
		requestParams.add("refreshTime", refreshTime);
		requestParams.add("accountId", MainApplication.getInstance().getUser_2().getId());						
		NetClient.get(MainApplication.getInstance().getConfig().host + "circle/getAboutMeCircleList.do", requestParams,
				new GetFocusDataHandler());
	}
	
	/**
	 * Both callbacks first end the pull animation and dismiss the dialog, so the UI is released
	 * whatever the outcome.
	 */
	private final class GetFocusDataHandler extends CustomHttpResponseHandler<FocusListBean>{

	    @Override
	    public void onSuccess(int statusCode, Header[] headers, FocusListBean response) {
	      
	      pulllistview.onRefreshComplete();
	      if(loadingDialog != null){
	        if(loadingDialog.isShowing()){
	            loadingDialog.dismiss();
	        }
	      }
	      
	      // -1 is not an HTTP status: onFailure passes it when replaying cached JSON, and
	      // processData then clears the list before filling it.
	      if(statusCode==-1){
	         processData(response,true);
	        }else if (statusCode == 200 && response != null) {
	         String ret = response.getRet();
	         if ("0".equals(ret)) {
	           processData(response,false);
	          } else {
	           if(isFrashNextPage&&pageNo>1){
	             pageNo--;
	           }
	           displayToast(response.getMsg());
	          }
	        }
	      
	    }
	    
	    @Override
	    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
	      
	    	pulllistview.onRefreshComplete();
	      if(loadingDialog != null){
	        if(loadingDialog.isShowing()){
	            loadingDialog.dismiss();
	        }
	      }
	      
	      if(isFrashNextPage&&pageNo>1){
	        pageNo--;
	      }
	      displayToast(R.string.net_error);
	       
	       // Shows the placeholder view if the list is empty after the failure.
	       lvListView.setEmptyView(listEmptyView);
	  
		   BaseActivity activity=(BaseActivity)getActivity();
          // The cache key is the endpoint URL without parameters, so a single entry holds whatever
          // JSON parseJson last stored, whatever page or account it came from.
          ACache mCache= BaseActivity.getmCache();
          String src = mCache.getAsString(MainApplication.getInstance()
		      .getConfig().host
		      + "circle/getAboutMeCircleList.do");
          
          if(src!=null){
        	  // The replay goes through parseJson, which writes the same string back to the cache.
        	  // If Gson fails, null reaches processData, which treats it as empty. On a failed
        	  // pull-up, the clear and then the append leave only the cached rows in the list.
        	  onSuccess(-1,null,parseJson(src));
          }else{
        	  displayToast("未加载到数据，请检查网络后重试~");
          }
	    
	    }
	    @Override
	    public FocusListBean parseJson(String src) {
		      BaseActivity activity=(BaseActivity)getActivity();
	          ACache mCache= BaseActivity.getmCache();
	         mCache.put(MainApplication.getInstance().getConfig().host
				  + "circle/getAboutMeCircleList.do", src);
	        	FocusListBean bean = null;
	        	try {
	        		Gson gson = new Gson();
	                bean = gson.fromJson(src, FocusListBean.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
	        	return bean;
	        }
	    
	  }
	
	/**
	 * Opens the topic list of the tapped row's circle. Here position indexes mFocusItems directly,
	 * with no offset, unlike onItemClick. The joined flag is always set to 2.
	 */
	private FocusCommentAdapter.OnItemCircleClickListener listenerCircle = new FocusCommentAdapter.OnItemCircleClickListener() {
		
		@Override
		public void onClick(View v, int position) {
			  Intent i = new Intent();
			  Bundle mBundle = new Bundle();
			  CircleInterfaceModel model = new CircleInterfaceModel();
			  model.setUrl(mFocusItems.get(position).getCircleWapUrl());
			  model.setCircleId(mFocusItems.get(position).getCircleId());
			  model.setCircleName(mFocusItems.get(position).getCircleName());
			  model.setCircleType(mFocusItems.get(position).getCircleType());
			  model.setIsJoined(2);
			  mBundle.putSerializable("circle_goto_topic_list", model);
			  i.putExtras(mBundle);
			  i.setClass(getActivity(), TalklistActivity.class);
			  startActivity(i);
		}
	};
	
	/**
	 * Opens a topic's detail from a title tap. A topic with type 1 and a reply count of 0 goes to
	 * ActivityTalkDetailActivity; for example, type 1 with 3 replies goes to TalkDetailActivity
	 * instead.
	 */
	private FocusCommentAdapter.OnItemTopicTitleClickListener listenerTopicTitle = new FocusCommentAdapter.OnItemTopicTitleClickListener() {
		
		@Override
		public void onClick(View v, int position) {
			  Intent i = new Intent();
			  FocusComment.Data item = mFocusItems.get(position);
			  
  			  i.putExtra("circleAdminId", item.getCircleAdmin()); 
  			  i.putExtra("topicId", String.valueOf(item.getTopicId()));
  			  i.putExtra("topicAdminId", item.getCreator());
  			  i.putExtra("isTop", String.valueOf(item.getTopicIsTop())); 
  			  i.putExtra("isGood", String.valueOf(item.getTopicIsGood())); 
  			  i.putExtra("topicTitle", item.getTopicTitle()); 
			  // Only the first picture's URL is passed as the share image, and only when the
			  // picture list is non-empty.
			  if(item.getTopicPicList()!=null && item.getTopicPicList().size()>0){
				  i.putExtra("sharePicUrl", item.getTopicPicList().get(0).getPicUrl());
			  }
			  
			  i.putExtra("url", item.getTopicWapUrl()); 
			  i.putExtra("position", position); 
			  i.putExtra("topicType",""+item.getTopicType());
			  i.putExtra("topicReplyCnt",""+item.getTopicReplyCnt());
			  if(item.getTopicType()==1&&item.getTopicReplyCnt()==0){
				  //活动
				  i.setClass(getActivity(), ActivityTalkDetailActivity.class);  
			  }else{
				  i.setClass(getActivity(), TalkDetailActivity.class);  
			  }
			  startActivity(i);
		}
	};

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registration here is paired with unregistration in onDestroyView, so the fragment is
		// registered only while its view exists and its event handlers never touch views that are
		// gone.
		EventBus.getDefault().register(this);
	};
	
	
	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}
	
	/**
	 * 接收事件的主线程 动态更新帖子
	 */
	public void onEventMainThread(final Event.FocusEvent event) {
		 if(event!=null){
			    int type=event.getUpdateType();
			    int itemNum=event.getUpdateTypeItemNum();
			    switch (type) {
				case 113:
					//刷新关注列表回复
					if(itemNum>=0&&!mFocusItems.isEmpty()&&mFocusItems.size()>itemNum){
						int replyId=event.getUpdateTypeReplyId();
						// Matching the reply id guards against the list having changed since the
						// index was recorded; a mismatch triggers a reload.
						if(mFocusItems.get(itemNum).getReplyId()==replyId){
							int isRemove=event.getUpdateTypeIsRemove();
							switch (isRemove) {
							case 1://删除关注列表回复前的帖子
								 mFocusItems.remove(itemNum);
								 adapter.notifyDataSetChanged();
								break;
							// -1 shares the update logic of case 3.
							case -1:
								//取消点赞，评论
							case 3:
								//正常的评论，点赞	
								int commentCnt=event.getCommentCnt();
								int praiseCnt=event.getPraiseCnt();
								int isPraise=event.getIsPraise();
								// A count of -1 means the event carries no counts, so nothing is
								// changed. The adapter is notified only when the comment count,
								// praise count or praised flag actually differs.
								if(commentCnt!=-1&&praiseCnt!=-1
										&&(mFocusItems.get(itemNum).getReplyCommentCnt()!=commentCnt
										||mFocusItems.get(itemNum).getReplyPraiseCnt()!=praiseCnt
										||mFocusItems.get(itemNum).getIsPraised()!=isPraise)){
									mFocusItems.get(itemNum).setReplyCommentCnt(event.getCommentCnt());
									mFocusItems.get(itemNum).setReplyPraiseCnt(event.getPraiseCnt());
									mFocusItems.get(itemNum).setIsPraised(isPraise);
									// The row's time label is replaced with "刚刚" ("just now")
									// because it was just modified.
									mFocusItems.get(itemNum).setLastModifyDateAgo("刚刚");
									adapter.notifyDataSetChanged();
								}
								break;
							default:
								break;
							}
						}else{
							refreshFocus();
						}
					}else{
						refreshFocus();
					}
					break;
				case 114: 
					//刷新关注列表帖子
					if(itemNum>=0&&!mFocusItems.isEmpty()&&mFocusItems.size()>itemNum){
						int topicId=event.getUpdateTypeTopicId();
						if(mFocusItems.get(itemNum).getTopicId()==topicId){
							int isRemove=event.getUpdateTypeIsRemove();
							switch (isRemove) {
							case 2://修改关注列表帖子
								int isGood=0;
								int isTop=0;
								// The good and top flags arrive as strings: null leaves 0, and a
								// non-numeric string makes Integer.valueOf throw
								// NumberFormatException.
								if(event.getUpdateTypeIsGood()!=null){
									isGood=Integer.valueOf(event.getUpdateTypeIsGood());
								}
								if(event.getUpdateTypeIsTop()!=null){
									isTop=Integer.valueOf(event.getUpdateTypeIsTop()); 
								}
								if(mFocusItems.get(itemNum).getTopicIsGood()!=isGood){
									mFocusItems.get(itemNum).setTopicIsGood(isGood);
								}
								if(mFocusItems.get(itemNum).getTopicIsTop()!=isTop){
									mFocusItems.get(itemNum).setTopicIsTop(isTop); 
								}
								// In case 2, the click and reply counts are copied without the -1
								// check used in case 3.
								mFocusItems.get(itemNum).setTopicClickCnt(event.getPv());
								mFocusItems.get(itemNum).setTopicReplyCnt(event.getReplyCnt());
								mFocusItems.get(itemNum).setLastModifyDateAgo("刚刚");
								adapter.notifyDataSetChanged();
								break;
							case 1://删除关注列表帖子
								mFocusItems.remove(itemNum);
								adapter.notifyDataSetChanged();
								break;
							case -1:
								//取消点赞，评论
							case 3:
								int pv=event.getPv();
								int  replyCnt=event.getReplyCnt();
								
								// The time label is bumped only when the reply count changed;
								// otherwise only the click count is refreshed.
								if(pv!=-1&&replyCnt!=-1){
									if(mFocusItems.get(itemNum).getTopicReplyCnt()!=replyCnt){
										mFocusItems.get(itemNum).setTopicClickCnt(event.getPv());
										mFocusItems.get(itemNum).setTopicReplyCnt(event.getReplyCnt());
										mFocusItems.get(itemNum).setLastModifyDateAgo("刚刚");
									}else{
										mFocusItems.get(itemNum).setTopicClickCnt(event.getPv());
									}
									adapter.notifyDataSetChanged();
								}
								break;
							default:
								break;
							}
						}else{
							refreshFocus();
						}
					}else{
						refreshFocus();
					}
					break;
				case 115: 
					//关注列表发布帖子或者回复(置为最新)
					refreshFocus();
					break;
				case 116://刷新活动帖子（活动回复的状态）	
					// Handles the same cases as 114, but the reply count is stored in topicActCnt
					// instead of topicReplyCnt.
					if(itemNum>=0&&!mFocusItems.isEmpty()&&mFocusItems.size()>itemNum){
						int topicId=event.getUpdateTypeTopicId();
						if(mFocusItems.get(itemNum).getTopicId()==topicId){
							int isRemove=event.getUpdateTypeIsRemove();
							switch (isRemove) {
							case 2://修改关注列表活动帖子
								int isGood=0;
								int isTop=0;
								if(event.getUpdateTypeIsGood()!=null){
									isGood=Integer.valueOf(event.getUpdateTypeIsGood());
								}
								if(event.getUpdateTypeIsTop()!=null){
									isTop=Integer.valueOf(event.getUpdateTypeIsTop()); 
								}
								if(mFocusItems.get(itemNum).getTopicIsGood()!=isGood){
									mFocusItems.get(itemNum).setTopicIsGood(isGood);
								}
								if(mFocusItems.get(itemNum).getTopicIsTop()!=isTop){
									mFocusItems.get(itemNum).setTopicIsTop(isTop); 
								}
								mFocusItems.get(itemNum).setTopicClickCnt(event.getPv());
								mFocusItems.get(itemNum).setTopicActCnt(event.getReplyCnt());
								mFocusItems.get(itemNum).setLastModifyDateAgo("刚刚");
								adapter.notifyDataSetChanged();
								break;
							case 1://删除关注列表活动帖子
								mFocusItems.remove(itemNum);
								adapter.notifyDataSetChanged();
								break;
							case -1:
								//取消点赞，评论
							case 3:
								int pv=event.getPv();
								int  replyCnt=event.getReplyCnt();
								if(pv!=-1&&replyCnt!=-1){
									if(mFocusItems.get(itemNum).getTopicActCnt()!=replyCnt){
										mFocusItems.get(itemNum).setTopicClickCnt(event.getPv());
										mFocusItems.get(itemNum).setTopicActCnt(event.getReplyCnt());
										mFocusItems.get(itemNum).setLastModifyDateAgo("刚刚");
									}else{
										mFocusItems.get(itemNum).setTopicClickCnt(event.getPv());
									}
									adapter.notifyDataSetChanged();
								}
								break;
							default:
								break;
							}
						}else{
							refreshFocus();
						}
					}else{
						refreshFocus();
					}		
					break;
				default:
					refreshFocus();
					break;
				}
		 }

	}
    /**
     * Resets paging like a pull-down but does not clear the list first, so the old rows stay
     * visible until the response replaces them.
     */
    private void refreshFocus(){
    	//刷新关注列表
    	isFrashNextPage=false;
    	pageNo=1;
    	refreshTime="";
    	GetFocusDataRequest("");
    }
    
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(mFocusItems!=null){
			  Intent i = new Intent();
			  // List positions run one ahead of mFocusItems here, so position 1 maps to index 0;
			  // the extras below pass the mFocusItems index, not the raw position.
			  FocusComment.Data item = mFocusItems.get(position-1);
			  // isTopic 0 opens the reply detail screen and 1 opens the topic or activity detail
			  // screen, using the same type-1 and zero-replies rule as listenerTopicTitle.
			  switch (item.getIsTopic()) {
				case 0://回复
		  			  i.putExtra("circleAdminId", item.getCircleAdmin()); 
          			  i.putExtra("replyId", String.valueOf(item.getReplyId())); 
         			  i.putExtra("topicId", String.valueOf(item.getTopicId()));
         			  i.putExtra("topicAdminId", item.getCreator());
         			  i.putExtra("replyAdminId", item.getReplyCreator());
         			  if(item.getTopicPicList()!=null && item.getTopicPicList().size()>0){
         				  i.putExtra("sharePicUrl", item.getTopicPicList().get(0).getPicUrl());
          			  }
          			  i.putExtra("url", item.getReplyWapUrl());
          			  i.putExtra("isNeedPopKeyboard","0");
          			  i.putExtra("comefrom","FocusFragment");
          			  i.putExtra("position",position-1); 
            		  i.setClass(getActivity(), TalkCommentDetailActivity.class);  
					break;
				case 1://帖子
		  			  i.putExtra("circleAdminId", item.getCircleAdmin()); 
        			  i.putExtra("topicId", String.valueOf(item.getTopicId()));
        			  i.putExtra("topicAdminId", item.getCreator());
        			  i.putExtra("isTop", String.valueOf(item.getTopicIsTop())); 
        			  i.putExtra("isGood", String.valueOf(item.getTopicIsGood())); 
					  i.putExtra("topicTitle", item.getTopicTitle()); 
					  if(item.getTopicPicList()!=null && item.getTopicPicList().size()>0){
						  i.putExtra("sharePicUrl", item.getTopicPicList().get(0).getPicUrl());
        			  }
        			  i.putExtra("url", item.getTopicWapUrl()); 
        			  i.putExtra("comefrom","FocusFragment");
        			  i.putExtra("position",position-1); 
        			  i.putExtra("topicType",""+item.getTopicType());
        			  i.putExtra("topicReplyCnt",""+item.getTopicReplyCnt());
        			  if(item.getTopicType()==1&&item.getTopicReplyCnt()==0){
        				  //活动
        				  i.setClass(getActivity(), ActivityTalkDetailActivity.class);  
        			  }else{
        				  i.setClass(getActivity(), TalkDetailActivity.class);  
        			  }
			  
					break;
				default:
					break;
				}
            startActivity(i);
		}
		
	}
	
	/**
	 * The first branch runs only when the response holds a non-empty list. An empty or missing
	 * list during a pull-up shows "没有更多数据了~" ("no more data") and keeps the rows already loaded;
	 * otherwise the adapter is refreshed and the empty view is attached.
	 */
	private void processData(FocusListBean response,boolean hasCache){
		if(response != null && response.getData() != null && response.getData().getList()!=null && response.getData().getList().size()>0 && mFocusItems !=null)
		{
			if(hasCache){
				 mFocusItems.clear();	
			}
			// The cursor is kept when the response leaves refreshTime null or empty, so a later
			// next-page request still sends the previous value.
			if(response.getData().getRefreshTime()!=null&&!response.getData().getRefreshTime().equals("")){
				refreshTime=response.getData().getRefreshTime();
			}
			if(isFrashNextPage){
				mFocusItems.addAll(response.getData().getList());
			}else{
				mFocusItems.clear();
				mFocusItems.addAll(response.getData().getList());	
			}
			if(mFocusItems != null && mFocusItems.size()>0){
				 lvListView.setVisibility(View.VISIBLE);
			     listEmptyView.setVisibility(View.GONE);
			     adapter.setList(mFocusItems);
				 adapter.notifyDataSetChanged();
			}else{
				mFocusItems.clear();
				adapter.notifyDataSetChanged();
				 lvListView.setEmptyView(listEmptyView);
			     LogBabyShow.d("getMsgList==onSuccesss=size0");
			}
		}else{
			if(mFocusItems != null && mFocusItems.size()>0 && isFrashNextPage){
				 displayToast("没有更多数据了~");
			}else{
				adapter.notifyDataSetChanged();
				lvListView.setEmptyView(listEmptyView);
			}
			
		}
	}

}
