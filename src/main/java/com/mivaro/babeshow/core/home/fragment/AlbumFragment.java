/*
 * Shows a family's photo diaries as a month-grouped, pinned-header expandable list under a banner
 * with the current family's icon, blurred background, baby ages and member count, plus an upload
 * progress bar. onCreateView registers broadcast receivers and restores upload state;
 * onActivityCreated attaches the adapter, replays cached page one, requests it again and scans for
 * unuploaded local images. Three response handlers, for first load, pull refresh and load more,
 * parse and merge diaries into mDiaryList, which DivideIntoGroups splits into groupList and
 * childList for AlbumListAdapter. Paging is coordinated through pageNumber, refreshTime,
 * isSendRequest, isLastRow and mScrollState, and receivers patch or reload the list after edits,
 * uploads and family switches.
 */
package com.mivaro.babeshow.core.home.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewStub.OnInflateListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.BaseFragment;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.config.BaiduEventConfig;
import com.mivaro.babeshow.config.Constants;
import com.mivaro.babeshow.config.ErrorCode;
import com.mivaro.babeshow.core.Logon.activity.LoginActivity;
import com.mivaro.babeshow.core.Logon.model.Familylist;
import com.mivaro.babeshow.core.Logon.model.FamilylistBean;
import com.mivaro.babeshow.core.Logon.view.RoundImageView;
import com.mivaro.babeshow.core.Message.MyMessageActivity;
import com.mivaro.babeshow.core.album.AlbumInviteFamilyActivity;
import com.mivaro.babeshow.core.album.AlbumItemActivity;
import com.mivaro.babeshow.core.album.DataMerge;
import com.mivaro.babeshow.core.album.ImportPhotoActivity;
import com.mivaro.babeshow.core.album.SeleteFolderActivity;
import com.mivaro.babeshow.core.album.commit.ImageStoryActivity;
import com.mivaro.babeshow.core.album.model.Baby;
import com.mivaro.babeshow.core.album.model.Diary;
import com.mivaro.babeshow.core.album.model.ImageDetailBean;
import com.mivaro.babeshow.core.album.model.PicList;
import com.mivaro.babeshow.core.album.model.PicListWrapper;
import com.mivaro.babeshow.core.album.model.Picture;
import com.mivaro.babeshow.core.album.model.SimpleWrapper;
import com.mivaro.babeshow.core.album.service.CheckUploadNetService;
import com.mivaro.babeshow.core.album.utils.DateUtils;
import com.mivaro.babeshow.core.babyinfo.activity.AddBabyActivity;
import com.mivaro.babeshow.core.editimage.filter.ImageBlur;
import com.mivaro.babeshow.core.editimage.ui.HorizontalListView;
import com.mivaro.babeshow.core.family.activity.FamilyActivity;
import com.mivaro.babeshow.core.home.HomeActivity;
import com.mivaro.babeshow.core.home.UpdateMsgNumListener;
import com.mivaro.babeshow.core.home.model.Group;
import com.mivaro.babeshow.core.home.model.MemberDetail;
import com.mivaro.babeshow.core.home.model.MemberDetailWrap;
import com.mivaro.babeshow.core.home.service.GetNewMsgService;
import com.mivaro.babeshow.core.netcache.ACache;
import com.mivaro.babeshow.core.editimage.utils.BitmapUtils;
import com.mivaro.babeshow.core.photo.FindImageHelper;
import com.mivaro.babeshow.core.photo.UploadDetailActivity;
import com.mivaro.babeshow.core.photo.fileupload.NetWorkUtils;
import com.mivaro.babeshow.core.photo.fileupload.TaskList;
import com.mivaro.babeshow.core.share.ShareActivity;
import com.mivaro.babeshow.core.share.model.ShareBean;
import com.mivaro.babeshow.db.DatabaseService;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;
import com.mivaro.babeshow.utils.LogBabyShow;
import com.mivaro.babeshow.utils.UITool;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import lib.pullrefresh.PullToRefreshBase;
import lib.pullrefresh.PullToRefreshBase.Mode;
import lib.pullrefresh.PullToRefreshBase.OnLastItemVisibleListener;
import lib.pullrefresh.PullToRefreshBase.OnPullEventListener;
import lib.pullrefresh.PullToRefreshBase.State;
import lib.pullrefresh.PullToRefreshPinnedHeaderExpandableListView;
import lib.xlistview.PinnedHeaderExpandableListView;
import lib.xlistview.PinnedHeaderExpandableListView.IXListViewListener;
import lib.xlistview.PinnedHeaderExpandableListView.OnHeaderUpdateListener;
import lib.xlistview.StickyLayout;

import org.apache.http.Header;

/**
 * 相册片段
 *
 * 图片资源的加载采用了Universal-Image-loader
 */
