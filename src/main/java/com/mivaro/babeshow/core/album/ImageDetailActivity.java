/*
 * Shows a family's pictures and videos full screen in a swipeable gallery, with a banner and
 * bottom bar for sharing, commenting, favouriting, downloading, deleting, reporting, changing a
 * picture's date and opening an image editor. onCreate picks one of three modes from the intent: a
 * single picture, a prepared list, or one day's pictures loaded from the server, where swiping to
 * either end requests the neighbouring day and grows picList in place. Server replies arrive
 * through CustomHttpResponseHandler subclasses, and DataHandler also merges each day into the
 * local database and caches its raw JSON. picList, the pager position and each picture's n/total
 * label are the shared state; list changes are followed by notifyDataSetChanged and usually
 * updateGalleryUI. A receiver registered in initView applies comment counts, story edits and
 * deletions sent as broadcast_update_image intents.
 */
package com.mivaro.babeshow.core.album;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.config.BaiduEventConfig;
import com.mivaro.babeshow.config.ErrorCode;
import com.mivaro.babeshow.core.Logon.model.FamilylistBean;
import com.mivaro.babeshow.core.album.commit.ImageStoryActivity;
import com.mivaro.babeshow.core.album.model.Diary;
import com.mivaro.babeshow.core.album.model.PicListByDayWrapper;
import com.mivaro.babeshow.core.album.model.Picture;
import com.mivaro.babeshow.core.album.model.SimpleWrapper;
import com.mivaro.babeshow.core.album.service.CheckUploadNetService;
import com.mivaro.babeshow.core.album.utils.DatePickerDialogUtils;
import com.mivaro.babeshow.core.babyshow.model.ReportBean;
import com.mivaro.babeshow.core.editimage.EditImageActivity;
import com.mivaro.babeshow.core.family.model.DeletePictureBean;
import com.mivaro.babeshow.core.home.model.UploadBean;
import com.mivaro.babeshow.core.home.model.UploadData;
import com.mivaro.babeshow.core.netcache.ACache;
import com.mivaro.babeshow.core.photo.fileupload.NetWorkUtils;
import com.mivaro.babeshow.core.photo.fileupload.UploadService;
import com.mivaro.babeshow.core.photo.videoupload.NetworkHelper;
import com.mivaro.babeshow.core.share.ShareActivity;
import com.mivaro.babeshow.core.share.model.ShareBean;
import com.mivaro.babeshow.db.DatabaseService;
import com.mivaro.babeshow.model.User;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;
import com.mivaro.babeshow.utils.FileUtils;
import com.mivaro.babeshow.utils.LogBabyShow;
import com.mivaro.babeshow.utils.PlayVideoUtils;
import com.mivaro.babeshow.utils.UITool;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import lib.niftymodaldialogeffects.Effectstype;
import lib.niftymodaldialogeffects.NiftyDialogBuilder;
import lib.pullrefresh.PullToRefreshBase;
import lib.pullrefresh.PullToRefreshGalleryViewPager;
import lib.touchgallery.GalleryWidget.GalleryViewPager;
import lib.touchgallery.GalleryWidget.UrlPagerAdapter;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageDetailActivity extends BaseActivity {
    public static final String DOWNLOAD_FILE_PREFIX = "download_";
    public static final int TYPE_SINGLE_PIC = 2;// 消息跳转
    /**
     * Direction values go to the server as preOrAfter and choose the DataHandler branch: PRE pages
     * are appended to the end of picList, AFTER pages are inserted at its front, and CUR replaces
     * it.
     */
    public static final int DIRECTION_PRE = -1;// 上一页
    public static final int DIRECTION_CUR = 0;// 当前页
    public static final int DIRECTION_AFTER = 1;// 下一页
    public static final int ACTION_REQUEST_EDITIMAGE = 9;
    public static final int SHARE_ALL_IN_ONE = 2;
    public static final int TYPE_NORMAL_PIC = 3;// 从相册进入大图
    public static final int TYPE_PICLIST = 4;// 从图片列表进入大图
    public static final int TYPE_ONLYONE = 5;
    private PullToRefreshGalleryViewPager pullToRefreshViewPager;
    private GalleryViewPager gallery;
    private View bottomView;
    private TextView pageIndicatorText;
    private TextView storyText;
    private TextView uploadNameText;
    private TextView titleText;
    private FileAsyncHttpResponseHandler mAsyncHttpResponseHandler;
    private boolean isNeedToGuild;
    private Dialog loadingDialog;
    private View backBtn, emptyView, toolSet;
    private Diary diary;
    private UrlPagerAdapter urlPagerAdapter;
    private int type;
    private String picId;
    private String currentPicID;
    private ImageView playVideoImageView;
    private View showBtn;
    private View editBtn;
    private File downloadFile;
    private Picture messagePicture;
    private String diaryID;
    private RelativeLayout editImg;
    private View orgBtn;
    /**
     * Set while a download started by download() runs and cleared in both of its callbacks;
     * MoreWinClick refuses a second download while it is true. The editor download in editBabyShow
     * does not touch it.
     */
    private AtomicBoolean isDownloading = new AtomicBoolean(false);
    /**
     * Backing list for the gallery pages, in display order. Loading code mutates it in place with
     * clear, addAll and remove before calling notifyDataSetChanged; only onCreate in TYPE_PICLIST
     * mode replaces the reference, and it does so before initView hands the list to
     * UrlPagerAdapter.
     */
    private List<Picture> picList = new LinkedList<Picture>();
    /**
     * True while banner and bottom bar are on screen; updateBottomAndBannerView flips it and a
     * fast second tap forces it to false.
     */
    private boolean isShowBottom = true;
    private View bannerView;
    private View bottomTools;
    GestureDetector gestureDetector;
    private TextView pageIndicatorNumText;
    private View editPopView;
    private View mengcengView;
    private View shareBtn;
    /**
     * Start position from the index extra. findIndexByPicList falls back to it when no picId was
     * passed, and in DataHandler a value of 0 also triggers an immediate request for the newer
     * day.
     */
    private int index = 0;// 当前的下标
    private PopupWindow editPopWindow;
    private IWeiboShareAPI mWeiboShareAPI = null;
    private int shareType;
    private Bitmap shareimageBitmap;
    private PopupWindow showPopWindow;
    /**
     * Result code sent back together with the canclefavlist extra when the screen is left by the
     * back button or the back key.
     */
    private int FAV_RESULTCODE = 7;
    /**
     * Picture ids, as Integer, whose favourite was removed during this visit; requestCollect adds
     * an id on un-favourite and removes it again on re-favourite, so the caller receives only net
     * removals under the key canclefav.
     */
    private ArrayList<Integer> canclefavlist = new ArrayList<Integer>();
    private EditText mEtReportContent;
    private TextView mBtnConfirm;
    private String mReportstr;
    /**
     * Path of the editor's output image. editBabyShow sets it before starting the editor,
     * handleEditorImage replaces it with the editor's save_file_path, and a cancelled or 52 result
     * deletes that file and resets the field to null.
     */
    private String mOutputFilePath;
    private String TAG = "ImageDetailActivity";
    /**
     * Shared handler for CUR requests, also used by readCache to parse and apply cached JSON; PRE
     * and AFTER requests each get a new DataHandler so their direction stays fixed.
     */
    private DataHandler mDataHandler = new DataHandler(DIRECTION_CUR);
    private DataMerge mDataMerge;
    private DatabaseService dbService;
    private Context mContext;
    private TextView commentText;
    private TextView moreCollect;
    private TextView moreDelete;
    private TextView moreDownload;
    private TextView moreCancle;
    private TextView moreModify;
    private View moreView;
    /** 更多选项弹出窗 */
    private PopupWindow morePopWin;
    private PopupWindow reportPopWindow;
    private View reportPopView;
    private LinearLayout topview;
    private LinearLayout bottomview;
    private UpdateImageReceiver mUpdateImageReceiver;
    private int mYear;
    private int mMonth;
    private int mDay;
    private RelativeLayout save_picture;
    private int selectYear;
    private int selectMonth;
    private int selectDay;

    public long lastClickTime = 0;

    /**
     * Reports a tap that comes 0 to 500 ms after the last recorded one. Only a slow tap updates
     * lastClickTime, so with a tap at 1000 ms recorded, a tap at 1300 ms returns true, and a tap
     * at 1600 ms is 600 ms after 1000 and returns false. A negative gap, as when the clock moves
     * back, counts as slow.
     */
    public boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 <= timeD && timeD <= 500) {
            return true;
        } else {
            lastClickTime = time;
            return false;
        }
    }
    
    /**
     * getData fixes the mode before any view work. In TYPE_NORMAL_PIC, cached JSON for the day is
     * applied first and the server request follows; with a diaryID the request asks by diary id
     * instead of family and day. TYPE_SINGLE_PIC and TYPE_PICLIST fill picList before initView,
     * because initView builds the adapter and the n/total labels from it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogBabyShow.d("imagedetail-----onCreate");
        setContentView(R.layout.activity_photo_detail);
        type = getData();
        if (type == TYPE_NORMAL_PIC) {
            initView();
            readCache();
            if (diaryID != null) {
                sendRequest(DIRECTION_CUR, diary.getDiaryDateString(), true);
            } else {

                sendRequest(DIRECTION_CUR, diary.getDiaryDateString(), false);
            }
        } else if (type == TYPE_SINGLE_PIC) {
            messagePicture = (Picture) getIntent().getSerializableExtra("picture");
            picList.add(messagePicture);
            initView();
            pageIndicatorText.setVisibility(View.INVISIBLE);
            storyText.setVisibility(View.INVISIBLE);
            if ("msg".equals(getIntent().getStringExtra("from"))) {
                pullToRefreshViewPager.setPullToRefreshEnabled(false);

            }
            updateGalleryUI(messagePicture, 0);

        } else if (type == TYPE_PICLIST) {
            picList = diary.getList();
            initView();
            pageIndicatorText.setVisibility(View.INVISIBLE);
            // The index extra is used only when it lies inside the list; otherwise the first
            // picture's details are shown while the pager stays on its default page. An empty list
            // leaves the bars unfilled.
            if (index >= 0 && index < picList.size()) {
                gallery.setCurrentItem(index, false);
                updateGalleryUI(picList.get(index), 0);
            } else if (picList.size() > 0) {
                updateGalleryUI(picList.get(0), 0);
            }
        }
    }

    /**
     * isList wins over a diary extra; with neither a list flag nor a diary the screen expects a
     * single Picture in the picture extra. Also copies diaryID, index and picId from the intent
     * for later requests and positioning.
     */
    private int getData() {
        diary = (Diary) getIntent().getSerializableExtra("diary");
        diaryID = getIntent().getStringExtra("diaryID");
        index = getIntent().getIntExtra("index", 0);
        picId = getIntent().getStringExtra("picId");
        boolean isList = getIntent().getBooleanExtra("isList", false);
        int type;
        if (isList) {
            type = TYPE_PICLIST;
        } else if (diary != null) {
            type = TYPE_NORMAL_PIC;
        } else {
            type = TYPE_SINGLE_PIC; // 从消息跳转过来
        }
        return type;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onPageStart(this, "云相册单张照片详情页");
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "云相册单张照片详情页");
    }

    /**
     * Slides the banner up and the bottom bar down by their own heights, or back to zero offset,
     * then flips isShowBottom so the next call does the opposite.
     */
    public void updateBottomAndBannerView() {
        if (isShowBottom) {
            ViewPropertyAnimator.animate(bannerView).translationY(-bannerView.getHeight());
            ViewPropertyAnimator.animate(bottomView).translationY(bottomView.getHeight());

        } else {
            ViewPropertyAnimator.animate(bannerView).translationY(0);
            ViewPropertyAnimator.animate(bottomView).translationY(0);
        }
        isShowBottom = !isShowBottom;
    }

    /**
     * Must run after picList holds its first contents: it builds the adapter on picList, labels
     * every entry n/total, and registers the update receiver that onDestroy unregisters. The
     * more-popup is built before the adapter because initMorePopwin assigns the long-click and
     * click listeners passed to UrlPagerAdapter; that popup also needs editImg and save_picture,
     * which are looked up first.
     */
    private void initView() {
        mContext = this;
        dbService = new DatabaseService(mContext);
        mDataMerge = new DataMerge(dbService);
        backBtn = findViewById(R.id.back_btn);
        bottomTools = findViewById(R.id.bottom_tools);
        // Leaving by the back button returns the same canclefavlist result as onBackPressed.
        backBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle canclefavbundle = new Bundle();
                canclefavbundle.putIntegerArrayList("canclefav", canclefavlist);
                Intent cancleIntent = new Intent();
                cancleIntent.putExtras(canclefavbundle);

                setResult(FAV_RESULTCODE, cancleIntent);
                finish();
            }
        });
        pullToRefreshViewPager = (PullToRefreshGalleryViewPager) findViewById(R.id.pull_gallery);
        // Pull is enabled in both directions and scrolling stays possible while a refresh runs;
        // DataHandler calls onRefreshComplete on every reply, success or failure.
        pullToRefreshViewPager.setMode(PullToRefreshBase.Mode.BOTH);
        gallery = pullToRefreshViewPager.getRefreshableView();
        pullToRefreshViewPager.setScrollingWhileRefreshingEnabled(true);
        bannerView = findViewById(R.id.banner);
        bottomView = findViewById(R.id.bottom);
        emptyView = findViewById(R.id.empty_view);
        shareBtn = findViewById(R.id.share);
        shareBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Shares the current page's picture. picType 3, 4 and 6 are sent with isSharePic
                // false and 1, 2 and 5 with true; both arms set the same text strings, and any
                // other type sends no isSharePic extra at all.
                if (picList.size() != 0) {
                    String sharePicUrl = picList.get(gallery.getCurrentItem()).getCpicUrl();
                    int sharePictype = picList.get(gallery.getCurrentItem()).getPicType();
                    String sharePicid = picList.get(gallery.getCurrentItem()).getPicId();
                    ShareBean shareBean = new ShareBean();
                    shareBean.shareTitle = getString(R.string.app_name);
                    shareBean.shareBitmapUrl = sharePicUrl;
                    Intent intent = new Intent(ImageDetailActivity.this, ShareActivity.class);
                    intent.putExtra("sharefrom", 45);
                    if (4 == sharePictype || 3 == sharePictype || 6 == sharePictype) {
                        intent.putExtra("isSharePic", false);
                        shareBean.shareWxContent = getString(R.string.sharevedio_details_wx);
                        shareBean.shareWbContent = getString(R.string.sharevedio_details_wb);
                    } else if (1 == sharePictype || 2 == sharePictype || 5 == sharePictype) {
                        intent.putExtra("isSharePic", true);
                        shareBean.shareWxContent = getString(R.string.sharevedio_details_wx);
                        shareBean.shareWbContent = getString(R.string.sharevedio_details_wb);
                    }
                    intent.putExtra("sharbean", shareBean);
                    intent.putExtra("sharepicId", sharePicid);
                    intent.putExtra("shareType", "2");
                    intent.putExtra("circleSource", "imageDetail");
                    intent.putExtra("picture", picList.get(gallery.getCurrentItem()));
                    startActivity(intent);
                }
            }
        });
        pageIndicatorText = (TextView) findViewById(R.id.pager_indicator);
        pageIndicatorNumText = (TextView) findViewById(R.id.pager_indicatorNum);
        titleText = (TextView) findViewById(R.id.title);
        storyText = (TextView) findViewById(R.id.story);
        uploadNameText = (TextView) findViewById(R.id.upload_name);
        playVideoImageView = (ImageView) findViewById(R.id.video_play);
        editImg = (RelativeLayout) findViewById(R.id.edit_img);
        save_picture = (RelativeLayout) findViewById(R.id.save_picture);
        toolSet = findViewById(R.id.tool_set);
        gestureDetector = new GestureDetector(ImageDetailActivity.this, new GestureListener());
        gallery.setOffscreenPageLimit(1);
        // 初始化更多弹出栏
        initMorePopwin();

        urlPagerAdapter = new UrlPagerAdapter(this, picList, imageDetailLongClick, imageDeatailClick);

        gallery.setAdapter(urlPagerAdapter);

        gallery.setOnPageChangeListener(new GalleryPageChange());
        initEditPopwin();

        commentText = (TextView) findViewById(R.id.comment);
        commentText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (picList.size() > 0) {
                    Picture pic = picList.get(gallery.getCurrentItem());
                    // Comments open only for pictures already on the server: a rpicUrl starting
                    // with file: marks a local item not yet uploaded, which updateGalleryUI also
                    // shows as waiting for upload.
                    if (pic.getRpicUrl() == null || !pic.getRpicUrl().startsWith("file:")) {
                        Intent commentIntent = new Intent(mContext, CommentActivity.class);
                        commentIntent.putExtra("index", gallery.getCurrentItem());
                        commentIntent.putExtra("from", "details");
                        commentIntent.putExtra("picture", pic);
                        UITool.openWindow(ImageDetailActivity.this, commentIntent, R.anim.activity_slide_right_in,
                                R.anim.activity_slide_left_out);
                    }
                }
            }
        });
        // Gives each entry its n/total label, so three pictures become 1/3, 2/3 and 3/3;
        // updateGalleryUI shows the label and UpdateImageReceiver rewrites it on delete.
        int len = picList.size();
        Picture item;
        for (int i = 0; i < len; i++) {
            item = picList.get(i);
            StringBuffer sb = new StringBuffer();
            sb.append(i + 1).append("/").append(len);
            item.setjPageIndicator(sb.toString());
        }
        mUpdateImageReceiver = new UpdateImageReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("broadcast_update_image");
        registerReceiver(mUpdateImageReceiver, intentFilter);
        initReportPop();

        // The guide overlay keeps appearing until dismissed once; the preference defaults to true,
        // and while it is still set updateGalleryUI hides the overlay for pending uploads, videos
        // and TalkNativeClientJsApi launches and shows it again for other pictures.
        isNeedToGuild = MainApplication.getInstance().getPrefs().getBoolean("isNeedToGuild", true);
        if (isNeedToGuild) {
            showQuTuGuide();
        } else {
            findViewById(R.id.tishi).setVisibility(View.GONE);
            findViewById(R.id.tishi_cancel).setVisibility(View.GONE);
        }

    }

    /**
     * Dismissing the guide stores isNeedToGuild=false with commit and clears the field, so later
     * page changes and later visits skip it.
     */
    private void showQuTuGuide() {
        findViewById(R.id.tishi).setVisibility(View.VISIBLE);
        findViewById(R.id.tishi_cancel).setVisibility(View.VISIBLE);
        findViewById(R.id.tishi_cancel).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                findViewById(R.id.tishi).setVisibility(View.GONE);
                findViewById(R.id.tishi_cancel).setVisibility(View.GONE);
                MainApplication.getInstance().getPrefs().edit().putBoolean("isNeedToGuild", false).commit();
                isNeedToGuild = false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mUpdateImageReceiver != null) {
            unregisterReceiver(mUpdateImageReceiver);
        }

    }

    @Override
    public void onBackPressed() {
        // Hands canclefavlist back to the caller under FAV_RESULTCODE before closing, the same way
        // the back button does.
        Bundle canclefavbundle = new Bundle();
        canclefavbundle.putIntegerArrayList("canclefav", canclefavlist);
        Intent cancleIntent = new Intent();
        cancleIntent.putExtras(canclefavbundle);

        setResult(FAV_RESULTCODE, cancleIntent);
        finish();
        super.onBackPressed();
    }

    /**
     * 通知系统媒体
     * 
     * @param filepath 文件的完整路径
     */
    private void updateMedia(String filepath) {

        // Asks the media scanner to index the file so it appears in gallery apps; no mime type or
        // completion callback is passed.
        MediaScannerConnection.scanFile(getApplicationContext(), new String[] { filepath }, null, null);
    }

    /**
     * editImg, showBtn, the original-image button and the story text all share one EditBtnClick,
     * which dispatches on view id.
     */
    private void initEditPopwin() {
        editBtn = findViewById(R.id.textEdit);
        showBtn = findViewById(R.id.babyshowEdit);
        orgBtn = findViewById(R.id.orgImg);
        EditBtnClick click = new EditBtnClick();
        editImg.setOnClickListener(click);
        showBtn.setOnClickListener(click);
        orgBtn.setOnClickListener(click);
        storyText.setOnClickListener(click);
    }

    /**
     * Toggles the favourite state of a picture: isFavor "0" calls addFav, any other value calls
     * delFav. The picture flag and the menu label change only after the server answers with ret
     * "0"; a non-zero ret shows the mapped error and leaves them as they were.
     */
    private void requestCollect(final Picture picture) {
        RequestParams params = new RequestParams();
        params.put("picId", picture.getPicId());
        params.put("picType", picture.getPicType());
        params.put("familyId", MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyId());
        String urlPath;
        if ("0".equals(picture.getIsFavor())) {
            urlPath = "comment/addFav.do";
        } else {
            urlPath = "comment/delFav.do";
        }
        final String requestUrl = urlPath;
        NetClient.get(MainApplication.getInstance().getConfig().host + urlPath, params,
                new CustomHttpResponseHandler<SimpleWrapper>() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, SimpleWrapper response) {
                        // A 200 reply with a non-zero ret counts as an error; a null response or
                        // other status falls through both arms and shows nothing.
                        if (statusCode == 200 && response != null && !"0".equals(response.getRet())) {
                            Toast.makeText(mContext, ErrorCode.findStringByCode(response.getRet()), 0).show();
                        } else if (statusCode == 200 && response != null) {
                            if (requestUrl.equals("comment/addFav.do")) {
                                picture.setIsFavor("1");
                                Toast.makeText(mContext, R.string.collect_add_success, 0).show();
                            } else {
                                picture.setIsFavor("0");
                                Toast.makeText(mContext, R.string.collect_cancel_success, 0).show();
                            }

                            if ("1".equals(picture.getIsFavor())) {
                                moreCollect.setText("取消收藏");
                                // The Integer argument selects ArrayList.remove(Object), so the id
                                // is removed by value rather than treated as a position.
                                if (canclefavlist.contains(Integer.valueOf(picture.getPicId()))) {
                                    canclefavlist.remove(Integer.valueOf(picture.getPicId()));
                                }
                                StatService.onEvent(ImageDetailActivity.this,
                                        BaiduEventConfig.getIdByLabel("相片/影集详情-收藏"), "相片/影集详情-收藏");
                            } else {
                                moreCollect.setText("收藏");
                                if (!canclefavlist.contains(Integer.valueOf(picture.getPicId()))) {
                                    canclefavlist.add(Integer.valueOf(picture.getPicId()));
                                }
                                StatService.onEvent(ImageDetailActivity.this,
                                        BaiduEventConfig.getIdByLabel("相片/影集详情-取消收藏"), "相片/影集详情-取消收藏");
                            }
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
                        Toast.makeText(mContext, R.string.net_error, 0).show();
                    }

                    @Override
                    public SimpleWrapper parseJson(String src) {
                        SimpleWrapper wrapper = null;
                        try {
                            Gson gson = new Gson();
                            wrapper = gson.fromJson(src, SimpleWrapper.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return wrapper;
                    }
                });
    }

    /**
     * Names a new file download_<millis>.jpg in the folder FileUtils.createFolders returns, or
     * returns null when that folder is missing; the file itself is not created here.
     */
    private File getEmptyFile() {
        File folder = FileUtils.createFolders();
        if (folder != null && folder.exists()) {
            return new File(folder, DOWNLOAD_FILE_PREFIX + System.currentTimeMillis() + ".jpg");
        }
        return null;

    }

    /**
     * Saves the picture at picUrl into a fresh file and has it scanned on success. Nothing
     * happens, and isDownloading stays false, when getEmptyFile returns null.
     */
    private void download(String picUrl) {
        File downloadFile = getEmptyFile();
        if (downloadFile != null) {
            isDownloading.set(true);
            NetClient.get(picUrl, null, new FileAsyncHttpResponseHandler(downloadFile) {

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {

                    isDownloading.set(false);
                    // deleteOnExit only marks the partial file for removal when the VM exits;
                    // until then it stays on disk.
                    file.deleteOnExit();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, File file) {
                    isDownloading.set(false);
                    Toast.makeText(mContext, "图片下载完成 保存至" + file.getAbsolutePath(), 0).show();
                    updateMedia(file.getAbsolutePath());
                }
            });
        }
    }

    /** 初始化更多弹出栏 */
    private void initMorePopwin() {
        // Builds the bottom more-options popup once and wires its items, plus the save button, to
        // one MoreWinClick. It also creates the two page listeners the adapter receives, which is
        // why initView calls it before constructing UrlPagerAdapter.
        moreView = LayoutInflater.from(this).inflate(R.layout.pop_album_moreview, null);
        morePopWin = new PopupWindow(moreView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        // A background drawable is what lets an outside touch or the back key dismiss a
        // PopupWindow on older platform versions, hence the empty BitmapDrawable.
        morePopWin.setBackgroundDrawable(new BitmapDrawable());
        morePopWin.setOutsideTouchable(true);
        morePopWin.setFocusable(true);
        morePopWin.setAnimationStyle(R.style.popwin_fade_anim_style);
        morePopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The slide-down animation plays on dismiss, mirroring the slide-up started
                // wherever the popup is shown.
                moreView.findViewById(R.id.popview)
                        .startAnimation(AnimationUtils.loadAnimation(ImageDetailActivity.this, R.anim.popwin_down));
            }
        });
        mengcengView = moreView.findViewById(R.id.mengceng_view);
        mengcengView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (morePopWin.isShowing()) {
                    morePopWin.dismiss();
                }
            }
        });
        moreCollect = (TextView) moreView.findViewById(R.id.collect);
        moreDownload = (TextView) moreView.findViewById(R.id.download_img);
        moreDelete = (TextView) moreView.findViewById(R.id.deleteImage);
        moreCancle = (TextView) moreView.findViewById(R.id.txt_cancle);
        moreModify = (TextView) moreView.findViewById(R.id.modify_img);
        if (Build.MODEL.equals("M353")) {
            moreView.findViewById(R.id.txt_stub).setVisibility(View.VISIBLE);
        }
        MoreWinClick moreWinClick = new MoreWinClick();
        moreCollect.setOnClickListener(moreWinClick);
        moreDelete.setOnClickListener(moreWinClick);
        moreDownload.setOnClickListener(moreWinClick);
        moreCancle.setOnClickListener(moreWinClick);
        moreModify.setOnClickListener(moreWinClick);
        save_picture.setOnClickListener(moreWinClick);

        // Long press on a gallery page opens the popup unless it is already showing; returning
        // false leaves the long click unconsumed.
        imageDetailLongClick = new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (morePopWin != null && !morePopWin.isShowing()) {
                    moreView.findViewById(R.id.popview)
                            .startAnimation(AnimationUtils.loadAnimation(ImageDetailActivity.this, R.anim.popwin_up));
                    morePopWin.showAtLocation(editImg, Gravity.BOTTOM, 0, 0);
                }

                return false;
            }
        };

        // A tap toggles the bars; opened with comefrom=TalkNativeClientJsApi a tap closes the
        // screen instead. A second tap within 500 ms always hides the bars: starting visible, tap
        // one hides and tap two keeps them hidden; starting hidden, tap one shows and tap two
        // hides them again.
        imageDeatailClick = new OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("TalkNativeClientJsApi".equals(getIntent().getStringExtra("comefrom"))) {
                    finish();
                    return;
                }
                if (isFastDoubleClick()) {
                    ViewPropertyAnimator.animate(bannerView).translationY(-bannerView.getHeight());
                    ViewPropertyAnimator.animate(bottomView).translationY(bottomView.getHeight());
                    isShowBottom = false;
                    return;
                }
                updateBottomAndBannerView();
            }
        };
    }

    /**
     * Full-screen transparent popup holding the report form; taps on its top and bottom areas
     * close it, and the confirm button checks the text before sending.
     */
    private void initReportPop() {
        reportPopView = LayoutInflater.from(this).inflate(R.layout.dialog_report, null);
        reportPopWindow = new PopupWindow(reportPopView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
        ColorDrawable colorDrawable = new ColorDrawable(0x00000000);
        reportPopWindow.setBackgroundDrawable(colorDrawable);
        reportPopWindow.setOutsideTouchable(true);
        reportPopWindow.setAnimationStyle(R.style.popwin_anim_style);
        mEtReportContent = (EditText) reportPopView.findViewById(R.id.ed_report);
        mBtnConfirm = (TextView) reportPopView.findViewById(R.id.btnreport_confirm);
        topview = (LinearLayout) reportPopView.findViewById(R.id.topview);
        bottomview = (LinearLayout) reportPopView.findViewById(R.id.bottomview);
        ReportWinClick reportWinClick = new ReportWinClick();
        mBtnConfirm.setOnClickListener(reportWinClick);
        topview.setOnClickListener(reportWinClick);
        bottomview.setOnClickListener(reportWinClick);

    }

    /**
     * 发送举报请求
     */
    private void sendReportRequest() {
        // Reports the current page's picture with the reason typed in the form; ReportHandler
        // closes the popup only when the server returns ret "0".
        if (picList.size() > 0) {
            RequestParams params = new RequestParams();
            params.put("picId", picList.get(gallery.getCurrentItem()).getPicId());
            params.put("picType", picList.get(gallery.getCurrentItem()).getPicType());
            params.put("picCont", mReportstr);
            NetClient.get(MainApplication.getInstance().getConfig().host + "report/addReport.do", params,
                    new ReportHandler());
        }
    }

    // 先下载图片，再进入趣图编辑
    private void editBabyShow() {
        // 没图不让编辑
        if (picList.size() > 0) {
            // spicUrl is fetched when non-empty, otherwise rpicUrl; the pager position is read at
            // the time of the tap.
            String picUrl;
            if (!TextUtils.isEmpty(picList.get(gallery.getCurrentItem()).getSpicUrl())) {
                picUrl = picList.get(gallery.getCurrentItem()).getSpicUrl();
            } else {
                picUrl = picList.get(gallery.getCurrentItem()).getRpicUrl();
            }
            // The dialog can be cancelled; cancelling deletes the partial file, and a download that
            // still finishes afterwards opens no editor.
            loadingDialog = getLoadingDialog(ImageDetailActivity.this, "图片下载中...", true);
            loadingDialog.show();
            // downloadFile is a field here, unlike the local in download(), and the handler is
            // kept in mAsyncHttpResponseHandler so the dialog's cancel listener can reach it.
            downloadFile = getEmptyFile();
            mAsyncHttpResponseHandler = new FileAsyncHttpResponseHandler(downloadFile) {

                @Override
                public void onCancel() {
                    mAsyncHttpResponseHandler.deleteTargetFile();
                    displayToast("下载图片取消!");
                    super.onCancel();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    file.deleteOnExit();
                    displayToast("下载图片失败!");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, File file) {
                    // A dialog that is no longer showing is read as a cancellation, since
                    // cancelling closes it; in that case, or when the file is missing or empty, no
                    // editor is started.
                    boolean cancelled = loadingDialog == null || !loadingDialog.isShowing();
                    if (!cancelled) {
                        loadingDialog.dismiss();
                    }
                    if (!cancelled && file.exists() && file.length() > 0) {
                        StatService.onEvent(ImageDetailActivity.this, BaiduEventConfig.getIdByLabel("相片/影集详情-制作趣图"),
                                "相片/影集详情-制作趣图");
                        updateMedia(file.getAbsolutePath());
                        Intent editImageIntent = new Intent(ImageDetailActivity.this, EditImageActivity.class);
                        editImageIntent.putExtra("file_path", file.getAbsolutePath());
                        // The editor gets a separate tietu<millis>.jpg output path, remembered in
                        // mOutputFilePath so onActivityResult can delete it when editing is
                        // cancelled; the picture's date stamp is passed along, and
                        // handleEditorImage reads pictureDateBack from the result.
                        File outputFile = FileUtils.getEmptyFile("tietu" + System.currentTimeMillis() + ".jpg");
                        mOutputFilePath = outputFile.getAbsolutePath();
                        editImageIntent.putExtra("extra_output", mOutputFilePath);
                        editImageIntent.putExtra("pictureDate", picList.get(gallery.getCurrentItem()).getPicDateStamp());
                        editImageIntent.putExtra("isFromQutu", getIntent().getBooleanExtra("isFromQutu", false));
                        startActivityForResult(editImageIntent, ACTION_REQUEST_EDITIMAGE);

                    }

                }

            };
            // Cancelling the dialog sends a cancel message to the running request and calls
            // onFinish directly; the library then calls the overridden onCancel, which deletes the
            // partial target file.
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    if (mAsyncHttpResponseHandler != null) {
                        mAsyncHttpResponseHandler.sendCancelMessage();
                        mAsyncHttpResponseHandler.onFinish();
                    }
                }
            });
            NetClient.get(picUrl, null, mAsyncHttpResponseHandler);
        }
    }

    /**
     * Asks before deleting: picType 4 gets the video wording, 1 the photo wording, others a
     * generic one. Only the first button sends the delete request; the second just closes the
     * dialog.
     */
    private void confirmDeletePicture(final Picture picture) {
        String msg;
        if (picture.getPicType() == 4) {
            msg = "确定删除这个视频?";
        } else if (picture.getPicType() == 1) {
            msg = "确定删除这张相片?";
        } else {
            msg = "确定删除?";
        }
        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
        dialogBuilder.withButton1Text("删除").withButton2Text("取消").withMessage(msg).withEffect(Effectstype.Slit)
                .withDuration(400).setButton1Click(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialogBuilder.dismiss();
                        requestDeleteImage(picture);
                        StatService.onEvent(ImageDetailActivity.this, BaiduEventConfig.getIdByLabel("相片/影集详情-分享到微博"),
                                "相片/影集详情-分享到微博");
                    }
                }).setButton2Click(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialogBuilder.dismiss();
                    }
                }).show();

    }

    /**
     * The reply goes to DeletePicDataHandler, whose success broadcast lets UpdateImageReceiver
     * drop the page from the pager.
     */
    private void requestDeleteImage(final Picture picture) {
        RequestParams params = new RequestParams();
        params.put("picId", picture.getPicId());
        NetClient.get(MainApplication.getInstance().getConfig().host + "picture/delPic.do", params,
                new DeletePicDataHandler(picture));
    }

    /**
     * 分页获取图片
     * 
     * @param direction
     */
    private void sendRequest(int direction, String day, boolean isfromMsg) {

        // Fetches one day's pictures in a single page: pageNo 1 with pageCnt Integer.MAX_VALUE
        // asks for everything at once. isfromMsg sends only diaryId; otherwise the current family
        // id, when there is a current family, and the day string are sent, and preOrAfter carries
        // the direction.
        RequestParams params = new RequestParams();
        params.put("pageNo", 1);
        params.put("pageCnt", Integer.MAX_VALUE);
        params.put("preOrAfter", direction);
        if (isfromMsg) {
            params.put("diaryId", diaryID);
        } else {
            FamilylistBean familyBean = MainApplication.getInstance().getUser_2().getCurrentFamily();
            if (familyBean != null) {
                params.put("familyId", familyBean.getFamilyId());
            }
            params.put("day", day);
        }

        // CUR replies go to the shared mDataHandler; PRE and AFTER each get their own handler so a
        // reply is applied with the direction it was sent for, even while another request is
        // pending.
        if (direction == DIRECTION_CUR) {
            NetClient.get(MainApplication.getInstance().getConfig().host + "picture/getPicListByDay.do", params,
                    mDataHandler);
        } else {
            NetClient.get(MainApplication.getInstance().getConfig().host + "picture/getPicListByDay.do", params,
                    new DataHandler(direction));
        }
    }

    /**
     * 根据数据源和picId获取需要跳转的位置
     */
    private int findIndexByPicList(List<Picture> picList, String picId) {
        // With a picId, returns the first position whose id matches, or 0 when none does; without
        // one, returns the index extra unchanged.
        if (!TextUtils.isEmpty(picId)) {
            int len = picList.size();
            for (int i = 0; i < len; i++) {
                if (picList.get(i).getPicId().equals(picId)) {
                    return i;
                }
            }
            // 没有找到就用第一个
            return 0;
        } else {
            return index;
        }
    }

    private void updateGalleryUI(final Picture itemData, int page) {
        // Fills the banner and bottom bar for one picture and decides which actions are visible.
        // Later steps override earlier ones: pending-upload state, then creator ownership, then
        // family creator rights, then the video case, then TalkNativeClientJsApi launches.
        String dateStr = itemData.getPicDateString();
        if (!TextUtils.isEmpty(dateStr)) {
            // Expects the month at characters 5-6 and the day at 8-9 of the date string; parseInt
            // drops leading zeros, so fields 03 and 08 appear as 3 and 8 in the title.
            titleText.setText(Integer.parseInt(dateStr.substring(5, 7)) + "月" + Integer.parseInt(dateStr.substring(8, 10))
                    + "日");
        }

        if (TextUtils.isEmpty(itemData.getPicComment())) {
            storyText.setText("写下照片背后的故事吧...");
        } else {
            storyText.setText(itemData.getPicComment());
        }
        // Pictures opened from the user's own uploads show the picture's datetime in place of the
        // uploader line; otherwise roleName, falling back to creatorName, is formatted and the
        // story is appended after a colon when there is one.
        if (getIntent().getBooleanExtra("isFromMyupload", false)) {
            uploadNameText.setText(itemData.getPicDatetime());
        } else if (!TextUtils.isEmpty(itemData.getRoleName())) {
            if (!TextUtils.isEmpty(itemData.getPicComment())) {
                uploadNameText
                        .setText(getString(R.string.upload_name_text, itemData.getRoleName()) + ":" + itemData.getPicComment());
            } else {
                uploadNameText.setText(getString(R.string.upload_name_text, itemData.getRoleName()));
            }
        } else {
            if (!TextUtils.isEmpty(itemData.getPicComment())) {
                uploadNameText.setText(getString(R.string.upload_name_text, itemData.getCreatorName()) + ":"
                        + itemData.getPicComment());
            } else {
                uploadNameText.setText(getString(R.string.upload_name_text, itemData.getCreatorName()));

            }
        }
        commentText.setText(getString(R.string.hot_text, itemData.getCommentCount()));
        pageIndicatorText.setText("(" + itemData.getjPageIndicator() + ")");
        pageIndicatorNumText.setText(itemData.getjPageIndicator());
        // No picId, or a rpicUrl starting with file:, marks a picture still waiting for upload:
        // the comment count is replaced by a waiting label and the edit, story, uploader and tool
        // views are hidden. && binds tighter than ||, so the file: test runs only when rpicUrl is
        // not null.
        if (itemData.getPicId() == null || itemData.getRpicUrl() != null && itemData.getRpicUrl().startsWith("file:")) {
            commentText.setText(R.string.wait_for_upload);
            editImg.setVisibility(View.INVISIBLE);
            storyText.setVisibility(View.INVISIBLE);
            uploadNameText.setVisibility(View.INVISIBLE);
            toolSet.setVisibility(View.INVISIBLE);
            if (isNeedToGuild) {
                findViewById(R.id.tishi).setVisibility(View.GONE);
                findViewById(R.id.tishi_cancel).setVisibility(View.GONE);
            }

        } else {
            editImg.setVisibility(View.VISIBLE);
            storyText.setVisibility(View.VISIBLE);
            uploadNameText.setVisibility(View.VISIBLE);
            toolSet.setVisibility(View.VISIBLE);
            editImg.setSelected(false);
            if (isNeedToGuild) {
                findViewById(R.id.tishi).setVisibility(View.VISIBLE);
                findViewById(R.id.tishi_cancel).setVisibility(View.VISIBLE);
            }
        }
        // The picture's creator may delete it and change its date and sees the story line; anyone
        // else sees the uploader line instead. This overrides the story and uploader visibility
        // set just above.
        User user = MainApplication.getInstance().getUser_2();
        if (user != null) {
            String id = user.getId();
            if (id != null) {
                if (id.equals(itemData.getCreatorId())) {
                    moreDelete.setVisibility(View.VISIBLE);
                    moreModify.setVisibility(View.VISIBLE);
                    storyText.setVisibility(View.VISIBLE);
                    uploadNameText.setVisibility(View.GONE);
                } else {
                    moreDelete.setVisibility(View.GONE);
                    moreModify.setVisibility(View.GONE);
                    storyText.setVisibility(View.GONE);
                    uploadNameText.setVisibility(View.VISIBLE);
                }
                
            }
        }
        // The current family's creator also gets delete and modify for every picture, on top of
        // the per-picture rule.
        String userId = MainApplication.getInstance().getUser_2().getId();
        String curFamilyId = MainApplication.getInstance().getUser_2().getCurrentFamily().getCreatorId();

        if (curFamilyId.equals(userId)) {
            moreDelete.setVisibility(View.VISIBLE);

            moreModify.setVisibility(View.VISIBLE);
        }
        if ("1".equals(itemData.getIsFavor())) {
            moreCollect.setText("取消收藏");
        } else {
            moreCollect.setText("收藏");

        }
        // The original-image button is hidden once the original is being shown or when isThumbs is
        // "1"; an empty or any other isThumbs value shows it. The video case below hides it again.
        if (itemData.isShowOrgImg()) {
            orgBtn.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(itemData.getIsThumbs())) {
                orgBtn.setVisibility(View.VISIBLE);
            } else {
                if ("1".equals(itemData.getIsThumbs())) {
                    orgBtn.setVisibility(View.GONE);
                } else {
                    orgBtn.setVisibility(View.VISIBLE);
                }
            }

        }
        // picType 4 and 6 are handled as videos: the play icon appears, download and showBtn are
        // hidden, and the guide overlay is hidden while still enabled. The play listener is
        // replaced on each call so it captures the current itemData.
        if (itemData.getPicType() == 4 || itemData.getPicType() == 6) {
            orgBtn.setVisibility(View.GONE);
            playVideoImageView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // With a channelWebId the transcoding state is checked on a worker thread
                    // before playback; launched from TalkNativeClientJsApi without a channelWebId
                    // nothing happens; otherwise rpicUrl is played as a local video.
                    if (itemData.getChannelWebId() != null
                            || "TalkNativeClientJsApi".equals(getIntent().getStringExtra("comefrom"))) {
                        if (itemData.getChannelWebId() != null) {
                            final Picture picture = itemData;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    final String fid = picture.getFid();
                                    // A picture without fid skips the check and keeps status 200,
                                    // so it plays at once. The status becomes msg.what, and the
                                    // Handler carries the result back to the thread that created
                                    // it.
                                    int status = 200;
                                    if (fid != null) {
                                        status = getFinishedStatus(fid);// 判断是否转码完毕后播放
                                    }

                                    Message msg = getFinishedStatusHandler.obtainMessage();
                                    msg.what = status;
                                    msg.obj = itemData;
                                    getFinishedStatusHandler.sendMessage(msg);

                                }
                            }).start();
                        }
                    } else {
                        PlayVideoUtils.PlayLocalVideo(itemData.getRpicUrl(), mContext);
                    }

                }
            });
            playVideoImageView.setVisibility(View.VISIBLE);
            moreDownload.setVisibility(View.GONE);
            showBtn.setVisibility(View.INVISIBLE);
            if (isNeedToGuild) {
                findViewById(R.id.tishi).setVisibility(View.GONE);
                findViewById(R.id.tishi_cancel).setVisibility(View.GONE);
            }
        } else {
            playVideoImageView.setVisibility(View.GONE);
            moreDownload.setVisibility(View.VISIBLE);
            showBtn.setVisibility(View.VISIBLE);
        }

        // Launches with comefrom=TalkNativeClientJsApi hide both bars and show the n/total counter
        // and save button; for any picType but 6 the popup also shows only download and cancel.
        if ("TalkNativeClientJsApi".equals(getIntent().getStringExtra("comefrom"))) {
            bannerView.setVisibility(View.INVISIBLE);
            bottomView.setVisibility(View.INVISIBLE);
            pageIndicatorNumText.setVisibility(View.VISIBLE);
            save_picture.setVisibility(View.VISIBLE);
            if (itemData.getPicType() == 6) {
                editImg.setVisibility(View.GONE);
                commentText.setVisibility(View.INVISIBLE);
            } else {
                editImg.setVisibility(View.VISIBLE);
                commentText.setVisibility(View.INVISIBLE);
                moreCollect.setVisibility(View.GONE);
                moreDelete.setVisibility(View.GONE);
                moreModify.setVisibility(View.GONE);
                moreDownload.setVisibility(View.VISIBLE);
                moreCancle.setVisibility(View.VISIBLE);
            }

            if (isNeedToGuild) {
                findViewById(R.id.tishi).setVisibility(View.GONE);
                findViewById(R.id.tishi_cancel).setVisibility(View.GONE);
            }
        }
    }

    public OnLongClickListener imageDetailLongClick;

    public OnClickListener imageDeatailClick;

    /**
     * Blocking network call, so callers run it off the main thread. It substitutes fid into the
     * path template and returns data.status from the JSON reply when err is 0, or -1 when the body
     * is blank, err is missing or non-zero, or parsing fails; the HTTP status code is only logged.
     */
    public int getFinishedStatus(String fid) {
        int statusInt = -1;
        String path = "/fsvc/1/file/{fid}/uploading?".replace("{fid}", fid);
        String url = "http://api.cloudplay.pptv.com" + path + "fromcp=ppcloud";
        LogBabyShow.d(TAG + "url = " + url);
        String[] httpResult = NetworkHelper.getInstance().getWithStatusCode(url);
        String responseStr = httpResult[0];
        String statusCode = httpResult[1];
        LogBabyShow.d(TAG + "responseStr = " + responseStr);
        LogBabyShow.d(TAG + "statusCode = " + statusCode);

        if (checkErrIsZero(responseStr)) {
            JSONObject data;
            try {
                data = new JSONObject(responseStr).getJSONObject("data");
                int status = data.getInt("status");
                statusInt = status;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return statusInt;
    }

    /**
     * True only for a parseable JSON object whose err field is present and equal to 0; a null or
     * blank body, a non-zero err or invalid JSON give false.
     */
    public boolean checkErrIsZero(String responseStr) {
        if (responseStr == null || responseStr.trim().equals("")) {
            return false;
        }

        JSONObject root;
        try {
            root = new JSONObject(responseStr);

            if (root.has("err") && 0 == root.getInt("err")) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Dispatcher for results from worker threads, keyed by msg.what: transcoding status from
     * getFinishedStatus, 300 with an UploadBean from handleEditorImage, and 56 with year, month
     * and day in the data bundle; the same handler is passed to DatePickerDialogUtils.show.
     * Created as a field during activity construction, it runs its messages on the main thread.
     */
    private Handler getFinishedStatusHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 200:// 转码完成
                final Picture itemData = (Picture) msg.obj;
                PlayVideoUtils.PlayVideo(itemData, mContext);
                break;
            case 150:// 转码失败
                final Picture picture = (Picture) msg.obj;
                displayDeleteVideo(picture);
                break;
            // The upload setup writes to the local database and starts services, so it is moved to
            // another worker thread instead of running on the main thread.
            case 300:
                final UploadBean uploadBean = (UploadBean) msg.obj;
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            uploadImages(uploadBean);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                break;
            // Builds the new picture time from the picked date and the current wall-clock time.
            // Month and day are not zero-padded, so month 3 and day 8 give the segment -3-8
            // followed by a space and HH:mm:ss. The change targets the page shown at the moment
            // the message arrives.
            case 56:
                int selectYear = msg.getData().getInt("year");
                int selectMonth = msg.getData().getInt("month");
                int selectDay = msg.getData().getInt("day");
                SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
                Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
                String time = formatter.format(curDate);
                StringBuffer newtime = new StringBuffer();
                newtime.append(selectYear + "-" + selectMonth + "-" + selectDay + " ");
                newtime.append(time);
                sendChangePicTimeRequest(picList.get(gallery.getCurrentItem()).getPicId(), newtime.toString());
                break;
            // -1 is what getFinishedStatus returns when the check failed; any status not listed,
            // including values still in progress, gets the waiting toast.
            case -1:
                Toast.makeText(getApplicationContext(), "请求失败，请检查网络状态...", 0).show();
                break;
            default:
                Toast.makeText(getApplicationContext(), "视频转码中，请稍等...", 0).show();
                break;
            }
        };
    };
    /**
     * 修改图片时间请求
     */
    private void sendChangePicTimeRequest(String ids, String newtime) {
        /* familyIds */
        StringBuffer familyids = new StringBuffer();
        List<FamilylistBean> familylists = MainApplication.getInstance().getUser_2().getFamilyList();
        for (FamilylistBean bean : familylists) {
            familyids.append(bean.getFamilyId() + ",");
        }

        // The new picDate is sent with isDel 0 and the single current family id; DeletePicHandler
        // handles the reply.
        RequestParams params = new RequestParams();
        params.put("picIds", ids);
        params.put("picDate", newtime);
        params.put("isDel", 0);
        LogBabyShow.d("修改时间的新时间=="+newtime);
        params.put("familyIds", MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyId());
        NetClient.get(MainApplication.getInstance().getConfig().host + "picture/updatePicBatch.do", params, new DeletePicHandler());

    }
    /**
     * 修改图片时间请求监听
     */
    private final class DeletePicHandler extends CustomHttpResponseHandler<DeletePictureBean> {
        /**
         * On ret "0" it broadcasts delete_picture, empties picList and closes the screen; any
         * other ret shows the server's message. A null response or non-200 status is ignored
         * silently.
         */
        @Override
        public void onSuccess(int statusCode, Header[] headers, DeletePictureBean response) {
            if (statusCode == 200 && response != null) {
                String success = response.getRet();
                if ("0".equals(success)) {

                    Intent deleteIntent = new Intent();
                    deleteIntent.setAction("broadcast_update_image");
                    deleteIntent.putExtra("type", "delete_picture");
                    mContext.sendBroadcast(deleteIntent);
                    picList.clear();
                    finish();
                } else {
                    String str = response.getMsg();
                    displayToast(str);
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
            displayToast(R.string.net_error);
        }

        @Override
        public DeletePictureBean parseJson(String src) {
            DeletePictureBean bean = null;
            LogBabyShow.d("DeletePicHandler==parseJson=" + src);
            try {
                Gson gson = new Gson();
                bean = gson.fromJson(src, DeletePictureBean.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            return bean;
        }
    }

    /**
     * 显示删除视频对话框
     */
    private void displayDeleteVideo(final Picture picture) {
        // Offered after a failed transcoding check; the first button deletes the picture through
        // requestDeleteImage, the second only closes the dialog.
        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(mContext);
        dialogBuilder.withButton1Text("删除").withButton2Text("否").withMessage("抱歉，视频转码失败，您可以重新上传，现在是否删除该失效视频？")
                .withEffect(Effectstype.RotateBottom).withDuration(200).setButton1Click(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        requestDeleteImage(picture);
                        dialogBuilder.dismiss();
                    }
                }).setButton2Click(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialogBuilder.dismiss();
                    }

                }).show();
    }

    /**
     * Returns the id last stored in currentPicID, which is set by the original-image button, by
     * the AFTER branch of DataHandler and after a delete.
     */
    public String getCurrentPagerIdx() {
        return currentPicID;
    }

    /**
     * Only the editor request is handled: RESULT_OK starts the upload path and RESULT_CANCELED
     * deletes the output file. Result code 52 from any request is passed on to this screen's
     * caller and also deletes the output file.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case ACTION_REQUEST_EDITIMAGE:
                handleEditorImage(data);
                break;
            default:
                break;
            }
        } else if (resultCode == RESULT_CANCELED) {
            switch (requestCode) {
            case ACTION_REQUEST_EDITIMAGE:
                if (mOutputFilePath != null) {
                    FileUtils.deleteFileNoThrow(mOutputFilePath);
                    mOutputFilePath = null;
                }
                break;
            default:
                break;
            }
        }
        if (resultCode == 52) {
            setResult(52);
            if (mOutputFilePath != null) {
                FileUtils.deleteFileNoThrow(mOutputFilePath);
                mOutputFilePath = null;
            }
        }

    }

    /**
     * Turns the saved editor output into an upload. When data is null the path set in editBabyShow
     * is kept and size and date stay 0. A returned date is moved 10000 ms, ten seconds, later;
     * without one the current time is used. The bean is marked picType 1 and handed to
     * getFinishedStatusHandler as message 300.
     */
    private void handleEditorImage(Intent data) {
        Long pictureDate = 0l;
        Long length = 0l;
        if (data != null) {
            mOutputFilePath = data.getStringExtra("save_file_path");
            pictureDate = data.getLongExtra("pictureDateBack", 0);
            length = data.getLongExtra("save_file_length", 0);
        }
        // 有输出文件时才进行保存处理
        if (null != mOutputFilePath) {
            // 通知系统媒体库图片改了
            updateMedia(mOutputFilePath);
            // 创建图片实体类
            final UploadBean uploadBean = new UploadBean();
            uploadBean.setFilepath(mOutputFilePath);
            uploadBean.setOrgSize(length);
            if (0 != pictureDate) {
                uploadBean.setDateTaken(pictureDate + 10000);
                LogBabyShow.d("pictureDate:" + pictureDate + "uploadBean:" + uploadBean.getDateTaken());
            } else {
                uploadBean.setDateTaken(System.currentTimeMillis());
            }
            uploadBean.setPicType(1);
            new Thread(new Runnable() {

                @Override
                public void run() {
                    Message msg = getFinishedStatusHandler.obtainMessage();
                    msg.what = 300;
                    msg.obj = uploadBean;
                    getFinishedStatusHandler.sendMessage(msg);
                }
            }).start();
        }

    }

    /**
     * Tags the bean with the current family, records it as waiting in the local database, then
     * starts UploadService with the one-item list under file_data and CheckUploadNetService with
     * the current Wi-Fi state and type 1.
     */
    private void uploadImages(UploadBean bean) throws Exception {
        Intent uploadIntent = new Intent(mContext, UploadService.class);
        UploadData fileData = new UploadData();
        List<UploadBean> uploadFileList = new ArrayList<UploadBean>();
        String curFamilyId = MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyId();
        String curFamilyName = MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyName();
        bean.setOrgSize(bean.getOrgSize());
        bean.setFamilyId(curFamilyId);
        bean.setFamilyName(curFamilyName);
        uploadFileList.add(bean);

        fileData.setFileList(uploadFileList);
        dbService.addWaitUploadDataFromBean(uploadFileList);
        uploadIntent.putExtra("file_data", fileData);
        mContext.startService(uploadIntent);
        Intent checkNetIntent = new Intent(mContext, CheckUploadNetService.class);
        checkNetIntent.putExtra("orgNetIsWifi", NetWorkUtils.isWifi(mContext));
        checkNetIntent.putExtra("type", 1);
        mContext.startService(checkNetIntent);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogBabyShow.d("onConfigurationChanged");
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LogBabyShow.d("ORIENTATION_LANDSCAPE");
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            LogBabyShow.d("ORIENTATION_PORTRAIT");
        }
    }

    /**
     * Only runs with a diaryID. The key follows the format DataHandler.parseJson writes, host plus
     * path plus ?familyId=<id>?day=<day>, built here from the diary's day. A hit is parsed by
     * mDataHandler, which also merges it into the database and rewrites the cache, and is applied
     * with the -1001 status DataHandler accepts for cached data.
     */
    private void readCache() {
        mCache = getmCache();
        String picListCache = null;
        if (diaryID != null) {
            picListCache = mCache.getAsString(MainApplication.getInstance().getConfig().host + "picture/getPicListByDay.do"
                    + "?familyId=" + MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyId() + "?day="
                    + diary.getDiaryDateString());
        }
        if (!TextUtils.isEmpty(picListCache)) {
            PicListByDayWrapper bean = mDataHandler.parseJson(picListCache);

            mDataHandler.onSuccess(-1001, null, bean);
        }
    }

    /**
     * 举报请求监听
     */
    private final class ReportHandler extends CustomHttpResponseHandler<ReportBean> {
        /**
         * ret "0" confirms and closes the report popup; any other ret shows a failure toast and
         * keeps the form open. Network failures are only logged.
         */
        @Override
        public void onSuccess(int statusCode, Header[] headers, ReportBean response) {

            LogBabyShow.d("get onSuccess sendCheckRegiste= ");
            if (statusCode == 200 && response != null) {
                String ret = response.getRet();
                if ("0".equals(ret)) {
                    displayToast("您的举报已提交");
                    reportPopWindow.dismiss();
                } else {
                    displayToast("举报失败");
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
            LogBabyShow.d("get onFailure Report= ");

        }

        @Override
        public ReportBean parseJson(String src) {
            LogBabyShow.d("get parseJson Report= " + src);
            ReportBean bean = null;
            try {
                Gson gson = new Gson();
                bean = gson.fromJson(src, ReportBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bean;
        }
    }

    /**
     * 相册页面图片数据请求监听
     */
    private final class DataHandler extends CustomHttpResponseHandler<PicListByDayWrapper> {
        /**
         * Fixed per request: it selects the branch in onSuccess, the empty-list merge in
         * parseJson, and whether onFailure falls back to the cache.
         */
        private int direction = DIRECTION_CUR;

        public DataHandler(int direction) {
            this.direction = direction;
        }

        /**
         * Only a failed CUR request acts: it reloads the day from the cache and applies it as
         * -1001 data, or, with no cache entry, shows a toast and leaves the screen through
         * onBackPressed. Failed PRE and AFTER requests only end the refresh.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
            if (direction == DIRECTION_CUR) {
                ACache mCache = getmCache();
                String src = mCache.getAsString(MainApplication.getInstance().getConfig().host
                        + "picture/getPicListByDay.do" + "?familyId="
                        + MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyId() + "?day="
                        + diary.getDiaryDateString());
                LogBabyShow.d("去取网络缓存数据---->" + src);
                if (src != null) {
                    LogBabyShow.d("去取网络缓存数据加载");
                    onSuccess(-1001, null, parseJson(src));

                } else {
                    Toast.makeText(ImageDetailActivity.this, "未加载到数据，请检查网络后重试~", 0).show();
                    System.gc();
                    onBackPressed();
                }
            }
            pullToRefreshViewPager.onRefreshComplete();
        }

        /**
         * Status -1001 marks cached data from readCache or onFailure; it, 200 and -1 are accepted.
         * A non-zero ret shows the mapped error before any status check.
         */
        @Override
        public void onSuccess(int statusCode, Header[] headers, PicListByDayWrapper response) {
            int prepos;
            int afterPos;
            int orgIndex;
            // 结束下拉刷新
            pullToRefreshViewPager.onRefreshComplete();
            if (response != null) {
                String ret = response.getRet();
                if (!"0".equals(ret)) {
                    Toast.makeText(mContext, ErrorCode.findStringByCode(ret), 0).show();
                } else if (statusCode == -1 || statusCode == 200 || statusCode == -1001) {
                    List<Picture> addList = response.getData().getList();
                    if (addList == null || addList.size() == 0) {
                        // An empty CUR day closes the screen. An empty AFTER reply while picList
                        // holds a single picture asks for the PRE day with that picture's date
                        // instead. Empty PRE replies change nothing.
                        switch (direction) {
                        case DIRECTION_PRE:
                            break;
                        case DIRECTION_CUR:
                            Toast.makeText(ImageDetailActivity.this, "没有从您的云相册找到今天的相片/视频哦~", 0).show();

                            finish();
                            break;
                        case DIRECTION_AFTER:
                            if (picList.size() == 1) {
                                sendRequest(DIRECTION_PRE, picList.get(0).getPicDateString(), false);
                            }
                            break;
                        }
                    }
                    if (addList != null && addList.size() > 0) {
                        switch (direction) {
                        case DIRECTION_PRE:
                            // Older pictures go to the end, and the position is restored after
                            // notifyDataSetChanged so the visible page does not move. Cached -1001
                            // replies are skipped here.
                            if (statusCode != -1001) {
                                prepos = gallery.getCurrentItem();
                                picList.addAll(addList);
                                if (urlPagerAdapter != null) {
                                    urlPagerAdapter.notifyDataSetChanged();
                                }
                                gallery.setCurrentItem(prepos, false);
                                StatService.onEvent(ImageDetailActivity.this,
                                        BaiduEventConfig.getIdByLabel("相片/影集详情-下载压缩图"), "相片/影集详情-下载压缩图");
                            }
                            break;
                        case DIRECTION_CUR:
                            picList.clear();
                            picList.addAll(addList);
                            urlPagerAdapter.notifyDataSetChanged();
                            // CUR replaces the whole list and jumps to the picture named by picId,
                            // else to the index extra.
                            orgIndex = findIndexByPicList(picList, picId);
                            // 跳转到点击的图片
                            gallery.setCurrentItem(orgIndex, false);
                            updateGalleryUI(picList.get(orgIndex), orgIndex);
                            // index为0时停在第一张
                            if (index == 0) {
                                // 到了第一张去请求下一张
                                if (picList.size() > 0) {
                                    // The first picture is shown and the newer day is requested
                                    // right away, as onPageSelected does when reaching page 0; the
                                    // catch discards a NullPointerException from the UI update or
                                    // the request.
                                    try {
                                        updateGalleryUI(picList.get(0), 0);
                                        sendRequest(DIRECTION_AFTER, picList.get(0).getPicDateString(), false);
                                        StatService.onEvent(ImageDetailActivity.this,
                                                BaiduEventConfig.getIdByLabel("相片/影集详情-下载压缩图"), "相片/影集详情-下载压缩图");
                                    } catch (NullPointerException e) {
                                    }
                                }
                            }
                            if (picList.size() > 0) {
                                emptyView.setVisibility(View.GONE);
                                bottomView.setVisibility(View.VISIBLE);

                            } else {
                                bottomView.setVisibility(View.INVISIBLE);
                                emptyView.setVisibility(View.VISIBLE);
                            }

                            break;
                        case DIRECTION_AFTER:
                            if (statusCode != -1001) {
                                // Newer pictures are inserted at the front, so the picture on
                                // screen moves back by their count: at page 0 with four new
                                // pictures it now sits at page 4, and the pager jumps there
                                // without animation.
                                afterPos = gallery.getCurrentItem() + addList.size();
                                picList.addAll(0, addList);
                                LogBabyShow.d("afterPos:" + afterPos);
                                currentPicID = picList.get(afterPos).getPicId();
                                urlPagerAdapter.notifyDataSetChanged();
                                gallery.setCurrentItem(afterPos, false);
                                LogBabyShow.d(picList.get(0).getCpicUrl() + "....." + picList.get(0).getCpicUrl());
                                StatService.onEvent(ImageDetailActivity.this,
                                        BaiduEventConfig.getIdByLabel("相片/影集详情-下载压缩图"), "相片/影集详情-下载压缩图");
                            }
                            break;
                        }
                    }

                }
            }
        }

        /**
         * Besides parsing, it merges the day into the local database through DataMerge and caches
         * src under the first picture's day. A null data list is treated as empty locally only.
         * Any exception is printed and the bean, possibly null or half processed, is returned.
         */
        @Override
        public PicListByDayWrapper parseJson(String src) {
            PicListByDayWrapper bean = null;
            try {
                Gson gson = new Gson();
                bean = gson.fromJson(src, PicListByDayWrapper.class);
                if (bean.getData() != null) {
                    List<Picture> list = bean.getData().getList();
                    if (list == null) {
                        list = new ArrayList<Picture>();
                    }
                    if (list.size() > 0) {
                        // 合并数据
                        mDataMerge.mergeDaysPictures(list.get(0).getPicDateString(), list,
                                MainApplication.getInstance().getUser_2().getName(), MainApplication.getInstance()
                                        .getUser_2().getCurrentFamily().getFamilyId());

                    } else if (list.size() == 0 && direction == 0) {
                        // An empty CUR reply still records the diary's day as empty through
                        // mergeDaysPicturesByNull; empty PRE and AFTER replies are not merged.
                        mDataMerge.mergeDaysPicturesByNull(diary.getDiaryDateString(), list, MainApplication.getInstance()
                                .getUser_2().getName(), MainApplication.getInstance().getUser_2().getCurrentFamily()
                                .getFamilyId());
                    }

                    // Labels the new list n/total on its own, so each day block is numbered 1 to
                    // total regardless of pages already loaded; UpdateImageReceiver relies on this
                    // block numbering when renumbering after a delete.
                    int len = list.size();
                    Picture item;
                    for (int i = 0; i < len; i++) {
                        item = list.get(i);
                        StringBuffer sb = new StringBuffer();
                        sb.append(i + 1).append("/").append(len);
                        item.setjPageIndicator(sb.toString());
                    }
                    if (list.size() > 0) {
                        ACache mCache = getmCache();
                        mCache.put(MainApplication.getInstance().getConfig().host + "picture/getPicListByDay.do"
                                + "?familyId=" + MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyId()
                                + "?day=" + list.get(0).getPicDateString(), src);
                        LogBabyShow.d("缓存了" + list.get(0).getPicDateString() + "的图片" + src);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bean;
        }
    }

    /**
     * 删除图片请求监听
     */
    private final class DeletePicDataHandler extends CustomHttpResponseHandler<SimpleWrapper> {
        private Picture deletePicture;

        public DeletePicDataHandler(Picture pic) {
            deletePicture = pic;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, SimpleWrapper response) {
            // Only a 200 reply with ret "0" sends the delete_picture broadcast;
            // UpdateImageReceiver then removes the page currently shown.
            if (statusCode == 200 && response != null && "0".equals(response.getRet())) {
                Toast.makeText(mContext, R.string.delete_picture_success, 0).show();
                Intent deleteIntent = new Intent();
                deleteIntent.setAction("broadcast_update_image");
                deleteIntent.putExtra("type", "delete_picture");
                mContext.sendBroadcast(deleteIntent);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
            Toast.makeText(mContext, R.string.net_error, 0).show();
        }

        @Override
        public SimpleWrapper parseJson(String src) {
            SimpleWrapper wrapper = null;
            try {
                Gson gson = new Gson();
                wrapper = gson.fromJson(src, SimpleWrapper.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return wrapper;
        }
    }

    private final class GalleryPageChange implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Refreshes the bars for the new page and, in TYPE_NORMAL_PIC mode, loads a neighbouring
         * day when an end is reached: the last page sends PRE with the last picture's date, page 0
         * sends AFTER with the first picture's date. With a single picture the last-page test
         * wins, so only PRE is sent.
         */
        @Override
        public void onPageSelected(int page) {
            // 进行各种更新操作
            if (picList.size() > 0) {
                Picture itemData = picList.get(page);
                try {
                    updateGalleryUI(itemData, page);
                } catch (NullPointerException e) {
                    // 数据刷新过程中可能出现空指针，忽略
                }
                if (type == TYPE_NORMAL_PIC) {
                    if (gallery.getCurrentItem() == picList.size() - 1) {
                        int len = picList.size() - 1;
                        sendRequest(DIRECTION_PRE, picList.get(len).getPicDateString(), false);
                    } else if (gallery.getCurrentItem() == 0) {
                        sendRequest(DIRECTION_AFTER, picList.get(0).getPicDateString(), false);
                    }
                }

            }
        }

        /**
         * state状态 0:滑动结束 1:手指滑动中，释放之前 2:手指释放到页面滑动结束这个过程
         */
        @Override
        public void onPageScrollStateChanged(int state) {

            // Image loading is paused while a finger drags or the pager settles, states 1 and 2,
            // and resumed once idle, state 0, so decoding does not compete with the swipe.
            switch (state) {
            case 0:
                LogBabyShow.d("onPageScrollStateChanged（0）");
                ImageLoader.getInstance().resume();
                break;
            case 1:
                LogBabyShow.d("onPageScrollStateChanged（1）");
                ImageLoader.getInstance().pause();
                break;
            case 2:
                LogBabyShow.d("onPageScrollStateChanged（2）");
                ImageLoader.getInstance().pause();
                break;

            default:
                break;
            }
        }
    }

    /**
     * Every item closes the popup first. Save and download share one path: rpicUrl, else picUrl,
     * is downloaded unless a download is already running; the statistics event is logged even when
     * neither URL exists. Modify opens a date picker that reports to getFinishedStatusHandler.
     */
    private final class MoreWinClick implements OnClickListener {

        @SuppressLint("NewApi")
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
            case R.id.save_picture:
            case R.id.download_img:
                morePopWin.dismiss();
                if (picList.size() > 0) {
                    String url = picList.get(gallery.getCurrentItem()).getRpicUrl();
                    // 高清原图去获取
                    if (url == null) {
                        url = picList.get(gallery.getCurrentItem()).getPicUrl();
                    }
                    if (isDownloading.get()) {
                        Toast.makeText(mContext, R.string.isdownload_please_wait, 0).show();
                        break;
                    }
                    if (url != null) {
                        download(url);
                    }
                    StatService.onEvent(ImageDetailActivity.this, BaiduEventConfig.getIdByLabel("相片/影集详情-下载原图"),
                            "相片/影集详情-下载原图");
                }
                break;
            case R.id.txt_cancle:
                morePopWin.dismiss();
                break;
            case R.id.collect:
                morePopWin.dismiss();
                if (picList.size() > 0) {
                    requestCollect(picList.get(gallery.getCurrentItem()));
                }
                break;
            case R.id.modify_img:
                morePopWin.dismiss();
                DatePickerDialogUtils.show(ImageDetailActivity.this, getFinishedStatusHandler, false, "");
                break;
            case R.id.deleteImage:
                morePopWin.dismiss();
                if (picList.size() > 0) {
                    confirmDeletePicture(picList.get(gallery.getCurrentItem()));
                }
                break;
            default:
                break;
            }
        }
    }

    private final class ReportWinClick implements OnClickListener {

        @Override
        public void onClick(View v) {
            // An empty reason only shows a prompt; otherwise the text is stored in mReportstr,
            // which sendReportRequest reads.
            switch (v.getId()) {
            case R.id.btnreport_confirm:
                mReportstr = mEtReportContent.getText().toString();
                if (TextUtils.isEmpty(mReportstr)) {
                    displayToast("请输入举报原因");
                } else {
                    sendReportRequest();
                }
                break;
            case R.id.topview:
                reportPopWindow.dismiss();
                break;
            case R.id.bottomview:
                reportPopWindow.dismiss();
                break;
            default:
                break;
            }

        }

    }

    /**
     * 手势监听器
     */
    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        // 短按屏幕
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Toast.makeText(ImageDetailActivity.this, "onSingleTapUp", Toast.LENGTH_SHORT).show();
            updateBottomAndBannerView();
            return true;
        }

        // 长按屏幕
        @Override
        public void onLongPress(MotionEvent e) {
            Toast.makeText(ImageDetailActivity.this, "onLongPress", Toast.LENGTH_SHORT).show();
            moreView.findViewById(R.id.popview)
                    .startAnimation(AnimationUtils.loadAnimation(ImageDetailActivity.this, R.anim.popwin_up));
            morePopWin.showAtLocation(editImg, Gravity.BOTTOM, 0, 0);
        }

        // 双击屏幕
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Toast.makeText(ImageDetailActivity.this, "onDoubleTap", Toast.LENGTH_SHORT).show();
            ViewPropertyAnimator.animate(bannerView).translationY(-bannerView.getHeight());
            ViewPropertyAnimator.animate(bottomView).translationY(bottomView.getHeight());
            isShowBottom = false;
            return true;
        }
    }

    private final class EditBtnClick implements OnClickListener {
        @Override
        public void onClick(View v) {
            // edit_img toggles the more popup; story opens the story editor with the page index,
            // the same index UpdateImageReceiver reads from story_update broadcasts; showBtn
            // starts editBabyShow; orgImg flags the current picture to show its original and
            // redraws the pages.
            switch (v.getId()) {
            case R.id.edit_img:
                if (morePopWin.isShowing()) {
                    morePopWin.dismiss();
                } else {
                    moreView.findViewById(R.id.popview)
                            .startAnimation(AnimationUtils.loadAnimation(ImageDetailActivity.this, R.anim.popwin_up));
                    morePopWin.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                }
                break;
            case R.id.story:
                if (picList.size() > 0) {
                    StatService.onEvent(ImageDetailActivity.this, BaiduEventConfig.getIdByLabel("相片/影集详情-编辑图片文字"),
                            "相片/影集详情-编辑图片文字");
                    Intent editIntent = new Intent(mContext, ImageStoryActivity.class);
                    editIntent.putExtra("type", ImageStoryActivity.Type.PICTURE);
                    editIntent.putExtra("data", picList.get(gallery.getCurrentItem()));
                    editIntent.putExtra("index", gallery.getCurrentItem());
                    editIntent.putExtra("editcontent", picList.get(gallery.getCurrentItem()).getPicComment());
                    UITool.openWindow(ImageDetailActivity.this, editIntent, R.anim.activity_slide_right_in,
                            R.anim.activity_slide_left_out);
                }

                break;
            case R.id.babyshowEdit:
                if (picList.size() > 0) {
                    editBabyShow();
                }

                break;
            case R.id.orgImg:
                if (picList.size() == 0)
                    return;
                // The flag is read back by updateGalleryUI, which keeps the button hidden on later
                // visits to this page.
                picList.get(gallery.getCurrentItem()).setShowOrgImg(true);
                currentPicID = picList.get(gallery.getCurrentItem()).getPicId();
                urlPagerAdapter.notifyDataSetChanged();
                orgBtn.setVisibility(View.GONE);
                break;
            default:
                break;
            }
        }

    }

    /**
     * Handles broadcast_update_image intents by their type extra. comment and story_update patch
     * the picture at the sent index, ignoring indexes outside picList, and update the bar text.
     * delete_picture drops the current page and renumbers its day block; with one picture left the
     * screen closes instead.
     */
    private final class UpdateImageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String type = intent.getStringExtra("type");
                if ("comment".equals(type)) {
                    int curIndex = intent.getIntExtra("index", 0);
                    int commentNum = intent.getIntExtra("comment_num", 0);
                    if (curIndex >= 0 && curIndex < picList.size()) {
                        picList.get(curIndex).setCommentCount(commentNum + "");
                        commentText.setText(getString(R.string.hot_text, commentNum));
                    }
                } else if ("story_update".equals(type)) {
                    int curIndex = intent.getIntExtra("index", 0);
                    String storyContent = intent.getStringExtra("content");
                    if (curIndex >= 0 && curIndex < picList.size()) {
                        picList.get(curIndex).setPicComment(storyContent);
                        if (TextUtils.isEmpty(storyContent)) {
                            storyText.setText("写下照片背后的故事吧...");
                        } else {
                            storyText.setText(storyContent);
                        }
                    }
                } else if ("delete_picture".equals(type)) {
                    if (picList.size() == 1) {
                        finish();
                    } else {
                        int deleteindex = gallery.getCurrentItem();
                        if (picList.size() <= 0) {
                        	return;
                        }
                        String pageIndicator = picList.get(deleteindex).getjPageIndicator();
                        try {
							// Parses the deleted page's n/total label; a malformed label throws
							// into the catch and skips the renumbering, but the page is still
							// removed below.
							String[] parts = pageIndicator.split("/");
							int currentInt = Integer.parseInt(parts[0]);
							int totalInt = Integer.parseInt(parts[1]);
							int shownCount = 0;
							// The loop runs over the deleted picture's day block, from its first
							// position for totalInt positions. Entries before the deleted one keep
							// their number and get the new total; entries from the deleted one on
							// are numbered on from currentInt - 1.
							int start = deleteindex - currentInt + 1;
							for (int i = start; i < start + totalInt; i++) {
								if (picList.size() <= 0) {
									return;
								}
								Picture item = picList.get(i);
								String jPageIndicator = item.getjPageIndicator();
								int index = jPageIndicator.indexOf("/");
								String overStr = jPageIndicator.substring(0, index) + "/" + (totalInt - 1);
								// Example: a block of five at positions 5 to 9, deleting position
								// 7 labelled 3/5, gives start 5; positions 5 and 6 become 1/4 and
								// 2/4, position 7 becomes 2/4, 8 becomes 3/4 and 9 becomes 4/4, so
								// after removal the block reads 1/4 to 4/4.
								if (i >= deleteindex) {
									String overStr2 = (currentInt - 1 + shownCount) + "/" + (totalInt - 1);
									item.setjPageIndicator(overStr2);
									shownCount++;
								} else {
									item.setjPageIndicator(overStr);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
                        
                        // The page shown after removal keeps the same position, except that
                        // deleting the last page steps back one: with five pages, deleting page 4
                        // shows page 3, while deleting page 2 shows the former page 3, now at
                        // position 2.
                        if (deleteindex >= 0 && deleteindex < picList.size()) {
                            if (deleteindex == picList.size() - 1) {// 是最后一张
                                deleteindex = deleteindex - 1;
                            }
                        } else {
                            deleteindex = 0;
                        }
                        if (picList.size() > 0) {
                            // Removal uses the pager's current position, which still equals the
                            // original deleteindex because the pager has not moved yet.
                            picList.remove(gallery.getCurrentItem());
                            currentPicID = picList.get(deleteindex).getPicId();
                            urlPagerAdapter.notifyDataSetChanged();
                            gallery.setCurrentItem(deleteindex);
                            updateGalleryUI(picList.get(deleteindex), deleteindex);
                        }
                    }

                }
            }

        }
    }

}
