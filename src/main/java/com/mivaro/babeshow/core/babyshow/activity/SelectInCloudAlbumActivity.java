package com.mivaro.babeshow.core.babyshow.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.album.ImportPicDetailActivity;
import com.mivaro.babeshow.core.album.model.AlbumImagesData;
import com.mivaro.babeshow.core.album.model.ImportImageItem;
import com.mivaro.babeshow.core.album.model.PicListAblum;
import com.mivaro.babeshow.core.album.model.SelectRecord;
import com.mivaro.babeshow.core.album.ui.ImportImageView;
import com.mivaro.babeshow.core.album.ui.StickyGridHeadersGridView;
import com.mivaro.babeshow.core.album.ui.StickyGridHeadersSimpleAdapter;
import com.mivaro.babeshow.core.album.utils.ImageUtils;
import com.mivaro.babeshow.core.babyshow.adapter.GridTemplateAdapter;
import com.mivaro.babeshow.core.editimage.utils.BitmapUtils;
import com.mivaro.babeshow.core.localalbum.activity.PostPhotoActivity;
import com.mivaro.babeshow.core.netcache.ACache;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;
import com.mivaro.babeshow.utils.FileUtils;
import com.mivaro.babeshow.utils.LogBabyShow;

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

public class SelectInCloudAlbumActivity extends BaseActivity {
	
	/**
	 * Handler message posted after a whole-date header toggle; the handler only republishes
	 * selectList and rebuilds the bottom strip, since the listener has already changed the flags.
	 */
	static final int CHANGE_SELECT = 3;
	
	/**
	 * Handler message posted after a pull-down refresh has replaced the data; it recomputes every
	 * date's all-selected header state before redrawing the grid.
	 */
	static final int FRESH = 7;
	// 删除选图
	public static final int DEL_SELECT = 4;
	
	//选中选图
	public static final int CHECKED_SELECT = 5;
	
	//取消勾选
	public static final int UNCHECKED_SELECT = 6;
	
	// 选择图片最大值
	public static final int SELECT_MAX_COUNT = 1;
	private TextView mTvSelectNum;
	private TextView mTvSuppoteNum;
	/**
	 * Broadcast action registered together with broadcast_yj_imgs; both reach
	 * SelecteCloudPicReceiver, which branches on the string extra "type" rather than on the
	 * action.
	 */
	public static final String SELECTED_IMAGS = "selected_cloud_images";
	private View localAlbum;
	protected SelectInCloudAlbumActivity mContext;
	private LocalClick mCancleClick;// 取消
	private CloseClick mCloseClick;// 关闭按钮
	private LinearLayout createBtn;// 制图按钮

	/**
	 * Rebuilt by addToAlbumDataList whenever mAlbumDataList changes. Header state (getHeadRecord)
	 * and the per-date picture groups (getMap) are read from it, so it stays null until the first
	 * live or cached page arrives.
	 */
	private AlbumImagesData data;

	public AlbumAdapter albumAdapter;
	private Dialog loadingDialog;
	private File imageFile;
	private HorizontalScrollView picHorizontalScrollView;
	private LinearLayout containner;
	private LinearLayout llBottomMultipy;
	/**
	 * Static, so it outlives a single instance; onDestroy resets it to 1. It is sent as the page
	 * index and advances by one only when a response came back full.
	 */
	public static int pageNo = 1;
	/**
	 * Number of diary groups asked for per page; a response with at least this many groups sets
	 * canLoadMore.
	 */
	public static final int pageCnt = 5;
	private LayoutInflater mInflater;
	/**
	 * Recomputed by updateSelectedText and forced to 1 by ImageClick; confirmIntent goes ahead
	 * only when it is exactly 1.
	 */
	private int selectedNum = 0;
	private TextView selectedText;// 已选数量文本框
	private String total = "1";
	private View backBtn;
	private Button confirmBtn;// 确定
	
	private PullToRefreshStickyGridHeaderGridView mPullToRefreshStickyGridHeaderGridView;
	private StickyGridHeadersGridView mStickyGridHeaderGridView;
	private View listEmptyView;
	TextView mEmptytxt;
	public SelecteCloudPicReceiver mSelecteCloudPicReceiver;


	/**
	 * Picture that confirmIntent returns or downloads. ImageClick sets it to the tapped cell, and
	 * updateSelectedText sets it to the last selected picture it meets in mDiaryList order.
	 */
	private PicListAblum.AlbumData selecAlbumData;

	/**
	 * Sent with every request, taken from each successful response, and cleared on pull-down so
	 * the server starts over.
	 */
	public static String refreshTime = "";
	/**
	 * Set by the first-page handler and by each appended page; the pull-up handler only appends
	 * while it is true and otherwise shows the no-more-data toast.
	 */
	public static boolean canLoadMore = false;

	/**
	 * Loading dialog for the create flow; CreateClick shows it and goToCreateAlbum or a failed
	 * download dismisses it. loadingDialog covers single-picture confirms.
	 */
	private Dialog dialog;
	/**
	 * Values of the "type" extra: 11 enables multi-select with checkboxes, header toggles and the
	 * bottom strip, while 7, 12, 13 and 14 pick a single picture by tapping it.
	 */
	public static final int TYPE_SELECT_MODEL_PIC = 11;
	public static final int TYPE_SELECT_HEAD = 7;
	public static final int TYPE_SELECT_CROPYJ_IMG = 12;
	public static final String DOWNLOAD_FILE_PREFIX = "download_";
	/**
	 * Read once in getType; it is -1 when the launching intent carries no "type" extra.
	 */
	private int actionType;
	private ImageLoader imageLoader;

	/**
	 * Options for the bottom strip thumbnails, which scale in over 200 ms; grid cells use
	 * imageOptionsFadeSmallImage instead.
	 */
	public DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.considerExifParams(true)
			.displayer(new ScaleInBitmapDisplayer(200, true, true, false))
			.cacheInMemory(true).cacheOnDisk(true)
			.showImageOnLoading(R.drawable.bg_zhanweitu1).build();

	// 已选择列表
	private ArrayList<ImportImageItem> selectList;
	/**
	 * Both counters feed goToCreateAlbum. compressCount is incremented in the AsyncTask's
	 * onPostExecute, after its picture is added, and downloadCount in the download callback.
	 */
	private AtomicInteger downloadCount = new AtomicInteger(0);// 大图下载数
	private int downloadNum = 0;
	private AtomicInteger compressCount = new AtomicInteger(0);// 压缩图片数
	private int compressNum = 0;

