/*
 * Shows circle search results in a list that loads more when pulled up, driven by EventBus events.
 * A SearchCircleEvent sets the keyword and asks for page 1, pulling up asks for the next page, and
 * a CircleEvent reloads page 1. GetCircleMsgRequest sends the GET; GetCircleDataHandler caches the
 * raw JSON, parses it and hands it to processData, which replaces or extends the shared list that
 * SearchCircleAdapter draws. On network failure the last cached body is replayed through onSuccess
 * with status -1. Rows open a circle's topic list or start joining it, and a successful join posts
 * a CircleEvent that reloads the results.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.BaseFragment;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.babyshow.activity.AddCircleActivity;
import com.mivaro.babeshow.core.babyshow.event.Event;
import com.mivaro.babeshow.core.babyshow.model.ApplyAddCircleBean;
import com.mivaro.babeshow.core.babyshow.model.CircleForSearchsList;
import com.mivaro.babeshow.core.babyshow.model.CircleInterfaceModel;
import com.mivaro.babeshow.core.Logon.view.RoundImageView;
import com.mivaro.babeshow.core.netcache.ACache;
import com.mivaro.babeshow.core.talk.TalklistActivity;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import lib.niftymodaldialogeffects.Effectstype;
import lib.niftymodaldialogeffects.NiftyDialogBuilder;
import lib.pullrefresh.PullToRefreshBase;
import lib.pullrefresh.PullToRefreshListView;

import org.apache.http.Header;

public class SearchCircleFragment extends BaseFragment implements AdapterView.OnItemClickListener
{
	View mainView;
	private PullToRefreshListView pulllistview;
    private ListView lvListView;
    /**
     * The adapter reads the list field directly, so every change to the list is followed by
     * notifyDataSetChanged.
     */
    private SearchCircleAdapter listAdapter =  new SearchCircleAdapter();
    /**
     * Shared by processData, the adapter and onItemClick; it holds the rows currently shown.
     */
    private ArrayList<CircleForSearchsList.CircleForSearchs.Data> list = new ArrayList<CircleForSearchsList.CircleForSearchs.Data>();

    
    private int pageSize = 20;
    /**
     * Page numbers start at 1. A pull-up raises this before its request, a failed request lowers
     * it again, and both events reset it to 1.
     */
    private int pageIndex = 1;
    /**
     * Holds the last non-empty refreshTime the server returned; it is sent only with requests for
     * pages after the first.
     */
    private String refreshTime = "";
	private String keyword;
    /**
     * Chooses in processData between appending a page and replacing the list; a pull-up sets it to
     * true.
     */
    private boolean isFrashNextPage;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Shows the circle placeholder while an icon loads. RGB_565 uses 2 bytes per pixel instead of
	 * 4 for ARGB_8888.
	 */
	public DisplayImageOptions imageOptionsFade = new DisplayImageOptions.Builder()
			.considerExifParams(true).cacheOnDisk(true).cacheInMemory(true)
			.showImageOnLoading(R.drawable.icon_qztx)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
	private Dialog loadingDialog;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		mainView = inflater.inflate(R.layout.fragment_search_circle, container, false);
		initview();		
		initData();
		// Paired with the unregister in onDestroyView, so events arrive only while this view
		// exists.
		EventBus.getDefault().register(this);
		return mainView;
	}
	
	private void initview()
	{		
     pulllistview = (PullToRefreshListView) mainView.findViewById(R.id.pull_listview);
        // 设置可以上拉和下拉
        pulllistview.setMode(PullToRefreshBase.Mode.BOTH);
        // (true, false) selects the header layout used for pull-down and (false, true) selects the
        // footer used for pull-up.
        pulllistview.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        pulllistview.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        lvListView = pulllistview.getRefreshableView();
        // Replaces the BOTH mode set above, so only pulling up starts a refresh.
        pulllistview.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        lvListView.setOnItemClickListener(this);
        // Arguments false, true: images keep loading during normal scrolling and pause only while
        // flinging.
        lvListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),
				false, true));
        pulllistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Next-page requests append rather than replace; onFailure undoes the page
				// increment.
				isFrashNextPage = true;
				pageIndex += 1;
				GetCircleMsgRequest(keyword, pageSize, pageIndex, refreshTime);
			}
		});
		
	}
	

	private void initData() 
	{
		lvListView.setAdapter(listAdapter);
		BaseActivity activity = (BaseActivity) getActivity();
		// Shared by the search and join requests; every use checks it for null first.
		loadingDialog = BaseActivity.getLoadingDialog(getActivity());
	}
	
	
	@Override
	public void onPause() {
		// Baidu Mobile Stats page timing; the name must match the one passed to onPageStart in
		// onResume.
		StatService.onPageEnd(getActivity(), "搜索圈子页面");
		super.onPause();
	}
	@Override
	public void onResume() {
		StatService.onPageStart(getActivity(), "搜索圈子页面");
		super.onResume();
	}
	
    @Override
    public void onDestroyView() {
    	EventBus.getDefault().unregister(this);
    	super.onDestroyView();
    }
	
	public void onEventMainThread(Event.SearchCircleEvent event)
	{
		 // Clears the old results at once so they are not shown while the new search runs. The
		 // refreshTime passed with page 1 is never sent.
		 pageIndex = 1;
		 keyword = event.getContent();
		 list.clear();
		 listAdapter.notifyDataSetChanged();
		 GetCircleMsgRequest(keyword, pageSize, pageIndex, refreshTime);
	}
	
	/**
	 * Also posted by ApplyCircleHandler after a join succeeds, so the rows are drawn again with
	 * the new join state.
	 */
	public void onEventMainThread(Event.CircleEvent event)
	{
	    list.clear();
	    listAdapter.notifyDataSetChanged();
	    // Reloads page 1 for the current keyword with no refreshTime; the pageIndex field is reset
	    // to 1 as well.
	    pageIndex = 1;
	    GetCircleMsgRequest(keyword, pageSize, pageIndex, "");
	}
	
	/**
	 * The parameters hide the fields of the same names. Example: pageIndex 2 sends keyword,
	 * pageSize 20, pageIndex 2 and refreshTime; pageIndex 1 leaves out refreshTime.
	 */
	private void GetCircleMsgRequest(String keyword, int pageSize, int pageIndex, String refreshTime) 
	{
		if (loadingDialog != null) {
			loadingDialog.show();
		}
		RequestParams params = new RequestParams();
		params.add("keyword", keyword);
		params.add("pageSize", String.valueOf(pageSize));
		params.add("pageIndex", String.valueOf(pageIndex));
		if(pageIndex > 1){
			params.add("refreshTime", refreshTime);
		}
	    // This URL is also the ACache key in the handler, so every keyword and page shares one
	    // cached entry.
	    NetClient.get(MainApplication.getInstance().getConfig().host+"search/circle.do", params,new GetCircleDataHandler());
	}
	
    private final class GetCircleDataHandler extends CustomHttpResponseHandler<CircleForSearchsList>
    {
		@Override
		public void onSuccess(int statusCode, Header[] headers, CircleForSearchsList response)
		{
    		// Stops the footer spinner first, even when the response below is ignored.
    		pulllistview.onRefreshComplete();
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			// Status -1 comes only from onFailure replaying cached JSON; hasCache true makes
			// processData clear the list before filling it.
			if (statusCode == -1) {
				processData(response, true);
			}else if (statusCode == 200 && response != null){
				String ret = response.getRet();
				// With ret "0" and no data or list, the current rows stay and a "no more data"
				// toast appears. Any other ret still goes through processData, which empties the
				// list when data is missing, and then shows the server's message.
				if ("0".equals(ret)) {
					if (response.getData() != null && response.getData().getList() != null) {
						processData(response, false);
					}else{
						displayToast("没有更多数据了~");
						listAdapter.notifyDataSetChanged();
					}
				}else{
					processData(response, false);
					displayToast(response.getMsg());
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String errorResponse)
		{
			pulllistview.onRefreshComplete();
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			displayToast(R.string.net_error);
			// Undoes the pull-up's increment, so the next pull asks for the same page again.
			if (pageIndex > 1) {
				pageIndex--;
			}
			BaseActivity activity = (BaseActivity) getActivity();
			ACache mCache = BaseActivity.getmCache();
			// Holds the body of the last search response of any keyword or page; parseJson stores
			// it again when it replays.
			String src = mCache.getAsString(MainApplication.getInstance().getConfig().host+"search/circle.do");
			if (src != null) {
				// parseJson returns null if Gson throws, and processData then empties the list.
				onSuccess(-1,null, parseJson(src));
			}else{
				displayToast("未加载到数据，请检查网络后重试~");
			}
		}

		@Override
		public CircleForSearchsList parseJson(String src)
		{
			BaseActivity activity = (BaseActivity) getActivity();
			ACache mCache = BaseActivity.getmCache();
			// The raw text is stored before parsing, so a body that fails to parse is still
			// cached.
			mCache.put(MainApplication.getInstance().getConfig().host+"search/circle.do", src);
			CircleForSearchsList list = null;  
			try
			{
				Gson gson = new Gson(); 
				list = gson.fromJson(src, CircleForSearchsList.class);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return list;
		};

    }

	
	/**
	 * A missing response, data or list empties the rows. Otherwise refreshTime is updated and the
	 * page is appended when isFrashNextPage is set, or replaces the rows when it is not. Example:
	 * 20 rows plus a 20-item page give 40 when appending and 20 when replacing.
	 */
	private void processData(CircleForSearchsList response, boolean hasCache)
	{
		if (response == null || response.getData() == null || response.getData().getList() == null || list == null) {
			if (list != null) {
				list.clear();
			}
		}else if(response.getData() != null){
			if (hasCache) {
				list.clear();  
			}
			if (response.getData().getRefreshTime() != null && !response.getData().getRefreshTime().equals("")) {
				refreshTime = response.getData().getRefreshTime();
			}
			if (isFrashNextPage) {
				list.addAll(response.getData().getList());
			}else{
				list.clear();  
				list.addAll(response.getData().getList());
			}
			// The list view is made visible only when there is at least one row.
			if (list != null && list.size() > 0) {
				lvListView.setVisibility(View.VISIBLE);
			}else{
				list.clear();
			}
		}
		listAdapter.notifyDataSetChanged();
	}
    
    /**
     * listview适配器
     *
     */
	private final class SearchCircleAdapter extends BaseAdapter
	{

		@Override
		public int getCount() 
		{
			return list.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return list.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// A recycled row reuses the child views stored in its tag, so findViewById runs only
			// when a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getActivity(), R.layout.search_circle_item_list, null);
				holder.mGrpCircleThumb = (RoundImageView) convertView.findViewById(R.id.grp_comm_thumb);
				holder.mGrpCircleName = (TextView) convertView.findViewById(R.id.grp_comm_name);
				holder.mGrpCircleInfor = (TextView) convertView.findViewById(R.id.grp_circle_infor);
                holder.mGrpCircleFocus = (TextView) convertView.findViewById(R.id.grp_comm_focus);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			final CircleForSearchsList.CircleForSearchs.Data item = list.get(position);  
			if (item != null) {
				if(TextUtils.isEmpty(item.getCircleIconUrl())){
					imageLoader.displayImage("drawable://2130837794", holder.mGrpCircleThumb, imageOptionsFade);
				}else{
					imageLoader.displayImage(item.getCircleIconUrl(), holder.mGrpCircleThumb, imageOptionsFade);
				}
				holder.mGrpCircleName.setText(item.getCircleName());
				holder.mGrpCircleInfor.setText(item.getCircleMemo());
				
				// The default style is restored on every bind, because a recycled row may still
				// carry the style from the review or joined cases.
				holder.mGrpCircleFocus.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_btn_back_focus));
                holder.mGrpCircleFocus.setTextColor(getResources().getColor(R.color.focus_red));
                switch (item.getJoined()) {                  //0未加入1申请中2已加入
                    case 0:
                        holder.mGrpCircleFocus.setEnabled(true);
                        holder.mGrpCircleFocus.setText("加入");
                        holder.mGrpCircleFocus.setOnClickListener(new View.OnClickListener() 
                        {
                            @Override
                            public void onClick(View v) 
                            {
                                // Type 1 joins at once through addPublicCircle. Types 2 and 3 open
                                // AddCircleActivity with the id as the string extra circle_id.
                                switch (item.getCircleType()) 
                                {
                                case 1:
                                    addPublicCircle(item.getCircleId());
                                    break;
                                case 2:
                                case 3:
                                        Intent intent = new Intent(getActivity(), AddCircleActivity.class);
                                        Bundle mBundle = new Bundle();
										mBundle.putString("circle_id", item.getCircleId() + "");
										intent.putExtras(mBundle);
                                        startActivity(intent);
                                    break;

                                default:
                                    break;
                                }
                            }
                        });
                        break;
                      case 1:
                          holder.mGrpCircleFocus.setEnabled(false);
                          holder.mGrpCircleFocus.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_btn_check_focus));
                          holder.mGrpCircleFocus.setText("审核中");
                          holder.mGrpCircleFocus.setTextColor(getResources().getColor(R.color.check_circle_focus));
                          break;
                      case 2:
                          holder.mGrpCircleFocus.setEnabled(false);
                          holder.mGrpCircleFocus.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_btn_add_focus));
                          holder.mGrpCircleFocus.setText("已加入");
                          holder.mGrpCircleFocus.setTextColor(getResources().getColor(R.color.add_circle_focus));
                          break;
                     default:
                         break;
                }
			}
			return convertView;
		}

	}
	
	/**
	 * 弹出申请加入圈子/取消
	 */
	private void PopPersonCircleDialog(final int ItemCircleID)
	{
		final NiftyDialogBuilder exitdialog = NiftyDialogBuilder.getInstance(getActivity());
		exitdialog.withButton1Text("申请加入").withButton2Text("取消")
				.withMessage("这是个私密圈子，需要先加入后才能浏览话题")
				.withEffect(Effectstype.RotateBottom).withDuration(200)
				.setButton1Click(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
                        Intent intent = new Intent(getActivity(), AddCircleActivity.class);
                        Bundle mBundle = new Bundle();
						mBundle.putString("circle_id", ItemCircleID + "");
						intent.putExtras(mBundle);
                        startActivity(intent);
						exitdialog.dismiss();
					}
				}).setButton2Click(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						exitdialog.dismiss();
					}
				}).show();
	}
    
    /**
     * listView监听
     */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		if (list != null) {
			// Positions are reduced by one because the list inside the pull-to-refresh view counts
			// a header row ahead of the data. A type 2 circle that is not joined gives a toast if
			// its request is pending, or the apply dialog otherwise; every other row opens
			// TalklistActivity with a serialized CircleInterfaceModel.
			if (list.get(position-1).getCircleType() == 2 && list.get(position-1).getJoined() != 2) {
				if (list.get(position-1).getJoined() == 1) {//0未加入1申请中2已加入
					Toast.makeText(getActivity(), "你的加入申请正在审核中", 0).show();
				}else{
					PopPersonCircleDialog(list.get(position-1).getCircleId());
				}
			}else{
		    Intent i = new Intent();
			Bundle mBundle = new Bundle();  
			CircleInterfaceModel model = new CircleInterfaceModel();
			model.setUrl(list.get(position-1).getUrl());
			model.setCircleId(list.get(position-1).getCircleId());
			model.setCircleName(list.get(position-1).getCircleName());
			model.setCircleType(list.get(position-1).getCircleType());
            model.setIsJoined(list.get(position-1).getJoined());
			mBundle.putSerializable("circle_goto_topic_list", model);
			i.putExtras(mBundle);
	    	i.setClass(getActivity(), TalklistActivity.class);
	    	startActivity(i);
			}
		}
	}
	
	/**
	 * The response goes to ApplyCircleHandler, whose success posts a CircleEvent that reloads the
	 * results.
	 */
	protected void addPublicCircle(int mCircleId) 
	{
		if (loadingDialog != null) {
			loadingDialog.show();
		}
		RequestParams params = new RequestParams();
		params.put("circleId", String.valueOf(mCircleId));
		NetClient.get(MainApplication.getInstance().getConfig().host+"circle/joinCircle.do", params, new ApplyCircleHandler());
	}
	
	 private final class ApplyCircleHandler extends CustomHttpResponseHandler<ApplyAddCircleBean>
	   {

			@Override
			public void onSuccess(int statusCode, Header[] headers,ApplyAddCircleBean response)
			{
				// The loading dialog is closed on every path, but a ret other than "0" shows no
				// message.
				if (statusCode == 200 && response != null) {
					if("0".equals(response.getRet()))
					{
						// This fragment receives the event too and reloads page 1, which updates
						// the row's button to its new state.
						EventBus.getDefault().post(new Event.CircleEvent(1, ""));
						Toast.makeText(getActivity(), "加入圈子成功", 0).show();
					}
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				}else{
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable throwable, String errorResponse)
			{
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}

			@Override
			public ApplyAddCircleBean parseJson(String src)
			{
				ApplyAddCircleBean bean = null;  
				try
				{
					Gson gson = new Gson(); 
					bean = gson.fromJson(src, ApplyAddCircleBean.class);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				return bean;
			};
			
		}
	 
	    /**
	     * Holds a row's child views, found once when the row is inflated and stored as its tag.
	     */
	    private static class ViewHolder
	    {
	    	private RoundImageView mGrpCircleThumb;
	    	private TextView mGrpCircleName;
	    	private TextView mGrpCircleInfor;
            private TextView mGrpCircleFocus;
	    }
}
