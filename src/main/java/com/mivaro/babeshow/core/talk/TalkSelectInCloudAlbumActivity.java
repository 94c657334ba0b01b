/*
 * Lets the user pick pictures and videos from the current family's cloud album for a talk post.
 * The picks are capped at nine items, and that count also includes local selections and the two
 * talk screens' pending upload lists. Album pages come from picture/getPicListAblum.do and are
 * flattened into a grid with one header per date, which supports pull-down refresh and pull-up
 * paging. Selection state lives in selectList, in each AlbumData.selected flag and in per-date
 * head records, and the handler copies selectList into MainApplication's result list. On confirm,
 * selected cloud items and selected local record items become UploadBeans, and control returns to
 * the calling talk screen.
 */
package com.mivaro.babeshow.core.talk;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.album.model.AlbumImagesData;
import com.mivaro.babeshow.core.album.model.ImportImageItem;
import com.mivaro.babeshow.core.album.model.PicListAblum;
import com.mivaro.babeshow.core.album.model.SelectRecord;
import com.mivaro.babeshow.core.album.ui.ImportImageView;
import com.mivaro.babeshow.core.album.ui.StickyGridHeadersGridView;
import com.mivaro.babeshow.core.album.ui.StickyGridHeadersSimpleAdapter;
import com.mivaro.babeshow.core.album.utils.ImageUtils;
import com.mivaro.babeshow.core.babyshow.activity.CloudImageDetailctivity;
import com.mivaro.babeshow.core.babyshow.activity.CreatAlbumActivity;
import com.mivaro.babeshow.core.editimage.utils.BitmapUtils;
import com.mivaro.babeshow.core.home.model.UploadBean;
import com.mivaro.babeshow.core.home.model.UploadData;
import com.mivaro.babeshow.core.localalbum.activity.PostPhotoActivity;
import com.mivaro.babeshow.core.netcache.ACache;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;
import com.mivaro.babeshow.utils.DataUtils;
import com.mivaro.babeshow.utils.FileUtils;
import com.mivaro.babeshow.utils.LogBabyShow;
import com.mivaro.babeshow.utils.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import lib.UILExtra.ScaleInBitmapDisplayer;
import lib.niftymodaldialogeffects.Effectstype;
import lib.niftymodaldialogeffects.NiftyDialogBuilder;
import lib.pullrefresh.PullToRefreshBase;
import lib.pullrefresh.PullToRefreshStickyGridHeaderGridView;

import org.apache.http.Header;

/**
 * Any selection change has to keep four things in step: selectList, AlbumData.selected, data's
 * head record for the date, and the checkboxes currently bound. Most paths change one of them and
 * then let the handler or refreshView bring the others up to date.
 */
public class TalkSelectInCloudAlbumActivity extends BaseActivity {

	public static final String TAG = "TalkSelectInCloudAlbumActivity";
	public static final String SELECTED_IMAGS = "selected_cloud_images";
    public static final int SELECT_MAX_COUNT = 9;
	public static final String DOWNLOAD_FILE_PREFIX = "download_";
	/**
	 * These are compared against actionType, which is read from the "type" extra. In this class
	 * only TYPE_SELECT_CROPYJ_IMG is tested, in downLoad.
	 */
	public static final int TYPE_SELECT_HEAD = 0X07;
	public static final int TYPE_SELECT_MODEL_PIC = 0X0B;
	public static final int TYPE_SELECT_CROPYJ_IMG = 0X0C;
	/**
	 * Incremented by download callbacks and by compressHandleImg, which LoadImageTask runs on a
	 * background thread, hence the atomic type. goToCreateAlbum compares compressCount plus
	 * downloadCount with the size of the result list.
	 */
	private AtomicInteger downloadCount = new AtomicInteger(0);
	private int downloadNum = 0;
	private AtomicInteger compressCount = new AtomicInteger(0);
	private int compressNum = 0;
	// 当前被选中的查看图片
	private PicListAblum.AlbumData selecAlbumData;
	private ImageLoader imageLoader;
	public AlbumAdapter albumAdapter;
	public DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.considerExifParams(true)
			.displayer(new ScaleInBitmapDisplayer(200, true, true, false))
			.cacheInMemory(true).cacheOnDisk(true)
			.showImageOnLoading(R.drawable.bg_zhanweitu1)
			.build();
	
	private LayoutInflater mInflater;
	private View backBtn;
	private Button confirmBtn;
	private TextView selectedText;
	/**
	 * Passed as the second format argument of R.string.selected_image in updateSelectedText.
	 * Nothing in this class changes it from "1".
	 */
	private String total = "1";
	private int selectedNum = 0;
	private View localAlbum;
	private RelativeLayout createBtn;

	private Dialog loadingDialog;
	private Dialog dialog;
	// 取消按钮关闭事件
	private LocalClick mCancleClick;
	private CloseClick mCloseClick;
	private PullToRefreshStickyGridHeaderGridView mPullToRefreshStickyGridHeaderGridView;
	private StickyGridHeadersGridView mStickyGridHeaderGridView;
	public SelecteCloudPicReceiver mSelecteCloudPicReceiver;
	protected TalkSelectInCloudAlbumActivity mContext;
	/**
	 * These fields are static, so the paging cursor outlives a single instance. onDestroy resets
	 * pageNo to 1 but leaves refreshTime and canLoadMore as they were.
	 */
	public static int pageNo = 1;
	/**
	 * Page size counted in day groups (DiaryList), not in pictures. A response with at least this
	 * many groups is taken to mean another page may exist.
	 */
	public static final int pageCnt = 5;
	public static String refreshTime = "";
	public static boolean canLoadMore = false;
	private View listEmptyView;
	private File imageFile;
	private Boolean isComeFromAddTalkActivity = false;
	private Boolean isComeFromTalkDetailActivity = false;
	private List<UploadBean> uploadFileList = new ArrayList<UploadBean>();
	private RelativeLayout llBottomMultipy;
	private LinearLayout containner;
	private TextView mTvSelectNum;
	/**
	 * The server's day groups, in order. mAlbumDataList on the next line is their flattened
	 * concatenation and backs the adapter, so adapter positions follow group order.
	 */
	private ArrayList<PicListAblum.DiaryList> mDiaryList = new ArrayList<PicListAblum.DiaryList>();
	private ArrayList<PicListAblum.AlbumData> mAlbumDataList = new ArrayList<PicListAblum.AlbumData>();
	private ArrayList<ImportImageItem> resultListCreate = new ArrayList<ImportImageItem>();
	/**
	 * Rebuilt by addToAlbumDataList from mAlbumDataList. Its getMap() gives the items of one date
	 * string, and getHeadRecord() holds each date's "all selected" flag.
	 */
	private AlbumImagesData data;
	public boolean isPullToRefresh = false;
	/**
	 * Keyed by the recycled CheckBox of each grid cell. getView re-points an entry at the newly
	 * bound item every time, so the map holds one entry per cell view rather than one per picture.
	 */
	private HashMap<CheckBox, PicListAblum.AlbumData> checkBoxMap = new HashMap<CheckBox, PicListAblum.AlbumData>();
	private HashMap<CheckBox, ImportImageView> checkBoxImageViewMap = new HashMap<CheckBox, ImportImageView>();
	private Intent toDetailIntent = new Intent();
	/**
	 * Replaced in getType by the list MainApplication returns from getResultList. The handler
	 * writes it back after each change.
	 */
	private ArrayList<ImportImageItem> selectList = new ArrayList<ImportImageItem>();
	/**
	 * Counted once in onCreate from MainApplication's selected record. It is added into every cap
	 * check and into the count shown on the bottom strip.
	 */
	private int talkNativeSelectNum;
	private boolean isDataNull = false;
	/**
	 * Message codes for handler. CHECKED_SELECT and UNCHECKED_SELECT carry an AlbumData,
	 * DEL_SELECT carries an ImportImageItem, and the others carry nothing.
	 */
	static final int CHANGE_SELECT = 3;
	static final int DEL_SELECT = 4;
	public static final int CHECKED_SELECT = 5;
	public static final int UNCHECKED_SELECT = 6;
	static final int FRESH = 7;
	/**
	 * Combined cap over cloud picks, local picks and both talk screens' uploadList. Both
	 * CheckBoxListener and HeadSelectClick test against it.
	 */
	public static final int TALK_MAX_SIZE = 9;