public class AlbumFragment extends BaseFragment implements OnChildClickListener,
        OnGroupClickListener, OnHeaderUpdateListener,
        StickyLayout.OnGiveUpTouchEventListener,
        IXListViewListener {

    /**
     * Serves a fixed list of ImageView pages to the empty-state pager. instantiateItem attaches
     * the list's view for a position and returns that same view as the page key, destroyItem
     * detaches it, and isViewFromObject compares by identity. Because the views live in the list,
     * a destroyed page can be attached again unchanged. getCount follows the list's size, which is
     * three in initEmptyView.
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        private List<ImageView> mListViews;

        public MyViewPagerAdapter(List<ImageView> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes exactly the instance that instantiateItem added for this position, so the
            // container and the list stay in step.
            container.removeView(mListViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mListViews.get(position));
            // The view itself doubles as the key object, which is why isViewFromObject can use ==.
            return mListViews.get(position);
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Keeps the dot row and the empty-state caption in step with the page the user lands on, and
     * records that page in currentItem. Only positions 0, 1 and 2 have captions; any other
     * position would leave the previous text in place, but initEmptyView builds exactly three
     * pages.
     */
    class NavPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int pos) {
            // Saving the page here means ViewPagerTask advances from where the user swiped to, not
            // from an older value.
            currentItem = pos;
            // Exactly one dot, the one at pos, turns orange. Every other dot is reset to gray,
            // which also clears the previously selected one.
            for (int i = 0; i < imageViews.length; i++) {
                if (pos == i) {
                    imageViews[i].setImageDrawable(getResources().getDrawable(R.drawable.point_orange));
                } else {
                    imageViews[i].setImageDrawable(getResources().getDrawable(R.drawable.point_gray));
                }
            }
            switch (pos) {
                case 0:
                    emptyTextView.setText(getString(R.string.ablum_empty_text1));
                    break;
                case 1:
                    emptyTextView.setText(getString(R.string.ablum_empty_text2));
                    break;
                case 2:
                    emptyTextView.setText(getString(R.string.ablum_empty_text3));
                    break;
            }
        }
    }

    /**
     * Moves to the next empty-state page. currentItem steps forward modulo the dot count, and
     * message 0 is posted so that handler calls setCurrentItem on the thread that owns handler,
     * not on the one running this task.
     */
    private class ViewPagerTask implements Runnable {

        @Override
        public void run() {
            // With three dots, 0 becomes 1, 1 becomes 2 and 2 wraps to 0.
            currentItem = (currentItem + 1) % imageViews.length;
            handler.obtainMessage(0).sendToTarget();
        }
    }

    public static final String TAG = "AlbumFragment";
    public static final String DOWNLOAD_FILE_PREFIX = "download_";
    /**
     * Page size sent as pageCnt. A response holding exactly this many diaries is treated as
     * possibly followed by another page, so load-more stays enabled; fewer marks the end of the
     * list.
     */
    public static final int PAGE_NUM = 20;

    /** 提示增加图片 */
    private static final int MSG_UPLOAD_TIPS = 7;

    /**
     * Built from the activity in onCreateView. The adapters, the pinned header and the empty view
     * all inflate through it, so none of them may run before onCreateView.
     */
    public LayoutInflater mInflater;
    protected View mainView;

    /** 全局单例线程锁 */
    private static final Lock mLock = new ReentrantLock();

    /** 记录相册页面 */
    private int pageNumber = 1;

    /** 更新UI句柄 */
    private UpdateUIHandler mHandler = new UpdateUIHandler();

    /** 相册列表，向该表中填充从网络获取的数据 */
    private List<Diary> mDiaryList = new LinkedList<Diary>();

    /**
     * Created only when the upload-tips stub inflates, for the horizontal strip of unuploaded
     * thumbnails.
     */
    private HorizontalListViewAdapter hListViewAdapter;

    private ViewPager viewPager;//用来放置图片的

    /**
     * Holds the dot indicators added in initEmptyView, one per pager page.
     */
    private LinearLayout group;

    /**
     * Caption under the empty-state pager; NavPageChangeListener swaps its text per page.
     */
    private TextView emptyTextView;
    private Button emptyUploadImgButton;
    private TextView uploadTextView;

    /**
     * One dot per page of viewList. Its length is also the modulus that ViewPagerTask wraps
     * around.
     */
    private ImageView[] imageViews; //包裹点点的数组

    /**
     * Filled once by initEmptyView with three fixed illustration views and handed to
     * MyViewPagerAdapter.
     */
    private ArrayList<ImageView> viewList = new ArrayList<ImageView>();

    /**
     * ExpandableListView的第二维列表
     */
    private ArrayList<List<Diary>> childList = new ArrayList<List<Diary>>();

    /**
     * ExpandableListView的第一维列表
     */
    private ArrayList<Group> groupList = new ArrayList<Group>();

    /**
     * CustomHttpResponseHandler
     */
    private DataHandler mDataHandler = new DataHandler();

    /**
     * 列表适配器
     */
    private AlbumListAdapter listAdapter = new AlbumListAdapter();

    /**
     * 按收的网络日记数
     */
    private int netDiaryNum = 0;

    /**
     * 空视图
     */
    private View listEmptyView;

    /** 分享内容 */
    private Diary sharediary;

    /**
     * 从PicList获取的字段
     */
    private String refreshTime = "";

    /**
     * 更新本地图片任务
     */
    private ScanImageTask mScanTask;

    /**
     * Set when a load-more request goes out. LoadMoreDataHandler clears it on a normal page or a
     * failure and sets it again when no more data is expected, and refreshListDataRequest and
     * onCreateView clear it for a fresh start. Both load-more entry points do nothing while it is
     * true.
     */
    boolean isSendRequest = false;
    private LinearLayout bannerLayout;
    private StickyLayout stickyLayout;
    private ProgressBar progressBar;
    /**
     * Set by the scroll listener once the last row is visible. It is cleared when a load-more
     * request is sent or the list is refreshed, and load-more needs it to be true.
     */
    boolean isLastRow = false;
    /**
     * Tapping it opens the message screen through MessageClickListener.
     */
    private RelativeLayout messageAlbumView;
    /**
     * Unread badge. Only its visibility changes in this class, never its text.
     */
    private TextView messageNum;

    /**
     * The three loading options differ only in their placeholder drawable; each caches in memory
     * and on disk and honors EXIF rotation. Fade13 serves the single image and the first of three.
     * Fade24 serves the two- and four-image layouts. Fade56 serves the six-slot gallery, the other
     * two of three and the tips thumbnails.
     */
    public DisplayImageOptions imageOptionsFade13=new DisplayImageOptions.Builder()
            .considerExifParams(true)
            .cacheInMemory(true).cacheOnDisk(true)
            .showImageOnLoading(R.drawable.bg_zhanweitu2)
            .build();
    public DisplayImageOptions imageOptionsFade24=new DisplayImageOptions.Builder()
            .considerExifParams(true)
            .cacheInMemory(true).cacheOnDisk(true)
            .showImageOnLoading(R.drawable.bg_zhanweitu3)
            .build();
    public DisplayImageOptions imageOptionsFade56=new DisplayImageOptions.Builder()
            .considerExifParams(true)
            .cacheInMemory(true).cacheOnDisk(true)
            .showImageOnLoading(R.drawable.bg_zhanweitu1)
            .build();
    /**
     * The shared ImageLoader instance, assigned in initData. initView and every adapter getView
     * call use it, so initData must come first.
     */
    private ImageLoader iLoader;

    /**
     * Draws the loaded avatar with a 150-pixel corner radius and shows the default avatar while
     * loading.
     */
    public DisplayImageOptions imageFamilyOptions = new DisplayImageOptions.Builder()
            .considerExifParams(true)
            .displayer(new RoundedBitmapDisplayer(150))
            .cacheInMemory(true).cacheOnDisk(true)
            .showImageOnLoading(R.drawable.image_touxiang_default)
            .build();
    /**
     * Used by updateHeadIcon for the family icon. Unlike imageFamilyOptions, it sets no rounding
     * displayer.
     */
    public DisplayImageOptions imageRoundOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .considerExifParams(true)
            .cacheOnDisk(true)
            .showImageOnLoading(R.drawable.image_touxiang_default)
            .build();
    //自定义subview
    private RoundImageView iconRoundImageView;
    private TextView familycountTextView;
    /**
     * Determinate bar from 0 to 100 showing the upload percent. It takes the place of addFamilyBtn
     * while uploads run, and tapping it opens the upload details screen.
     */
    private ProgressBar uploadProgressBar;
    private TextView titleText;
    private ImageView familyChangeButton;
    private LinearLayout familyContainer;
    private View familyList;
    /**
     * Cached by updateHeadIcon from the current family and passed to the invite screen as the
     * iconBitmap extra.
     */
    private String familyIconUrl;
    /**
     * Pull-to-refresh wrapper; listView is the expandable list inside it, obtained through
     * getRefreshableView.
     */
    private PullToRefreshPinnedHeaderExpandableListView mPullToRefreshPinnedHeaderExpandableListView;
    private PinnedHeaderExpandableListView listView;
    private FamilyGroupClickListener mFamilyGroupClick;
    private MessageClickListener mMessageGroupClick;
    /**
     * Shown only when no upload is in progress. showProgressView and the upload broadcast toggle
     * it opposite to the progress bar.
     */
    private Button addFamilyBtn;
    /** 宝宝年龄 */
    private TextView ageTextView;
    /**
     * Separator next to the age text, visible only when the current family has at least one baby.
     */
    private TextView mTvComma;

    /** 获取网络图片帮助类 */
    private FindImageHelper mFindImageHelper;

    /** 数据库服务 */
    private DatabaseService dbService;

    /**数据合并*/
    private DataMerge mDataMerge;
    /**
     * Last non-idle scroll state. Idle is never stored, so after a fling ends this still reads
     * FLING, which both load-more checks require. A slow drag to the bottom leaves TOUCH_SCROLL
     * here and does not load more.
     */
    private int mScrollState;

    /**
     * Unread count stored by showMsgNum and passed to the message screen as msgcount.
     */
    private int msgNum;
    private int shareType = 0;
    /**
     * Baby list from the latest DataHandler response. gotoShare uses its size to choose between
     * baby-name and family-name share text.
     */
    private List<Baby> babies = new LinkedList<Baby>();

    /**
     * Opens the detail screen for a tapped row. It treats the click id as a position in the flat
     * mDiaryList, passes that position along as index, then logs an analytics event.
     */
    private final class ListViewItemClick implements OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            int index = (int)id;
            Diary diary = mDiaryList.get(index);
            Intent intent = new Intent(getActivity(), AlbumItemActivity.class);
            intent.putExtra("diary", diary);
            intent.putExtra("index", index);
            UITool.openWindow(getActivity(), intent, R.anim.activity_slide_right_in,
                    R.anim.activity_slide_left_out);
            //百度分析-相片列表-进入当天列表
            StatService.onEvent(getActivity(),BaiduEventConfig.getIdByLabel("相片列表-进入当天列表"),"相片列表-进入当天列表");
        }

    }

    /**
     * 列表适配器
     */
    private final class AlbumListAdapter extends BaseExpandableListAdapter {
        /**
         * Gray marks the placeholder title of a diary without text; the darker color is for real
         * diary text.
         */
        private int DIARY_NO_CONTENT_COLOR = Color.parseColor("#A2A2A2");
        private int DIARY_NORMAL_COLOR = Color.parseColor("#313131");

        @Override
        public int getGroupCount() {
            return groupList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Any failure, such as a groupPosition past the end of childList, reports zero
            // children instead of throwing.
            int len = 0;
            try {
                len = childList.get(groupPosition).size();
            } catch (Exception e) {
            }
            return len;
        }

        @Override
        public Object getGroup(int groupPosition) {
            // Returns null for a bad position. getGroupView and updatePinnedHeader cast and read
            // the result, so they rely on positions below getGroupCount.
            Object item = null;
            try {
                item = groupList.get(groupPosition);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return item;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            Object child = null;
            try {
                // Returns null for a bad position. getChildView reads the result directly, so
                // positions must come from the list itself.
                child = childList.get(groupPosition).get(childPosition);
            } catch (Exception e) {
            }
            return child;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are the positions, and hasStableIds reports true. Child ids repeat across groups
            // because only childPosition is returned.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            // Reuses the row's GroupHolder when convertView is recycled, then fills the year and
            // month labels from the group title.
            GroupHolder groupHolder;
            if (convertView == null) {
                groupHolder = new GroupHolder();
                convertView = mInflater.inflate(R.layout.view_group_list_item,
                        null);
                groupHolder.Textmonth= (TextView) convertView
                        .findViewById(R.id.group1);
                groupHolder.Textyear = (TextView) convertView
                        .findViewById(R.id.group2);
                convertView.setTag(groupHolder);
            } else {
                groupHolder = (GroupHolder) convertView.getTag();
            }
            String string = ((Group) getGroup(groupPosition)).getTitle();
            // Titles are the first seven characters of a diary date in year-dash-month form, so
            // characters 5 and 6 hold the month. A title ending in 07 parses to 7 and shows
            // chnMonths[7]; index 0 of chnMonths is not reached by a month from 1 to 12.
            int  monthInt = Integer.parseInt(string.substring(5,7));
            groupHolder.Textyear.setText(string.substring(0, 4));
            groupHolder.Textmonth .setText(""+ chnMonths[monthInt]);
            return convertView;
        }

        /**
         * Binds one diary row, choosing the layout from the number of thumbnails in
         * data.getList(). None hides every image container, one to four each use a dedicated
         * container, and more than four fill up to six gallery slots, plus a count label when
         * picCount exceeds six. Share, comment, title and edit taps are wired on every bind, so
         * they capture this row's diary rather than one left over from a recycled view.
         */
        @Override
        public View getChildView(final int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            final ChildHolder childHolder;
            final Diary data = (Diary) getChild(groupPosition, childPosition);
            //自定义curindex，传值解决数据量变化时导致的数据错误跳转问题
            final int curindex=mDiaryList.indexOf(data);
            // First use of a row view: every child view is looked up once and kept in a
            // ChildHolder stored as the tag, so recycled rows skip findViewById.
            if (convertView == null) {
                childHolder = new ChildHolder();
                convertView = mInflater.inflate(R.layout.view_album_list_item,
                        null);
                //头部日期
                childHolder.timeDayText = (TextView) convertView
                        .findViewById(R.id.time_day);
                //日记标题
                childHolder.titleText = (TextView) convertView
                        .findViewById(R.id.title);
                //日记编辑图标
                childHolder.editImg = convertView.findViewById(R.id.edit);
                //宝宝年龄
                childHolder.babyLifeText = (TextView) convertView
                        .findViewById(R.id.baby_life);
                //添加或修改日记人姓名
                childHolder.recordManText = (TextView) convertView
                        .findViewById(R.id.record_man);
                //日记评论
                childHolder.commentDiaryText = (TextView) convertView.findViewById(R.id.comment_diary);

                //图片容器
                childHolder.galleryContainer = (LinearLayout) convertView
                        .findViewById(R.id.gallery_container);
                //图片单容器
                childHolder.singleContainer = (LinearLayout) convertView
                        .findViewById(R.id.single_gallery_container);
                //图片双容器
                childHolder.twoContainer = (LinearLayout) convertView
                        .findViewById(R.id.two_gallery_container);
                //图片三容器
                childHolder.threeContainer = (LinearLayout) convertView
                        .findViewById(R.id.three_gallery_container);
                //图片四容器
                childHolder.fourContainer = (LinearLayout) convertView
                        .findViewById(R.id.four_gallery_container);
                //图片其它容器
                childHolder.tailContainer = (LinearLayout) convertView
                        .findViewById(R.id.tail_container);
                //用于六图片日记本显示
                childHolder.img1 = (ImageView) convertView
                        .findViewById(R.id.img1);
                childHolder.img2 = (ImageView) convertView
                        .findViewById(R.id.img2);
                childHolder.img3 = (ImageView) convertView
                        .findViewById(R.id.img3);
                childHolder.img4 = (ImageView) convertView
                        .findViewById(R.id.img4);
                childHolder.img5 = (ImageView) convertView
                        .findViewById(R.id.img5);
                childHolder.img6 = (ImageView) convertView
                        .findViewById(R.id.img6);

                //用于单图片日记本显示
                childHolder.singleImg = (ImageView) convertView
                        .findViewById(R.id.single_img);
                //用于双图片日记本显示
                childHolder.twoImg1 = (ImageView) convertView
                        .findViewById(R.id.two_img1);
                childHolder.twoImg2 = (ImageView) convertView
                        .findViewById(R.id.two_img2);
                //用于三图片日记本显示
                childHolder.threeImg1 = (ImageView) convertView
                        .findViewById(R.id.three_img1);
                childHolder.threeImg2 = (ImageView) convertView
                        .findViewById(R.id.three_img2);
                childHolder.threeImg3 = (ImageView) convertView
                        .findViewById(R.id.three_img3);
                //用于四图片日记本显示
                childHolder.fourImg1 = (ImageView) convertView
                        .findViewById(R.id.four_img1);
                childHolder.fourImg2 = (ImageView) convertView
                        .findViewById(R.id.four_img2);
                childHolder.fourImg3 = (ImageView) convertView
                        .findViewById(R.id.four_img3);
                childHolder.fourImg4 = (ImageView) convertView
                        .findViewById(R.id.four_img4);
                //视频六图展示
                childHolder.img1_video = (ImageView) convertView
                        .findViewById(R.id.video_img1);
                childHolder.img2_video = (ImageView) convertView
                        .findViewById(R.id.video_img2);
                childHolder.img3_video = (ImageView) convertView
                        .findViewById(R.id.video_img3);
                childHolder.img4_video = (ImageView) convertView
                        .findViewById(R.id.video_img4);
                childHolder.img5_video = (ImageView) convertView
                        .findViewById(R.id.video_img5);
                childHolder.img6_video = (ImageView) convertView
                        .findViewById(R.id.video_img6);
                //视频单图展示
                childHolder.singleImg_video = (ImageView) convertView
                        .findViewById(R.id.video_single_img);

                //视频双图展示
                childHolder.twoImg1_video = (ImageView) convertView
                        .findViewById(R.id.video_two_img1);
                childHolder.twoImg2_video = (ImageView) convertView
                        .findViewById(R.id.video_two_img2);
                //视频三图展示
                childHolder.threeImg1_video = (ImageView) convertView
                        .findViewById(R.id.video_three_img1);
                childHolder.threeImg2_video = (ImageView) convertView
                        .findViewById(R.id.video_three_img2);
                childHolder.threeImg3_video = (ImageView) convertView
                        .findViewById(R.id.video_three_img3);
                //视频四图片日记本显示
                childHolder.fourImg1_video = (ImageView) convertView
                        .findViewById(R.id.video_four_img1);
                childHolder.fourImg2_video = (ImageView) convertView
                        .findViewById(R.id.video_four_img2);
                childHolder.fourImg3_video = (ImageView) convertView
                        .findViewById(R.id.video_four_img3);
                childHolder.fourImg4_video = (ImageView) convertView
                        .findViewById(R.id.video_four_img4);
                // Grouping the slots into arrays lets the layout loops index them. imgs has six
                // entries, which becomes imgLen, the gallery's slot limit. Each image array lines
                // up index for index with its video-marker array.
                childHolder.imgs= new ImageView[]{childHolder.img1,childHolder.img2,childHolder.img3,
                        childHolder.img4,childHolder.img5,childHolder.img6};
                childHolder.twoimgs=new ImageView[]{childHolder.twoImg1,childHolder.twoImg2};
                childHolder.threeimgs=new ImageView[]{childHolder.threeImg1,childHolder.threeImg2,childHolder.threeImg3};
                childHolder.fourimgs=new ImageView[]{childHolder.fourImg1,childHolder.fourImg2,childHolder.fourImg3,childHolder.fourImg4};

                childHolder.imgVideos= new ImageView[]{childHolder.img1_video,
                        childHolder.img2_video,childHolder.img3_video,
                        childHolder.img4_video,childHolder.img5_video,childHolder.img6_video};
                childHolder.twoimgVideos=new ImageView[]{childHolder.twoImg1_video,childHolder.twoImg2_video};
                childHolder.threeimgVideos=new ImageView[]{childHolder.threeImg1_video,childHolder.threeImg2_video,childHolder.threeImg3_video};
                childHolder.fourimgVideos=new ImageView[]{childHolder.fourImg1_video,childHolder.fourImg2_video,childHolder.fourImg3_video,childHolder.fourImg4_video};
                //省略号文本
                childHolder.moreText = (TextView) convertView
                        .findViewById(R.id.more_text);

                //分享
                childHolder.shareText = (TextView) convertView.findViewById(R.id.share_diary);

                convertView.setTag(childHolder);
            } else {
                childHolder = (ChildHolder) convertView.getTag();
            }
            //分享
            childHolder.shareText.setOnClickListener(new OnClickListener(){

                @Override
                public void onClick(View v) {
                    if(data.canEdit){
                        gotoShare(data);
                    }else{
                        displayToast(R.string.photo_not_upload);
                    }
                }

            });
            // Recorder names longer than six characters are cut to their first five and followed
            // by dots before the suffix, so a seven-character name shows five characters. A name
            // of six or fewer is shown whole.
            if (!TextUtils.isEmpty(data.getRoleNames())) {
                if (data.getRoleNames().length() > 6) {
                    childHolder.recordManText.setText(data.getRoleNames()
                            .substring(0, 5) + "..记录");

                } else {
                    childHolder.recordManText.setText(data.getRoleNames()
                            + "记录");
                }
            }
            childHolder.timeDayText.setText(data.getTimeDay());
            // A diary without text shows the placeholder string in gray. Real text uses the darker
            // color, which also resets a recycled row.
            if (TextUtils.isEmpty(data.getDiaryContent())) {
                childHolder.titleText.setTextColor(DIARY_NO_CONTENT_COLOR);
                childHolder.titleText.setText(R.string.no_diary_text);
            } else {
                childHolder.titleText.setTextColor(DIARY_NORMAL_COLOR);
                childHolder.titleText.setText(data.getDiaryContent());
            }
            // livingTime is set by handleDiaryList. The age line is hidden when livingTime is
            // empty or was never set.
            if (TextUtils.isEmpty(data.getLivingTime())) {
                childHolder.babyLifeText.setVisibility(View.GONE);
            } else {
                childHolder.babyLifeText.setVisibility(View.VISIBLE);
                childHolder.babyLifeText.setText(data.getLivingTime());
            }
            //显示评论
            int count = data.getDiaryCommentCount();//评论数
            // Zero comments shows a label in place of the count; any other value shows the number.
            if(count == 0){
                childHolder.commentDiaryText.setText("评论");
            }else{
                childHolder.commentDiaryText.setText(count+"");
            }
            // Opens the same detail screen as a row tap, with the comment extra set to true and
            // curindex as the position.
            childHolder.commentDiaryText.setOnClickListener(new OnClickListener(){

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), AlbumItemActivity.class);
                    intent.putExtra("diary", data);
                    intent.putExtra("index", curindex);
                    intent.putExtra("comment", true);
                    UITool.openWindow(getActivity(), intent, R.anim.activity_slide_right_in,
                            R.anim.activity_slide_left_out);
                    //百度分析-相片列表-进入当天列表
                    StatService.onEvent(getActivity(),BaiduEventConfig.getIdByLabel("相片列表-进入当天列表"),"相片列表-进入当天列表");
                }
            });
            List<Picture> picList = data.getList();
            int imgLen = childHolder.imgs.length;
            // datalen counts the thumbnails actually delivered and drives the layout. picNum is
            // the total picture count from picCount and is used only for the more label. picCount
            // must be a decimal integer string, because Integer.parseInt throws otherwise.
            int datalen = picList.size();
            int picNum = Integer.parseInt(data.getPicCount());

            // Each branch sets the visibility of all five containers, because a recycled row may
            // still show another layout's container.
            if (datalen == 0) {
                childHolder.singleContainer.setVisibility(View.GONE);
                childHolder.twoContainer.setVisibility(View.GONE);
                childHolder.galleryContainer.setVisibility(View.GONE);
                childHolder.threeContainer.setVisibility(View.GONE);
                childHolder.fourContainer.setVisibility(View.GONE);
            }
            if (datalen == 1) {
                childHolder.galleryContainer.setVisibility(View.GONE);
                childHolder.twoContainer.setVisibility(View.GONE);
                childHolder.threeContainer.setVisibility(View.GONE);
                childHolder.fourContainer.setVisibility(View.GONE);
                childHolder.singleContainer.setVisibility(View.VISIBLE);
                childHolder.singleImg.setVisibility(View.VISIBLE);
                // 类型4为视频
                if(picList.get(0).getPicType()==4){
                    childHolder.singleImg_video.setVisibility(View.VISIBLE);
                }else{
                    childHolder.singleImg_video.setVisibility(View.GONE);
                }
                iLoader.displayImage(picList.get(0).getThubmnailUrl(),
                        childHolder.singleImg, imageOptionsFade13);

                childHolder.singleImg.setTag(data);
            }
            if(datalen == 2){
                childHolder.galleryContainer.setVisibility(View.GONE);
                childHolder.twoContainer.setVisibility(View.VISIBLE);
                childHolder.threeContainer.setVisibility(View.GONE);
                childHolder.fourContainer.setVisibility(View.GONE);
                childHolder.singleContainer.setVisibility(View.GONE);

                // Fills both two-up slots. Each slot's video marker is shown or hidden with the
                // same type check as the single case, so a recycled marker never lingers.
                for(int index=0;index<2&&index<datalen;index++){
                    childHolder.twoimgs[index].setVisibility(View.VISIBLE);
                    iLoader.displayImage(picList.get(index).getThubmnailUrl(), childHolder.twoimgs[index], imageOptionsFade24);
                    if(picList.get(index).getPicType()==4){
                        childHolder.twoimgVideos[index].setVisibility(View.VISIBLE);
                    }else{
                        childHolder.twoimgVideos[index].setVisibility(View.GONE);
                    }
                    childHolder.twoimgs[index].setTag(data);
                }
            }
            if(datalen == 3){
                childHolder.galleryContainer.setVisibility(View.GONE);
                childHolder.twoContainer.setVisibility(View.GONE);
                childHolder.threeContainer.setVisibility(View.VISIBLE);
                childHolder.fourContainer.setVisibility(View.GONE);
                childHolder.singleContainer.setVisibility(View.GONE);

                // The first of three slots uses the Fade13 placeholder and the other two use
                // Fade56, matching the single-image and gallery placeholders.
                for(int index=0;index<3&&index<datalen;index++){
                    childHolder.threeimgs[index].setVisibility(View.VISIBLE);
                    if(index==0){
                        iLoader.displayImage(picList.get(index).getThubmnailUrl(), childHolder.threeimgs[index], imageOptionsFade13);
                    }else{
                        iLoader.displayImage(picList.get(index).getThubmnailUrl(), childHolder.threeimgs[index], imageOptionsFade56);
                    }
                    if(picList.get(index).getPicType()==4){
                        childHolder.threeimgVideos[index].setVisibility(View.VISIBLE);
                    }else{
                        childHolder.threeimgVideos[index].setVisibility(View.GONE);
                    }
                    childHolder.threeimgs[index].setTag(data);
                }
            }
            if(datalen == 4){
                childHolder.galleryContainer.setVisibility(View.GONE);
                childHolder.twoContainer.setVisibility(View.GONE);
                childHolder.threeContainer.setVisibility(View.GONE);
                childHolder.fourContainer.setVisibility(View.VISIBLE);
                childHolder.singleContainer.setVisibility(View.GONE);
                // In the four-up layout, all four slots use the Fade24 placeholder, as in the
                // two-up layout.
                for(int index=0;index<4&&index<datalen;index++){
                    childHolder.fourimgs[index].setVisibility(View.VISIBLE);
                    iLoader.displayImage(picList.get(index).getThubmnailUrl(), childHolder.fourimgs[index], imageOptionsFade24);
                    if(picList.get(index).getPicType()==4){
                        childHolder.fourimgVideos[index].setVisibility(View.VISIBLE);
                    }else{
                        childHolder.fourimgVideos[index].setVisibility(View.GONE);
                    }
                    childHolder.fourimgs[index].setTag(data);
                }
            }

            // Gallery layout for five or more thumbnails. The first min(6, datalen) slots are
            // filled, and the loop index carries over into the second loop, which blanks the rest.
            // With five thumbnails, slots 0 to 4 show images and slot 5 is made invisible.
            if (datalen > 4) {
                childHolder.singleContainer.setVisibility(View.GONE);
                childHolder.twoContainer.setVisibility(View.GONE);
                childHolder.threeContainer.setVisibility(View.GONE);
                childHolder.fourContainer.setVisibility(View.GONE);
                childHolder.galleryContainer.setVisibility(View.VISIBLE);
                int index = 0;
                for (; index < imgLen && index < datalen; index++) {
                    childHolder.imgs[index].setVisibility(View.VISIBLE);
                    iLoader.displayImage(picList.get(index).getThubmnailUrl(),
                            childHolder.imgs[index],imageOptionsFade56);
                    if(picList.get(index).getPicType()==4){
                        childHolder.imgVideos[index].setVisibility(View.VISIBLE);
                    }else{
                        childHolder.imgVideos[index].setVisibility(View.GONE);
                    }
                    childHolder.imgs[index].setTag(data);
                }

                // The label uses the total picCount, not the thumbnail count, so a diary with
                // picCount 9 and six thumbnails shows the count text. INVISIBLE rather than GONE
                // keeps the label's space in the row.
                if (picNum > 6) {
                    childHolder.moreText.setVisibility(View.VISIBLE);
                    childHolder.moreText.setText(getString(R.string.image_num,
                            data.getPicCount()));
                    final Diary diary1 = childList.get(groupPosition).get(childPosition);
                } else {
                    childHolder.moreText.setVisibility(View.INVISIBLE);
                }
                // INVISIBLE keeps the empty slots' space, so the grid keeps its shape; their video
                // markers are hidden too.
                for (; index < imgLen; index++) {
                    childHolder.imgs[index].setVisibility(View.INVISIBLE);
                    childHolder.imgVideos[index].setVisibility(View.INVISIBLE);
                }
                childHolder.tailContainer.setVisibility(View.VISIBLE);
            }
            // Both are made visible first; the edit icon is hidden again below when the diary
            // already has text.
            childHolder.titleText.setVisibility(View.VISIBLE);
            childHolder.editImg.setVisibility(View.VISIBLE);
            childHolder.editImg.setTag(data);

            final Diary diary1 = childList.get(groupPosition).get(childPosition);
            // curIndex is the diary's position in the flat mDiaryList, found through the child
            // list at this row's group and child positions. Both edit taps send it as index.
            final int curIndex=mDiaryList.indexOf(diary1);
            childHolder.titleText.setTag(data);
            // A title tap opens the story editor. The diary is taken from the view's tag, and its
            // current text is prefilled through editcontent.
            childHolder.titleText.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent editIntent = new Intent(getActivity(), ImageStoryActivity.class);
                    editIntent.putExtra("index", curIndex);
                    editIntent.putExtra("type", ImageStoryActivity.Type.DIARY);
                    editIntent.putExtra("data", (Diary) v.getTag());
                    editIntent.putExtra("editcontent", diary1.getDiaryContent());
                    UITool.openWindow(getActivity(), editIntent, R.anim.activity_slide_right_in,
                            R.anim.activity_slide_left_out);
                    //百度分析-相片列表-编辑宝宝日记
                    StatService.onEvent(getActivity(),BaiduEventConfig.getIdByLabel("相片列表-编辑宝宝日记"),"相片列表-编辑宝宝日记");
                }
            });
            // Diaries that already have text hide the edit icon, which leaves the title tap as the
            // way to edit them.
            if (!TextUtils.isEmpty(data.getDiaryContent())) {
                childHolder.editImg.setVisibility(View.GONE);
            }
            // Opens the same editor as the title tap but without editcontent, for diaries that
            // have no text yet.
            childHolder.editImg.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent editIntent = new Intent(getActivity(), ImageStoryActivity.class);
                    editIntent.putExtra("index", curIndex);
                    editIntent.putExtra("type", ImageStoryActivity.Type.DIARY);
                    editIntent.putExtra("data", (Diary) v.getTag());
                    UITool.openWindow(getActivity(), editIntent, R.anim.activity_slide_right_in,
                            R.anim.activity_slide_left_out);
                    //百度分析-相片列表-编辑宝宝日记
                    StatService.onEvent(getActivity(),BaiduEventConfig.getIdByLabel("相片列表-编辑宝宝日记"),"相片列表-编辑宝宝日记");
                }
            });
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }



    /**
     * Handles the family-list response. It stores the list on the app user, refreshes the current
     * family from it, then broadcasts a family-list update and rebuilds the header. If the current
     * family is missing from the list, the first family becomes current. If the list is empty, the
     * add-baby screen opens and the host activity finishes.
     */
    private final class GetFamilyListHandler extends
            CustomHttpResponseHandler<Familylist> {

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              Familylist response) {

            // Only a 200 response with a parsed body is used; parseJson returns null for malformed
            // JSON.
            if (statusCode == 200 && response!= null) {
                String ret = response.getRet();
                if ("0".endsWith(ret)) {
                    List<FamilylistBean> familyList = response.getData();
                    if (familyList != null) {
                        MainApplication.getInstance().getUser_2().setFamilyList(
                                familyList);
                        boolean isExsit = false;
                        // Matches on trimmed family ids and replaces the stored current family
                        // with the fresh bean, so its name, icon and baby list are up to date.
                        for (FamilylistBean familyBean : familyList) {
                            if (familyBean.getFamilyId().trim().equals(MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyId().trim())) {
                                MainApplication.getInstance().getUser_2().setCurrentFamily(familyBean);
                                isExsit = true;
                            }
                        }
                        if (!isExsit) {
                            // With no families at all, an actionType preference of addFamily is
                            // saved before the add-baby screen opens and the host activity closes.
                            if(familyList.size() == 0){//没有家庭时跳到添加宝宝页面
                                Intent newFamilyIntent = new Intent(getActivity(),
                                        AddBabyActivity.class);
                                MainApplication.getInstance().getPrefs().edit().putString("actionType", "addFamily").commit();
                                startActivity(newFamilyIntent);
                                getActivity().finish();
                            }else{
                                MainApplication
                                        .getInstance()
                                        .getUser_2()
                                        .setCurrentFamily(familyList.get(0));
                            }
                        }
                        // Tells the family menu to refresh before the header is rebuilt.
                        initFamilyPopWindow();
                    }
                    updateHeadIcon();
                }
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                              String errorResponse) {
            // On failure, the header is still rebuilt from the stored current family.
            displayToast(R.string.net_error);
            updateHeadIcon();
        }

        @Override
        public Familylist parseJson(String src) {
            Familylist basebean = null;
            try {
                Gson gson = new Gson();
                // Malformed JSON is caught and yields null, which onSuccess skips through its null
                // check.
                basebean = gson.<Familylist> fromJson(src,
                        Familylist.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            return basebean;
        }

    }

    /**
     * 更新UI
     *
     */
    private final class UpdateUIHandler extends Handler {

        /**
         * Dispatches on msg.what; only MSG_UPLOAD_TIPS does anything, with msg.obj holding the
         * list from ScanImageTask. The cast needs that list to be an ArrayList, so
         * searchUnuploadImages must return one.
         */
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_UPLOAD_TIPS:

                    @SuppressWarnings("unchecked")
                    ArrayList<ImageDetailBean> imgList = (ArrayList<ImageDetailBean>) msg.obj;
                    updateTipsUI(imgList);

                    break;
                default:
                    break;
            }
        }

    }
    private Bitmap imageBitmap;

    /**
     * Sets up the view in a fixed order: initData runs before initView because initView's scroll
     * listener needs the image loader. It then resumes any upload progress display and, when a
     * user is logged in, requests page one and the family list.
     */
    @Override
    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflater comes from the activity rather than the parameter and is stored for the
        // adapters and the empty view.
        mInflater = LayoutInflater.from(getActivity());
        mainView = inflater.inflate(R.layout.fragment_album, container, false);
        initData();
        initView();

        // Tasks already in memory mean uploads are running, so the bar is shown and the
        // network-check service starts.
        if(TaskList.getTaskNum() > 0){
            showProgressView();
            startCheckNetService();
        }else{
            // With nothing in memory, tasks are restored first. Any that appear are set to paused
            // before the bar and the service start.
            TaskList.restore();
            if(TaskList.getTaskNum() > 0){
                TaskList.setUploadPause();//置为暂停状态
                showProgressView();
                startCheckNetService();
            }
        }

        // Without a logged-in user, no request is sent. When a user exists, the title line also
        // needs a non-null current family.
        if(MainApplication.getInstance().getUser_2() != null){
            isSendRequest = false;
            refreshListDataRequest();
            LogBabyShow.d("请求家庭列表start=");
            sendFamilyListRequest();
            titleText.setText(MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyName());
        }
        return mainView;
    }

    /**
     * Creates the loader, image helper, database service and data merger, then registers three
     * receivers on the host activity. The update and family receivers are unregistered in
     * onDestroyView and the message receiver in onDestroy, so each creation of the view registers
     * a fresh pair.
     */
    private void initData(){
        iLoader = ImageLoader.getInstance();
        mFindImageHelper = new FindImageHelper(getActivity());
        dbService = new DatabaseService(getActivity());
        mDataMerge = new DataMerge(dbService);

        mUpdateReceiver = new UpdateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast_update_image");
        getActivity().registerReceiver(mUpdateReceiver, filter);

        mFamilyUpdateReceiver = new FamilyUpdateReceiver();
        IntentFilter familyListFilter = new IntentFilter();
        familyListFilter.addAction("change_family");
        familyListFilter.addAction("upload_image_progress_update");
        familyListFilter.addAction("update_familylist");
        getActivity().registerReceiver(mFamilyUpdateReceiver,
                familyListFilter);

        upmsgreceiver = new UpdateMessageReceiver();
        IntentFilter ift = new IntentFilter();
        ift.addAction("broadcast_update_messagecount");
        ift.addAction("sys_no_login");
        getActivity().registerReceiver(upmsgreceiver, ift);

        // Default banner background, used by updateHeadIcon whenever the family icon cannot be
        // loaded or blurred.
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_sy);
    }
    /**
     * Looks up the header views, wires the sticky layout to the banner, progress bar, badge and
     * text layout, and configures the list. initEmptyView must run after listView is assigned,
     * because it attaches to listView's parent.
     */
    private void initView() {
        titleText = (TextView) mainView.findViewById(R.id.title);
        familyChangeButton = (ImageView) mainView.findViewById(R.id.family_change);
        messageAlbumView = (RelativeLayout) mainView.findViewById(R.id.message_album);
        messageNum = (TextView) mainView.findViewById(R.id.message_num);
        tipsStub = (ViewStub) mainView.findViewById(R.id.tips);
        bannerLayout = (LinearLayout) mainView.findViewById(R.id.banner_albumFrg);
        stickBackGround = (LinearLayout) mainView.findViewById(R.id.Sticky_background);
        iconRoundImageView = (RoundImageView) mainView.findViewById(R.id.icon_baby_album);
        iconRoundImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FamilyActivity.class);
                UITool.openWindow(getActivity(), intent,
                        R.anim.activity_slide_right_in,
                        R.anim.activity_slide_left_out);
            }
        });
        progressBar = (ProgressBar) mainView.findViewById(R.id.refress_progress);
        stickyLayout = (StickyLayout) mainView.findViewById(R.id.sticky_layout);
        stickyLayout.setOnGiveUpTouchEventListener(this);
        stickyLayout.setlinearLayout(bannerLayout);
        stickyLayout.setProgressBar(progressBar);
        stickyLayout.setContext(getActivity());
        stickyLayout.setMessageNum(messageNum);
        stickyLayout.setTextLayout((LinearLayout) mainView.findViewById(R.id.text_layout));

        ageTextView = (TextView) mainView.findViewById(R.id.age_album);
        mTvComma = (TextView) mainView.findViewById(R.id.tv_comma);
        familycountTextView = (TextView) mainView.findViewById(R.id.family_count_album);
        mPullToRefreshPinnedHeaderExpandableListView = (PullToRefreshPinnedHeaderExpandableListView) mainView.findViewById(R.id.list);
        // Pull refresh is manual only, and the footer of the loading layout is hidden.
        mPullToRefreshPinnedHeaderExpandableListView.setMode(Mode.MANUAL_REFRESH_ONLY);
        mPullToRefreshPinnedHeaderExpandableListView.getLoadingLayoutProxy(true,false).hidefootview(true);
        // The two false flags keep images loading during both scroll and fling. The wrapped
        // listener records the scroll state and whether the last row has been reached.
        mPullToRefreshPinnedHeaderExpandableListView.setOnScrollListener(new PauseOnScrollListener(iLoader,
                false,
                false, new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view,
                                             int scrollState) {
                if (scrollState != OnScrollListener.SCROLL_STATE_IDLE) {
                    mScrollState = scrollState;
                }
            }

            @Override
            public void onScroll(AbsListView view,
                                 int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Last-row check: 15 first visible plus 5 visible equals 20 total, which marks the
                // end. The flag is never cleared here, only when a load-more request goes out or
                // the list refreshes.
                if ((firstVisibleItem + visibleItemCount == totalItemCount)
                        && totalItemCount > 0) {
                    isLastRow = true;
                }
            }
        }));
        listView = (PinnedHeaderExpandableListView) mPullToRefreshPinnedHeaderExpandableListView.getRefreshableView();
        // No group indicator is drawn, and onGroupClick consumes taps, so month groups stay
        // expanded.
        listView.setGroupIndicator(null);
        listView.setOnGroupClickListener(this);
        listView.setOnChildClickListener(this);
        stickyLayout.setPullToRefresh(mPullToRefreshPinnedHeaderExpandableListView);
        // Needs listView to be set already, since the empty view is added to its parent.
        initEmptyView();
        addFamilyBtn = (Button) mainView.findViewById(R.id.add_family);
        addFamilyBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AlbumInviteFamilyActivity.class);
                intent.putExtra("iconBitmap",familyIconUrl);
                UITool.openWindow(getActivity(), intent,
                        R.anim.activity_slide_right_in,
                        R.anim.activity_slide_left_out);
            }
        });
        initFamilyPopWindow();
        mFamilyGroupClick = new FamilyGroupClickListener();
        // The family button toggles the host's left menu; the message area opens the message
        // screen.
        familyChangeButton.setOnClickListener(mFamilyGroupClick);
        mMessageGroupClick = new MessageClickListener();
        messageAlbumView.setOnClickListener(mMessageGroupClick);
        uploadProgressBar = (ProgressBar) mainView.findViewById(R.id.upload_progress);
        // Uses a 0 to 100 scale, matching the percent computed in showProgressView and in the
        // upload broadcast.
        uploadProgressBar.setMax(100);
        uploadProgressBar.setProgress(0);
        uploadProgressBar.setIndeterminate(false);
        uploadProgressBar.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UploadDetailActivity.class);
                UITool.openWindow(getActivity(), intent,
                        R.anim.activity_slide_right_in,
                        R.anim.activity_slide_left_out);
            }
        });
        uploadTextView = (TextView) mainView.findViewById(R.id.upload_text);
    }

    /**
     * Builds the empty state: a three-page illustration pager with its dot row, a caption and a
     * batch-upload button. The view is added to listView's parent and set as the list's empty
     * view, so it appears whenever the adapter has no groups.
     */
    private void initEmptyView() {
        listEmptyView = mInflater.inflate(R.layout.view_list_empty, null);
        viewPager = (ViewPager) listEmptyView.findViewById(R.id.viewPager);
        group = (LinearLayout) listEmptyView.findViewById(R.id.viewGroup);
        emptyTextView = (TextView) listEmptyView.findViewById(R.id.empty_text);
        viewPager.setOnPageChangeListener(new NavPageChangeListener());

        ImageView iv=new ImageView(getActivity());
        // Each page is 165 by 150 pixels, with its illustration as a center-cropped background.
        iv.setLayoutParams(new LinearLayout.LayoutParams(165,150));
        iv.setBackgroundResource(R.drawable.pop_ps01);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        viewList.add(iv);
        iv=new ImageView(getActivity());
        iv.setLayoutParams(new LinearLayout.LayoutParams(165,150));
        iv.setBackgroundResource(R.drawable.pop_ps02);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        viewList.add(iv);
        iv=new ImageView(getActivity());
        iv.setLayoutParams(new LinearLayout.LayoutParams(165,150));
        iv.setBackgroundResource(R.drawable.pop_ps03);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        viewList.add(iv);

        viewPager.setAdapter(new MyViewPagerAdapter(viewList));

        // Dots are 20 by 20 pixels with 5 pixels of side padding; the first starts orange to match
        // page 0.
        imageViews = new ImageView[viewList.size()];
        for(int i=0;i<imageViews.length;i++){
            //创建一个ImageView，并设置宽高。将该对象放入到数组中
            ImageView imageView = new ImageView(getActivity());
            imageView.setLayoutParams(new LinearLayout.LayoutParams(20, 20));
            //将图片放入到数组中
            imageViews[i]=imageView;
            //初始值，默认第一个选中
            if(i==0) {
                imageViews[i].setImageDrawable(getResources().getDrawable(R.drawable.point_orange));
            } else {
                imageViews[i].setImageDrawable(getResources().getDrawable(R.drawable.point_gray));
            }
            //内边距
            imageView.setPadding(5,0,5,0);
            group.addView(imageViews[i]);
        }


        emptyUploadImgButton = (Button) listEmptyView.findViewById(R.id.empty_uploadImg);
        emptyUploadImgButton.setVisibility(View.VISIBLE);
        emptyUploadImgButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {

                // Sets the upload-origin flag on the application, then opens the folder picker in
                // the mode given by is_multiple_choice and logs an analytics event.
                MainApplication.getInstance().setOriginUpload(true);
                Intent intentAlbum = new Intent(getActivity(),
                        SeleteFolderActivity.class);
                intentAlbum.putExtra("is_multiple_choice",
                        "3");
                UITool.openWindow(getActivity(), intentAlbum,
                        R.anim.activity_slide_right_in,
                        R.anim.activity_slide_left_out);
                //百度分析-上传相片-批量上传
                StatService.onEvent(getActivity(),BaiduEventConfig.getIdByLabel("上传相片-批量上传"),"上传相片-批量上传");
            }
        });
        ((ViewGroup) listView.getParent()).addView(listEmptyView);
        listView.setEmptyView(listEmptyView);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Starts the upload network checker with type 0. orgNetIsWifi records whether the device is on
     * Wi-Fi at that moment.
     */
    private void startCheckNetService(){
        Intent checkNetIntent = new Intent(getActivity(), CheckUploadNetService.class);
        checkNetIntent.putExtra("type", 0);
        checkNetIntent.putExtra("orgNetIsWifi", NetWorkUtils.isWifi(getActivity()));
        getActivity().startService(checkNetIntent);
    }

    /**
     * Shows overall upload progress from TaskList. The percent is computed in float and then
     * truncated, so 250 of 1000 gives 25 and 999 of 1000 gives 99.
     */
    public void showProgressView(){
        float temp = (float)TaskList.currentProgress/TaskList.totalSize*100;
        int showProgress = (int)temp;
        uploadProgressBar.setProgress(showProgress);
        // The bar is shown only while tasks remain and progress is under 100; otherwise the
        // add-family button returns. The text is the waiting string when either pause flag is set,
        // else the running string, both with the photo total.
        if(TaskList.getTaskNum() > 0 && showProgress < 100){
            uploadProgressBar.setVisibility(View.VISIBLE);
            addFamilyBtn.setVisibility(View.GONE);
            uploadTextView.setVisibility(View.VISIBLE);
            String info = "";
            if(TaskList.getPause() || TaskList.getForcePause()){
                info = getActivity().getString(R.string.upload_images_info_wait_album,
                        TaskList.photoTotal);
            }else if(!TaskList.getPause() && !TaskList.getForcePause()){
                info = getActivity().getString(R.string.upload_images_info_album,
                        TaskList.photoTotal);
            }
            uploadTextView.setText(info);
        }else{
            uploadProgressBar.setVisibility(View.GONE);
            addFamilyBtn.setVisibility(View.VISIBLE);
            uploadTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the banner from the current family: title, round icon, blurred background, baby age
     * text and member count. It reads getCurrentFamily() directly, so a current family must
     * already be set.
     */
    private void updateHeadIcon(){

        titleText.setText(MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyName());

        familyIconUrl = MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyIconUrl();
        if (!TextUtils.isEmpty(familyIconUrl)) {
            iLoader.displayImage(familyIconUrl,
                    iconRoundImageView, imageRoundOptions);
            // loadImageSync blocks the calling thread until the image is decoded. The result is
            // blurred with radius 30 for the background.
            Bitmap bmp = iLoader.loadImageSync(familyIconUrl);
            if(bmp != null){
                Bitmap coverbmp=ImageBlur.doBlurJniBitMap(bmp,30,false);//模糊处理
                // Screens narrower than 500 pixels get a further compressed copy of the blur, and
                // if compression fails the background is left as it was. Wider screens use the
                // blur, or the default bitmap when the blur failed.
                if(MainApplication.getInstance().getScreenWidth() < 500 && coverbmp != null){
                    Bitmap compressbmp = BitmapUtils.compressByMultiple(coverbmp);
                    if(compressbmp != null){
                        Drawable bd = new BitmapDrawable(compressbmp);
                        stickBackGround.setBackgroundDrawable(bd);
                    }
                }else{
                    if(coverbmp != null){
                        Drawable bd = new BitmapDrawable(coverbmp);
                        stickBackGround.setBackgroundDrawable(bd);
                    }	else{
                        Drawable bd = new BitmapDrawable(bitmap);
                        stickBackGround.setBackgroundDrawable(bd);
                    }
                }
            }else{
                // The icon could not be loaded, so the default background is used.
                Drawable bd = new BitmapDrawable(bitmap);
                stickBackGround.setBackgroundDrawable(bd);
            }
        } else {
            iconRoundImageView.setImageResource(R.drawable.image_touxiang_default);//设置个人头像
            Drawable bd = new BitmapDrawable(bitmap);
            stickBackGround.setBackgroundDrawable(bd);
        }

        // This local list shadows the babies field, which stays as DataHandler left it.
        List<Baby> babies;
        babies = MainApplication.getInstance().getUser_2().getCurrentFamily().getBabyList();
        // One baby gives the name with its age in parentheses. A second baby with an age is
        // appended after four spaces, and the whole string is cut to 25 characters plus an
        // ellipsis. Three or more babies replace all of it with a label and the count, so three
        // babies show the label followed by 3.
        if (babies.size() >0 ) {
            mTvComma.setVisibility(View.VISIBLE);

            String baby1 = DateUtils.birthDayToLivingTime(babies.get(0).getBabyBirthdayString(),
                    System.currentTimeMillis());
            String babyString;
            if(baby1!= null&&baby1!=""){
                babyString = babies.get(0).getBabyName()+ "("+baby1+")";
            }
            else{
                babyString = "";
            }
            if(babies.size()>1){
                String baby2 = DateUtils.birthDayToLivingTime(babies.get(1).getBabyBirthdayString(),
                        System.currentTimeMillis());
                if(baby2!= null&&baby2!=""){
                    babyString =  babyString + "    "+babies.get(1).getBabyName()+"("+baby2+")";
                    // A 30-character combined string keeps its first 25 characters and gains three
                    // dots.
                    if( babyString.length()>25 ){
                        babyString = babyString.substring(0, 25) + "...";
                    }
                }
            }
            if(babies.size() > 2){
                babyString = "宝宝：" + babies.size();
            }
            ageTextView.setText(babyString);
        } else {
            mTvComma.setVisibility(View.GONE);
            ageTextView.setText("");
        }
        String familyCountString = MainApplication.getInstance().getUser_2().getCurrentFamily().getMemberCount();
        // An empty member count is shown as 1.
        if (TextUtils.isEmpty(familyCountString)) {
            familyCountString = "1";
        }
        familycountTextView.setText(familyCountString + "个家人");
    }

    //on click events
    private final class FamilyGroupClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Requires the host to be HomeActivity; the cast fails otherwise.
            LogBabyShow.d("onClick=====eee========");
            ((HomeActivity) getActivity()).toggleLeftMenu();
        }

    }

    private final class MessageClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            LogBabyShow.d("onClick=============");
            Intent intent=new Intent(getActivity(),MyMessageActivity.class);
            intent.putExtra("msgcount", msgNum);
            // Started through the activity with request code 50, so the result reaches the
            // activity's onActivityResult. This fragment's handler for code 50 runs only if the
            // activity passes the result on.
            getActivity().startActivityForResult(intent, 50);
        }
    }


    /**
     * 通知家庭列表刷新当前家庭
     */
    private void initFamilyPopWindow() {
        // Sends only a broadcast; the family list view refreshes when it receives it.
        Intent intent = new Intent("broadcast_update_family_list");
        getActivity().sendBroadcast(intent);
    }

    /**
     * 查询当前成员详情，更新上传权限
     */
    private void queryMemberDetail() {
        // Asks the server for the current member's details and sets the app-wide upload flag:
        // uploadAuth 0 allows uploading and any other value forbids it. A missing body or a
        // failure leaves the flag untouched.
        RequestParams params = new RequestParams();
        FamilylistBean flb = MainApplication.getInstance().getUser_2().getCurrentFamily();
        if(flb != null){
            // familyId is left out when there is no current family.
            params.add("familyId", flb.getFamilyId());
        }
        params.add("memberId", MainApplication.getInstance().getUser_2().getId());
        NetClient.get(MainApplication.getInstance().getConfig().host
                        + "family/getMemberDetail.do", params,
                new CustomHttpResponseHandler<MemberDetailWrap>() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          MemberDetailWrap response) {
                        if (response != null) {
                            MemberDetail data = response.getData();
                            if (data != null) {
                                if (data.getUploadAuth() == 0) {
                                    MainApplication.getInstance().setUploadAuth(true);
                                } else {
                                    MainApplication.getInstance().setUploadAuth(false);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          String errorResponse) {
                    }

                    @Override
                    public MemberDetailWrap parseJson(String src) {
                        MemberDetailWrap wrap = null;
                        try {
                            Gson gson = new Gson();
                            wrap = gson.fromJson(src, MemberDetailWrap.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                        return wrap;
                    }
                });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is attached here, after onCreateView has built listView. Cached page one is
        // shown first so the list fills before the network answers. The network request then
        // replaces it through the same handler, and finally unuploaded local images are scanned.
        listView.setAdapter(listAdapter);
        listAdapter.notifyDataSetChanged();
        listView.setOnItemClickListener(new ListViewItemClick());
        //读取本地数据
        readCache();
        //发送网络请求并更新
        sendAblumRequest(true);
        //分析本地图片并更新
        startScanImageThread();
    }

    /**
     * 读新缓存
     */
    private void readCache() {

        BaseActivity activity = (BaseActivity) getActivity();
        // The key is the host plus the path plus ?familyId= and the id, the same key the handlers
        // write when they cache page one.
        ACache mCache = BaseActivity.getmCache();

        FamilylistBean flb = MainApplication.getInstance().getUser_2().getCurrentFamily();
        String picListCache = null;
        if(flb != null){
            picListCache =  mCache.getAsString(MainApplication.getInstance().getConfig().host
                    + "picture/getPicList.do" +"?familyId="+flb.getFamilyId());
        }
        if (!TextUtils.isEmpty(picListCache)) {
            // The cached text goes through parseJson exactly like a network body, so ages are
            // recomputed and local data merged. Status 200 is passed, so refreshTime and the pull
            // and load-more listeners are set up from the cache too.
            PicListWrapper bean = mDataHandler.parseJson(picListCache);
            mDataHandler.onSuccess(200, null, bean);
        }
    }

    /**
     * Placeholder for the upload tips strip; it inflates on the first setVisibility(VISIBLE) in
     * updateTipsUI.
     */
    private ViewStub tipsStub;
    private UpdateReceiver mUpdateReceiver;
    private FamilyUpdateReceiver mFamilyUpdateReceiver;
    private UpdateMessageReceiver upmsgreceiver;
    /**
     * Cancelled in onDestroyView if set.
     */
    private Dialog loadingDialog;
    private void startScanImageThread() {
        // A running scan is cancelled before a new one starts. AsyncTask then skips onPostExecute
        // for the cancelled task, so only the newest result can post tips.
        if (mScanTask != null) {
            mScanTask.cancel(true);
        }
        mScanTask = new ScanImageTask();
        mScanTask.execute(1);
    }

    /**
     * 扫描未上传的本地图片
     *
     */
    private final class ScanImageTask extends AsyncTask<Integer, Void, List<ImageDetailBean>> {


        @Override
        protected List<ImageDetailBean> doInBackground(Integer... params) {
            // Runs on the AsyncTask worker thread, so the helper's search must not touch views.
            List<ImageDetailBean> ret = mFindImageHelper
                    .searchUnuploadImages();
            return ret;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @SuppressLint("NewApi")
        @Override
        protected void onCancelled(List<ImageDetailBean> result) {
            super.onCancelled(result);
        }

        @Override
        protected void onPostExecute(final List<ImageDetailBean> result) {
            super.onPostExecute(result);
            if (result != null && result.size() > 0) {
                // Tips appear only from the third run on, because the stored run count minus one
                // must exceed 1. A stored 3 gives 2 and posts; the default 1 gives 0 and does not.
                // The message waits 3000 ms.
                int runTime = MainApplication.getInstance().getPrefs().getInt("pref_run_time", 1)- 1;
                if(runTime > 1){
                    Message msg = new Message();
                    msg.what = MSG_UPLOAD_TIPS;
                    msg.obj = result;
                    mHandler.sendMessageDelayed(msg, 3000);
                }
            }
        }
    }

    private void updateTipsUI(final ArrayList<ImageDetailBean> imageList){
        // The tips message arrives three seconds later and may find the fragment detached; isAdded
        // skips it then.
        if(isAdded()){
            // The inflate listener must be set before setVisibility, which inflates the stub on
            // first use and calls the listener. ViewStub inflates only once, so a later call just
            // shows the view built the first time, with the first list and text.
            tipsStub.setOnInflateListener(new OnInflateListener(){

                @Override
                public void onInflate(ViewStub stub, View inflated) {

                    String text = getString(R.string.tips_upload_image, imageList.size());
                    TextView textView = (TextView)inflated.findViewById(R.id.load);
                    View closeView = inflated.findViewById(R.id.close);
                    textView.setText(text);

                    HorizontalListView hlistview = (HorizontalListView) inflated.findViewById(R.id.horizon_listview);
                    // The adapter limits how many thumbnails the strip shows.
                    hListViewAdapter = new HorizontalListViewAdapter(getActivity(), imageList);
                    hlistview.setAdapter(hListViewAdapter);
                    hlistview.setOnItemClickListener(new OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {

                            Intent intent = new Intent(getActivity(), ImportPhotoActivity.class);
                            intent.putExtra("type", 7);
                            // The full list goes to ImportPhotoActivity through the static
                            // Constants.bridge field rather than through the intent.
                            Constants.bridge=imageList;
                            UITool.openWindow(getActivity(),
                                    intent,
                                    R.anim.activity_slide_right_in,
                                    R.anim.activity_slide_left_out);
                            tipsStub.setVisibility(View.GONE);

                        }
                    });
                    closeView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Close only hides the strip; the list is not cleared.
                            tipsStub.setVisibility(View.GONE);
                        }
                    });
                    inflated.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent(getActivity(), ImportPhotoActivity.class);
                            intent.putExtra("type", 7);
                            Constants.bridge=imageList;
                            UITool.openWindow(getActivity(),
                                    intent,
                                    R.anim.activity_slide_right_in,
                                    R.anim.activity_slide_left_out);
                            tipsStub.setVisibility(View.GONE);

                        }
                    });
                }

            });
            tipsStub.setVisibility(View.VISIBLE);
            MainApplication.getInstance().asynAddScanImage(imageList);
        }
    }

    /**
     * 发送查询网络请求
     */
    private void sendAblumRequest(boolean isNeedDialog) {

        if (isNeedDialog) {//控制下拉刷新进度条的显示
            progressBar.setVisibility(View.VISIBLE);
        }
        // Requests pageNumber with pageCnt PAGE_NUM and the refreshTime from the last successful
        // response, and posts the results to the shared mDataHandler. familyId is left out when no
        // current family is set.
        RequestParams params = new RequestParams();
        FamilylistBean flb = MainApplication.getInstance().getUser_2().getCurrentFamily();
        if(flb != null){
            params.put("familyId", flb.getFamilyId());
        }
        params.put("pageNo", pageNumber);
        params.put("pageCnt", PAGE_NUM);
        params.put("refreshTime",refreshTime);
        NetClient.get(MainApplication.getInstance().getConfig().host
                + "picture/getPicList.do", params, mDataHandler);
    }

    /* 获取最新的家庭列表 */
    private void sendFamilyListRequest(){
        // Takes no parameters; each call gets a new GetFamilyListHandler.
        NetClient.get(MainApplication.getInstance().getConfig().host
                        + "family/getFamilyList.do",
                null, new GetFamilyListHandler());
    }

    /**
     * 下拉刷新获取
     */
    private void refreshListDataRequest() {
        // Starts a pull refresh from page one. The pinned header is detached until regrouping, the
        // paging flags are reset, the load-more footer stops, and refreshTime is cleared and not
        // sent. Results go to UpdateDataHandler.
        listView.setOnHeaderUpdateListener(null);
        RequestParams params = new RequestParams();
        if(MainApplication.getInstance().getUser_2() != null){
            params.put("familyId",MainApplication.getInstance().getUser_2().getCurrentFamily()
                    .getFamilyId());
        }
        params.put("pageNo", 1);
        pageNumber =1;
        isSendRequest = false;
        isLastRow = false;
        listView.stopLoadMore();
        refreshTime = "";
        // Putting pageCnt is the only step taken under mLock here.
        mLock.lock();
        params.put("pageCnt", PAGE_NUM);
        mLock.unlock();
        NetClient.get(MainApplication.getInstance().getConfig().host
                        + "picture/getPicList.do", params,
                new UpdateDataHandler());

    }

    /**
     * 网络数据加载句柄
     *
     */
    private final class DataHandler extends
            CustomHttpResponseHandler<PicListWrapper> {

        private int textColor = Color.rgb(0x70, 0x70, 0x70);
        private ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        /**
         * Shared handler for first loads, family switches and cache replays. A non-empty list
         * replaces mDiaryList and regroups it; an empty one clears all lists. Only a status of 200
         * updates refreshTime and installs the pull and load-more listeners.
         */
        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              PicListWrapper mAlbumBean) {
            // Hidden first, so every outcome, including a null body, ends the spinner.
            progressBar.setVisibility(View.GONE);
            if (mAlbumBean == null) {
                return;
            }
            String ret = mAlbumBean.getRet();
            // A non-zero ret shows the message mapped by ErrorCode and stops.
            if (!"0".equals(ret)) {
                Toast.makeText(getActivity(),
                        ErrorCode.findStringByCode(mAlbumBean.getRet()),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            if( mAlbumBean.getData().getDiaryList()!= null &&  mAlbumBean.getData().getDiaryList().size() != 0){
                mDiaryList.clear();
                mDiaryList.addAll(mAlbumBean.getData().getDiaryList());
                DivideIntoGroups(mDiaryList, true);
            }else {
                // An empty result clears every list and detaches the header listener before the
                // adapter is told to redraw, so the empty view appears.
                mDiaryList.clear();
                groupList.clear();
                childList.clear();
                listView.setOnHeaderUpdateListener(null);
                listAdapter.notifyDataSetChanged();
            }

            babies = mAlbumBean.getData().getBabyList();

            // Cache replays from onFailure pass -1, so they skip this block.
            if ( statusCode == 200) {
                refreshTime = mAlbumBean.getData().getRefreshTime();
                //下拉刷新
                mPullToRefreshPinnedHeaderExpandableListView.setOnPullEventListener(new  OnPullEventListener<ListView>() {

                    @Override
                    public void onPullEvent(
                            PullToRefreshBase<ListView> refreshView,
                            State state, Mode direction) {
                        LogBabyShow.d("下拉刷新");
                        progressBar.setVisibility(View.VISIBLE);
                        refreshListDataRequest();
                        sendFamilyListRequest();
                    }

                });
                //上拉加载
                if(mAlbumBean.getData().getDiaryList().size()==PAGE_NUM){
                    // Load-more is installed only when this page was full. It fires when no
                    // request is pending, the last row was seen and the last scroll was a fling.
                    // pageNumber rises before the request, so after a full page one the next
                    // request asks for page 2.
                    mPullToRefreshPinnedHeaderExpandableListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

                        @Override
                        public void onLastItemVisible() {
                            if (!isSendRequest && isLastRow
                                    && mScrollState == OnScrollListener.SCROLL_STATE_FLING) {
                                listView.startLoadMore();
                                LogBabyShow.d("请求更多数据");
                                RequestParams params = new RequestParams();
                                params.put("familyId",MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyId());
                                pageNumber++;
                                params.put("pageNo", pageNumber);
                                params.put("pageCnt", PAGE_NUM);
                                NetClient.get(MainApplication.getInstance().getConfig().host
                                                + "picture/getPicList.do", params,
                                        new LoadMoreDataHandler());
                                isLastRow = false;
                                isSendRequest = true;
                            }

                        }
                    });
                }else if(mAlbumBean.getData().getDiaryList().size()<PAGE_NUM){ //数据不够
                    // A short page means there is no more data, so the footer shows its end state.
                    listView.haveNoMore();
                }
            }

        }

        /**
         * On network failure, the cached page one for the current family is replayed with status
         * -1. That fills the list but skips refreshTime and the listener setup.
         */
        @Override
        public void onFailure(int statusCode, Header[] errorHeaders, Throwable errorException,
                              String errorResponse) {
            progressBar.setVisibility(View.GONE);
            BaseActivity activity = (BaseActivity) getActivity();
            if(activity != null){
                ACache mCache = BaseActivity.getmCache();
                String src = mCache.getAsString(MainApplication.getInstance()
                        .getConfig().host + "picture/getPicList.do" + "?familyId=" +
                        MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyId());
                /** 当没有请求到数据时显示本地缓存数据 */
                if (src != null) {
                    onSuccess(-1, null, parseJson(src));
                }
            }

        }

        @Override
        public PicListWrapper parseJson(String src) {
            PicListWrapper bean = null;
            try {
                Gson gson = new Gson();
                bean = gson.fromJson(src, PicListWrapper.class);
                List<Diary> diaryList = bean.getData().getDiaryList();
                handleDiaryList(diaryList, bean.getData());
                mLock.lock();
                netDiaryNum = diaryList.size();
                mLock.unlock();
                mDataMerge.mergeDiaryData(diaryList,
                        MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyId());
                // Only page one is cached, under the key that readCache and onFailure read.
                if (pageNumber == 1) {
                    //缓存数据
                    BaseActivity activity = (BaseActivity) getActivity();
                    ACache mCache = BaseActivity.getmCache();
                    mCache.put(MainApplication.getInstance().getConfig().host + "picture/getPicList.do"+ "?familyId="
                            +MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyId(), src);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bean;
        }
    }

    /**
     * 下拉刷新的监听事件
     */
    private final class UpdateDataHandler extends
            CustomHttpResponseHandler<PicListWrapper> {

        /**
         * Pull-refresh response. The refresh animation ends first in every case, and unlike
         * DataHandler, a non-zero ret is ignored without a toast.
         */
        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              PicListWrapper mAlbumBean) {

            mPullToRefreshPinnedHeaderExpandableListView.onRefreshComplete();
            progressBar.setVisibility(View.GONE);
            if (mAlbumBean == null) {
                return;
            }
            String ret = mAlbumBean.getRet();
            if (!"0".equals(ret)) {
                return;
            }

            if(mAlbumBean.getData().getDiaryList() != null && mAlbumBean.getData().getDiaryList().size() != 0){
                mDiaryList.clear();
                mDiaryList.addAll(mAlbumBean.getData().getDiaryList());
                DivideIntoGroups(mDiaryList, true);
                // A short page marks the end of the data; a full one leaves the footer as
                // refreshListDataRequest set it. The list then jumps to the top.
                if(mAlbumBean.getData().getDiaryList().size()!= PAGE_NUM){
                    if(mAlbumBean.getData().getDiaryList().size()<PAGE_NUM){
                        listView.haveNoMore();
                    }
                }
                listView.setSelection(0);
            }
            else {
                mDiaryList.clear();
                groupList.clear();
                childList.clear();
                listView.setOnHeaderUpdateListener(null);
                listAdapter.notifyDataSetChanged();
            }

            // refreshTime is only taken from a 200 response.
            if ( statusCode == 200) {
                refreshTime = mAlbumBean.getData().getRefreshTime();
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                              String errorResponse) {
            // On failure, the current list is regrouped without draft checks, so the rows stay
            // visible.
            mPullToRefreshPinnedHeaderExpandableListView.onRefreshComplete();
            progressBar.setVisibility(View.GONE);
            if(mDiaryList!= null){
                DivideIntoGroups(mDiaryList, false);
            }else{
                groupList.clear();
                childList.clear();
                listView.setOnHeaderUpdateListener(null);
                listAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public PicListWrapper parseJson(String src) {
            PicListWrapper bean = null;
            try {
                Gson gson = new Gson();
                bean = gson.fromJson(src, PicListWrapper.class);
                List<Diary> diaryList = bean.getData().getDiaryList();
                AlbumFragment.handleDiaryList(diaryList, bean.getData());
                mLock.lock();
                netDiaryNum = diaryList.size();
                mLock.unlock();
                mDataMerge.mergeDiaryData(diaryList,
                        MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyId());

                if (pageNumber == 1) {
                    BaseActivity activity = (BaseActivity) getActivity();
                    ACache mCache = BaseActivity.getmCache();
                    mCache.put(MainApplication.getInstance().getConfig().host + "picture/getPicList.do"+ "?familyId="
                            +MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyId(), src);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bean;
        }
    }

    /**
     * 下拉加载更多监听事件
     */
    private final class LoadMoreDataHandler extends
            CustomHttpResponseHandler<PicListWrapper> {

        /**
         * Load-more response. isSendRequest is cleared first, then set again in every end-of-data
         * case, so no further load-more is sent until a refresh resets it.
         */
        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              PicListWrapper mAlbumBean) {
            isSendRequest = false;
            mPullToRefreshPinnedHeaderExpandableListView.onRefreshComplete();

            // A null body and a non-zero ret are both treated as the end of the data.
            if (mAlbumBean == null) {
                isSendRequest = true;
                listView.haveNoMore();
                return;
            }
            String ret = mAlbumBean.getRet();
            if (!"0".equals(ret)) {
                isSendRequest = true;
                listView.haveNoMore();
                return;
            }
            if (mAlbumBean.getData().getDiaryList() == null || mAlbumBean.getData().getDiaryList().size() == 0) {
                isSendRequest = true;
                listView.haveNoMore();
            } else {
                // The current list goes through clearLocalDiaryData before the new page is
                // appended, and mergeDiaryData then runs on the combined list. This handler's
                // parseJson does no merging of its own.
                mDataMerge.clearLocalDiaryData(mDiaryList);
                mDiaryList.addAll(mAlbumBean.getData().getDiaryList());
                mDataMerge.mergeDiaryData(mDiaryList,
                        MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyId());
                DivideIntoGroups(mDiaryList, true);
                // A full page stops the loading footer so the next fling can load again; a short
                // page ends paging.
                if(mAlbumBean.getData().getDiaryList().size()==PAGE_NUM){
                    listView.stopLoadMore();
                }else if(mAlbumBean.getData().getDiaryList().size()<PAGE_NUM){
                    isSendRequest = true;
                    listView.haveNoMore();
                }
            }

            if (statusCode == 200) {
                // Here refreshTime goes to the application store under server_refreshTime, and the
                // refreshTime field stays unchanged.
                MainApplication.getInstance().putString("server_refreshTime", mAlbumBean.getData().getRefreshTime());
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                              String errorResponse) {

            // Failure clears the pending flag and stops the footer, so a later fling can try
            // again.
            isSendRequest = false;
            mPullToRefreshPinnedHeaderExpandableListView.onRefreshComplete();
            listView.stopLoadMore();
        }

        @Override
        public PicListWrapper parseJson(String src) {
            PicListWrapper bean = null;
            try {

                Gson gson = new Gson();
                bean = gson.fromJson(src, PicListWrapper.class);
                List<Diary> diaryList = bean.getData().getDiaryList();
                handleDiaryList(diaryList, bean.getData());
                for (Diary item : diaryList) {
                    long timestamp = item.getDiaryDateStamp();
                    item.setDiaryDateStamp(timestamp);
                }
                mLock.lock();
                netDiaryNum += diaryList.size();
                mLock.unlock();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bean;
        }
    }

    /**
     * 根据宝宝生日计算每条日记对应的宝宝年龄
     * @param diaryList 相册日记列表
     */
    public static void handleDiaryList(List<Diary> diaryList, PicList data) {
        // Sets each diary's livingTime to the baby's age on the diary date, as years, months and
        // days, with zero parts left out. A diary is skipped when the response has no birthday
        // text or its milliseconds are 0, which leaves its livingTime as it was.
        for (Diary item : diaryList) {
            long timestamp = item.getDiaryDateStamp();
            item.setDiaryDateStamp(timestamp);
            Calendar diaryCalendar = Calendar.getInstance();
            diaryCalendar.setTimeInMillis(timestamp);

            if (!(TextUtils.isEmpty(data.getBabyBirthday())) && data.getBirthdayMillionSeconds() != 0) {
                long birthdayStamp = data.getBirthdayMillionSeconds();
                Calendar birthdayCalendar = Calendar.getInstance();
                birthdayCalendar.setTimeInMillis(birthdayStamp);
                // Differences are taken field by field and then borrowed. Birth on day 20 and a
                // diary on day 5 two months later in the same year gives day -15 and month 2. The
                // borrow makes month 1 and adds the length of the month before the diary's month,
                // 30 for a 30-day month, giving 15 days.
                int day = diaryCalendar.get(Calendar.DAY_OF_MONTH)
                        - birthdayCalendar.get(Calendar.DAY_OF_MONTH);
                int month = diaryCalendar.get(Calendar.MONTH)
                        - birthdayCalendar.get(Calendar.MONTH);
                int year = diaryCalendar.get(Calendar.YEAR)
                        - birthdayCalendar.get(Calendar.YEAR);
                String livingYear = "";
                String livingMonth = "";
                String livingDay = "";
                if (day < 0) {
                    month--;
                    // diaryCalendar moves back one month, so getActualMaximum gives the length of
                    // the month before the diary's month.
                    diaryCalendar.add(Calendar.MONTH, -1);
                    // 一个月的实际天数
                    day += diaryCalendar
                            .getActualMaximum(Calendar.DAY_OF_MONTH);
                }
                if (month < 0) {
                    // A negative month borrows a year: diary month index 1 against birth month
                    // index 10 gives -9, which becomes 3, and the year is lowered by one.
                    month = (month + 12) % 12;
                    year--;
                }
                if (year > 0) {
                    livingYear = year + "岁";
                }
                if (month > 0) {
                    livingMonth = month + "个月";
                }

                if (day > 0) {
                    livingDay = day + "天";
                }
                String living = "";
                // 刚出生计算年月日小于0
                if (year < 0 || month < 0 || day < 0) {
                    living = "";
                } else {
                    living = livingYear + livingMonth + livingDay;
                }
                item.setLivingTime(living);
            }// 无宝宝生日

        }
    }

    @Override
    public void onDestroyView() {
        // Tears down what initData and onActivityCreated started: the spinner, any loading dialog,
        // the scan task and two of the three receivers. The message receiver is released in
        // onDestroy.
        super.onDestroyView();
        progressBar.setVisibility(View.GONE);
        if (loadingDialog != null) {
            loadingDialog.cancel();
        }
        if (mScanTask != null) {
            mScanTask.cancel(true);
        }
        if (mUpdateReceiver != null) {
            getActivity().unregisterReceiver(mUpdateReceiver);
        }
        if(mFamilyUpdateReceiver != null){
            getActivity().unregisterReceiver(mFamilyUpdateReceiver);
        }
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v,
                                int groupPosition, long id) {
        // Returning true consumes group taps, so month groups cannot be collapsed.
        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {

        // Returns false; DivideIntoGroups later installs its own child listener, which opens the
        // detail screen.
        return false;
    }

    @Override
    public View getPinnedHeader() {
        // The pinned header uses the same layout as the group rows, stretched to full width.
        ViewGroup headerView = (ViewGroup) mInflater.inflate(
                R.layout.view_group_list_item, null);
        headerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return headerView;
    }

    @Override
    public void updatePinnedHeader(View headerView, int firstVisibleGroupPos) {
        // Nothing is shown when there are no groups or the list reports no visible group.
        if (listAdapter.getGroupCount() <= 0 || firstVisibleGroupPos < 0) {
            return;
        }
        Group firstVisibleGroup = (Group) listAdapter
                .getGroup(firstVisibleGroupPos);
        TextView textView1 = (TextView) headerView
                .findViewById(R.id.group1);
        TextView textView2 = (TextView) headerView
                .findViewById(R.id.group2);

        String string = firstVisibleGroup.getTitle();
        // Same title parsing as getGroupView: the year from characters 0 to 3, and the month from
        // characters 5 and 6 through chnMonths.
        int  monthInt = Integer.parseInt(string.substring(5, 7));

        textView2.setText(string.substring(0, 4));
        textView1.setText(""+chnMonths[monthInt]);
    }
    //把日记日期格式转为汉字
    private String[] chnMonths = {"零","一月","二月","三月","四月","五月","六月","七月","八月",
            "九月","十月","十一","十二"};


    /**
     * 按月分组
     */
    public void DivideIntoGroups(final List<Diary> orgdiarylist,boolean isNeedCheck) {
        // Rebuilds groupList and childList from mDiaryList; the parameter is used only for the
        // empty check, and every caller in this class passes mDiaryList. Diaries must be ordered
        // so that each year-month is contiguous. A month seen earlier but met again later is added
        // to whichever group is currently open.
        if(orgdiarylist.size()==0 || orgdiarylist == null){
            return ;
        }
        groupList.clear();
        childList.clear();
        listView.setOnHeaderUpdateListener(null);
        ArrayList<String> groupString = new ArrayList<String>();
        ArrayList<Diary> childTemp = new ArrayList<Diary>();
        for (final Diary dy : mDiaryList) {
            if(isNeedCheck){
                // The draft key combines the familyId of the diary's first picture and the diary's
                // date, so every diary reaching here needs at least one picture. A saved draft
                // overrides the text and, when the diary has an id, is sent to
                // diary/updateDiary.do. The draft is cleared only after a 0 ret, so it is sent
                // again on each checked regroup until accepted.
                final String localDiary="localDiary"+"?familyId="+dy.getList().get(0).getFamilyId()+"?diaryDate="+dy.getDiaryDateString();
                String content=MainApplication.getInstance().getString(localDiary,"");
                if(!TextUtils.isEmpty(content)){
                    dy.setDiaryContent(content);
                    if(!TextUtils.isEmpty(dy.getDiaryId())){
                        RequestParams params = new RequestParams();
                        params.put("diaryId", dy.getDiaryId());
                        params.put("diaryContent", content);
                        NetClient.get(
                                MainApplication.getInstance().getConfig().host
                                        + "diary/updateDiary.do", params,
                                new CustomHttpResponseHandler<SimpleWrapper>() {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers,
                                                          SimpleWrapper response) {
                                        if (statusCode == 200) {
                                            if ("0".equals(response.getRet())) {
                                                MainApplication.getInstance().clearString(localDiary);
                                            } else {
                                                displayToast(response.getMsg());
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers,Throwable throwable, String errorResponse) {
                                        Toast.makeText(getActivity(),R.string.net_error, Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public SimpleWrapper parseJson(String src) {
                                        SimpleWrapper wrapper = null;
                                        try {
                                            Gson gson = new Gson();
                                            wrapper = gson.<SimpleWrapper> fromJson(
                                                    src, SimpleWrapper.class);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        return wrapper;
                                    }
                                });
                    }
                }
            }

            // The first seven characters of the date, year and month, are the group key. Diaries
            // in months A, A, B yield group A with two children and group B with one: the first
            // child list is pushed when B starts, and the last one when the final diary is
            // reached.
            String dateString = dy.getDiaryDateString().substring(0, 7);
            if( groupString.size() == 0 ){
                groupString.add(dateString);
                childTemp.add(dy);
                // The last diary closes its group here, since no later month change will push
                // childTemp.
                if(mDiaryList.indexOf(dy) == mDiaryList.size()-1 ){
                    childList.add(childTemp);
                }
            }else if (groupString.size() > 0) {
                if( !groupString.contains(dateString) ){
                    groupString.add(dateString);
                    childList.add(childTemp);
                    childTemp = new ArrayList<Diary>();
                    childTemp.add(dy);
                    if(mDiaryList.indexOf(dy) == mDiaryList.size()-1 ){
                        childList.add(childTemp);
                    }
                }else {
                    childTemp.add(dy);
                    if(mDiaryList.indexOf(dy) == mDiaryList.size()-1 ){
                        childList.add(childTemp);
                    }
                }
            }
        }
        // Groups are created in first-seen order, matching childList, and all of them are
        // expanded.
        for (int i = 0; i < groupString.size(); i++) {
            Group group = new Group(groupString.get(i));
            groupList.add(group);
        }
        for (int i = 0; i < groupList.size(); i++) {
            listView.expandGroup(i);
        }
        listAdapter.notifyDataSetChanged();
        // Header updates and child taps are wired only when there is something to show.
        if (groupList.size() > 0 && childList.size() > 0) {
            listView.setOnHeaderUpdateListener(this);
            listView.setOnChildClickListener(new OnChildClickListener() {

                @Override
                public boolean onChildClick(ExpandableListView parent,
                                            View v, int groupPosition, int childPosition,
                                            long id) {
                    Diary diary = childList.get(groupPosition)
                            .get(childPosition);
                    Intent intent = new Intent(getActivity(),
                            AlbumItemActivity.class);
                    intent.putExtra("diary", diary);
                    // index is the diary's position in the flat mDiaryList, not its child
                    // position.
                    intent.putExtra("index",mDiaryList.indexOf(childList.get(groupPosition).get(childPosition)));
                    UITool.openWindow(getActivity(), intent,
                            R.anim.activity_slide_right_in,
                            R.anim.activity_slide_left_out);
                    return false;
                }
            });
        }
    }

    /**
     * Holds one row's views; each array of image slots lines up index for index with its array of
     * video markers.
     */
    static class ChildHolder {
        ImageView singleImg;// 单个图片
        ImageView twoImg1,twoImg2;// 双图
        ImageView[] twoimgs;
        ImageView threeImg1,threeImg2,threeImg3;// 三图片
        ImageView[] threeimgs;
        ImageView fourImg1,fourImg2,fourImg3,fourImg4;//四图片
        ImageView[] fourimgs;
        ImageView img1,img2, img3, img4, img5, img6;// 画廊方式,六图片
        ImageView[] imgs;

        //视频六图展示
        ImageView img1_video,img2_video, img3_video, img4_video, img5_video, img6_video;
        ImageView[] imgVideos;
        //视频单图展示
        ImageView singleImg_video;
        //视频双图展示
        ImageView twoImg1_video,twoImg2_video;
        ImageView[] twoimgVideos;
        //视频三图展示
        ImageView threeImg1_video,threeImg2_video,threeImg3_video;
        ImageView[] threeimgVideos;
        ///视频四图片展示
        ImageView fourImg1_video,fourImg2_video,fourImg3_video,fourImg4_video;
        ImageView[] fourimgVideos;

        TextView babyLifeText;// 宝宝生活
        TextView recordManText;// 记录人
        TextView moreText;
        TextView timeDayText;// 日期天
        TextView titleText;// 日记标题
        TextView shareText;//分享日记
        View editImg;// 编辑日记.
        LinearLayout galleryContainer;// 图片容器
        LinearLayout singleContainer;
        LinearLayout twoContainer;
        LinearLayout threeContainer;
        LinearLayout fourContainer;//四图片容器
        LinearLayout tailContainer;
        TextView commentDiaryText;//评论详情和个数
    }

    static class GroupHolder {
        TextView Textmonth;
        TextView Textyear;
    }

    /**
     * View holder for the tips strip, holding the single thumbnail view of each item.
     */
    private class hlistViewViewHolder {
        private ImageView mImage;
    }

    /**
     * 未上传图片提示的横向列表适配器
     */
    public class HorizontalListViewAdapter extends BaseAdapter {
        private Context mContext;
        private List<ImageDetailBean> imageList;
        private LayoutInflater mInflater;

        /**
         * More than 20 images keeps the first 19, since subList's end index is exclusive; 20 or
         * fewer are kept whole. subList is a view over the caller's list.
         */
        public HorizontalListViewAdapter(Context context, ArrayList<ImageDetailBean> imageList) {
            mContext = context;
            if (imageList.size() > 20) {
                this.imageList = imageList.subList(0, 19);
            } else if (imageList.size() <= 20) {
                this.imageList = imageList;
            }
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public Object getItem(int position) {
            // Items are identified by position; getView reads imageList directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            hlistViewViewHolder holder;
            if (convertView == null) {
                holder = new hlistViewViewHolder();
                convertView = mInflater.inflate(R.layout.view_ipload_image_tips_item, null);
                holder.mImage = (ImageView) convertView.findViewById(R.id.img_list_item);
                convertView.setTag(holder);
            } else {
                holder = (hlistViewViewHolder) convertView.getTag();
            }
            iLoader.displayImage("file://" + imageList.get(position).getImage(), holder.mImage,
                    imageOptionsFade56);
            return convertView;
        }
    }

    /**
     * The page shown by the empty-state pager. NavPageChangeListener and ViewPagerTask write it,
     * and handler reads it.
     */
    private int currentItem;
    private View friendShareBtn;
    private View quanziShareBtn;
    private View weixinShareBtn;
    private View weiboShareBtn;
    private View closeShare;
    /**
     * Banner area whose background updateHeadIcon replaces with the blurred family icon or the
     * default bitmap.
     */
    private LinearLayout stickBackGround;
    private PopupWindow sharePop;
    private View popView;
    private Bitmap bitmap;//默认背景色图片
    @Override
    public boolean giveUpTouchEvent(MotionEvent event) {
        // StickyLayout may take the touch only when the list is at its very top: position 0 is
        // first and its child's top is not above the list. With no child views, the method returns
        // false.
        if (listView.getFirstVisiblePosition() == 0) {
            View view = listView.getChildAt(0);
            if (view != null && view.getTop() >= 0) {
                return true;
            }
        }
        return false;
    }

    private UpdateMsgNumListener mListener;
    /**
     * Same guards and request as the installed last-item listener: no pending request, last row
     * seen, and last scroll a fling.
     */
    @Override
    public void onLoadMore() {
        if (!isSendRequest && isLastRow
                && mScrollState == OnScrollListener.SCROLL_STATE_FLING) {
            RequestParams params = new RequestParams();
            params.put("familyId",MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyId());
            pageNumber++;
            params.put("pageNo", pageNumber);
            params.put("pageCnt", PAGE_NUM);
            NetClient.get(MainApplication.getInstance().getConfig().host
                            + "picture/getPicList.do", params,
                    new LoadMoreDataHandler());
            isLastRow = false;
            isSendRequest = true;
        }
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (UpdateMsgNumListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implementOnArticleSelectedListener");
        }
    }
    /**
     * 消息提醒条数
     * @param num
     */
    public void showMsgNum(int num) {
        // Keeps the count for the message screen and shows the badge; hideMsgNum hides the badge
        // but keeps the count.
        this.msgNum=num;
        messageNum.setVisibility(View.VISIBLE);
    }
    public void hideMsgNum() {
        messageNum.setVisibility(View.GONE);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The message receiver registered in initData is released here, later than the other two.
        if(upmsgreceiver!=null)
            getActivity().unregisterReceiver(upmsgreceiver);
    }

    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onStop() {
        super.onStop();
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        //序列化数据
        super.onSaveInstanceState(outState);
        // Stores the current user as a Serializable under the key user.
        outState.putSerializable("user", MainApplication.getInstance().getUser_2());

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 50 matches the one MessageClickListener uses. A result of 50 updates the
        // badge from allmsgcount, and data must then be non-null.
        if(requestCode==50){//从消息界面返回更新数据
            switch (resultCode) {
                case 50:
                    int msgaccount=data.getIntExtra("allmsgcount", 0);
                    //更新数据，和红点数据
                    if(msgaccount>0)
                        showMsgNum(msgaccount);
                    else
                        hideMsgNum();
                    break;

                default:
                    break;
            }
        }
        LogBabyShow.d("AlbumFragment3requestCode="+requestCode+";resultCode="+resultCode);
    }

    /**
     * 消息数更新与未登录处理
     */
    public class UpdateMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A true "00005" extra means the session is gone: message polling stops and login
            // opens with CLEAR_TOP. Otherwise the badge follows the new comments and likes
            // that GetNewMsgService sends.
            boolean nologin = intent.getBooleanExtra("00005", false);
            if (nologin) {
                Intent stopintent = new Intent(getActivity(), GetNewMsgService.class);
                getActivity().stopService(stopintent);
                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(loginIntent);
            } else {
                int num = intent.getIntExtra("commentcount", 0) + intent.getIntExtra("praisecount", 0);
                if (num > 0) {
                    messageNum.setVisibility(View.VISIBLE);
                    ((HomeActivity) getActivity()).showMsgNum();
                } else {
                    messageNum.setVisibility(View.GONE);
                    // 只有反馈回复时，“我的”页签的小红点仍要显示
                    if (intent.getIntExtra("feedBackcount", 0) <= 0)
                        ((HomeActivity) getActivity()).hideMsgNum();
                }
            }
        }
    }

    /**
     * 广播更新其他分组
     */
    private final class UpdateReceiver extends BroadcastReceiver {

        /**
         * Each broadcast type either patches one diary in place or reloads page one. diary_update
         * and diaryComment_update use the index extra as a position in mDiaryList and ignore it
         * when it is missing or out of range; uploadTaskChanged does nothing.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("type");
            if ("diary_update".equals(type)) {
                int index = intent.getIntExtra("index", -1);
                if ((index < 0) || (index >= mDiaryList.size())) {
                    return;
                }
                Diary updateDiary = mDiaryList.get(index);
                String diaryContent = intent.getStringExtra("content");
                updateDiary.setDiaryContent(diaryContent);
                String updateName = intent.getStringExtra("updateName");
                updateDiary.setUpdateName(updateName);
                listAdapter.notifyDataSetChanged();
            } else if ("delete_picture".equals(type)) {
                refreshListDataRequest();
            } else if ("refresh".equals(type)) {
                refreshListDataRequest();
            } else if ("uploadComplete".equals(type)) {//上传完成请求列表接口
                refreshListDataRequest();
            } else if ("uploadCancel".equals(type)) {
                refreshListDataRequest();
            } else if ("uploadTaskChanged".equals(type)) {

            } else if ("diaryComment_update".equals(type)){//评论更新
                int index = intent.getIntExtra("index", -1);
                if ((index < 0) || (index >= mDiaryList.size())) {
                    return;
                }
                Diary updateDiary = mDiaryList.get(index);
                // A missing count extra keeps the current count.
                int count=intent.getIntExtra("count", updateDiary.getDiaryCommentCount());
                updateDiary.setDiaryCommentCount(count);

                listAdapter.notifyDataSetChanged();
            }else if("album_item_update".equals(type)){
                refreshListDataRequest();
            }
        }
    }
    private final class FamilyUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("change_family")){
                // With isNeedRefreshPic, the album reloads page one for the new family. Without
                // it, the family menu is told to refresh and only the header is rebuilt.
                boolean isNeedRefreshPic = intent.getBooleanExtra("isNeedRefreshPic", false);
                if(isNeedRefreshPic){
                    changeFamilyClick(true);
                }else{
                    initFamilyPopWindow();
                    changeFamilyClick(false);
                }
            }else if(intent.getAction().equals("update_familylist")){
                // Family list changes elsewhere trigger a fresh family-list request, which in turn
                // rebuilds the header.
                sendFamilyListRequest();
            }else if(intent.getAction().equals("upload_image_progress_update")){
                String type = intent.getStringExtra("type");
                long total=intent.getLongExtra("total", 100);
                long current=intent.getLongExtra("current", 0);
                int photoTotal=intent.getIntExtra("totalPics", 0);
                intent.getIntExtra("uploadPics", 0);

                // A hidden bar is shown again only if TaskList still has tasks under 100 percent,
                // using the same test as showProgressView.
                if(uploadProgressBar.getVisibility() != View.VISIBLE){
                    float temp = (float)TaskList.currentProgress/TaskList.totalSize*100;
                    int showProgress = (int)temp;
                    if(TaskList.getTaskNum() > 0 && showProgress < 100){
                        uploadProgressBar.setVisibility(View.VISIBLE);
                        addFamilyBtn.setVisibility(View.GONE);
                        uploadTextView.setVisibility(View.VISIBLE);
                    }
                }
                // Percent from the broadcast extras: current 30 of total 120 gives 25. Missing
                // extras default total to 100 and current to 0.
                float temp = (float)current/total*100;
                int showProgress = (int)temp;
                uploadProgressBar.setProgress(showProgress);
                String info = "";
                if(TaskList.getPause() || TaskList.getForcePause()){
                    info = context.getString(R.string.upload_images_info_wait_album,photoTotal);
                }else if(!TaskList.getPause() && !TaskList.getForcePause()){
                    info = context.getString(R.string.upload_images_info_album,photoTotal);
                }
                uploadTextView.setText(info);
                // complete and cancel hide the bar and bring back the add-family button. pause and
                // forcePause show the waiting text. resume shows the running text with
                // TaskList.photoTotal instead of the extra.
                if ("complete".equals(type) || "cancel".equals(type)) {
                    uploadProgressBar.setVisibility(View.GONE);
                    addFamilyBtn.setVisibility(View.VISIBLE);
                    uploadTextView.setVisibility(View.GONE);
                } else if ("pause".equals(type)) {
                    info = context.getString(R.string.upload_images_info_wait_album, photoTotal);
                    uploadTextView.setText(info);
                } else if ("forcePause".equals(type)) {
                    info = context.getString(R.string.upload_images_info_wait_album, photoTotal);
                    uploadTextView.setText(info);
                } else if ("resume".equals(type)) {
                    uploadTextView.setText(context.getString(R.string.upload_images_info_album, TaskList.photoTotal));
                }
            }
        }
    }

    //切换家庭
    private void changeFamilyClick(boolean isClick){
        // true reloads from page one with refreshTime cleared and the spinner shown; in either
        // case the header is rebuilt.
        if(isClick){
            pageNumber = 1;
            refreshTime = "";
            sendAblumRequest(isClick);//刷新界面
        }
        updateHeadIcon();
    }

    /**
     * Builds share text for a diary and opens ShareActivity. The content is the diary text or,
     * when that is empty, a name plus one of three phrases; the title is the same name plus a
     * matching title phrase, then the month and day. The name is the first baby's when there is
     * exactly one baby, else the family's. The diary needs at least one picture for the icon and
     * image URLs.
     */
    private void gotoShare(Diary diary){
        //跳转到分享
        StringBuffer shareTitle=new StringBuffer();
        StringBuffer shareContent= new StringBuffer();

        String diaryContent = diary.getDiaryContent();
        if(diaryContent!=null){
            shareContent.append(diaryContent);
        }
        int[] sharepic_note={R.string.sharepiclist_details,
                R.string.sharepiclist_details2,
                R.string.sharepiclist_details3};
        int[] sharepic2_note={R.string.sharepiclist_details4,
                R.string.sharepiclist_details5,
                R.string.sharepiclist_details6};
        // One random index from 0 to 2 picks both the content phrase and the title phrase, so they
        // stay paired.
        int rndNumber = new Random().nextInt(sharepic_note.length);
        String familyid =MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyName();
        String babyidString="";
        if(babies.size()>0){
            babyidString=babies.get(0).getBabyName();
        }

        //标题
        int[] diarynote={R.string.sharepiclist_title1,
                R.string.sharepiclist_title2,
                R.string.sharepiclist_title3};
        int[] diarynote2={R.string.sharepiclist_title4,
                R.string.sharepiclist_title5,
                R.string.sharepiclist_title6};

        if(1==babies.size()){
            if(TextUtils.isEmpty(shareContent.toString())){
                shareContent.append(babyidString);
                shareContent.append(getString(sharepic_note[rndNumber]));
            }
            shareTitle.append(babyidString);
            shareTitle.append(getString(diarynote[rndNumber]));
        }else{
            if(TextUtils.isEmpty(shareContent.toString())){
                shareContent.append(familyid);
                shareContent.append(getString(sharepic2_note[rndNumber]));
            }
            shareTitle.append(familyid);
            shareTitle.append(getString(diarynote2[rndNumber]));
        }
        String diarytime= diary.getDiaryDateString();
        // A date that splits on dashes into three parts adds its month and day to the title; fewer
        // parts add nothing.
        String [] time =diarytime.split("-");
        if(time.length>2){
            String year=time[0];
            String month=time[1];
            String day=time[2];
            shareTitle.append(month);
            shareTitle.append("月");
            shareTitle.append(day);
            shareTitle.append("日");
        }

        ShareBean shareBean=new ShareBean();
        shareBean.shareTitle=shareTitle.toString();//分享标题
        shareBean.shareWxContent=shareContent.toString();//分享内容
        shareBean.shareIconUrl=diary.getList().get(0).getThubmnailUrl();//分享缩略图
        shareBean.shareBitmapUrl=diary.getList().get(0).getRpicUrl();

        Intent intent = new Intent(getActivity(),ShareActivity.class);
        intent.putExtra("sharefrom", 46);
        intent.putExtra("sharbean", shareBean);
        intent.putExtra("isSharePic", false);
        intent.putExtra("sharepicId", diary.getDiaryId());
        intent.putExtra("shareType", "1");
        intent.putExtra("picture", (Serializable)diary.getList().get(0));
        startActivity(intent);
    }

    /**
     * Message 0 moves the empty-state pager to currentItem on the thread that created this
     * handler.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    viewPager.setCurrentItem(currentItem);
                default:
                    break;
            }
        }
    };
}
