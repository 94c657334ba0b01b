/*
 * Shows a paged, pull-to-refresh list of the current family's type-2 pictures fetched from the
 * server, and sizes each row's image from the screen width. A pull in either direction first
 * re-fetches the family list to confirm the current family still exists. Only then does it request
 * page 1 (pull down) or the next page (pull up) through DataHandler, which caches page 1 and falls
 * back to that cache when the network fails. Two broadcast receivers keep the list in step with
 * edits from other screens and drive an upload status bar: progress, failure with retry through
 * ReleaseAlbumService, then share buttons. Row and comment taps fetch fresh picture details first,
 * and the shared index and isClickItem fields decide which screen opens; shares go through a
 * share-URL request whose handler sends to WeiXinIntegrated or shareToWEIBO.
 */
package com.mivaro.babeshow.core.TreasureBox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.BaseFragment;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.config.BaiduEventConfig;
import com.mivaro.babeshow.core.Logon.model.Familylist;
import com.mivaro.babeshow.core.Logon.model.FamilylistBean;
import com.mivaro.babeshow.core.Logon.util.AccessTokenKeeper;
import com.mivaro.babeshow.core.Logon.util.WeiXinIntegrated;
import com.mivaro.babeshow.core.Logon.view.RoundImageView;
import com.mivaro.babeshow.core.album.model.Picture;
import com.mivaro.babeshow.core.album.ui.ImportImageView;
import com.mivaro.babeshow.core.babyinfo.activity.AddBabyActivity;
import com.mivaro.babeshow.core.babyshow.Service.ReleaseAlbumService;
import com.mivaro.babeshow.core.babyshow.activity.BabyShowCommentActivity;
import com.mivaro.babeshow.core.babyshow.activity.BabyShowDetailActivity;
import com.mivaro.babeshow.core.babyshow.activity.YingjiActivity;
import com.mivaro.babeshow.core.babyshow.model.GetPicDetail;
import com.mivaro.babeshow.core.babyshow.model.ShareYJUrlBean;
import com.mivaro.babeshow.core.family.activity.MemberDetailActivity;
import com.mivaro.babeshow.core.home.model.BabyShowBean;
import com.mivaro.babeshow.core.netcache.ACache;
import com.mivaro.babeshow.core.share.ShareActivity;
import com.mivaro.babeshow.core.share.model.ShareBean;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;
import com.mivaro.babeshow.utils.FileUtils;
import com.mivaro.babeshow.utils.FunctionUtil;
import com.mivaro.babeshow.utils.LogBabyShow;
import com.mivaro.babeshow.utils.UITool;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lib.pullrefresh.PullToRefreshBase;
import lib.pullrefresh.PullToRefreshBase.OnRefreshListener2;
import lib.pullrefresh.PullToRefreshListView;

import org.apache.http.Header;

/**
 * Besides the list UI, the fragment receives Weibo share results through onResponse, which the SDK
 * calls after handleWeiboResponse in onCreate.
 */
public class TemplateListFragment extends BaseFragment implements OnClickListener, IWeiboHandler.Response  {

    /**
     * Upper bound on the height/width ratio of portrait images in getView; a 600x1200 picture
     * gives 2.0, which is clamped to 1.2, so its row height becomes 1.2 times (width - 100).
     */
    static final float DEFAULT_ZOOM_RATIO=(float) 1.2;
    public static final String TAG = "BabeshowFragment";
    protected View mainView;
    public RelativeLayout topView;
    public ListView lvBabyShow;
    public RelativeLayout uploadAlbumView;					//上传状态条
    private ImportImageView uploadAlbumimgView;				//上传状态条第一张图
    public ImageView  reuploadtxtAlbumView;				//上传状态条重新上传按钮
    public TextView txtAlbumView;					//上传状态条正在上传
    /**
     * imageFile is set to a fresh path by the share handler; imageBitmap is the bitmap shared when
     * a share did not start from the upload bar.
     */
    private File imageFile;
    private Bitmap imageBitmap;

    private LinearLayout uploadAlbumshareView;  //上传完成要分享的id
    private ImageView uploadshareViewpyq;		//分享到朋友圈按钮
    private ImageView uploadshareViewwx; 		//分享到微信按钮
    private ImageView uploadshareViewsina;		//分享到新浪按钮
    private ImageView uploadshareViewclose;

    /**
     * Both receivers are registered in initView against the activity and unregistered in
     * onDestroy.
     */
    private UpdateReceiver mUpdateReceiver;
    private UploadAlbumReceiver mUploadAlbumReceiver;
    /**
     * Screen width in pixels, read once in onCreateView; every image size in getView is derived
     * from it.
     */
    private int width;
    private PopupWindow familyPop;
    /**
     * Backing data for the adapter; its indexes are list view positions minus one, because the
     * pull-to-refresh header occupies position 0.
     */
    public List<Picture> babyPicList = new ArrayList<Picture>();
    public BabyShowListAdapter babyShowListAdapter = new BabyShowListAdapter();
    /**
     * Avatar options, with a default head image for loading, failure and empty URLs and a 150 ms
     * fade-in.
     */
    public DisplayImageOptions imgOptions = new DisplayImageOptions.Builder()
            .considerExifParams(true)
            .displayer(new FadeInBitmapDisplayer(150))
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageOnLoading(R.drawable.image_touxiang_default)
            .showImageOnFail(R.drawable.image_touxiang_default)
            .showImageForEmptyUri(R.drawable.image_touxiang_default)
            .build();
    /**
     * Main picture options; only a loading placeholder is set, so a failed load shows no fallback
     * image.
     */
    public DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .considerExifParams(true)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageOnLoading(R.drawable.bg_zhanweitu1)
            .build();
    /** 页码 */
    private int pageNo = 1;
    /** 每页条目数 */
    private int pageCnt = 20;
    /** 上次刷新时间 */
    private String refreshTime = "";
    /** 是否可以加载更多 */
    private boolean canLoadMore = true;
    /** 下拉刷新组件 */
    public PullToRefreshListView pullToRefreshListView;
    /**
     * 列表空数据时显示的空间
     */
    private View listEmptyView;

    /**分享到微博**/
    private IWeiboShareAPI mWeiboShareAPI = null;
    private String mAdlogoUrl;
    private Bitmap  mAdsbm;
    private String mAdContent;

    /**
     * Position in babyPicList of the last tapped row or comment; GetPicDetailHandler passes it to
     * the next screen or removes it when the picture was deleted, and UpdateReceiver uses it when
     * a broadcast carries no index.
     */
    private int index = 0;
    /**
     * Set by onClick just before the share URL request; GetShareYJUrlHandler switches on it once
     * the URL arrives.
     */
    private int shareType = 0;// 0:不分享，1：分享微信朋友圈 2:分享微信好友 3:分享微博
    /**
     * When true, the next successful DataHandler response replaces the list and scrolls to the top
     * instead of appending; GetFamilyListHandler also uses it to choose page 1 over the next page.
     */
    private boolean isPullToRefresh;
    /**
     * Tells GetPicDetailHandler whether a row (true) or a comment label (false) was tapped; the
     * handler resets it to false.
     */
    private boolean isClickItem = false;
    private RotateAnimation rotateAnimation; //旋转动画
    private RotateAnimation rotateBackAnimation; //旋转动画回退