	public DisplayImageOptions imageOptionsFadeSmallImage = new DisplayImageOptions.Builder()
			.considerExifParams(true)
			 .cacheInMemory(true).cacheOnDisk(true)
			.showImageOnLoading(R.drawable.bg_zhanweitu1)
			.build();

	/**
	 * The order matters here. The native count must exist before getType calls setSelect2View, and
	 * initView must run first because setSelect2View uses containner and the count label. The
	 * album request goes out last.
	 */
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_talk_ablum_select);
		getNativeSelectedMun();
		imageLoader = ImageLoader.getInstance();
		initView();
		registerReciver();
		getType();
		getPicListAblum();
	}
	
	/**
	 * Adds onto the field instead of assigning it, so it is meant to run once per instance. With a
	 * record holding three items of which two are selected, the count becomes 2.
	 */
	private void getNativeSelectedMun() {
		List<ImportImageItem> uploadData0 = MainApplication.getInstance().getmSelectedRecord().getList();
		int len = uploadData0.size();
		for (int i = 0;i<len;i++) {
			ImportImageItem item = uploadData0.get(i);
			if (item.selected){
				talkNativeSelectNum++;
			}	
		}
	}
	
	/**
	 * The page-start call here and the page-end call in onPause must use the same page name so the
	 * statistics service can pair them.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "话题选择云相册图片页");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "话题选择云相册图片页");
	}

	/**
	 * Listens for "broadcast_yj_imgs". On API 33 and above the receiver is registered with
	 * RECEIVER_NOT_EXPORTED, so broadcasts from other apps are not delivered. It is unregistered
	 * in onDestroy.
	 */
	private void registerReciver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("broadcast_yj_imgs");
		mSelecteCloudPicReceiver = new SelecteCloudPicReceiver();
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mSelecteCloudPicReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mSelecteCloudPicReceiver, filter);
		}
	}

	/**
	 * The "comefrom" extra picks which talk screen uploadImages opens, and the "type" extra
	 * becomes actionType, defaulting to -1. The screen also adopts the shared result list as its
	 * selection and draws the bottom strip.
	 */
	private void getType() {
		String comeFromActivity = getIntent().getStringExtra("comefrom");
		if ("AddTalkActivity".equals(comeFromActivity)) {							//判断是否来自addTalkActivity 
			isComeFromAddTalkActivity = true;
		} else if ("TalkDetailActivity".equals(comeFromActivity)) {
			isComeFromTalkDetailActivity = true;
		}
		actionType = getIntent().getIntExtra("type", -1);
		selectList = MainApplication.getInstance().getResultList();
		setSelect2View();
	}

	private int actionType;

	/**
	 * Rebuilds the bottom strip of thumbnails from scratch on every call. The count label shows
	 * cloud picks plus the native count: two cloud picks and three local picks display "5".
	 */
	private void setSelect2View() {
		containner.removeAllViews();
		// The bar is made visible in both branches. Only the count label is hidden, and only when
		// nothing at all is selected.
		if (selectList.size() <= 0 && talkNativeSelectNum <= 0) {
			llBottomMultipy.setVisibility(View.VISIBLE);
			mTvSelectNum.setVisibility(View.GONE);
		} else {
			llBottomMultipy.setVisibility(View.VISIBLE);
			mTvSelectNum.setVisibility(View.VISIBLE);
			mTvSelectNum.setText(""+(selectList.size() + talkNativeSelectNum));
			DisplayMetrics display = new DisplayMetrics();
			int width = this.getResources().getDisplayMetrics().widthPixels;
			int len = selectList.size();
			for (int i=0;i<len;i++) {
				View subView = LayoutInflater.from(getApplicationContext()).
							inflate(R.layout.view_multipy_select_item, null);
				// Each thumbnail is a square one fifth of the screen width, so a 1080-pixel-wide
				// screen gives 216 by 216 cells.
				subView.setLayoutParams(new RelativeLayout.LayoutParams(width / 5, width / 5));
				ImageView img = (ImageView) subView.findViewById(R.id.img_icon);
				final ImageView imgDel = (ImageView) subView.findViewById(R.id.img_del);
				RelativeLayout.LayoutParams layoutParams =(RelativeLayout.LayoutParams)img.getLayoutParams();
				layoutParams.setMargins(10, 0, 10, 0);
				img.setLayoutParams(layoutParams);
				containner.addView(subView);
				String familyIcon = selectList.get(i).getImage();
				if (selectList.get(i).getSize() == null) {
					ImageLoader.getInstance().displayImage(familyIcon, img, imageOptions);
				} else {
					ImageLoader.getInstance().displayImage("file://" + familyIcon, img, imageOptions);
				}
				// The item is stored on the delete icon so the confirm dialog acts on the
				// thumbnail that was tapped, even though the listener is created inside the loop.
				imgDel.setTag(R.id.img_del, selectList.get(i));
				imgDel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						final ImportImageItem imageItem = (ImportImageItem)imgDel.getTag(R.id.img_del);
						String messgae = "是否确定删除该照片？";
						final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(TalkSelectInCloudAlbumActivity.this);
						dialogBuilder.withButton1Text("确定").withButton2Text("取消")
								.withMessage(messgae).withEffect(Effectstype.RotateBottom)
								.withDuration(200)
								.setButton1Click(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										dialogBuilder.dismiss();
										// The grid and the lists are not changed here. DEL_SELECT
										// in the handler clears the matching album item, the day
										// header, selectList and the local record.
										imageItem.selected = false;
										Message messgae = new Message();
										messgae.what = DEL_SELECT;
										messgae.obj = imageItem;
										handler.sendMessage(messgae);
									}
								})
								.setButton2Click(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										dialogBuilder.dismiss();
									}
								}).show();

						
					}
				});
			}
		}
	}
	
	/**
	 * Created without a Looper argument, so it binds to the thread that builds the activity and
	 * all cases run there. Each selection case writes selectList back to MainApplication and
	 * redraws the strip.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			ImportImageItem delItem;
			PicListAblum.AlbumData seleData;
			ImportImageItem tmpCheckedItem;
			PicListAblum.AlbumData unseleData;
			int what = msg.what;
			switch (what) {
			// Posted after a pull-down refresh has replaced the data. It recomputes every day
			// header from the selected flags before the grid redraws.
			case FRESH:
				refrshCheck();
				albumAdapter.notifyDataSetChanged();
				break;
			case CHANGE_SELECT:
				MainApplication.getInstance().setResultList(selectList);
				setSelect2View();
				break;
			// Finds the album item by building a probe ImportImageItem the same way CHECKED_SELECT
			// builds its items, so the match depends on ImportImageItem.equals. Long.valueOf
			// requires picId to be numeric.
			case DEL_SELECT:
				delItem = (ImportImageItem)msg.obj;
				List<PicListAblum.AlbumData> list = data.getList();
				for (int j=0;j<list.size();j++) {
						ImportImageItem item = new ImportImageItem();
						item.setImage(list.get(j).cpicUrl);
						item.setDateTaken(Long.valueOf(list.get(j).picId));
					if (item.equals(delItem)) {
						item.selected = false;
						list.get(j).selected = false;
						// A day that loses one item can no longer be fully selected, so its header
						// flag is cleared using the deleted item's time string.
						data.getHeadRecord().put(delItem.getTimeStr(), false);
						break;
					}
				}
				selectList.remove(delItem);
				// A folder id or a size marks an item that came from local selection, so it must
				// also leave the shared record. Otherwise uploadImages would still send it.
				if (delItem.getFolderId()!= null || delItem.getSize()!=null) {
					SelectRecord selectRecord = MainApplication.getInstance().getmSelectedRecord(); 
					selectRecord.removeItem(delItem.getImage());
				} 
				refrshCheck();
				MainApplication.getInstance().setResultList(selectList);
				setSelect2View();
				albumAdapter.notifyDataSetChanged();
				break;
			// The contains test keeps a picture from entering selectList twice when the same check
			// arrives again, for example after a recycled checkbox is rebound.
			case CHECKED_SELECT:
				seleData = (PicListAblum.AlbumData)msg.obj;
				tmpCheckedItem = new ImportImageItem();
				tmpCheckedItem.setImage(seleData.cpicUrl);
				tmpCheckedItem.setDateTaken(Long.valueOf(seleData.picId));
				if (!selectList.contains(tmpCheckedItem)) {
						selectList.add(tmpCheckedItem);
				}
				LogBabyShow.d("---------------------"+selectList.size());
				MainApplication.getInstance().setResultList(selectList);
				setSelect2View();
				break;
			case UNCHECKED_SELECT:
				unseleData = (PicListAblum.AlbumData)msg.obj;
				tmpCheckedItem = new ImportImageItem();
				tmpCheckedItem.setImage(unseleData.cpicUrl);
				tmpCheckedItem.setDateTaken(Long.valueOf(unseleData.picId));
				if (selectList.contains(tmpCheckedItem)) {
					selectList.remove(tmpCheckedItem);
				}
				MainApplication.getInstance().setResultList(selectList);
				setSelect2View();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Loads the page given by pageNo and refreshTime. GetPicListAblumHandler replaces the whole
	 * list with the result and is also the path that caches the response.
	 */
	private void getPicListAblum() {
		RequestParams params = new RequestParams();
		params.add("familyId", MainApplication.getInstance().getUser_2().getCurrentFamily()
				.getFamilyId());
		params.put("pageNo", pageNo);
		params.put("pageCnt", pageCnt);
		params.add("refreshTime", refreshTime);
		params.put("isVideo", 1);
		NetClient.get(MainApplication.getInstance()
				.getConfig().host + "picture/getPicListAblum.do", params,
				new GetPicListAblumHandler());
	}

	/**
	 * Sends the same request, but GetPullPicListAblumHandler appends the page to the existing
	 * groups instead of replacing them.
	 */
	private void getPullPicListAblum() {
		RequestParams params = new RequestParams();
		params.add("familyId", MainApplication.getInstance().getUser_2().getCurrentFamily()
				.getFamilyId());
		params.put("pageNo", pageNo);
		params.put("pageCnt", pageCnt);
		params.add("refreshTime", refreshTime);
		params.put("isVideo", 1);
		NetClient.get(MainApplication.getInstance()
				.getConfig().host + "picture/getPicListAblum.do", params,
				new GetPullPicListAblumHandler());
	}

	/**
	 * Rebuilds the flat adapter list from all groups in order and replaces data with a new
	 * AlbumImagesData. Date maps and head records therefore come from the new instance after every
	 * page.
	 */
	private void addToAlbumDataList(ArrayList<PicListAblum.DiaryList> mDiaryList) {
		mAlbumDataList.clear();
		for (PicListAblum.DiaryList dy : mDiaryList) {
			mAlbumDataList.addAll(dy.getList());
		}
		data = new AlbumImagesData(mAlbumDataList, null);
	}

	/**
	 * For every item it counts the selected entries of that item's date and marks the date as all
	 * selected when the count reaches the day's size. A day with three items and three selected
	 * becomes true, and with two selected it becomes false. A day with n items is recomputed n
	 * times with the same result.
	 */
	private void refrshCheck() {
		if (data != null && data.getList() != null) {
			List<PicListAblum.AlbumData> datalist = data.getList();
			for (int j = 0; j < datalist.size(); j++) {
				String timeStr = datalist.get(j).getPicDateString();
				int selectNum = 0;
				List<PicListAblum.AlbumData> subList = data.getMap().get(timeStr);
				int size = subList.size(), totalNum = size;
				for (int k = 0; k < size; k++) {
					PicListAblum.AlbumData subItem = subList.get(k);
					if (subItem.selected) {
						selectNum++;
					}
				}
				if (selectNum >= totalNum) {
					data.getHeadRecord().put(timeStr, true);
				} else {
					data.getHeadRecord().put(timeStr, false);
				}
				LogBabyShow.d(timeStr
						+ "=======3======="
						+ String.valueOf(data.getHeadRecord().get(timeStr)));
			}
		}
	}

	/**
	 * Wires up the views, dialogs and click handlers. The refresh listener handles both
	 * directions: pulling down resets the static cursor to page 1 with an empty refreshTime, and
	 * pulling up requests the next page through the appending handler.
	 */
	private void initView() {
		mContext = this;
		toDetailIntent.setClass(this, CloudImageDetailctivity.class);
		loadingDialog = getLoadingDialog(mContext);
		dialog = getNotCancleLoadingDialog(this);
		mInflater = LayoutInflater.from(mContext);
		mCloseClick = new CloseClick();
		mCancleClick = new LocalClick();
		backBtn = (View) findViewById(R.id.back_btn);
		localAlbum = (View) findViewById(R.id.cancel_btn);
		llBottomMultipy = (RelativeLayout) findViewById(R.id.ll_bottom_multipy);
		mTvSelectNum = (TextView) findViewById(R.id.tv_selectnum);
		containner = (LinearLayout) findViewById(R.id.ll_bottom_multipy_pic);
		createBtn = (RelativeLayout) findViewById(R.id.create_button);
		localAlbum.setOnClickListener(mCancleClick);
		backBtn.setOnClickListener(mCloseClick);
		createBtn.setOnClickListener(new CreateClick());
		confirmBtn = (Button) findViewById(R.id.confirm_button);
		mPullToRefreshStickyGridHeaderGridView = (PullToRefreshStickyGridHeaderGridView) findViewById(R.id.image_list);
		mPullToRefreshStickyGridHeaderGridView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshStickyGridHeaderGridView.getLoadingLayoutProxy(true,
				false).setPullLabel("下拉刷新");
		mPullToRefreshStickyGridHeaderGridView.getLoadingLayoutProxy(false,
				true).setPullLabel("上拉加载");
		mPullToRefreshStickyGridHeaderGridView.getLoadingLayoutProxy(false, true).hidefootview(true);
		mStickyGridHeaderGridView = (StickyGridHeadersGridView) mPullToRefreshStickyGridHeaderGridView
				.getRefreshableView();
		mStickyGridHeaderGridView.setAreHeadersSticky(false);
		// The arguments are pauseOnScroll false and pauseOnFling true, so image loading pauses
		// only while the grid flings.
		mStickyGridHeaderGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), false, true));
		mPullToRefreshStickyGridHeaderGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

					// 下拉刷新
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						isPullToRefresh = true;
						pageNo = 1;
						refreshTime = "";
						getPicListAblum();
					}

					// 上拉加载更多
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						isPullToRefresh = false;
						getPullPicListAblum();
					}
				});
		albumAdapter = new AlbumAdapter();
		mStickyGridHeaderGridView.setAdapter(albumAdapter);
		selectedText = (TextView) findViewById(R.id.selected_text);
		confirmBtn.setOnClickListener(new ConfirmClick());
		// Inflated now but attached only when the first album response arrives, so the empty
		// message does not show while loading.
		listEmptyView = mInflater.inflate(R.layout.view_list_empty, null);
	}

	private final class HeadViewHolder {
		TextView title;
		TextView select;
	}

	public static class GridViewHolder {
		ImportImageView image;
		CheckBox checkBox;
		ImageView videoImg;
		TextView videoDuration;
	}

	/**
	 * getCount and getItem work on the flat list. Headers are grouped by getHeaderId, so
	 * consecutive items with the same date string share one header view.
	 */
	private class AlbumAdapter extends BaseAdapter implements
			StickyGridHeadersSimpleAdapter, 
			AbsListView.OnScrollListener {
		public CheckBoxListener mCheckBoxListener = new CheckBoxListener();
		HeadSelectClick mHeadSelectClick = new HeadSelectClick();
		private Drawable selectDrawable = getResources().getDrawable(
				R.drawable.icon_xuanzhong);
		private Drawable unselectDrawable = getResources().getDrawable(
				R.drawable.icon_weixuanzhong);
		public HashMap<TextView, String> headMap = new HashMap<TextView, String>();

		@Override
		public int getCount() {
			return mAlbumDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return mAlbumDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Cells are recycled, so each bind re-points both checkbox maps and the click target at
		 * the current position. The checked state is then derived from selectList membership,
		 * which makes selectList the source of truth for what the grid shows.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GridViewHolder viewHolder;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.view_import_image_item, null);
				viewHolder = new GridViewHolder();
				viewHolder.image = (ImportImageView) convertView
						.findViewById(R.id.icon);
				viewHolder.checkBox = (CheckBox) convertView
						.findViewById(R.id.check_box);
				viewHolder.videoImg = (ImageView) convertView
						.findViewById(R.id.video_flagimg);
				viewHolder.videoDuration = (TextView) convertView
						.findViewById(R.id.video_duration);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (GridViewHolder) convertView.getTag();
			}
			PicListAblum.AlbumData itemData = mAlbumDataList.get(position);
            // picType "4" marks a video, which gets the play mark and a formatted duration.
            // Integer.parseInt throws if the type is not numeric.
            if (Integer.parseInt(itemData.getPicType()) == 4) {
            	viewHolder.videoImg.setVisibility(View.VISIBLE);
            	viewHolder.videoDuration.setVisibility(View.VISIBLE);
				viewHolder.videoDuration.setText(StringUtil.formatS2Time(itemData.getDuration()));
			} else {
				viewHolder.videoDuration.setVisibility(View.INVISIBLE);
            	viewHolder.videoImg.setVisibility(View.INVISIBLE);
			}
			checkBoxMap.put(viewHolder.checkBox, itemData);
			checkBoxImageViewMap.put(viewHolder.checkBox, viewHolder.image);
			viewHolder.image.setOnClickListener(new ImageDetailClick(position));
			viewHolder.checkBox.setVisibility(View.VISIBLE);
			
			// The listener is attached before setChecked, so a recycled box whose state flips
			// fires CheckBoxListener here. Because the maps were updated first, that callback
			// reads the newly bound itemData.
			viewHolder.checkBox.setOnCheckedChangeListener(mCheckBoxListener);
			imageLoader.displayImage(itemData.getThubmnailUrl(),
					viewHolder.image, imageOptionsFadeSmallImage);
			ImportImageItem tmpCheckedItem = new ImportImageItem();
			tmpCheckedItem.setImage(itemData.cpicUrl);
			tmpCheckedItem.setDateTaken(Long.valueOf(itemData.picId));
			if (selectList.contains(tmpCheckedItem)) {
				itemData.selected = true;
			} else {
				itemData.selected = false;
			}
			viewHolder.image.setDark(itemData.selected);
			viewHolder.checkBox.setChecked(itemData.selected);
			LogBabyShow.d("===PicListAblum=======getView");
			return convertView;
		}

		/**
		 * Header views are recycled like cells. The select label carries its date string as a tag
		 * for HeadSelectClick and is registered in headMap so setHeadViewValue can find it later.
		 */
		@Override
		public View getHeaderView(int position, View convertView,
				ViewGroup parent) {
			HeadViewHolder headViewHolder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.head_view, null);
				headViewHolder = new HeadViewHolder();
				headViewHolder.title = (TextView) convertView
						.findViewById(R.id.text);
				headViewHolder.select = (TextView) convertView
						.findViewById(R.id.select);
				convertView.setTag(headViewHolder);
			} else {
				headViewHolder = (HeadViewHolder) convertView.getTag();
			}
			LogBabyShow.d("===PicListAblum=======getHeaderView");
			PicListAblum.AlbumData albumData = mAlbumDataList
					.get(position);
			headViewHolder.title.setText(albumData.getPicDateString());
			headViewHolder.select.setVisibility(View.GONE);
			headViewHolder.select.setTag(albumData.getPicDateString());
			headViewHolder.select.setVisibility(View.VISIBLE);
			headViewHolder.select.setOnClickListener(mHeadSelectClick);
			headMap.put(headViewHolder.select, albumData.getPicDateString());
			setHeadChecked(headViewHolder.select, data.getHeadRecord()
					.get(albumData.getPicDateString()));
			LogBabyShow.d(albumData.getPicDateString() + "=======1=======" + String.valueOf(data.getHeadRecord()
					.get(albumData.getPicDateString())));
			return convertView;
		}

		/**
		 * Before applying a change it adds the selected counts: selectList, both talk screens'
		 * uploadList, and the native count. It adds one for a new check or subtracts one for an
		 * uncheck. With 6 in selectList, 0 and 1 pending uploads and 2 native, the total is 9, so
		 * checking an unseen item gives 10 and is refused.
		 */
		private final class CheckBoxListener implements
				CompoundButton.OnCheckedChangeListener {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				CheckBox checkBoxView = (CheckBox)buttonView;
				// 选中的切换
				PicListAblum.AlbumData item = checkBoxMap.get(checkBoxView);
				ImportImageView imageView = checkBoxImageViewMap.get(checkBoxView);
				LogBabyShow.d("===PicListAblum=======CheckBoxListener");
				ImportImageItem tmpCheckedItem = new ImportImageItem();
				if (item!=null) {
					tmpCheckedItem.setImage(item.cpicUrl);
					tmpCheckedItem.setDateTaken(Long.valueOf(item.picId));		
				}
				Log.e("onCheckedChanged", "checkBoxMap.keySet().size()==" + checkBoxMap.keySet().size());
				if (item!=null) {
					item.selected = isChecked;					
				}
				if (imageView!=null) {
					imageView.setDark(isChecked);
				}
				int selectCount = 0;
				if (selectList != null) {
					selectCount = selectList.size() + AddTalkActivity.uploadList.size() + TalkDetailActivity.uploadList.size() + talkNativeSelectNum;
					if (isChecked) {
						if (!selectList.contains(tmpCheckedItem)) {
							selectCount++;
						}
					} else {
						selectCount--;
					}
				}
				if (selectCount > TALK_MAX_SIZE) {
					displayToast("最多选择不超过9个文件");
					// Unchecking re-enters this listener with isChecked false. With the example
					// above that gives 9 - 1 = 8, so the re-entry takes the normal branch and
					// posts UNCHECKED_SELECT, which finds nothing to remove.
					checkBoxView.setChecked(false);
					if (item!=null) {
						item.selected = false;							
					}
					if (imageView!=null) {
						imageView.setDark(false);
					}
				} else {
					item.selected = isChecked; 
					imageView.setDark(isChecked);
					checkBoxMap.put(checkBoxView, item);
					checkBoxImageViewMap.put(checkBoxView, imageView);
					String timeStr = item.getPicDateString();
					int selectNum = 0;
					List<PicListAblum.AlbumData> subList = data.getMap().get(timeStr);
					int size = subList.size(), totalNum = size;
					for (int i = 0; i < size; i++) {
						PicListAblum.AlbumData subItem = subList.get(i);
						if (subItem.selected) {
							selectNum++;
						}
					}
					// This is the same all-selected rule as refrshCheck, applied to one day. It
					// also updates every visible header label for that date at once.
					if (selectNum >= totalNum) {
						data.getHeadRecord().put(timeStr, true);
						setHeadViewValue(timeStr, true);
					} else {
						data.getHeadRecord().put(timeStr, false);
						setHeadViewValue(timeStr, false);
					}
					// refreshView re-applies the state to every bound box, and any box whose state
					// flips fires this listener again.
					mStickyGridHeaderGridView.invalidate();
					refreshView();
					updateSelectedText();
					// selectList itself changes only when the handler processes this message,
					// after the current callback has returned.
					if (isChecked) {
						Message msg = new Message();
						msg.what = CHECKED_SELECT;
						msg.obj = item;
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = UNCHECKED_SELECT;
						msg.obj = item;
						handler.sendMessage(msg);
					}
				}
			}

			/**
			 * Several recycled header views can be tracked, so every one whose stored date equals
			 * timeStr is updated.
			 */
			private void setHeadViewValue(String timeStr, boolean value) {
				for (TextView text : headMap.keySet()) {
					String str = headMap.get(text);
					if (str.equals(timeStr)) {
						setHeadChecked(text, value);
					}
				}
			}

		}

		/**
		 * Counts the selected flags over data's list. With five items of which two are flagged, it
		 * returns 2.
		 */
		private int selectedPicNum() {
			int len = data.getList().size();
			int selectedNum = 0 ;
			for (int i=0;i<len;i++) {
				if(data.getList().get(i).selected) {
					selectedNum++;
				}
			}
			return selectedNum;
		}
		
		/**
		 * Pushes each tracked item's flag onto its checkbox and dims or undims the image to match.
		 */
		private void refreshView() {
			for (CheckBox checkBox : checkBoxMap.keySet()) {
				Log.e("refreshView", "checkBoxMap.get(checkBox).selected===" + checkBoxMap.get(checkBox).selected + "----checkBox---" + checkBox.hashCode());
				checkBox.setChecked(checkBoxMap.get(checkBox).selected);
				if (checkBoxMap.get(checkBox).selected) {
					checkBoxImageViewMap.get(checkBox).setDark(true);
				} else {
					checkBoxImageViewMap.get(checkBox).setDark(false);
				}
			}
		}

		/**
		 * setCompoundDrawables draws a drawable using its own bounds, so the bounds are set to the
		 * intrinsic minimum size before attaching. Without them the icon would not appear.
		 */
		private void setHeadChecked(TextView textView, boolean checked) {
			if (checked) {
				textView.setText(R.string.cancel_current_day_all);
				selectDrawable.setBounds(0, 0,
						selectDrawable.getMinimumWidth(),
						selectDrawable.getMinimumHeight());
				textView.setCompoundDrawables(null, null, selectDrawable, null);
			} else {
				textView.setText(R.string.select_current_day_all);
				unselectDrawable.setBounds(0, 0,
						unselectDrawable.getMinimumWidth(),
						unselectDrawable.getMinimumHeight());
				textView.setCompoundDrawables(null, null,
						unselectDrawable, null);
			}
		}

		/**
		 * Toggles a whole day. Only selecting is checked against the cap: selectList plus the
		 * day's size minus items already selected in that day, plus native and pending uploads.
		 * With 3 picked and a five-item day holding one selected, 3 + 5 - 1 = 7, which is allowed.
		 */
		private final class HeadSelectClick implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				LogBabyShow.d("===PicListAblum=======HeadSelectClick");
				String timeStr = (String) v.getTag();
				boolean isSelected = data.getHeadRecord().get(timeStr) ? false
						: true;
				if (isSelected) {
					List<PicListAblum.AlbumData> subList = data.getMap().get(
							timeStr);
					int addListLen = subList.size();
					int hasSelected = 0;
					for (int i = 0, len = subList.size(); i < len; i++) {
						if (subList.get(i).selected) {
							hasSelected++;
						}
					}
					int selectListSize = selectList.size();
					if (selectListSize + addListLen + talkNativeSelectNum - hasSelected + AddTalkActivity.uploadList.size() + TalkDetailActivity.uploadList.size()> TALK_MAX_SIZE) {
						displayToast("最多选择不超过9个文件");
						return;
					}
				}
				data.getHeadRecord().put(timeStr, isSelected);
				LogBabyShow.d(timeStr + "=======2=======" + isSelected);
				setHeadChecked((TextView) v, isSelected);
				List<PicListAblum.AlbumData> subList = data.getMap().get(
						timeStr);
				// Items not yet selected are added to selectList. Already-selected items are
				// removed only when the day is being cleared. Every item of the day then takes the
				// new flag.
				for (int i = 0, len = subList.size(); i < len; i++) {
					PicListAblum.AlbumData subListitem = subList.get(i);
					ImportImageItem tmpCheckedItem = new ImportImageItem();
					tmpCheckedItem.setImage(subListitem.cpicUrl);
					tmpCheckedItem.setDateTaken(Long.valueOf(subListitem.picId));
					if (!subList.get(i).selected) {
						selectList.add(tmpCheckedItem);
					} else {
						if (selectList.contains(tmpCheckedItem)) {
							if (!isSelected) {
								selectList.remove(tmpCheckedItem);
							}
						}
					}
					subList.get(i).selected = isSelected;
				}
				// CHANGE_SELECT publishes selectList and redraws the strip later on the handler.
				// refreshView runs immediately, and its setChecked calls pass through
				// CheckBoxListener for boxes whose state flips.
				handler.sendEmptyMessage(CHANGE_SELECT);
				refreshView();
				updateSelectedText();
			}

		}

		/**
		 * Uses the hash of the date string, so items from different groups with equal date strings
		 * fall under one header.
		 */
		@Override
		public long getHeaderId(int position) {
			return mAlbumDataList.get(position).getPicDateString().hashCode();
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	}

	/**
	 * Flattens all groups, in the same order as mAlbumDataList, into ImportImageItems for the
	 * detail screen and returns the clicked item's flat index. With groups [a, b] and [c],
	 * clicking c returns 2. An id that is not found returns 0.
	 */
	private int diaryToImportData(String picid) {
		ArrayList<ImportImageItem> importDataList = new ArrayList<ImportImageItem>();
		int groupsize = mDiaryList.size();
		int index = 0;
		int clickindex = 0;
		for (int i = 0; i < groupsize; i++) {
			int listsize = mDiaryList.get(i).getList().size();
			for (int j = 0; j < listsize; j++) {
				PicListAblum.AlbumData albumdata = mDiaryList.get(i).getList().get(j);
				if (!picid.equals(albumdata.getPicId())) {
					index++;
				} else {
					clickindex = index;
				}
			    ImportImageItem item = new ImportImageItem();
			    item.setImage(albumdata.getCpicUrl());
			    item.setDateTaken(Long.valueOf(mDiaryList.get(i).getList().get(j).getPicId()));
			    item.selected = albumdata.selected;
			    importDataList.add(item);
			}
		}
		MainApplication.getInstance().setAlbumToDetailList(importDataList);
		return clickindex;
	}

	/**
	 * 更新选中文本
	 * 
	 */
	private void updateSelectedText() {
		// Besides counting, it turns null flags into false and remembers the last selected item in
		// selecAlbumData, which downLoad later requires. confirmIntent relies on the selectedNum
		// left here.
		selectedNum = 0;
		for (int i = 0, diarySize = mDiaryList.size(); i < diarySize; i++) {
			for (int j = 0, albumDataSize = mDiaryList.get(i).getList().size(); j < albumDataSize; j++) {
				if (mDiaryList.get(i).getList().get(j).selected != null) {
					if (mDiaryList.get(i).getList().get(j).selected) {
						selecAlbumData = mDiaryList.get(i).getList().get(j);
						selectedNum++;
					}
				} else {
					mDiaryList.get(i).getList().get(j).selected = false;
				}
			}
		}
		selectedText.setText(getString(R.string.selected_image, selectedNum,
				total));
	}

	/**
	 * Downloads one picture, compresses it in place with a limit of 300, records it under
	 * picToken, which must be numeric, and then counts it toward goToCreateAlbum's completion
	 * check.
	 */
	public void downLoadhandleImg(String sharePicUrl, final String picToken) {
		File imageFile = getEmptyFile(picToken);
		if (imageFile != null) {
			NetClient.get(sharePicUrl, null, new FileAsyncHttpResponseHandler(
					imageFile) {

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, File file) {
					file.deleteOnExit();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						File file) {
					String fileName = file.getAbsolutePath();
					ImportImageItem importImageItem = new ImportImageItem();
					importImageItem.setImage("file://" + fileName);
					importImageItem.setDateTaken(Long.valueOf(picToken));
					BitmapUtils.getYJImageCompress(fileName, fileName, 300);
					resultListCreate.add(importImageItem);
					int imgeDegree = ImageUtils.readPicDegree("file://" + fileName);
					LogBabyShow.d("downLoadhandleImg 图片角度="+imgeDegree);
					LogBabyShow.d("downLoadhandleImg=tt=="
							+ fileName);
					downloadCount.incrementAndGet();
					goToCreateAlbum();
				}

			});
		}
	}

	/**
	 * Runs compressHandleImg on a background thread. The result is added to resultListCreate in
	 * onPostExecute on the main thread, followed by the completion check.
	 */
	private final class LoadImageTask extends
			AsyncTask<ImportImageItem, Void, ImportImageItem> {

		@Override
		protected ImportImageItem doInBackground(ImportImageItem... params) {
			return compressHandleImg(params[0].getImage(),params[0].getDateTaken());
		}

		@Override
		protected void onPostExecute(ImportImageItem result) {
			super.onPostExecute(result);
			resultListCreate.add(result);
			goToCreateAlbum();
		}

	}

	/**
	 * Writes a compressed copy into the image loader's disk cache directory under the same file
	 * name. "/sdcard/DCIM/a.jpg" becomes "<cache dir>/a.jpg", and a path with no slash keeps its
	 * whole name because lastIndexOf returns -1.
	 */
	public ImportImageItem compressHandleImg(String fileName,Long dateToken) {
	    ImportImageItem item = new ImportImageItem();
		String filepath = fileName;
		String s = fileName.substring(fileName.lastIndexOf("/") + 1,
				fileName.length());
		String newFileName = ImageLoader.getInstance().getDiskCache()
				.getDirectory().getAbsolutePath() + "/" + s;
		LogBabyShow.d("compressHandleImg fileName=", s);
		LogBabyShow.d("compressHandleImg newFileName=", newFileName);
		BitmapUtils.getYJImageCompress(filepath, newFileName,300);
		item.setImage(newFileName);
		item.setDateTaken(dateToken);
		compressCount.incrementAndGet();
		return item;
	}

	/**
	 * Proceeds only once finished downloads and compressions together reach the size of the result
	 * list. With three items, two downloads and one compression give 3 ≥ 3, so the list is
	 * replaced by the produced copies and the album creation screen opens.
	 */
	private void goToCreateAlbum() {
		if (compressCount.get() + downloadCount.get() >= MainApplication
				.getInstance().getResultList().size()) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			MainApplication.getInstance().setResultList(resultListCreate);
			LogBabyShow.d("jinru CreatImage=="+resultListCreate.size());
			Intent intent = new Intent(this, CreatAlbumActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Relies on selectedNum from the last updateSelectedText call. The whole data list is passed
	 * because uploadImages filters by the selected flag itself.
	 */
	public void confirmIntent() {
		if (selectedNum > 0) {
			uploadImages(data.getList());
		} else {
			displayToast("请选择要上传的文件");
		}
	}

	/**
	 * 下载保存单张图片文件
	 * 
	 * @param sharePicUrl
	 */
	public void downLoad(String sharePicUrl, final String pictoken) {
		// Does nothing unless an item has been remembered as selected. On success the result list
		// becomes this one file. In crop mode the screen finishes with result code 44, passing the
		// path, imageRatio (default 1f) and extra_output back; otherwise PostPhotoActivity opens.
		if (selecAlbumData != null) {
			imageFile = getEmptyFile();
			if (imageFile != null) {
				NetClient.get(sharePicUrl, null,
						new FileAsyncHttpResponseHandler(imageFile) {
							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									File file) {
								if (loadingDialog != null
										&& loadingDialog.isShowing()) {
									loadingDialog.dismiss();
								}
								file.deleteOnExit();
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, File file) {
								if (loadingDialog != null
										&& loadingDialog.isShowing()) {
									loadingDialog.dismiss();
								}
								ArrayList<ImportImageItem> resultList = new ArrayList<ImportImageItem>();
								ImportImageItem importImageItem = new ImportImageItem();
								importImageItem.setImage(file.getAbsolutePath());
								importImageItem
										.setDateTaken(Long.valueOf(pictoken));
								resultList.add(importImageItem);
								MainApplication.getInstance().setResultList(
										resultList);
								if (actionType == TYPE_SELECT_CROPYJ_IMG) {
									Intent in = new Intent();
									in.putExtra("imageRatio", getIntent()
											.getFloatExtra("imageRatio", 1f));
									in.putExtra("file_path",
											importImageItem.getImage());
									LogBabyShow.d("剪切重选云相册照片="+importImageItem.getImage());
									in.putExtra(
											"extra_output",
											getIntent().getStringExtra(
													"extra_output"));
									setResult(44, in);
									finish();
								} else {
									Intent intent = new Intent(TalkSelectInCloudAlbumActivity.this,
											PostPhotoActivity.class);
									intent.putExtra("isFromQutu", true);
									startActivity(intent);
								}
							}
						});
			}
		}
	}

	/**
	 * Names the file download_ plus the current milliseconds plus .jpg. It returns null when the
	 * folder cannot be made, and the download then never starts.
	 */
	private File getEmptyFile() {
		File folder = FileUtils.createFolders();
		if (folder != null && folder.exists()) {
			return new File(folder, DOWNLOAD_FILE_PREFIX
					+ System.currentTimeMillis() + ".jpg");
		}
		return null;
	}

	/**
	 * Resets the static page number so the next instance starts from page 1 instead of the page
	 * this one reached.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mSelecteCloudPicReceiver);
		pageNo = 1;
	}

	/**
	 * "upload" sends the current picks without confirmIntent's empty check. "select" resyncs the
	 * grid, strip and count after another screen changed the picks. "update" takes groups from
	 * MainApplication, replacing them when isPullToRefresh is set and appending otherwise.
	 */
	private final class SelecteCloudPicReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String type = intent.getStringExtra("type");
			if ("upload".equals(type)) {
				uploadImages(data.getList());
			} else if ("select".equals(type)) {
				albumAdapter.notifyDataSetChanged();
				MainApplication.getInstance().setResultList(selectList);
				setSelect2View();
				updateSelectedText();
			} else if ("update".equals(type)) {
				ArrayList<PicListAblum.DiaryList> updateDataList = MainApplication
						.getInstance().getUpdateDiaryList();
				boolean isRefresh = intent.getBooleanExtra("isPullToRefresh",
						false);
				if (isRefresh) {
					mDiaryList.clear();
					mAlbumDataList.clear();
				}
				mDiaryList.addAll(mDiaryList.size(), updateDataList);
				addToAlbumDataList(mDiaryList);
				albumAdapter.notifyDataSetChanged();
				updateSelectedText();
			}
		}
	}

	/**
	 * A status code of -1 is this class's own marker for replaying cached JSON from onFailure. It
	 * replaces the list without touching paging. Only a 200 with ret "0" advances paging and
	 * stores refreshTime.
	 */
	public class GetPicListAblumHandler extends CustomHttpResponseHandler<PicListAblum> {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				PicListAblum response) {
			mPullToRefreshStickyGridHeaderGridView.onRefreshComplete();
			mStickyGridHeaderGridView.setEmptyView(listEmptyView);
			if (statusCode == -1 && response != null
					&& response.getData() != null) {
				List<PicListAblum.DiaryList> tmpList = response
						.getData().getDiaryList();
				mDiaryList.clear();
				mDiaryList.addAll(tmpList);
				addToAlbumDataList(mDiaryList);
				albumAdapter.notifyDataSetChanged();
				updateSelectedText();
			} else if (statusCode == 200 && response != null) {
				if ("0".equals(response.getRet())) {
					List<PicListAblum.DiaryList> tmpList = response
							.getData().getDiaryList();
					int count = tmpList.size();
					// A full page moves the cursor forward: five groups on page 1 set canLoadMore
					// and make pageNo 2, while three groups leave both as they are.
					if (count >= pageCnt) {
						canLoadMore = true;
						pageNo++;
					} else {
						canLoadMore = false;
					}
					if (count > 0) {
						isDataNull = false;
					} else {
						isDataNull = true;
					}
					// Both branches replace the groups and take the server's refreshTime. Only the
					// pull-down branch posts FRESH to recompute the day headers and clears
					// isPullToRefresh.
					if (isPullToRefresh) {
						mDiaryList.clear();
						mAlbumDataList.clear();
                        refreshTime = response.getData().getRefreshTime();
						mDiaryList.addAll(tmpList);
						addToAlbumDataList(mDiaryList);
						handler.sendEmptyMessage(FRESH);
						isPullToRefresh = false;
					} else {
						mDiaryList.clear();
						mAlbumDataList.clear();
                        refreshTime = response.getData().getRefreshTime();
						mDiaryList.addAll(tmpList);
						addToAlbumDataList(mDiaryList);
					}
					albumAdapter.notifyDataSetChanged();
					updateSelectedText();
				} else {
					displayToast(response.getMsg());
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String errorResponse) {
			mPullToRefreshStickyGridHeaderGridView.onRefreshComplete();
			
			// The cache key is host, endpoint and family id, the same key parseJson writes, so a
			// failed load shows the last first page saved for this family.
			ACache mCache = BaseActivity.getmCache();
			String src = mCache.getAsString(MainApplication
					.getInstance().getConfig().host
					+ "picture/getPicListAblum.do"
					+ MainApplication.getInstance().getUser_2()
							.getCurrentFamily().getFamilyId());
			if (src != null) {
				try {
					Gson gson = new Gson();
					PicListAblum ablum = gson
							.fromJson(src, PicListAblum.class);
					onSuccess(-1, null, ablum);
				} catch (JsonSyntaxException e) {
					LogBabyShow.e(TAG, e.getMessage());
				}
			}
			
		
		}

		/**
		 * Runs on the raw body before onSuccess. It caches only when pageNo is 1, so the cache
		 * always holds a first page. Bad JSON yields null, which the null checks in onSuccess
		 * absorb.
		 */
		@Override
		public PicListAblum parseJson(String src) {
			LogBabyShow.d("===PicListAblum==" + src);
			if (pageNo == 1) {
				ACache mCache = BaseActivity.getmCache();
				mCache.put(MainApplication
						.getInstance().getConfig().host
						+ "picture/getPicListAblum.do"
						+ MainApplication.getInstance().getUser_2()
								.getCurrentFamily().getFamilyId(), src);
			}
			PicListAblum ablum = null;
			try {
				Gson gson = new Gson();
				ablum = gson.fromJson(src, PicListAblum.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			return ablum;
		}
	}

	/**
	 * Appends a page only while canLoadMore is true; otherwise it just shows a toast. The day
	 * headers are recomputed either way.
	 */
	public class GetPullPicListAblumHandler extends CustomHttpResponseHandler<PicListAblum> {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				PicListAblum response) {
			mPullToRefreshStickyGridHeaderGridView.onRefreshComplete();
			if (statusCode == 200 && response != null) {
				if ("0".equals(response.getRet())) {
					List<PicListAblum.DiaryList> tmpList = response
							.getData().getDiaryList();
					if (!canLoadMore) {
						displayToast("没有更多数据了");
					} else {
						if (tmpList.size() >= pageCnt) {
							canLoadMore = true;
							pageNo++;
						} else {
							canLoadMore = false;
						}
						refreshTime = response.getData().getRefreshTime();
						mDiaryList.addAll(mDiaryList.size(), tmpList);
						addToAlbumDataList(mDiaryList);
						albumAdapter.notifyDataSetChanged();
						updateSelectedText();
					}
					refrshCheck();
				} else {
					displayToast(response.getMsg());
				}
			}
		}

		/**
		 * Unlike the first-page handler, there is no cache fallback; only a network error toast.
		 */
		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String errorResponse) {
			mPullToRefreshStickyGridHeaderGridView.onRefreshComplete();
			displayToast(R.string.net_error);
		}

		@Override
		public PicListAblum parseJson(String src) {
			LogBabyShow.d("===PicListAblum==" + src);
			PicListAblum ablum = null;
			try {
				Gson gson = new Gson();
				ablum = gson.fromJson(src, PicListAblum.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			return ablum;
		}
	}

	/**
	 * Hands both the checked items and the full list to MainApplication before leaving, so the
	 * previous screen can read the picks. It is skipped when nothing has loaded.
	 */
	@Override
	public void onBackPressed() {
		if (data != null) {
			ArrayList<PicListAblum.AlbumData> items = (ArrayList) data.getList();
			ArrayList<PicListAblum.AlbumData> checkedItems = new ArrayList<PicListAblum.AlbumData>();
			for (PicListAblum.AlbumData item : items) {
				if (item.selected) {
					checkedItems.add(item);
				}
			}
			MainApplication.getInstance().setTalkCloundData(checkedItems);
			MainApplication.getInstance().setTalkCloundData0(items);
		}
		super.onBackPressed();
	}
	/**
	 * Builds one UploadBean per selected cloud item, then one per selected local record item. It
	 * clears the shared selection and opens the calling talk screen with CLEAR_TOP, carrying
	 * file_data and the isTalkImportPhotoActivity flag.
	 */
	private void uploadImages(List<PicListAblum.AlbumData> uploadData){
		UploadData fileData = new UploadData();
		List<UploadBean> uploadFileList = new ArrayList<UploadBean>();
		String curFamilyId = MainApplication.getInstance().getUser_2()
				.getCurrentFamily().getFamilyId();
		String curFamilyName = MainApplication.getInstance().getUser_2()
				.getCurrentFamily().getFamilyName();
		for (int i=0,len = uploadData.size();i<len;i++) {
			PicListAblum.AlbumData item = uploadData.get(i);
			if (item.selected) {
				UploadBean bean = new UploadBean();
				bean.setOrgSize(1l);
				// The file path prefers the large URL, then the compressed one, then the
				// thumbnail. A source type of 4 (video) becomes 6, and any other type becomes 5.
				if (item.getRpicUrl() != null) {
					bean.setFilepath(item.getRpicUrl());
				}else if (item.getCpicUrl() !=null) {
					bean.setFilepath(item.getCpicUrl());
				}else {
					bean.setFilepath(item.getThubmnailUrl());
				}
				bean.setFamilyId(curFamilyId);
				bean.setFamilyName(curFamilyName);
				int picType = Integer.parseInt(item.getPicType());
				if (picType == 4) {
					picType = 6;
				} else {
					picType = 5;
				}
				bean.setPicType(picType);
				bean.setPicId(item.getPicId());
				if (picType==6) {
					bean.setmVediocoverPath(item.getCoverImage());
					bean.setDuration(item.getDuration());
					bean.setChannelWebId(item.getChannelWebId());
					bean.setFid(item.getFid());
					bean.setUserId(item.getUserId());
				}
				bean.setSalFileUrl(item.getSalFileUrl());
				bean.setVideoId(item.getVideoId());
				bean.setCategoryId(item.getCategoryId());
				bean.setChannelId(item.getChannelId());
				bean.setLength(item.getLength());
				bean.setCoverImage(item.getCoverImage());
				bean.setVideoUrl(item.getVideoUrl());
				bean.setVideoWebId(item.getVideoWebId());
				bean.setVideoState(item.getVideoState());
				bean.setChannelName(item.getChannelName());
				bean.setChannelSummary(item.getChannelSummary());
				bean.setPicDatetime(DataUtils.convert2long(item.getPicDatetime()));
				uploadFileList.add(bean);
			}
		}
		
		List<ImportImageItem> uploadData0 = MainApplication.getInstance().getmSelectedRecord().getList();
		for (int i=0,len = uploadData0.size();i<len;i++) {
			ImportImageItem item = uploadData0.get(i);
			if (item.selected) {
				UploadBean bean = new UploadBean();
				bean.setFilepath(item.getImage());
				bean.setOrgSize(item.getSize());
				bean.setDateTaken(item.getDateTaken());
				bean.setFamilyId(curFamilyId);
				bean.setFamilyName(curFamilyName);
				// Local items are marked for compression and keep their own size and date. Their
				// duration is divided by 1000 before upload.
				bean.setCompress(1);
				int picType = item.getPicType();
				if (picType == 4) {
					picType = 6;
				} else {
					picType = 5;
				}
				
				bean.setPicType(picType);
				if (picType==6) {
					// A local video is added only if a 480 by 640 cover can be made. A null
					// thumbnail drops that video from the upload.
					Bitmap bm = getVideoThumbnail(item.getImage(), 480, 640,
			                MediaStore.Images.Thumbnails.MINI_KIND);
					if (bm!=null) {
						String imgPath = vediopath(bm);
						bean.setmVediocoverPath(imgPath);
						bean.setDuration(item.getDuration()/1000);
						uploadFileList.add(bean);
					}
				} else {
					uploadFileList.add(bean);
				}
			}
		}
		fileData.setFileList(uploadFileList);
		// Clears the shared record and result list so the next selection screen starts empty.
		MainApplication.getInstance().getmSelectedRecord().getRecordMaps().clear();
		MainApplication.getInstance().getResultList().clear();
		Intent intent = new Intent();
		if (isComeFromAddTalkActivity) {
			intent.setClass(TalkSelectInCloudAlbumActivity.this,
					AddTalkActivity.class);
		} else if (isComeFromTalkDetailActivity) {
			intent.setClass(TalkSelectInCloudAlbumActivity.this,
					TalkDetailActivity.class);
		}
		intent.putExtra("file_data", fileData);
		intent.putExtra("isTalkImportPhotoActivity", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	      /**
	       * Saves the cover bitmap as coverimg plus the current milliseconds plus .jpeg through
	       * FileUtils.saveBitmap and returns the path it reports.
	       */
	      private String vediopath(Bitmap bm){
	            String vedioCoverimgname = "coverimg" + System.currentTimeMillis() + ".jpeg";
	            String vedioCoverimgpath = FileUtils.saveBitmap(vedioCoverimgname, bm);
				return vedioCoverimgpath;
		  }

	  	
	  /**
	   * OPTIONS_RECYCLE_INPUT recycles the full frame after scaling. An OutOfMemoryError is logged
	   * and the method returns whatever bitmap it holds at that point, which may be null.
	   */
	  private Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
		Bitmap bitmap = null;
		try {
			bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		} catch (OutOfMemoryError e) {
			LogBabyShow.i(TAG, "getVideoThumbnail OutOfMemoryError： "+e.getMessage());
		}
		return bitmap;
	  }

	/**
	 * The adapter position indexes mAlbumDataList. The flat index from diaryToImportData follows
	 * the same group order, so both point at the same picture in the detail screen.
	 */
	private final class ImageDetailClick implements View.OnClickListener {
		int childIndex;

		public ImageDetailClick(int childPosition) {
			super();
			this.childIndex = childPosition;
		}

		@Override
		public void onClick(View arg0) {
			MainApplication.getInstance().setTalkCloundData0((ArrayList<PicListAblum.AlbumData>) data.getList());
			Intent toDetailIntent = new Intent(
					TalkSelectInCloudAlbumActivity.this,
					TalkImportPicDetailActivity.class);
			int clickindex = diaryToImportData(mAlbumDataList.get(childIndex).getPicId());
			toDetailIntent.putExtra("isfromAlbum", true);
			toDetailIntent.putExtra("childIndex", childIndex);
			toDetailIntent.putExtra("actionType", actionType);
			toDetailIntent.putExtra("index", clickindex);
			mContext.startActivity(toDetailIntent);
		}
	}

	/**
	 * Treats a tap as a single pick: it sets the count to 1, remembers the tapped item and
	 * confirms.
	 */
	private final class ImageClick implements View.OnClickListener {

		int childIndex;

		public ImageClick(int childPosition) {
			super();
			this.childIndex = childPosition;
		}

		@Override
		public void onClick(View v) {
			selectedNum = 1;
			selecAlbumData = mAlbumDataList.get(childIndex);
			confirmIntent();
		}

	}

	/**
	 * Empties the shared result list and sets result code 32 before backing out, and onBackPressed
	 * still publishes the cloud data.
	 */
	private final class LocalClick implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			MainApplication.getInstance().setResultList(new ArrayList<ImportImageItem>());
			TalkSelectInCloudAlbumActivity.this.setResult(32);
			onBackPressed();
		}
	}

	/**
	 * Behaves the same as the confirm button.
	 */
	private final class CreateClick implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			confirmIntent();
		}

	}

	private final class ConfirmClick implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			confirmIntent();
		}
	}

	/**
	 * Goes through onBackPressed so the selected cloud items are published before the screen
	 * closes.
	 */
	private final class CloseClick implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			onBackPressed();
		}
	}

	

}