	/**
	 * Diary groups as received, in page order; updateSelectedText and diaryToImportData walk it
	 * rather than the flat list.
	 */
	private ArrayList<PicListAblum.DiaryList> mDiaryList = new ArrayList<PicListAblum.DiaryList>();
	/**
	 * Every picture of mDiaryList in group order, rebuilt by addToAlbumDataList; grid positions
	 * index straight into it.
	 */
	private ArrayList<PicListAblum.AlbumData> mAlbumDataList = new ArrayList<PicListAblum.AlbumData>();
	/**
	 * Collects the downloaded and compressed pictures of one create run; CreateClick replaces it
	 * with a fresh list before starting.
	 */
	private ArrayList<ImportImageItem> resultListCreate = new ArrayList<ImportImageItem>();


	/**
	 * Back button: counts result-list entries that carry neither a folder id nor a size, the same
	 * test CreateClick uses to choose download over compression, returns that count as
	 * albumselectnum with result code 36 and finishes.
	 */
	private final class CloseClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int mAlbumNum = 0;
			// 遍历结果集，获得其中相册数量
			ArrayList<ImportImageItem> listdata = MainApplication.getInstance()
					.getResultList();
			final int lenght = listdata.size();
			for (int i = 0; i < lenght; i++) {
				ImportImageItem item = listdata.get(i);
				if (item.getFolderId() == null && item.getSize() == null) {
					mAlbumNum++;
				}
			}
			Intent intent = new Intent();
			intent.putExtra("albumselectnum", mAlbumNum);
			setResult(36,intent);
			mContext.finish();
		}
	}

	/**
	 * Cancel button: replaces the application's result list with an empty one and finishes with
	 * result code 32.
	 */
	private final class LocalClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			MainApplication.getInstance().setResultList(
					new ArrayList<ImportImageItem>());
			setResult(32);
			mContext.finish();
		}
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// Android requires window features to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ablum_select);
		imageLoader = ImageLoader.getInstance();
		// initView must run before getType, which shows or hides views it looks up, and before the
		// first request, whose handler uses the adapter and the grid.
		initView();
		registerReciver();
		this.getType();// 获取Type
		getPicListAblum();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Page statistics start here and end in onPause under the same page name, so both strings
		// must stay equal.
		StatService.onPageStart(this, "宝宝秀选择云相册图片页");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this,"宝宝秀选择云相册图片页");
	}
	/**
	 * Registered in onCreate and unregistered in onDestroy, so broadcasts are handled only while
	 * this activity exists.
	 */
	private void registerReciver() {
// 接受广播消息
	        IntentFilter filter = new IntentFilter();
	        filter.addAction("broadcast_yj_imgs");
	        filter.addAction(SELECTED_IMAGS);
	        mSelecteCloudPicReceiver = new SelecteCloudPicReceiver();
	        registerReceiver(mSelecteCloudPicReceiver, filter);
	}

	private void getType() {
		actionType = getIntent().getIntExtra("type", -1);
		// The selection starts from the application's current result list, so pictures chosen
		// earlier appear in the strip and, through getView's contains check, as checked cells.
		if (actionType == TYPE_SELECT_MODEL_PIC) {// 多张图选择
			selectList = MainApplication.getInstance().getResultList();
			setSelect2View();
		} else {
			// Every other type hides the bottom multi-select bar altogether.
			llBottomMultipy.setVisibility(View.GONE);
		}

	}

	private final class SelecteCloudPicReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String type = intent.getStringExtra("type");
			if ("upload".equals(type)) {
				String selectUrl = intent.getStringExtra("selectUrl");
			} else if ("select".equals(type)) {
				albumAdapter.notifyDataSetChanged();
				MainApplication.getInstance().setResultList(selectList);
				// 重新设置到下面
				setSelect2View();
				updateSelectedText();
			} else if ("update".equals(type)) {
				ArrayList<PicListAblum.DiaryList> updateDataList = MainApplication
						.getInstance().getUpdateDiaryList();
				boolean isRefresh = intent
						.getBooleanExtra("isPullToRefresh", false);
				if (isRefresh) {
					mDiaryList.clear();
					mAlbumDataList.clear();
				}
				mDiaryList
						.addAll(mDiaryList.size(), updateDataList);
				addToAlbumDataList(mDiaryList);
				albumAdapter.notifyDataSetChanged();
				updateSelectedText();
			}
		}
	}

	/**
	 * Rebuilds the whole strip on every call: one square cell per selected entry, each a fifth of
	 * the screen width, e.g. 216 px on a 1080 px wide screen, with 10 px side margins on the
	 * image.
	 */
	private void setSelect2View() {
		// 初始化数据
		if (selectList.size() > 0) {
			llBottomMultipy.setVisibility(View.VISIBLE);
			picHorizontalScrollView.setVisibility(View.VISIBLE);
			mTvSelectNum.setVisibility(View.VISIBLE);
			mTvSelectNum.setText(selectList.size() + "");
			DisplayMetrics dm = new DisplayMetrics();
			int width = getResources().getDisplayMetrics().widthPixels;
			containner.removeAllViews();
			int len = selectList.size();

			for (int i = 0; i < len; i++) {
				View subView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.view_multipy_select_item, null);
				subView.setLayoutParams(new RelativeLayout.LayoutParams(
						width / 5, width / 5));
				ImageView img = (ImageView) subView.findViewById(R.id.img_icon);
				final ImageView imgDel = (ImageView) subView
						.findViewById(R.id.img_del);
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) img
						.getLayoutParams();
				layoutParams.setMargins(10, 0, 10, 0);
				img.setLayoutParams(layoutParams);
				containner.addView(subView);
				String familyIcon = selectList.get(i).getImage();
				if (selectList.get(i).getSize() == null) {
					ImageLoader.getInstance()
							.displayImage(familyIcon, img, imageOptions);
				} else {
					ImageLoader.getInstance().displayImage("file://" + familyIcon,
							img, imageOptions);
				}
				// The entry is stored as a tag so the delete click reads the entry this cell was
				// built for.
				imgDel.setTag(R.id.img_del, selectList.get(i));
				imgDel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ImportImageItem imageItem = (ImportImageItem) imgDel
								.getTag(R.id.img_del);
						String messgae = "是否确定删除该照片？";
						final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
								.getInstance(SelectInCloudAlbumActivity.this);
						dialogBuilder.withButton1Text("确定")
								.withButton2Text("取消").withMessage(messgae)
								.withEffect(Effectstype.RotateBottom)
								.withDuration(200);
						final ImportImageItem item = imageItem;

						dialogBuilder.setButton1Click(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogBuilder.dismiss();
								// Only the flag is cleared here; the handler's DEL_SELECT case
								// updates data, selectList, the local record and the strip on the
								// main thread.
								item.selected = false;
								Message messgae = new Message();
								messgae.what = DEL_SELECT;
								messgae.obj = item;
								handler.sendMessage(messgae);
							}
						}).setButton2Click(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogBuilder.dismiss();
							}
						}).show();
					}
				});
			}
		} else {
			// With nothing selected the strip and count are hidden, while the bar itself stays
			// visible.
			picHorizontalScrollView.setVisibility(View.GONE);
			llBottomMultipy.setVisibility(View.VISIBLE);
			mTvSelectNum.setVisibility(View.GONE);
		}

	}

	/**
	 * Requests the page at pageNo with refreshTime for the first load and pull-down;
	 * getPullPicListAblum sends the same request but its handler appends instead of replacing.
	 */
	private void getPicListAblum() {
		RequestParams params = new RequestParams();
		params.add("familyId", MainApplication.getInstance().getUser_2()
				.getCurrentFamily().getFamilyId());
		params.put("pageNo", pageNo);
		params.put("pageCnt", pageCnt);
		params.add("refreshTime", refreshTime);
		NetClient.get(MainApplication.getInstance().getConfig().host
				+ "picture/getPicListAblum.do", params,
				new GetPicListAblumHandler());

	}

	private void getPullPicListAblum() {
		RequestParams params = new RequestParams();
		params.add("familyId", MainApplication.getInstance().getUser_2()
				.getCurrentFamily().getFamilyId());
		params.put("pageNo", pageNo);
		params.put("pageCnt", pageCnt);
		params.add("refreshTime", refreshTime);
		NetClient.get(MainApplication.getInstance().getConfig().host
				+ "picture/getPicListAblum.do", params,
				new GetPullPicListAblumHandler());
	}

	/**
	 * Flattens every group's pictures into mAlbumDataList in group order and wraps them in a new
	 * AlbumImagesData; e.g. groups of 3 and 2 pictures give a 5-item list and grid positions 0 to
	 * 4.
	 */
	private void addToAlbumDataList(ArrayList<PicListAblum.DiaryList> mDiaryList) {
		mAlbumDataList.clear();
		for (PicListAblum.DiaryList dy : mDiaryList) {
			mAlbumDataList.addAll(dy.getList());
		}
		data = new AlbumImagesData(mAlbumDataList, null);
	}

	/**
	 * Handler for the first load and pull-down. Status -1 marks a page replayed from the cache by
	 * onFailure, 200 a live response; any other status leaves the data untouched.
	 */
	public class GetPicListAblumHandler extends
			CustomHttpResponseHandler<PicListAblum> {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				PicListAblum response) {
			mPullToRefreshStickyGridHeaderGridView.onRefreshComplete();
			mStickyGridHeaderGridView.setEmptyView(listEmptyView);
			// Cached replay replaces the groups but changes neither pageNo, refreshTime nor
			// canLoadMore.
			if (statusCode == -1) {// 缓存数据
				List<PicListAblum.DiaryList> tmpList = response.getData()
						.getDiaryList();
				mDiaryList.clear();
				mDiaryList.addAll(tmpList);
				addToAlbumDataList(mDiaryList);
				albumAdapter.notifyDataSetChanged();
				updateSelectedText();
			} else if (statusCode == 200) {// 网络访问
				if (response != null) {
					String ret = response.getRet();
					if ("0".equals(ret)) {
						List<PicListAblum.DiaryList> tmpList = response
								.getData().getDiaryList();
						int count = tmpList.size();
						if (count > 0) {
							// A full page means more may exist: with pageCnt 5, a page of 5 groups
							// sets canLoadMore and moves pageNo from 1 to 2, while a page of 4
							// clears canLoadMore and keeps pageNo.
							if (count >= pageCnt) {
								canLoadMore = true;
								pageNo++;
							} else {
								canLoadMore = false;
							}
							// Both branches replace the groups; the pull-down one also posts FRESH
							// so the header states are recomputed, and clears the flag for the
							// next load.
							if(isPullToRefresh){
								mDiaryList.clear();
								mAlbumDataList.clear();
								refreshTime = response.getData().getRefreshTime();
								mDiaryList.addAll(tmpList);
								addToAlbumDataList(mDiaryList);
								handler.sendEmptyMessage(FRESH);
								isPullToRefresh = false;
							}else{
								mDiaryList.clear();
								mAlbumDataList.clear();
								refreshTime = response.getData().getRefreshTime();
								mDiaryList.addAll(tmpList);
								addToAlbumDataList(mDiaryList);
							}

							albumAdapter.notifyDataSetChanged();
							updateSelectedText();
							isDataNull = false;
						} else {
							// An empty page keeps any data already shown and only makes sure the
							// empty view is attached.
							isDataNull = true;
							mStickyGridHeaderGridView.setEmptyView(listEmptyView);
						}
					} else {
						displayToast(response.getMsg());
					}
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String errorResponse) {
			mPullToRefreshStickyGridHeaderGridView.onRefreshComplete();
			// 从缓存中取
			ACache mCache = BaseActivity.getmCache();
			String src = mCache.getAsString(MainApplication.getInstance()
					.getConfig().host
					+ "picture/getPicListAblum.do"
					+ MainApplication.getInstance().getUser_2()
							.getCurrentFamily().getFamilyId());
			if (src != null) {
				try {
					Gson gson = new Gson();

					PicListAblum picListAblum = gson.fromJson(src,
							PicListAblum.class);
					onSuccess(-1, null, picListAblum);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public PicListAblum parseJson(String src) {
			LogBabyShow.d("===PicListAblum==" + src);
			// Only raw page-1 text is cached, so the failure fallback can only show the first
			// page.
			if (pageNo == 1) {
				ACache mCache = BaseActivity.getmCache();
				mCache.put(MainApplication.getInstance().getConfig().host
						+ "picture/getPicListAblum.do"
						+ MainApplication.getInstance().getUser_2()
								.getCurrentFamily().getFamilyId(), src);
			}

			// Returns null when the JSON does not parse; the live branch of onSuccess checks for
			// null before reading it.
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
	 * Handler for pull-up loads; it appends to mDiaryList instead of replacing it and has no cache
	 * fallback.
	 */
	public class GetPullPicListAblumHandler extends
			CustomHttpResponseHandler<PicListAblum> {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				PicListAblum response) {
			mPullToRefreshStickyGridHeaderGridView.onRefreshComplete();
			if (statusCode == 200) {
				if (response != null) {
					String ret = response.getRet();
					if ("0".equals(ret)) {
						List<PicListAblum.DiaryList> tmpList = response
								.getData().getDiaryList();
						// canLoadMore still reflects the previous response here; when it is false
						// the fetched page is not added and only the toast shows.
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
						// Runs after either path so the header records match the selected flags of
						// the whole current list.
						refrshCheck();
					} else {
						displayToast(response.getMsg());
					}
				}
			}
		}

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
	 * Sets each date's header record to true when every picture in that date's group is selected.
	 * It loops over pictures, not dates, so a 3-picture date is evaluated three times with the
	 * same result; an empty group would count as all selected.
	 */
	private void refrshCheck() {
		List<PicListAblum.AlbumData> datalist = data.getList();
		for (int j = 0; j < datalist.size(); j++) {

			String timeStr = datalist.get(j).getPicDateString();
			int selectNum = 0;
			List<PicListAblum.AlbumData> subList = data.getMap().get(timeStr);
			int size = subList.size();
			for (int k = 0; k < size; k++) {
				PicListAblum.AlbumData subItem = subList.get(k);
				if (subItem.selected) {
					selectNum++;
				}
			}
			int totalNum = size;
			if (selectNum >= totalNum) {
				data.getHeadRecord().put(timeStr, true);
			} else {
				data.getHeadRecord().put(timeStr, false);
			}
			LogBabyShow.d(timeStr+"=======3======="+data.getHeadRecord().get(timeStr));
		}
	}

	private void initView() {
		mContext = this;
		toDetailIntent.setClass(this, CloudImageDetailctivity.class);
		mTvSuppoteNum = (TextView) findViewById(R.id.ssupport_pic_text);
		// One count is shown when the minimum equals the maximum, otherwise a range, e.g. a
		// minimum of 2 and maximum of 9 read as 2~9.
		if(GridTemplateAdapter.MIN_SELECT_COUNT == GridTemplateAdapter.MAX_SELECT_COUNT){
			mTvSuppoteNum.setText("支持制作"+ GridTemplateAdapter.MIN_SELECT_COUNT + "张图片");
		}else{
			mTvSuppoteNum.setText("支持制作"+ GridTemplateAdapter.MIN_SELECT_COUNT +"~"+ GridTemplateAdapter.MAX_SELECT_COUNT+"张图片");
		}
		// loadingDialog covers the single-picture confirm and download; dialog covers the create
		// flow's batch of downloads and compressions.
		loadingDialog = getLoadingDialog(mContext);
		dialog = getNotCancleLoadingDialog(this);
		mInflater = LayoutInflater.from(mContext);
		mCloseClick = new CloseClick();
		mCancleClick = new LocalClick();
		backBtn = findViewById(R.id.back_btn);
		localAlbum = findViewById(R.id.cancel_btn);
		llBottomMultipy = (LinearLayout) findViewById(R.id.ll_bottom_multipy);
		mTvSelectNum = (TextView) findViewById(R.id.tv_selectnum);
		picHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalscrollview_pic);
		containner = (LinearLayout) findViewById(R.id.ll_bottom_multipy_pic);
		createBtn = (LinearLayout) findViewById(R.id.create_button);
		localAlbum.setOnClickListener(mCancleClick);
		backBtn.setOnClickListener(mCloseClick);
		createBtn.setOnClickListener(new CreateClick());
		confirmBtn = (Button) findViewById(R.id.confirm_button);
		mPullToRefreshStickyGridHeaderGridView = (PullToRefreshStickyGridHeaderGridView) findViewById(R.id.image_list);
		// BOTH enables pull-down, which reloads page 1, and pull-up, which fetches the next page.
		mPullToRefreshStickyGridHeaderGridView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshStickyGridHeaderGridView.getLoadingLayoutProxy(true, false)
				.setPullLabel("下拉刷新");
		mPullToRefreshStickyGridHeaderGridView.getLoadingLayoutProxy(false, true)
				.setPullLabel("上拉加载");
		mPullToRefreshStickyGridHeaderGridView.getLoadingLayoutProxy(false, true).hidefootview(true);
		mStickyGridHeaderGridView = (StickyGridHeadersGridView) mPullToRefreshStickyGridHeaderGridView
				.getRefreshableView();
		mStickyGridHeaderGridView.setAreHeadersSticky(false);
		
		mPullToRefreshStickyGridHeaderGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>(){

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Pull-down resets paging so the first-page handler replaces the list and posts
				// FRESH.
				isPullToRefresh = true;
				pageNo = 1;
				refreshTime = "";
				getPicListAblum();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Pull-up keeps pageNo, which the previous full page has already advanced.
				isPullToRefresh = false;
				getPullPicListAblum();
				
			}
			
		});
		
		albumAdapter = new AlbumAdapter();
		mStickyGridHeaderGridView.setAdapter(albumAdapter);
		selectedText = (TextView) findViewById(R.id.selected_text);		
		confirmBtn.setOnClickListener(new ConfirmClick());
		// The empty view is only attached to the grid once a response arrives in
		// GetPicListAblumHandler.
		listEmptyView = mInflater
				.inflate(R.layout.view_list_empty, null);
		mEmptytxt = (TextView) listEmptyView
				.findViewById(R.id.empty_text);
		mEmptytxt.setText("999999999");
		
	}

	  /**
	   * Grid adapter over mAlbumDataList with one header per picture date. Each recycled CheckBox
	   * is mapped to the picture and image view it currently shows, so the checkbox listener and
	   * refreshView can resolve a view back to its picture.
	   */
	  private class AlbumAdapter extends BaseAdapter implements
	    StickyGridHeadersSimpleAdapter,AbsListView.OnScrollListener {
		
		public CheckBoxListener mCheckBoxListener = new CheckBoxListener();
		HeadSelectClick mHeadSelectClick = new HeadSelectClick();
		
		private Drawable selectDrawable = getResources().getDrawable(R.drawable.icon_xuanzhong);
		private Drawable unselectDrawable = getResources().getDrawable(R.drawable.icon_weixuanzhong);
		/**
		 * Each recycled header select view mapped to the date it currently shows; setHeadViewValue
		 * scans it to update every header drawn for one date.
		 */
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
				convertView.setTag(viewHolder);
			} else {
				viewHolder=(GridViewHolder) convertView.getTag();
			}
			final PicListAblum.AlbumData itemData = mAlbumDataList
					.get(position);
			
			
			// Recycled views are re-keyed to the picture at this position, so a later click on
			// this checkbox resolves to the picture now on screen.
			checkBoxMap.put(viewHolder.checkBox, itemData);//checkbox映射
			checkBoxImageViewMap.put(viewHolder.checkBox, viewHolder.image);
			// Single-pick types hide the checkbox and pick on image tap; every other type opens
			// the detail screen on tap and selects through the checkbox.
			if (actionType == TYPE_SELECT_HEAD||actionType==TYPE_SELECT_CROPYJ_IMG
					|| actionType == 13 || actionType==14) {
				viewHolder.checkBox.setVisibility(View.GONE);//选择头像只调整大小
				viewHolder.image.setOnClickListener(new ImageClick(position));
			} else {
				viewHolder.image
						.setOnClickListener(new ImageDetailClick(position));
				viewHolder.checkBox.setVisibility(View.VISIBLE);
				// The listener is attached before setChecked below, so restoring a recycled
				// checkbox to a different state also runs CheckBoxListener.
				viewHolder.checkBox.setOnCheckedChangeListener(mCheckBoxListener);
			}
			
			imageLoader.displayImage(itemData.getThubmnailUrl(), viewHolder.image,
						imageOptionsFadeSmallImage);
			// In type 11 the flag is derived from selectList each time the cell is drawn, so
			// deletions in the strip or changes made on other screens show here.
			if (actionType == TYPE_SELECT_MODEL_PIC) {
				ImportImageItem tmpCheckedItem=new ImportImageItem();
				tmpCheckedItem.setImage(itemData.cpicUrl);
				tmpCheckedItem.setDateTaken(Long.valueOf(itemData.picId));
				if (selectList.contains(tmpCheckedItem)) {
					itemData.selected = true;
				}else{
					itemData.selected = false;
				}
			}
			viewHolder.image.setDark(itemData.selected);
			viewHolder.checkBox.setChecked(itemData.selected);
			LogBabyShow.d("===PicListAblum=======getView");
			return convertView;
		}

	
		@Override
		public View getHeaderView(int position, View convertView,
				ViewGroup parent) {
			HeadViewHolder headViewHolder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.head_view, null);
				headViewHolder=new HeadViewHolder();
				headViewHolder.title = (TextView) convertView
						.findViewById(R.id.text);
				headViewHolder.select = (TextView) convertView
						.findViewById(R.id.select);
				convertView.setTag(headViewHolder);
			}else{
				headViewHolder=(HeadViewHolder) convertView.getTag();
			}
			LogBabyShow.d("===PicListAblum=======getHeaderView");
			PicListAblum.AlbumData albumData = mAlbumDataList.get(position);
			headViewHolder.title.setText(albumData.getPicDateString());
			// The select control starts hidden and is shown only in type 11; other types leave it
			// INVISIBLE, which still reserves its space in the header.
			headViewHolder.select.setVisibility(View.GONE);//初始为隐藏
			headViewHolder.select.setTag(albumData.getPicDateString());
			if (actionType == TYPE_SELECT_MODEL_PIC) {
				headViewHolder.select.setVisibility(View.VISIBLE);
				headViewHolder.select.setOnClickListener(mHeadSelectClick);
			} else {
				headViewHolder.select.setVisibility(View.INVISIBLE);
			}
			headMap.put(headViewHolder.select, albumData.getPicDateString());
		    // The record's Boolean is unboxed for setHeadChecked, so data must hold an entry for
		    // every date that gets a header.
		    setHeadChecked(headViewHolder.select,data.getHeadRecord().get(albumData.getPicDateString()));
		    LogBabyShow.d(albumData.getPicDateString()+"=======1======="+data.getHeadRecord().get(albumData.getPicDateString()));
			return convertView;
		}

		@Override
		public long getHeaderId(int position) {
			// Cells whose date strings are equal get the same id from hashCode and so share one
			// header.
			return mAlbumDataList.get(position).getPicDateString().hashCode();
			
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
			
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
			
		}
		
		private int selectedPicNum(){
			int len=data.getList().size();
			int selectedNum = 0;
			for(int i=0;i<len;i++){
				if(data.getList().get(i).selected){
					selectedNum ++;
				}
			}
			return selectedNum;
		}
		
		/**
		 * Pushes each mapped picture's selected flag back to its on-screen checkbox and dark
		 * overlay, after a change that can affect several visible cells.
		 */
		private void refreshView(){
			
			for (CheckBox checkBox : checkBoxMap.keySet()) {
				Log.e("refreshView","checkBoxMap.get(checkBox).selected==="+checkBoxMap.get(checkBox).selected+"----checkBox---"+checkBox.hashCode());
				checkBox.setChecked(checkBoxMap.get(checkBox).selected);
				if (checkBoxMap.get(checkBox).selected) {
					checkBoxImageViewMap.get(checkBox).setDark(true);
				}else{
					checkBoxImageViewMap.get(checkBox).setDark(false);
				}
			}
		}
		
		/**
		 * Toggles all pictures of one date. Before selecting it checks the cap: current selections
		 * plus the date's pictures not yet chosen, e.g. 5 chosen and a 4-picture date with 1
		 * already chosen gives 5+4-1=8, refused if MAX_SELECT_COUNT is below 8.
		 */
		private final class HeadSelectClick implements View.OnClickListener{

			@Override
			public void onClick(View v) {
				LogBabyShow.d("===PicListAblum=======HeadSelectClick");
				String timeStr = (String) v.getTag();
				boolean isSelected = !data.getHeadRecord().get(timeStr);//是否选中
				if (true==isSelected) {
					List<PicListAblum.AlbumData> subList = data.getMap().get(timeStr);
					
					int addListLen =subList.size();
					int hasSelected = 0;
					final int len = subList.size();
					for (int i = 0; i < len; i++) {
					  if(subList.get(i).selected){
						  hasSelected++;
					  }
					 }
					int selectListSize = selectList.size();
					if (selectListSize+addListLen-hasSelected > GridTemplateAdapter.MAX_SELECT_COUNT) {
						displayToast("最多选择不超过"+GridTemplateAdapter.MAX_SELECT_COUNT+"张照片");
						return;
					}
				}
				data.getHeadRecord().put(timeStr, isSelected);//设置状态记录
				LogBabyShow.d(timeStr+"=======2======="+isSelected);
				setHeadChecked((TextView)v, isSelected);
				List<PicListAblum.AlbumData> subList = data.getMap().get(timeStr);
				final int len = subList.size();
				for (int i = 0; i < len; i++) {
					PicListAblum.AlbumData subListitem = subList.get(i);
					ImportImageItem tmpCheckedItem=new ImportImageItem();
					tmpCheckedItem.setImage(subListitem.cpicUrl);
					tmpCheckedItem.setDateTaken(Long.valueOf(subListitem.picId));
					if (!subList.get(i).selected) {//没选中,不在列表中加入
					   selectList.add(tmpCheckedItem);
					} else {//之前选中的
						// Pictures that were already selected leave selectList only when the date
						// is being cleared.
						if (selectList.contains(tmpCheckedItem)&&!isSelected) {//在列表中去除
						    selectList.remove(tmpCheckedItem);
						}
					}
					subList.get(i).selected = isSelected;
				 }
				// The handler republishes selectList and rebuilds the strip later on the main
				// thread; refreshView and the count text update the grid now.
				handler.sendEmptyMessage(CHANGE_SELECT);
				refreshView();
				updateSelectedText();
			}
			
		}
		
		/**
		 * Handles one checkbox: applies the new state, checks the cap, then syncs the date's
		 * header and posts CHECKED_SELECT or UNCHECKED_SELECT so the handler updates selectList.
		 */
		private final class CheckBoxListener implements CompoundButton.OnCheckedChangeListener{
			
			private void setHeadViewValue(String timeStr, boolean value) {
				for(TextView text:headMap.keySet()){
					String str = headMap.get(text);
					if(str.equals(timeStr)){
						setHeadChecked(text, value);
					}
				}
			}

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				CheckBox checkBoxView = (CheckBox) buttonView;
				PicListAblum.AlbumData item = checkBoxMap.get(checkBoxView);
				ImportImageView imageView = checkBoxImageViewMap.get(checkBoxView);
				LogBabyShow.d("===PicListAblum=======CheckBoxListener");
				ImportImageItem tmpCheckedItem=new ImportImageItem();
				tmpCheckedItem.setImage(item.cpicUrl);
				tmpCheckedItem.setDateTaken(Long.valueOf(item.picId));
				Log.e("onCheckedChanged", "checkBoxMap.keySet().size()=="+checkBoxMap.keySet().size());
				if (item!=null) {
					item.selected = isChecked;//记录选中状态
				}
				if (imageView!=null) {
					imageView.setDark(isChecked);//显示选中效果
				}
				// Projected count: checking a picture not yet in selectList adds one, unchecking
				// subtracts one; with MAX_SELECT_COUNT 9 and 9 chosen, checking a tenth gives 10
				// and the box is unchecked again.
				int selectCount = selectList.size();
				if (isChecked) {
					if (!selectList.contains(tmpCheckedItem)) {//不在已选列表中
					    selectCount++;//打钩是加
					}
				}else{
					selectCount--;//去钩减
				}
				
				if(selectCount > GridTemplateAdapter.MAX_SELECT_COUNT){//有数量返回
					displayToast("最多选择不超过"+GridTemplateAdapter.MAX_SELECT_COUNT+"张照片");
					// setChecked(false) calls this listener again with isChecked false, which runs
					// the else branch for the same picture.
					checkBoxView.setChecked(false);
					if (item!=null) {
						item.selected = false;
					}
					if (imageView!=null) {
						imageView.setDark(false);
					}
				}else{	
					item.selected = isChecked;//记录选中状态
					imageView.setDark(isChecked);//显示选中效果
					checkBoxMap.put(checkBoxView, item);//重新保存到中心
					checkBoxImageViewMap.put(checkBoxView, imageView);
					//标记头部是否需要全钩上
					String timeStr = item.getPicDateString();
					int selectNum = 0;
					List<PicListAblum.AlbumData> subList = data.getMap().get(timeStr);
					int size = subList.size();
					for (int i = 0; i < size; i++) {
						PicListAblum.AlbumData subItem = subList.get(i);
						if(subItem.selected){
							selectNum++;
						}
					}
					int totalNum = size;
					if(selectNum >= totalNum){
					  data.getHeadRecord().put(timeStr, true);
					  setHeadViewValue(timeStr, true);//全选
					}else{
						data.getHeadRecord().put(timeStr, false);
						setHeadViewValue(timeStr, false);//非全选
					}
					mStickyGridHeaderGridView.invalidate();
					refreshView();
					updateSelectedText();
				// selectList itself changes only when the handler processes this message, after
				// this callback returns.
				if (isChecked) {
					Message msg=new Message();
					msg.what=CHECKED_SELECT;
					msg.obj=item;
					handler.sendMessage(msg);
				}else{
					Message msg=new Message();
					msg.what=UNCHECKED_SELECT;
					msg.obj=item;
					handler.sendMessage(msg);
				}
			  }
				
			}
		}
		
		private void setHeadChecked(TextView textView,boolean checked) {
			if (checked) {
				textView.setText(R.string.cancel_current_day_all);
				// setCompoundDrawables draws nothing unless the drawable has bounds, so they are
				// set from its minimum size first.
				selectDrawable.setBounds(0, 0, selectDrawable.getMinimumWidth(), selectDrawable.getMinimumHeight());
				textView.setCompoundDrawables(null, null, selectDrawable, null);
			} else {
				textView.setText(R.string.select_current_day_all);
				unselectDrawable.setBounds(0, 0, unselectDrawable.getMinimumWidth(), unselectDrawable.getMinimumHeight());
				textView.setCompoundDrawables(null, null, unselectDrawable, null);
			}
			
		}
	}
	
	/**
	 * Single-pick tap: sets the count to 1 and remembers the tapped picture so confirmIntent
	 * passes its check.
	 */
	private final class ImageClick implements View.OnClickListener {
		int childIndex;

		public ImageClick(int childPosition) {
			this.childIndex = childPosition;
		}

		@Override
		public void onClick(View v) {
			selectedNum = 1;
			selecAlbumData = mAlbumDataList.get(childIndex);
			// 选择照片
			confirmIntent();
		}

	}
	private Intent toDetailIntent = new Intent();
	/**
	 * Opens ImportPicDetailActivity; diaryToImportData first publishes every picture as the
	 * application's detail list and returns the tapped picture's position there, sent as index.
	 */
	private final class ImageDetailClick implements View.OnClickListener {
		int childIndex;

		public ImageDetailClick(int childPosition) {
			this.childIndex = childPosition;
		}

		@Override
		public void onClick(View arg0) {
			Intent toDetailIntent = new Intent(
					SelectInCloudAlbumActivity.this,
					ImportPicDetailActivity.class);

			String picId = mAlbumDataList.get(childIndex).getPicId();
			int clickindex = diaryToImportData(picId);
			toDetailIntent.putExtra("isfromAlbum", true);
			toDetailIntent.putExtra("childIndex", childIndex);
			toDetailIntent.putExtra("actionType", actionType);
			toDetailIntent.putExtra("index", clickindex);// 跳转到第几页

			mContext.startActivity(toDetailIntent);
		}

	}

	public static class GridViewHolder {
		CheckBox checkBox;
		ImportImageView image;
		
	}

	private final class HeadViewHolder {
		TextView title;
		TextView select;
	}

	private boolean isDataNull = false;
	/**
	 * Options for grid thumbnails: cached in memory and on disk, no scale-in effect.
	 */
	public DisplayImageOptions imageOptionsFadeSmallImage = new DisplayImageOptions.Builder()
			.considerExifParams(true).cacheInMemory(true)
			.cacheOnDisk(true)
			.showImageOnLoading(R.drawable.bg_zhanweitu1)
			.build(); // 缩略图参数
	/**
	 * Set on pull-down and cleared by the first-page handler once it has posted FRESH.
	 */
	public boolean isPullToRefresh = false;
	private HashMap<CheckBox, PicListAblum.AlbumData> checkBoxMap = new HashMap<CheckBox, PicListAblum.AlbumData>();
	private HashMap<CheckBox, ImportImageView> checkBoxImageViewMap = new HashMap<CheckBox, ImportImageView>();
	
	/**
	 * Created on the main thread with its looper, so every case runs there, after the listener or
	 * dialog that posted it has returned.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case FRESH:
			  refrshCheck();
		      albumAdapter.notifyDataSetChanged();
			  break;
			case DEL_SELECT:
			    ImportImageItem delItem = (ImportImageItem) msg.obj;
				// Finds the deleted entry by rebuilding an ImportImageItem from each picture, then
				// clears that picture's flag and marks its date as not fully selected.
				List<PicListAblum.AlbumData> list = data.getList();
				for (int j = 0; j < list.size(); j++) {
					ImportImageItem item = new ImportImageItem();
					item.setImage(list.get(j).cpicUrl);
					item.setDateTaken(Long.valueOf(list.get(j).picId));
					if (item.equals(delItem)) {
						item.selected = false;
						list.get(j).selected=false;
						data.getHeadRecord().put(delItem.getTimeStr(), false);
						break;
					}
				}
				selectList.remove(delItem);
				
				// Local entries, which carry a folder id or size, are also dropped from the
				// application's SelectRecord by image path.
				if (delItem.getFolderId()!=null||delItem.getSize()!=null) {
					SelectRecord selectRecord = MainApplication.getInstance().getmSelectedRecord(); 
					selectRecord.removeItem(delItem.getImage());
				}
				refrshCheck();
				MainApplication.getInstance().setResultList(selectList);
				setSelect2View();
				albumAdapter.notifyDataSetChanged();
				break;
			case CHANGE_SELECT:
				MainApplication.getInstance().setResultList(selectList);
			    setSelect2View();
				break;
			case CHECKED_SELECT://选中
			    PicListAblum.AlbumData seleData = (PicListAblum.AlbumData) msg.obj;
			    ImportImageItem tmpCheckedItem = new ImportImageItem();
				tmpCheckedItem.setImage(seleData.cpicUrl);
				tmpCheckedItem.setDateTaken(Long.valueOf(seleData.picId));
				// The contains check keeps a picture from being listed twice when a checkbox fires
				// more than once.
				if (!selectList.contains(tmpCheckedItem)) {
					selectList.add(tmpCheckedItem);
				}
				LogBabyShow.d("---------------------"+selectList.size()); 
				MainApplication.getInstance().setResultList(selectList);
			    setSelect2View();
				break;
			case UNCHECKED_SELECT://去除选中
			    PicListAblum.AlbumData unseleData = (PicListAblum.AlbumData) msg.obj;
			    ImportImageItem tmpImageItem = new ImportImageItem();
			    tmpImageItem.setImage(unseleData.cpicUrl);
			    tmpImageItem.setDateTaken(Long.valueOf(unseleData.picId));
			    if (selectList.contains(tmpImageItem)) {
					selectList.remove(tmpImageItem);
				}
			    MainApplication.getInstance().setResultList(selectList);
			    setSelect2View();
			break;		
			default:
				break;
			}
		};
	};

	/**
	 * Builds the detail list in mDiaryList order with rpicUrl as edit story, and counts the
	 * pictures before the match; e.g. groups [a, b] and [c], tapping c gives index 2. With no
	 * match the result is 0.
	 */
	private int diaryToImportData(String picid) {
		ArrayList<ImportImageItem> importDataList = new ArrayList<ImportImageItem>();
		int groupsize = mDiaryList.size();
		int index = 0;
		int clickindex = 0;
		for (int i = 0; i < groupsize; i++) {
			int listsize = mDiaryList.get(i).getList().size();
			for (int j = 0; j < listsize; j++) {
				PicListAblum.AlbumData albumdata = mDiaryList.get(i).getList()
						.get(j);
				if (!picid.equals(albumdata.getPicId())) {
					index++;
				} else {
					clickindex = index;
				}
				ImportImageItem item = new ImportImageItem();
				item.setImage(albumdata.getCpicUrl());
				item.setDateTaken(Long.valueOf(mDiaryList.get(i).getList()
						.get(j).getPicId()));
				item.setEditStory(mDiaryList.get(i).getList().get(j)
						.getRpicUrl());
				item.selected = albumdata.selected;
				importDataList.add(item);
			}

		}
		MainApplication.getInstance().setAlbumToDetailList(importDataList);
		return clickindex;

	}

	/**
	 * Counts selected pictures over mDiaryList, turns null flags into false, and leaves the last
	 * selected picture in selecAlbumData for confirmIntent.
	 */
	private void updateSelectedText() {
		// 更新选中数量
		selectedNum = 0;
		int diarySize = mDiaryList.size();
		for (int i = 0; i < diarySize; i++) {
			int albumDataSize = mDiaryList.get(i).getList().size();
			for (int j = 0; j < albumDataSize; j++) {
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

	private final class ConfirmClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			confirmIntent();
		}
	}

	/**
	 * Goes ahead only with exactly one selected picture: type 14 returns its id and both URLs
	 * under result 201 at once, other types download its rpic URL first.
	 */
	public void confirmIntent() {
		if (selectedNum == 1) {
			if (loadingDialog != null) {
				loadingDialog.show();
			}

			if(actionType==14){
				LogBabyShow.d("打印云相册照片==="+selecAlbumData.getPicId());
				Intent in = new Intent();
				in.putExtra("printpicId", selecAlbumData.getPicId());
				in.putExtra("printpicRUrl", selecAlbumData.getRpicUrl());
				in.putExtra("printpicCUrl", selecAlbumData.getCpicUrl());
				setResult(201, in);
				finish();
			}else{
				downLoad(selecAlbumData.getRpicUrl(), selecAlbumData
						.getPicId());
			}

		} else {
			displayToast("请选择照片");
		}
	}

	/**
	 * Downloads into a fresh file and publishes it as a one-entry result list; type 12 returns the
	 * path with the caller's imageRatio (default 1.0) and extra_output under result 44, type 14
	 * returns 201, others open PostPhotoActivity. pictoken must parse as a long.
	 */
	public void downLoad(final String sharePicUrl, final String pictoken) {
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
								importImageItem.setDateTaken(Long
										.valueOf(pictoken));
								resultList.add(importImageItem);
								MainApplication.getInstance().setResultList(
										resultList);

								if (actionType == TYPE_SELECT_CROPYJ_IMG) {// 剪切重选
									Intent in = new Intent();
									in.putExtra("imageRatio", getIntent()
											.getFloatExtra("imageRatio", 1.0f));
									in.putExtra("file_path",
											importImageItem.getImage());
									LogBabyShow.d("剪切重选云相册照片="
											+ importImageItem.getImage());
									in.putExtra("extra_output", getIntent()
											.getStringExtra("extra_output"));
									setResult(44, in);
									finish();
								} else if(actionType==14){
									Intent in = new Intent();
									in.putExtra("printpicId", importImageItem.getDateTaken());
									in.putExtra("printpicRUrl", importImageItem.getEditStory());
									in.putExtra("printpicCUrl", importImageItem.getImage());
									setResult(201, in);
									finish();
								} else {
									Intent intent = new Intent(
											SelectInCloudAlbumActivity.this,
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
	 * Names the file download_ plus the current milliseconds with .jpg in the app folder; returns
	 * null when the folder is missing, and then downLoad does nothing.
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
	 * Unregisters the receiver and resets the static pageNo so the next instance starts at page 1.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mSelecteCloudPicReceiver);
		pageNo = 1;
		try {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		} catch (Exception e) {

		}
	}

	public void downLoadhandleImg(String sharePicUrl, final String picToken) {
		File imageFile = getEmptyFile(picToken);
		if (imageFile != null) {
			NetClient.get(sharePicUrl, null,
					new FileAsyncHttpResponseHandler(imageFile) {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, File file) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							displayToast(R.string.net_error);
							file.deleteOnExit();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								File file) {
							String fileName = file.getAbsolutePath();
							ImportImageItem importImageItem = new ImportImageItem();
							importImageItem.setImage("file://" + fileName);
							importImageItem.setDateTaken(Long
									.valueOf(picToken));
							BitmapUtils.getYJImageCompress(fileName, fileName,
									300);
							resultListCreate.add(importImageItem);
							int imgeDegree = ImageUtils
									.readPicDegree("file://" + fileName);
							LogBabyShow.d("downLoadhandleImg 图片角度="
									+ imgeDegree);
							LogBabyShow.d("downLoadhandleImg=tt==" + fileName);
							downloadCount.incrementAndGet();
							goToCreateAlbum();// 进入制作
						}
					});
		}
	}

	/**
	 * Writes a compressed copy into the image loader's disk-cache folder under the same file name,
	 * e.g. a path ending in /IMG_1.jpg becomes the cache folder plus /IMG_1.jpg; a name without a
	 * slash is used whole.
	 */
	public ImportImageItem compressHandleImg(String fileName, Long dateToken) {
		ImportImageItem item = new ImportImageItem();
		String filepath = fileName;
		String s = fileName.substring(fileName.lastIndexOf("/") + 1,
				fileName.length());
		String newFileName = ImageLoader.getInstance().getDiskCache()
				.getDirectory().getAbsolutePath()
				+ "/"
				+ s;
		LogBabyShow.d("compressHandleImg fileName=", s);
		LogBabyShow.d("compressHandleImg newFileName=", newFileName);
		BitmapUtils.getYJImageCompress(filepath, newFileName, 300);
		item.setImage(newFileName);
		item.setDateTaken(dateToken);
		return item;
	}

	/**
	 * Needs at least MIN_SELECT_COUNT picks. Resets both counters and resultListCreate, then
	 * downloads entries without folder id and size and compresses the rest on AsyncTasks; results
	 * land in completion order, not selection order.
	 */
	private final class CreateClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// 判断选择数量是否满足
			if (selectList.size() < GridTemplateAdapter.MIN_SELECT_COUNT) {
				displayToast("至少选择" + GridTemplateAdapter.MIN_SELECT_COUNT
						+ "照片");
				return;
			} else {
				if (null != dialog) {
					dialog.show();
				}
				ArrayList<ImportImageItem> listseleted = MainApplication
						.getInstance().getResultList();
				int listsize = listseleted.size();
				downloadCount.set(0);
				compressCount.set(0);
				resultListCreate = new ArrayList<ImportImageItem>();
				downloadNum = listsize;// 拷贝真正所需数量的大图，默认为全部数量
				for (ImportImageItem item : listseleted) {// 批量下载 JPG图片
					if (item.getFolderId() == null && item.getSize() == null) {
						downLoadhandleImg(item.getImage(), ""
								+ item.getDateTaken());
					} else {
						// 压缩裁剪
						LoadImageTask tast = new LoadImageTask();
						tast.execute(item);
						LogBabyShow.d("compressHandleImg=url=" + item.getImage());
					}
				}
			}
		
		}
	}

	/**
	 * Called after each finished item and opens CreatAlbumActivity once downloads plus
	 * compressions reach the result list size, e.g. 3 remote and 2 local picks open it on the
	 * fifth completion, after swapping in resultListCreate as the result list.
	 */
	private void goToCreateAlbum() {
		if (compressCount.get() + downloadCount.get() >= MainApplication
				.getInstance().getResultList().size()) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			MainApplication.getInstance().setResultList(resultListCreate);
			LogBabyShow.d("jinru CreatImage==" + resultListCreate.size());
			Intent intent = new Intent(this, CreatAlbumActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Compresses one local picture off the main thread; onPostExecute runs on the main thread,
	 * where it adds the result and checks for completion.
	 */
	private final class LoadImageTask extends
			AsyncTask<ImportImageItem, Void, ImportImageItem> {

		@Override
		protected ImportImageItem doInBackground(ImportImageItem... params) {
			return compressHandleImg(params[0].getImage(),
					params[0].getDateTaken());
		}

		@Override
		protected void onPostExecute(ImportImageItem result) {
			super.onPostExecute(result);
			resultListCreate.add(result);
			compressCount.incrementAndGet();
			goToCreateAlbum();// 进入制作
		}

	}
	
	
}