    /**
     * While true, row, comment and share taps leave the upload bar visible.
     */
    private boolean isuploading = false;					 //是否正在上传
    /**
     * Once true, later upload successes no longer show the share buttons.
     */
    private boolean iscloseupload = false;				//用户是否手动关闭上传状态条
    /**
     * Makes the share handler share the uploaded album's first image rather than imageBitmap.
     */
    private boolean isuploadshare = false;				//是否提示分享到朋友圈
    /**
     * Local path received with the "start" upload broadcast.
     */
    private String uploadyhshareurl;						//上传状态条上用户制作模板第一张图url地址
    /**
     * Taken from the "success" broadcast and sent as resId when a share button on the upload bar
     * is pressed.
     */
    private String uploadalbumId; //上传完成之后的id

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The share API must exist before shareToWEIBO or onResponse can be used, which is why it
        // is built in onCreate.
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(getActivity(), "YOUR_WEIBO_APP_KEY");
        mWeiboShareAPI.registerApp();
        // On recreation, hands the activity's intent to the SDK so a pending share result reaches
        // onResponse.
        if (savedInstanceState != null) {
            mWeiboShareAPI.handleWeiboResponse(getActivity().getIntent(), this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_showtemplate, container, false);
        DisplayMetrics dm = new DisplayMetrics();
        // Only the width is kept; getView scales every row image against it.
        DisplayMetrics mDisplayMetrics = getActivity().getResources().getDisplayMetrics();
        width = mDisplayMetrics.widthPixels;
        // initView looks up every view under mainView, so mainView must be inflated first.
        initView(inflater);
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is attached here, after onCreateView has created lvBabyShow in initView.
        lvBabyShow.setAdapter(babyShowListAdapter);
        lvBabyShow.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// The upload bar is hidden on a tap unless an upload is running or has failed, so
            	// that state stays visible.
            	if(!isuploading){
            	uploadAlbumView.setVisibility(View.GONE);
            	}
                // Position 0 is the pull-to-refresh header, so list position 1 maps to babyPicList
                // index 0.
                Picture pic = babyPicList.get(position - 1);
                index = position - 1;
                // The flag makes GetPicDetailHandler open the detail screen rather than the
                // comment screen.
                isClickItem = true;
                getPicDetail(index, pic);
            }
        });
        babyShowListAdapter.notifyDataSetChanged();
        // Image loading pauses while the list scrolls or flings and resumes when it stops.
        lvBabyShow.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

    }

    @Override
    public void onResume() {
        super.onResume();
        // Another screen sets the "addPic" preference to request a reload; it is cleared before
        // reloading, so the reload happens once per request.
        boolean isReferesh = MainApplication.getInstance().getPrefs().getBoolean("addPic", false);
        if (isReferesh) {
            //刷新
            pageNo = 1;
            refreshTime = "";
            canLoadMore = true;
            MainApplication.getInstance().getPrefs().edit().putBoolean("addPic", false).commit();
            isPullToRefresh = true;
            sendBabyShowRequest();
        }
    }

    private void initView(LayoutInflater inflater) {
        pullToRefreshListView = (PullToRefreshListView) mainView.findViewById(R.id.lv_babyshow);
        // BOTH enables pull-down refresh and pull-up load-more; the next line hides the footer
        // hint for the pull-up end.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.getLoadingLayoutProxy(false, true).hidefootview(true); //隐藏底部提示
        // The inner ListView gets the adapter, the listeners and the empty view; the wrapper only
        // handles the pull gestures.
        lvBabyShow = pullToRefreshListView.getRefreshableView();
        //上传状态条
        uploadAlbumView = (RelativeLayout)mainView.findViewById(R.id.uploadalbum_view);
        txtAlbumView = (TextView)mainView.findViewById(R.id.uploading_info);
        uploadProgressBar = (ProgressBar)mainView.findViewById(R.id.album_progress);
        reuploadtxtAlbumView = (ImageView)mainView.findViewById(R.id.reupload_btn);
        uploadAlbumimgView = (ImportImageView)mainView.findViewById(R.id.album_fistimg);
        uploadAlbumshareView = (LinearLayout)mainView.findViewById(R.id.uploadalbum_shareview);
        uploadshareViewpyq =(ImageView)mainView.findViewById(R.id.albumpyq_share);
        uploadshareViewwx = (ImageView)mainView.findViewById(R.id.albumwx_share);
        uploadshareViewsina = (ImageView)mainView.findViewById(R.id.albumsina_share);
        uploadshareViewclose = (ImageView)mainView.findViewById(R.id.uploadalbum_close);
        uploadshareViewpyq.setOnClickListener(this);
        uploadshareViewwx.setOnClickListener(this);
        uploadshareViewsina.setOnClickListener(this);
        //上传完成之后update listview
        mUploadAlbumReceiver = new UploadAlbumReceiver();
        IntentFilter showupload = new IntentFilter();
        showupload.addAction("broadcast_startupload_createalbum");
        showupload.addAction("broadcast_refresh_createalbum_success");
        showupload.addAction("broadcast_refresh_createalbum_progress");
        getActivity().registerReceiver(mUploadAlbumReceiver, showupload);

        // 刷新
        pullToRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down does not request the list directly; GetFamilyListHandler first
                // confirms the current family and then requests page 1.
                isPullToRefresh = true;
                getFamilyListNow();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // On a pull-up, GetFamilyListHandler requests the next page only when canLoadMore
                // is true.
                isPullToRefresh = false;
                getFamilyListNow();
            }
        });

        // The empty view is added to the ListView's parent and kept hidden; DataHandler installs
        // it as the empty view only after the first response, so no empty message shows before
        // data loads.
        listEmptyView = LayoutInflater.from(getActivity()).inflate(R.layout.view_list_empty, null);
        ((ViewGroup) lvBabyShow.getParent()).addView(listEmptyView);
        listEmptyView.setVisibility(View.GONE);

        // The first page is requested as soon as the views exist, without the family check that
        // pulls go through.
        sendBabyShowRequest();

        // Quarter turn around the view's centre in 250 ms, with a reverse animation of the same
        // length; fillAfter keeps the end angle.
        rotateAnimation = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(250);
        rotateAnimation.setFillAfter(true);
        rotateBackAnimation = new RotateAnimation(90, 0, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateBackAnimation.setDuration(250);
        rotateBackAnimation.setFillAfter(true);

        // UpdateReceiver decides what to do from the intent's "type" extra, not from which of
        // these actions arrived.
        mUpdateReceiver = new UpdateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast_update_comment");
        filter.addAction("broadcast_del_babyshow");
        filter.addAction("broadcast_update_story");
        filter.addAction("broadcast_update_babyshow");
        filter.addAction("change_family_album");
        getActivity().registerReceiver(mUpdateReceiver, filter);

    }

    /**
     * Holds one row's child views; getView stores it on the row with setTag so recycled rows skip
     * the findViewById lookups.
     */
    static class ViewHolder {
        RoundImageView imgHead;
        TextView tvCommiter;
        TextView tvDate;
        ImageView imgBabyShow;
        ImageView imgBabyShowTag;
        TextView tvDescription;
        TextView tvLabel;
        TextView tvComment;
        TextView tvShare;
    }

    @Override
    public void onClick(View view) {
        // Each upload-bar share button sets isuploadshare and shareType, then requests a share URL
        // whose channel string matches shareType, for the album id from the last upload success.
        switch (view.getId()) {
            case R.id.mengceng_view:
                if (null != familyPop && familyPop.isShowing()) {
                    familyPop.dismiss();
                }
                break;
            case R.id.albumpyq_share://分享到朋友圈
            	isuploadshare = true;
            	shareType = 1;
            	sendGetShareUrlRequest("1",uploadalbumId);
                break;
            case R.id.albumwx_share:	//微信好友
            	isuploadshare = true;
            	shareType = 2;
            	sendGetShareUrlRequest("2",uploadalbumId);
                break;

            case R.id.albumsina_share:  //新浪微博
            	isuploadshare = true;
            	shareType = 3;
            	sendGetShareUrlRequest("3",uploadalbumId);
                break;


            default:
                break;
        }

    }

    /**
     * Fetches fresh details before opening anything; GetPicDetailHandler reads the index and
     * isClickItem fields, so callers set those first.
     */
    protected void getPicDetail(int position, Picture pic) {
        RequestParams params = new RequestParams();
        params.add("picId", pic.getPicId());
        NetClient.get(MainApplication.getInstance().getConfig().host + "picture/getPicDetail.do", params, new GetPicDetailHandler());
    }

    /**
     * Builds the share data and opens ShareActivity. Types 3, 4 and 6 get album texts with
     * isSharePic false; types 1, 2 and 5 get picture texts with isSharePic true; any other type
     * leaves both content fields unset.
     */
    private void gotoShare(Picture sharePic) {
        int sharePictype = sharePic.getPicType();
        String sharePicid = sharePic.getPicId();
        ShareBean shareBean = new ShareBean();
        shareBean.shareTitle = getString(R.string.app_name);
        shareBean.shareBitmapUrl = sharePic.getRpicUrl() ;
        shareBean.shareIconUrl =  sharePic.getThubmnailUrl();
        Intent intent = new Intent(getActivity(), ShareActivity.class);

        intent.putExtra("sharefrom", 41);
        if (  4 == sharePictype || 3 == sharePictype || 6  == sharePictype) {
            intent.putExtra("isSharePic", false);
            shareBean.shareWxContent = getString( R.string.shareyingji_details_wx);
            shareBean.shareWbContent = getString(R.string.shareyingji_details_wb);
        } else if (1 == sharePictype || 2 == sharePictype || 5 == sharePictype) {
            intent.putExtra("isSharePic", true);
            shareBean.shareWxContent = getString( R.string.sharequtu_content);
            shareBean.shareWbContent = getString(R.string.sharequtu_content);
        }
        intent.putExtra("sharbean", shareBean);
        intent.putExtra("sharepicId", sharePicid);
        intent.putExtra("shareType", "2");
        intent.putExtra("circleSource", "");
        intent.putExtra("picture", sharePic);
        startActivity(intent);
    }

    /**
     * Both receivers were registered on the activity in initView, so they are unregistered from
     * the same activity before the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        if (mUpdateReceiver != null) {
            getActivity().unregisterReceiver(mUpdateReceiver);
        }
        if(mUploadAlbumReceiver!= null){
        	getActivity().unregisterReceiver(mUploadAlbumReceiver);
        }
        super.onDestroy();
    }

    /**
     * Handles list page responses; parseJson runs on the raw body before onSuccess, and onFailure
     * can call onSuccess again with cached data.
     */
    public class DataHandler extends CustomHttpResponseHandler<BabyShowBean> {
        @Override
        public void onSuccess(int statusCode, Header[] headers, BabyShowBean response) {
            // The refresh indicator is stopped and the empty view installed on every success,
            // including the cached replay.
            pullToRefreshListView.onRefreshComplete();
            lvBabyShow.setEmptyView(listEmptyView);
            // Status -1 marks the replay from onFailure; cached page 1 is applied only when the
            // list is empty, so it never overwrites data already loaded.
            if (statusCode == -1) {
                if (response.getData().getList() != null && babyPicList.isEmpty()) {
                    babyPicList.addAll(response.getData().getList());
                    babyShowListAdapter.notifyDataSetChanged();
                }
            } else if (statusCode == 200 && response != null && "0".equals(response.getRet())) {
				List<Picture> tmpList = response.getData().getList();
				// An empty page leaves the list and paging state as they are and only sets the
				// empty view's text.
				if(!tmpList.isEmpty()){
                // With pageCnt 20, a page of 20 items moves pageNo from 1 to 2 and keeps
                // canLoadMore true; a page of 12 sets canLoadMore false and leaves pageNo
                // unchanged.
                if (tmpList.size() >= pageCnt) {
                    canLoadMore = true;
                    pageNo++;
                } else {
                    canLoadMore = false;
                }
                // A refresh replaces the data and scrolls to the top, then clears the flag so
                // later pages append.
                if (isPullToRefresh) {
                    babyPicList.clear();
                    babyPicList.addAll(response.getData().getList());
                    isPullToRefresh = false;
					babyShowListAdapter.notifyDataSetChanged();
					lvBabyShow.setSelection(0);
                } else {
                    // Only appended pages store the server's refreshTime, which the next request
                    // sends back.
                    refreshTime = response.getData().getRefreshTime();
                    babyPicList.addAll(response.getData().getList());
					babyShowListAdapter.notifyDataSetChanged();
                }
				}else{
					((TextView) listEmptyView.findViewById(R.id.empty_text))
					.setText("还没有发布过宝宝秀哦，赶紧来制作吧~");
				}
            }
        }

        /**
         * After the error toast, replays the cached page 1 by calling onSuccess with status -1 and
         * null headers; the cache key is host + list path + current family id, the same key
         * parseJson writes.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
            babyShowListAdapter.notifyDataSetChanged();
            lvBabyShow.setEmptyView(listEmptyView);
            pullToRefreshListView.onRefreshComplete();
            displayToast(R.string.net_error);
            if (getActivity() != null) {
                BaseActivity activity = (BaseActivity) getActivity();
                ACache mCache = BaseActivity.getmCache();
                String src = mCache.getAsString(MainApplication.getInstance().getConfig().host
                        + "picture/getBabyPicList.do" + MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyId());
                if (src != null) {
                    try {
                        Gson gson = new Gson();
                        BabyShowBean picListByDayWrapper = gson.fromJson(src, BabyShowBean.class);
                        this.onSuccess(-1, null, picListByDayWrapper);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                }

            }
        }

        /**
         * Runs on the raw body before onSuccess; returns null when the JSON is malformed.
         */
        @Override
        public BabyShowBean parseJson(String src) {
            // Only page 1 is cached, under a key per family, and the raw text is stored before
            // parsing is attempted.
            if (pageNo == 1) {
                //缓存
                BaseActivity activity = (BaseActivity) getActivity();
                ACache mCache = BaseActivity.getmCache();
                mCache.put(MainApplication.getInstance().getConfig().host
                        + "picture/getBabyPicList.do" + MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyId(), src);
            }
            BabyShowBean bean = null;
            try {
                Gson gson = new Gson();
                bean = gson.fromJson(src, BabyShowBean.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            return bean;
        }
    }

    /**
     * Returns a new path in the FileUtils folder named download_<current millis>.jpg without
     * creating the file; returns null when the folder cannot be obtained.
     */
    private File getEmptyFile() {
        File folder = FileUtils.createFolders();

        if (folder != null && folder.exists()) {
            File jpgFile = new File(folder, DOWNLOAD_FILE_PREFIX + System.currentTimeMillis() + ".jpg");

            return jpgFile;
        }
        return null;

    }

    public static final String DOWNLOAD_FILE_PREFIX = "download_";

    /**
     * Guards indexes taken from broadcasts, which may no longer match the list after removals or
     * reloads.
     */
    private boolean isValidIndex(int position) {
        return position >= 0 && position < babyPicList.size();
    }

    /**
     * Applies edits made in other screens to babyPicList and redraws; each item update falls back
     * to the fragment's index field when the intent carries no "index" extra.
     */
    private final class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("type");
            if ("comment".equals(type)) {
                // This local index shadows the field, so the field is reached through
                // TemplateListFragment.this.
                int index = intent.getIntExtra("index", TemplateListFragment.this.index);
                int commentNum = intent.getIntExtra("comment_num", 0);
                if (isValidIndex(index)) {
                    babyPicList.get(index).setCommentCount("" + commentNum);
                    TemplateListFragment.this.babyShowListAdapter.notifyDataSetChanged();
                }
            } else if ("delpic".equals(type)) {
                int index = intent.getIntExtra("index", TemplateListFragment.this.index);
                if (isValidIndex(index)) {
                    babyPicList.remove(index);
                    babyShowListAdapter.notifyDataSetChanged();
                }
            } else if ("story".equals(type)) {
                int index = intent.getIntExtra("index", TemplateListFragment.this.index);
                String content = intent.getStringExtra("content");

                if (isValidIndex(index)) {
                    babyPicList.get(index).setPicComment(content);
                    babyShowListAdapter.notifyDataSetChanged();
                }

            } else if ("updateFavor".equals(type)) { //点赞
                int index = intent.getIntExtra("index", TemplateListFragment.this.index);
                String isFavor = intent.getStringExtra("isFavor");
                if (isValidIndex(index)) {
                    babyPicList.get(index).setIsFavor(isFavor);
                    babyShowListAdapter.notifyDataSetChanged();
                }
            } else if ("family_change".equals(type)
                    && TemplateListFragment.this.lvBabyShow.getFirstVisiblePosition() > 0) {
                //  默认滑到顶
                TemplateListFragment.this.lvBabyShow.smoothScrollToPosition(0);
            }

        }

    }

    /**
     * Adapter over babyPicList; its positions are list indexes, one less than the ListView
     * positions, because the header row is outside the adapter.
     */
    private final class BabyShowListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return babyPicList.size();
        }

        @Override
        public Picture getItem(int position) {
            return babyPicList.get(position);
        }

        @Override
        public long getItemId(int position) {

            // The position doubles as the id, so ids change when items are removed.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // New rows are inflated and get a holder stored with setTag; recycled rows reuse that
            // holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_babyshow, null);
                holder.imgHead = (RoundImageView) convertView.findViewById(R.id.item_img_head);
                // 创建者
                holder.tvCommiter = (TextView) convertView.findViewById(R.id.item_tv_commiter);
                holder.tvDate = (TextView) convertView.findViewById(R.id.item_tv_date);
                holder.imgBabyShow = (ImageView) convertView.findViewById(R.id.item_img_babyshow);
                holder.imgBabyShowTag = (ImageView) convertView.findViewById(R.id.item_img_yingji_tag);
                holder.tvDescription = (TextView) convertView.findViewById(R.id.item_tv_description);
                holder.tvLabel = (TextView) convertView.findViewById(R.id.item_tv_label);
                holder.tvComment = (TextView) convertView.findViewById(R.id.item_tv_comment);
                holder.tvShare = (TextView) convertView.findViewById(R.id.item_tv_share);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            /**
             * view加载数据
             */
            final Picture babyPic = getItem(position);
            //评论
            holder.tvComment.setTag(R.id.item_tv_comment, babyPic);

            holder.tvCommiter.setText(babyPic.getCreatorName());
            holder.imgHead.setTag(R.id.item_img_head, babyPic);
            holder.tvCommiter.setTag(R.id.item_tv_commiter, babyPic);
            String createTime = babyPic.getCreatedDatetime();
            // Removes everything up to the first '-' and from the last ':' on, so a year-month-day
            // hours:minutes:seconds value shows as month-day hours:minutes.
            createTime = createTime.substring(createTime.indexOf("-") + 1, createTime.lastIndexOf(":"));
            holder.tvDate.setText(createTime);
            int picType = babyPic.getPicType();

            String headUrl = babyPic.getIconUrl();  //创建者头像
            String picUrl = babyPic.getThubmnailUrl();
            ImageLoader.getInstance().displayImage(headUrl, holder.imgHead, imgOptions);
            int picWidth = babyPic.getPicWidth();
            int pitHeight = babyPic.getPicHeight();
            // When both dimensions are known, a landscape or square picture fills the width and
            // keeps its aspect; an 800x600 picture on a 1080 px screen gets 1080x810.
            if (picWidth != 0 && pitHeight != 0) {
                if (picWidth >= pitHeight) {
                    float tmpWidth = width;
                    float tmpheight = (float) pitHeight / picWidth * tmpWidth;
                    holder.imgBabyShow.setLayoutParams(new LayoutParams((int) tmpWidth, (int) tmpheight));
                    ImageLoader.getInstance().displayImage(picUrl, holder.imgBabyShow, imageOptions);

                } else {
                    // A portrait picture gets width - 100 with 50 px side margins, and its height
                    // ratio is clamped; 600x900 on a 1080 px screen gives ratio 1.5, clamped to
                    // 1.2, so 980x1176.
                    float zoomRatio=pitHeight/(float)picWidth;
                    if(zoomRatio>DEFAULT_ZOOM_RATIO){
                        zoomRatio=DEFAULT_ZOOM_RATIO;
                    }
                    float tmpWidth = (float) (width - 100);
                    float tmpheight = zoomRatio *tmpWidth;
                    holder.imgBabyShow.setLayoutParams(new LayoutParams((int) tmpWidth, (int) tmpheight));
                    // The margins are applied to the params that were just set and then set again,
                    // so the image and its tag icon line up inside the narrower frame.
                    LayoutParams layoutParams = (LayoutParams) holder.imgBabyShow.getLayoutParams();
                    layoutParams.setMargins(50, 0, 50, 0);
                    holder.imgBabyShow.setLayoutParams(layoutParams);
                    LayoutParams tagLayoutParams = (LayoutParams) holder.imgBabyShowTag.getLayoutParams();
                    tagLayoutParams.setMargins(0, 20, 70, 0);
                    holder.imgBabyShowTag.setLayoutParams(tagLayoutParams);
                    ImageLoader.getInstance().displayImage(picUrl, holder.imgBabyShow, imageOptions);
                }
                // Type 2 shows picComment with the 趣图 label and no tag icon; type 3 shows
                // albumComment, the tag icon, and the template name or 影集 as label.
                if (picType == 2) {
                    if (!TextUtils.isEmpty(babyPic.getPicComment())) {
                        holder.tvDescription.setVisibility(View.VISIBLE);
                        holder.tvDescription.setText(babyPic.getPicComment());
                    } else {
                        holder.tvDescription.setVisibility(View.GONE);
                    }
                    holder.tvLabel.setText("趣图");
                    holder.imgBabyShowTag.setVisibility(View.GONE);

                } else if (picType == 3) {
                    if (!TextUtils.isEmpty(babyPic.getAlbumComment())) {
                        holder.tvDescription.setVisibility(View.VISIBLE);
                        holder.tvDescription.setText(babyPic.getAlbumComment());
                    } else {
                        holder.tvDescription.setVisibility(View.GONE);
                    }
                    holder.imgBabyShowTag.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(babyPic.getAlbumTempName()))
                        holder.tvLabel.setText("影集");
                    else
                        holder.tvLabel.setText(babyPic.getAlbumTempName());
                }

            } else {
                // With unknown dimensions, type 2 takes the full width and 0.67 of it as height
                // (1080 px gives 1080x723).
                if (picType == 2) {
                    holder.tvLabel.setText("趣图");
                    holder.imgBabyShowTag.setVisibility(View.GONE);
                    float tmpWidth = (float) width;
                    holder.imgBabyShow.setLayoutParams(new LayoutParams((int) tmpWidth, (int) (tmpWidth * 0.67)));
                    ImageLoader.getInstance().displayImage(picUrl, holder.imgBabyShow, imageOptions);
                    if (!TextUtils.isEmpty(babyPic.getPicComment())) {
                        holder.tvDescription.setVisibility(View.VISIBLE);
                        holder.tvDescription.setText(babyPic.getPicComment());
                    } else {
                        holder.tvDescription.setVisibility(View.GONE);
                    }
                } else if (picType == 3) {
                    holder.imgBabyShowTag.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(babyPic.getAlbumTempName())) {
                        holder.tvLabel.setText("影集");
                    } else {
                        holder.tvLabel.setText(babyPic.getAlbumTempName());
                    }
                    // Type 3 without dimensions gets height (width - 100) * 1.2 with 50 px
                    // margins; a 1080 px screen gives a height of 1176.
                    float tmpWidth = (float) width;
                    holder.imgBabyShow.setLayoutParams(new LayoutParams((int) tmpWidth, (int) (((tmpWidth - 100.0) * 1.2))));
                    LayoutParams layoutParams = (LayoutParams) holder.imgBabyShow.getLayoutParams();
                    layoutParams.setMargins(50, 0, 50, 0);
                    holder.imgBabyShow.setLayoutParams(layoutParams);
                    LayoutParams tagLayoutParams = (LayoutParams) holder.imgBabyShowTag.getLayoutParams();
                    tagLayoutParams.setMargins(0, 20, 70, 0);
                    holder.imgBabyShowTag.setLayoutParams(tagLayoutParams);
                    ImageLoader.getInstance().displayImage(picUrl, holder.imgBabyShow, imageOptions);

                    if (!TextUtils.isEmpty(babyPic.getAlbumComment())) {
                        holder.tvDescription.setVisibility(View.VISIBLE);
                        holder.tvDescription.setText(babyPic.getAlbumComment());
                    } else {
                        holder.tvDescription.setVisibility(View.GONE);
                    }
                }
            }
            // A count of "0" shows the word 评论 in place of a number.
            holder.tvComment.setText(babyPic.getCommentCount().equals("0") ? "评论" : babyPic.getCommentCount());
            // The comment tap does not set isClickItem, so once GetPicDetailHandler has reset it
            // the comment screen opens; the adapter position is already a babyPicList index here.
            holder.tvComment.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fast repeated taps are ignored so only one detail request is sent.
                    if (!FunctionUtil.isFastDoubleClick()) {
                    	if(!isuploading){
                    	uploadAlbumView.setVisibility(View.GONE);
                    	}
                        index = position;
                        getPicDetail(position, getItem(position));
                    }
                }
            });
            // Sharing a row goes straight to ShareActivity with the row's data, without a network
            // request.
            holder.tvShare.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                	if(!isuploading){
                	uploadAlbumView.setVisibility(View.GONE);
                	}
                    Picture commentPic = getItem(position);
                    gotoShare(commentPic);
                }
            });
            return convertView;
        }

        /**
         * Opens the member detail screen for a picture's creator, marking isCreater when the
         * creator is the logged-in user; the family and member ids go both into the intent and
         * into preferences.
         */
        protected void startIntent(Picture clickPic) {
            String createrId = clickPic.getCreatorId();

            Intent intent = new Intent(getActivity(), MemberDetailActivity.class);

            if (!TextUtils.isEmpty(createrId) && createrId.equals(MainApplication.getInstance().getUser_2().getId())) {
                intent.putExtra("isCreater", true);
            }
            intent.putExtra("familyId", clickPic.getFamilyId()); //家庭id
            intent.putExtra("memberId", clickPic.getCreatorId()); // 成员id
            MainApplication.getInstance().getPrefs().edit().putString("familyId", clickPic.getFamilyId()).commit();
            MainApplication.getInstance().getPrefs().edit().putString("memberId", clickPic.getCreatorId()).commit();
            UITool.openWindow(getActivity(), intent, R.anim.activity_zoom_out, R.anim.activity_zoom_in);
        }
    }

    /**
     * Sends the list request with the current paging fields; picType is always 2, and DataHandler
     * updates the paging state from the response.
     */
    private void sendBabyShowRequest() {
        RequestParams requestParams = new RequestParams();
        requestParams.add("pageNo", String.valueOf(pageNo));
        requestParams.add("pageCnt", String.valueOf(pageCnt));
        requestParams.add("refreshTime", refreshTime);
        requestParams.add("picType", String.valueOf(2));
        NetClient.get(MainApplication.getInstance().getConfig().host + "picture/getBabyPicList.do", requestParams, new DataHandler());
    }

    /**
     * The channel is the string form of shareType and resId is the uploaded album's id; the result
     * goes to GetShareYJUrlHandler.
     */
    private void sendGetShareUrlRequest(String channel,String resId) {

    	if(!isuploading){
    	uploadAlbumView.setVisibility(View.GONE);
    	}
		RequestParams requestParams = new RequestParams();
		requestParams.add("channel", channel);
		requestParams.add("resId", resId);
		requestParams.add("type", "0");
		NetClient.get(MainApplication.getInstance().getConfig().host + "share/getShareUrlV2.do", requestParams, new GetShareYJUrlHandler());
	}


    /**
     * On ret "0", hides the upload bar and shares to the target chosen by shareType, using the
     * uploaded album's first image when isuploadshare is set and imageBitmap otherwise.
     */
    class GetShareYJUrlHandler extends CustomHttpResponseHandler<ShareYJUrlBean> {
        @Override
        public void onSuccess(int statusCode, Header[] headers, ShareYJUrlBean response) {
        	LogBabyShow.d("imageBitmap =imageBitmap+"+String.valueOf(imageBitmap)+"***");
            if (statusCode == 200 && response != null) {
                String ret = response.getRet();
                if ("0".equals(ret)) {
                    String shareurl = response.getData().getShareUrl();
                    String shareContent = response.getData().getShareContent();
                    uploadAlbumView.setVisibility(View.GONE);
        	if(isuploadshare){
        		imageFile = getEmptyFile();
                        Bitmap uploadbitmap;
                        ImageLoader.getInstance().getDiskCache().get(uploadyhshareurl);
						if (!uploadyhshareurl.startsWith("file://")) {
							uploadbitmap = ImageLoader.getInstance().loadImageSync("file://" + uploadyhshareurl);
						} else {
							uploadbitmap = ImageLoader.getInstance().loadImageSync(uploadyhshareurl);
						}
        		 switch (shareType) {
                 case 1:
                     // The two WeiXin cases differ only in the last argument ("2" for shareType 1,
                     // "1" for shareType 2) and in the statistics event logged.
                     WeiXinIntegrated.SharePicToWX((BaseActivity) getActivity(), uploadbitmap, shareContent, shareurl, getString(R.string.shareyingji_details_wx), "2");
                     StatService.onEvent((BaseActivity) getActivity(), BaiduEventConfig.getIdByLabel("相片/影集详情-分享到微信朋友圈"), "相片/影集详情-分享到微信朋友圈");
                     break;
                 case 2:
                     WeiXinIntegrated.SharePicToWX((BaseActivity) getActivity(), uploadbitmap, shareContent, shareurl, getString(R.string.shareyingji_details_wx), "1");
                     StatService.onEvent((BaseActivity) getActivity(), BaiduEventConfig.getIdByLabel("相片/影集详情-分享到微信好友"), "相片/影集详情-分享到微信好友");
                     break;
                 case 3:
                     // The Weibo text is the server's share content, a newline, the configured
                     // share string and the share URL.
                     shareToWEIBO(shareContent + "\n" +getString(R.string.shareyingji_details_wb) +shareurl, uploadbitmap);
                     StatService.onEvent((BaseActivity) getActivity(), BaiduEventConfig.getIdByLabel("相片/影集详情-分享到微博"), "相片/影集详情-分享到微博");
                     break;
        			}
        	}else {
                        switch (shareType) {
                            case 1:
                                WeiXinIntegrated.SharePicToWX((BaseActivity) getActivity(), imageBitmap, shareContent, shareurl, getString(R.string.shareyingji_details_wx), "2");
                                StatService.onEvent((BaseActivity) getActivity(), BaiduEventConfig.getIdByLabel("相片/影集详情-分享到微信朋友圈"), "相片/影集详情-分享到微信朋友圈");
                                break;
                            case 2:
                                WeiXinIntegrated.SharePicToWX((BaseActivity) getActivity(), imageBitmap, shareContent, shareurl, getString(R.string.shareyingji_details_wx), "1");
                                StatService.onEvent((BaseActivity) getActivity(), BaiduEventConfig.getIdByLabel("相片/影集详情-分享到微信好友"), "相片/影集详情-分享到微信好友");
                                break;
                            case 3:
                                shareToWEIBO(shareContent + "\n" +getString(R.string.shareyingji_details_wb) +shareurl, imageBitmap);
                                StatService.onEvent((BaseActivity) getActivity(), BaiduEventConfig.getIdByLabel("相片/影集详情-分享到微博"), "相片/影集详情-分享到微博");
                                break;
                        }
        	}
                }
            }
        }

        /**
         * A failed share URL request shows nothing to the user.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
        }

        @Override
        public ShareYJUrlBean parseJson(String src) {
            LogBabyShow.d("GetShareYJUrlHandler===" + src);
            ShareYJUrlBean bean = null;
            try {
                Gson gson = new Gson();
                bean = gson.fromJson(src, ShareYJUrlBean.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            return bean;
        }
    }

    /**
     * Opens the right screen for a tapped picture once its details confirm it still exists; a
     * picDeleted value other than "0" after trimming removes the entry at index from the list.
     */
    class GetPicDetailHandler extends CustomHttpResponseHandler<GetPicDetail> {

        @Override
        public void onSuccess(int statusCode, Header[] headers, GetPicDetail response) {
            if (statusCode == 200 && response != null) {
                String ret = response.getRet();
                if ("0".equals(ret)) {
                    // A row tap opens BabyShowDetailActivity for type 2 and YingjiActivity for
                    // type 3, passing index, the same index UpdateReceiver expects in its
                    // broadcasts.
                    if (isClickItem) {
                        isClickItem = false;
                        if("0".equals(response.getData().getPicDeleted().trim())){
                            Intent intentDetail = null;
                            int pictype = response.getData().getPicType();
                            if (pictype == 2) {
                                intentDetail = new Intent(getActivity(), BabyShowDetailActivity.class);
                            } else if (pictype == 3) {
                                intentDetail = new Intent(getActivity(), YingjiActivity.class);
                            }
                            intentDetail.putExtra("pic", response.getData());
                            intentDetail.putExtra("index", index);
                            startActivity(intentDetail);
                        }else{
                            displayToast("该资源已被删除");
                            babyPicList.remove(index);
                            babyShowListAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // A comment tap opens BabyShowCommentActivity with the fresh details and
                        // the same index.
                        if("0".equals(response.getData().getPicDeleted().trim())){
                            Intent commentIntent = new Intent(getActivity(), BabyShowCommentActivity.class);
                            commentIntent.addFlags(536870912);
                            commentIntent.putExtra("picture", response.getData());
                            commentIntent.putExtra("index", index);
                            UITool.openWindow(getActivity(), commentIntent, R.anim.activity_zoom_out, R.anim.activity_zoom_in);
                        } else {
                            displayToast("该资源已被删除");
                            babyPicList.remove(index);
                            babyShowListAdapter.notifyDataSetChanged();
                        }
                    }

                } else {
                    // A non-zero ret shows the server's message and leaves the list unchanged.
                    displayToast(response.getMsg());
                }

            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
            displayToast(R.string.net_error);
        }

        @Override
        public GetPicDetail parseJson(String src) {
            GetPicDetail detail = null;
            try {
                Gson gson = new Gson();
                detail = gson.fromJson(src, GetPicDetail.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            return detail;

        }

    }

    private PopupWindow sharePop;

    /**
     * Maps Weibo error codes 0, 1 and 2 to success, cancel and failure toasts; other codes show
     * nothing.
     */
    @Override
    public void onResponse(BaseResponse baseResp) {
        switch (baseResp.errCode) {
            case 0:
                displayToast(getString(R.string.weibosdk_demo_toast_share_success));
                break;
            case 1:
                displayToast(getString(R.string.weibosdk_demo_toast_share_canceled));
                break;
            case 2:
                displayToast(getString(R.string.weibosdk_demo_toast_share_failed));
                break;
        }
    }

    /**
     * Dismisses sharePop if one has been created.
     */
    private final class CloseShareWinClick implements OnClickListener {

        @Override
        public void onClick(View view) {
            if (sharePop != null) {
                sharePop.dismiss();
            }
        }
    }

    /**
     * Builds a text-and-image Weibo message with a transaction id from the current time; the saved
     * token is sent when one exists, otherwise an empty string.
     */
    private void shareToWEIBO(String content, Bitmap bitmap) {

        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();// 初始化微博的分享消息
        TextObject textObject = new TextObject();
        textObject.text = content;
        weiboMessage.textObject = textObject;
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(bitmap);
        weiboMessage.imageObject = imageObject; // 设置 Bitmap 类型的图片
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();// 初始化微博的分享请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        AuthInfo authInfo = new AuthInfo(getActivity(), "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(getActivity());
        String token = "";
        if (accessToken != null) {
            token = accessToken.getToken();
        }
        mWeiboShareAPI.sendRequest(getActivity(), request, authInfo, token, new WeiboAuthListener() {

            @Override
            public void onWeiboException(WeiboException arg0) {
            }

            @Override
            public void onComplete(Bundle bundle) {
                // When the SDK completes an authorization during the send, the new token is saved
                // for later shares.
                Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                AccessTokenKeeper.writeAccessToken(getActivity(), newToken);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Both pull directions go through this family check before any list request.
     */
    private void getFamilyListNow() {
        NetClient.get(MainApplication.getInstance().getConfig().host + "family/getFamilyList.do", null, new GetFamilyListHandler());
    }

    /**
     * Stores the fetched family list on the user, then looks for the current family by trimmed id.
     * If it is found, paging continues; if the list is empty, the add-family flow starts and the
     * activity finishes; otherwise the first family becomes current and a "change_family"
     * broadcast is sent.
     */
    private final class GetFamilyListHandler extends CustomHttpResponseHandler<Familylist> {

        @Override
        public void onSuccess(int statusCode, Header[] headers, Familylist response) {
            if (statusCode == 200 && response != null) {
                String ret = response.getRet();
                if ("0".equals(ret)) {
                    List<FamilylistBean> familyList = response.getData();
                    if (familyList != null) {
                    	MainApplication.getInstance().getUser_2().setFamilyList(familyList);
                    	 /**
                         * 判断家庭是否有更新
                         */
                        Iterator<FamilylistBean> iterator = familyList.iterator();
                        boolean isExsit = false;
                        while (iterator.hasNext()) {
                            FamilylistBean familylistBean = iterator.next();
                            if (familylistBean.getFamilyId().trim().equals(MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyId().trim())) {
                                isExsit = true;
                                // A pull-down resets the paging state so DataHandler replaces the
                                // list with page 1.
                                if (isPullToRefresh) {
                                    pageNo = 1;
                                    refreshTime = "";
                                    canLoadMore = true;
                                    sendBabyShowRequest();
                                } else {
                                    if (canLoadMore) {   // 有更多
                                        sendBabyShowRequest();
                                    } else {
                                        // Nothing more to load, so the indicator is stopped here,
                                        // since no DataHandler response will stop it.
                                        pullToRefreshListView.onRefreshComplete();
                                        displayToast("没有更多数据了");
                                    }
                                }
                                // The early return skips the onRefreshComplete at the end, leaving
                                // DataHandler or the branch above to stop the indicator.
                                return;
                            }
                        }
                        if (!isExsit) {
                            if (familyList.size() == 0) {
                                Intent newFamilyIntent = new Intent(getActivity(), AddBabyActivity.class);
                                // The "addFamily" preference tells AddBabyActivity which flow to
                                // run; the activity is finished because there is no family to
                                // show.
                                MainApplication.getInstance().getPrefs().edit().putString("actionType", "addFamily").commit();
                                startActivity(newFamilyIntent);
                                getActivity().finish();
                            } else {
                                MainApplication.getInstance().getUser_2().setCurrentFamily(familyList.get(0));
                                Intent intent = new Intent();
                                intent.setAction("change_family");
                                getActivity().sendBroadcast(intent);
                            }

                        }
                    }
                }
            }
            // Reached when ret is not "0", the data is null or the current family is missing; it
            // stops the refresh indicator.
            pullToRefreshListView.onRefreshComplete();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
            pullToRefreshListView.onRefreshComplete();
            displayToast(R.string.net_error);
        }

        /**
         * Returns null on malformed JSON, and onSuccess then skips all processing.
         */
        @Override
        public Familylist parseJson(String src) {
            Familylist familylist = null;
            try {
                Gson gson = new Gson();
                familylist = gson.fromJson(src, Familylist.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            return familylist;
        }

    }

    /**进度条更新**/
	private ProgressBar uploadProgressBar;
    /**
     * 上传完成之后update listview
     *
     */
    private final class UploadAlbumReceiver extends BroadcastReceiver implements OnClickListener{
    	/**
    	 * Kept from the latest failure broadcast so a retry resends the same template, file path
    	 * and comment.
    	 */
    	String mtempleId,mjsFilePath,malbumComment;
        @Override
        public void onReceive(Context context, Intent intent) {
        	String uploadstatus = intent.getStringExtra("uploadAlbumstatus");
        	if("success".equals(uploadstatus)){
        	MainApplication.getInstance().putBoolean("isuploadingAlbum", false);
        	isuploading = false;
        	StatService.onEvent(getActivity(), BaiduEventConfig.getIdByLabel("影集发布"), "影集发布");
        	txtAlbumView.setText("分享到：");
        	reuploadtxtAlbumView.setVisibility(View.GONE);//重新上传按钮隐藏
        	// If the user closed the bar earlier, the share buttons stay hidden after success.
        	if(!iscloseupload ){
        	uploadAlbumshareView.setVisibility(View.VISIBLE); //上传成功分享按钮出现
        	uploadshareViewclose.setVisibility(View.VISIBLE);  //上传完成分享关闭按钮出现
                  }
        	uploadProgressBar.setVisibility(View.GONE);
        	uploadalbumId = intent.getStringExtra("albumId");
        	// Resets paging and sets isPullToRefresh so DataHandler replaces the list with page 1,
        	// which now includes the new album; the request repeats sendBabyShowRequest's
        	// parameters inline.
        	pageNo = 1;
        	refreshTime = "";
        	canLoadMore = true;
     // 刷新listview
        	RequestParams requestParams = new RequestParams();
        	requestParams.add("pageNo", String.valueOf(1));
     		requestParams.add("pageCnt", String.valueOf(pageCnt));
     		requestParams.add("refreshTime", "");
     		isPullToRefresh = true;
     		requestParams.add("picType", String.valueOf(2));
     		NetClient.get(MainApplication.getInstance().getConfig().host + "picture/getBabyPicList.do", requestParams, new DataHandler());
     		//为提示上传完成图片分享ICON设置监听事件
     		uploadshareViewclose.setOnClickListener(new OnClickListener() {
     			@Override
     			public void onClick(View view) {
     				iscloseupload = true;
     				uploadAlbumView.setVisibility(View.GONE);
     			}
     		});
     		LogBabyShow.d("kkklklklklklklklsuccess");
        	}else if("start".equals(uploadstatus)){
        	MainApplication.getInstance().putBoolean("isuploadingAlbum", true);	
        	isuploading = true;
        	uploadAlbumView.setVisibility(View.VISIBLE);			//显示上传状态条
        	reuploadtxtAlbumView.setVisibility(View.GONE);		    //屏蔽重新上传按钮
        	uploadAlbumshareView.setVisibility(View.GONE);		   //屏蔽上传成功后分享功能
        	uploadshareViewclose.setVisibility(View.GONE);		      //屏蔽距上传成功后分享关闭按钮
        	txtAlbumView.setText("正在上传...");	
        	String firsturl = intent.getStringExtra("firstLocalYJUrl");
        	// Kept for sharing after the upload finishes.
        	uploadyhshareurl = firsturl;
        	if(!firsturl.startsWith("file://")){
    	     ImageLoader.getInstance().displayImage("file://"+firsturl, uploadAlbumimgView);
             }else{
        	 ImageLoader.getInstance().displayImage(firsturl, uploadAlbumimgView); 
             }
        	LogBabyShow.d("kkklklklklklklklstart");
        	}else if("fail".equals(uploadstatus) || "creatfail".equals(uploadstatus)){
        	// After a failure the uploading flags stay true, so taps keep the bar visible until
        	// the user closes it or retries.
        	isuploading = true;
        	MainApplication.getInstance().putBoolean("isuploadingAlbum", true);
        	mtempleId = intent.getStringExtra("templeId");
        	mjsFilePath = intent.getStringExtra("jsFilePath");
        	malbumComment = intent.getStringExtra("albumComment");
        	uploadAlbumView.setVisibility(View.VISIBLE);		 //显示上传状态条
        	txtAlbumView.setText("上传失败");
        	reuploadtxtAlbumView.setVisibility(View.VISIBLE);      //显示重新上传按钮
        	reuploadtxtAlbumView.setOnClickListener(this);     	 //为重新上传按钮设置监听事件
        	uploadAlbumshareView.setVisibility(View.GONE);        //屏蔽上传成功分享功能
        	uploadProgressBar.setVisibility(View.GONE);
        	uploadshareViewclose.setVisibility(View.VISIBLE);      //显示距上传成功分享关闭按钮
        	// Closing after a failure clears the uploading flags and sets iscloseupload.
        	uploadshareViewclose.setOnClickListener(new OnClickListener() {
     			@Override
     			public void onClick(View view) {
     				uploadAlbumView.setVisibility(View.GONE);//隐藏上传状态
     				MainApplication.getInstance().putBoolean("isuploadingAlbum", false);
     				isuploading = false;
                 	iscloseupload = true;
     				uploadAlbumView.setVisibility(View.GONE);//隐藏上传状态
     			}
     		});
        	}else if("progress".equals(uploadstatus)){
        	int currentsize = intent.getIntExtra("crrentsize", 0); //当前大小
        	// Defaulting the total to 1 and checking it is positive avoids dividing by zero.
        	int totalsize = intent.getIntExtra("totalsize", 1); //总大小
        	if (totalsize > 0) {
        	// The long multiplication avoids int overflow: 30,000,000 of 120,000,000 bytes gives
        	// 3,000,000,000 / 120,000,000 = 25, while the int product would exceed the int range.
        	int showProgress = (int) ((long) currentsize * 100 / totalsize);
        	uploadProgressBar.setVisibility(View.VISIBLE);
        	uploadProgressBar.setProgress(showProgress);
        	}
        	}
        }
		/**失败重新上传按钮**/
		@Override
		public void onClick(View view) {
			// Restores the "uploading" look of the bar and restarts ReleaseAlbumService with the
			// extras kept from the failure broadcast.
			uploadAlbumView.setVisibility(View.VISIBLE);		 //显示上传状态条
        	reuploadtxtAlbumView.setVisibility(View.GONE);      //屏蔽重新上传按钮
        	uploadAlbumshareView.setVisibility(View.GONE);        //屏蔽上传成功分享功能     	
        	uploadshareViewclose.setVisibility(View.GONE);      //屏蔽距上传成功分享关闭按钮
        	txtAlbumView.setText("正在上传...");
			Intent uploadIntent = new Intent(getActivity(), ReleaseAlbumService.class);
            uploadIntent.putExtra("templeId", mtempleId);
            uploadIntent.putExtra("jsFilePath", mjsFilePath);
            uploadIntent.putExtra("albumComment", malbumComment);
            getActivity().startService(uploadIntent);
		}
    }
}
