/*
 * Loads local photos and videos in a background task, either from a media folder or from a list
 * handed over through Constants.bridge, and shows them in a grid under date headers so the user
 * can pick items for a talk post. Each ImportImageItem's selected flag holds the selection.
 * calculateSelectedImage copies those flags into the application-wide SelectRecord. Checkbox
 * changes, whole-day header clicks and "selected_images" broadcasts all end in that sync and in
 * updateSelectedText, and each path checks a count cap of SELECTED_MAX and a remaining video-time
 * budget. Confirm finishes the screen and, on a new thread, turns the selected local items plus
 * the selected cloud items into an UploadData. It then starts the talk screen named by the
 * "comefrom" extra with that data.
 */
package com.mivaro.babeshow.core.talk;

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
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.config.Constants;
import com.mivaro.babeshow.core.album.model.ImageDetailBean;
import com.mivaro.babeshow.core.album.model.ImportImageItem;
import com.mivaro.babeshow.core.album.model.ImportImagesData;
import com.mivaro.babeshow.core.album.model.PicListAblum;
import com.mivaro.babeshow.core.album.model.SelectRecord;
import com.mivaro.babeshow.core.album.ui.ImportImageView;
import com.mivaro.babeshow.core.album.ui.SelectUploadModeView;
import com.mivaro.babeshow.core.album.ui.StickyGridHeadersGridView;
import com.mivaro.babeshow.core.album.ui.StickyGridHeadersSimpleAdapter;
import com.mivaro.babeshow.core.home.model.UploadBean;
import com.mivaro.babeshow.core.home.model.UploadData;
import com.mivaro.babeshow.core.photo.FindImageHelper;
import com.mivaro.babeshow.db.DatabaseService;
import com.mivaro.babeshow.utils.DataUtils;
import com.mivaro.babeshow.utils.FileUtils;
import com.mivaro.babeshow.utils.LogBabyShow;
import com.mivaro.babeshow.utils.StringUtil;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TalkImportPhotoActivity extends BaseActivity {

	private static final String TAG = "TalkImportPhotoActivity";
	// 最大选择图片张数
	public static final int SELECTED_MAX = 9;
	// 发送选择数量广播
	public static final String SELECTED_IMAGS = "selected_images";

	// 导入本地图片相册类型
	public static final int TYPE_SELECT_PICTGURE = 11;
	/**
	 * Values of the "type" extra: 7 takes a ready list from Constants.bridge, 11 queries the
	 * folder given by "folder_id"; LoadAndDisplayTask handles no other value.
	 */
	public static final int TYPE_IMPORT_UNUPLOAD_IMAGES = 7;

	private ImportImageView img;
	private ImportImagesData data;
	private TextView selectImageNumText;
	private View backBtn;
	/**
	 * Set to this in initView; inner classes use it to finish the screen, send broadcasts and
	 * start activities.
	 */
	protected TalkImportPhotoActivity mContext;
	private StickyGridHeadersGridView mStickyGridHeaderGridView;
	private LayoutInflater mInflater;
	private int type;
	private TextView folderNameText;
	private StickyGridAdapter mStickyGridAdapter;
	private String folderName;
	private View confirmBtn;
	private View cancelBtn;
	private SelectedPhotoReceiver mSelectedPhotoReceiver;
	private LoadAndDisplayTask mLoadDisplayTask;
	private DatabaseService dbService;
	private FindImageHelper mFindImageHelper;
	private CloseClick mCloseClick;
	/**
	 * Grid thumbnails fade in over 150 ms, are cached in memory and on disk, and show a
	 * placeholder while loading.
	 */
	public DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().considerExifParams(true)
	        .displayer(new FadeInBitmapDisplayer(150)).cacheInMemory(true).cacheOnDisk(true)
	        .showImageOnLoading(R.drawable.bg_zhanweitu1).build();

	private String biggerThanMaxTipsStr = "";
	private Toast toast;

	private boolean isFolderActivityExist = false;
	/** 选择上传模式:大图或是压缩 */
	private SelectUploadModeView mSelectUploadModeView;

	/**
	 * Size of the whole cloud list in MainApplication, read once in onCreate. It is added to every
	 * count so local picks share SELECTED_MAX with cloud items.
	 */
	private int talkCloundSelectNum;// 云端选中的图片数

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_import_photo);
		// Views and loading are set up only for a positive type. Otherwise no receiver is
		// registered, so onDestroy finds mSelectedPhotoReceiver null and skips unregistering.
		if (getType()) {
			initView();
			startTask();
		}
		// Assigned after startTask, but the task's result reaches the main thread only after
		// onCreate returns. updateSelectedText therefore already sees this count.
		talkCloundSelectNum = MainApplication.getInstance().getTalkCloundData().size();
	}

	/** 是否新建宝宝 */
	private boolean isFromNewFamily;
	private LinearLayout mGuideView;
	private TextView mGuideTxtView;
	private String videoMaxsizeLimit;
	/**
	 * Video budget, in the same unit as item durations divided by 1000. initView overwrites it
	 * from the "availTimeUpload" preference, which defaults to 600.
	 */
	public int mRemainUploadTime = 600;// 可上传视频的时间

	@Override
    protected void onResume() {
		super.onResume();
		// Null when initView never ran because the type extra was not positive.
		if (null != mSelectUploadModeView) {
			mSelectUploadModeView.changeUI();
		}
		/***
		 * 在onResume方法加上下面一行代码，完成页面的时长统计
		 */
		StatService.onPageEnd(this, "话题图片导入页面");
	}

	@Override
	protected void onPause() {
		super.onPause();
		/***
		 * 在onPause方法加上下面一行代码，完成页面的时长统计
		 */
		StatService.onPageStart(this, "话题图片导入页面");
	}

	/**
	 * One intent is reused for every image tap. initView sets its target to the detail screen, and
	 * ImageClick overwrites the "index" extra each time.
	 */
	private Intent toDetailIntent = new Intent();
	/**
	 * initView gives it the action "broadcast_overflow_max_num", and it is sent whenever a pick
	 * breaks the count or video limit.
	 */
	private Intent broadcastIntent = new Intent();

	/**
	 * Both flags stay false unless "comefrom" matches; uploadImages uses them to choose which
	 * screen receives the result.
	 */
	private Boolean isComeFromAddTalkActivity = false;// 是否从AddTalkActivity进入
	private Boolean isComeFromTalkDetailActivity = false;// 是否从TalkDetailActivity进入

	/**
	 * Reads every launch extra into fields. It returns true only for type > 0, so a missing "type"
	 * (default -1) leaves the screen unloaded.
	 */
	private boolean getType() {
		Intent intent = getIntent();
		String mComeFromActivity = intent.getStringExtra("comefrom");
		if ("AddTalkActivity".equals(mComeFromActivity)) {
			isComeFromAddTalkActivity = true;
		} else if ("TalkDetailActivity".equals(mComeFromActivity)) {
			isComeFromTalkDetailActivity = true;
		}
		isFolderActivityExist = intent.getBooleanExtra("folder_exist", false);
		folderName = intent.getStringExtra("folder_name");
		type = intent.getIntExtra("type", -1);
		return !(type <= 0);
	}

	/**
	 * Cancels any earlier load first so two tasks never both assign data. The argument 1 is
	 * ignored by doInBackground.
	 */
	private void startTask() {
		if (mLoadDisplayTask != null) {
			mLoadDisplayTask.cancel(true);
		}
		mLoadDisplayTask = new LoadAndDisplayTask();
		mLoadDisplayTask.execute(1);
	}

	/**
	 * Must run before startTask completes, because updateUI needs mInflater, the grid view and the
	 * toast built here. The toast text embeds SELECTED_MAX.
	 */
	private void initView() {
		mContext = this;
		isFromNewFamily = MainApplication.getInstance().getPrefs().getBoolean("guide_new_family", false);
		mRemainUploadTime = MainApplication.getInstance().getPrefs().getInt("availTimeUpload", 600);

		toDetailIntent.setClass(this, TalkImportPhotoDetailActivity.class);
		mInflater = LayoutInflater.from(mContext);
		biggerThanMaxTipsStr = getString(R.string.bigger_than_talk_seleced_max, SELECTED_MAX);
		toast = Toast.makeText(mContext, biggerThanMaxTipsStr, Toast.LENGTH_SHORT);
		dbService = new DatabaseService(this);
		mFindImageHelper = new FindImageHelper(this);

		mCloseClick = new CloseClick();

		backBtn = findViewById(R.id.back_btn);
		cancelBtn = findViewById(R.id.cancel_btn);// 取消
		selectImageNumText = (TextView) findViewById(R.id.select_num_text);

		mSelectUploadModeView = (SelectUploadModeView) findViewById(R.id.select_upload_mode);
		mSelectUploadModeView.setVisibility(View.GONE);

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TalkImportPhotoActivity.this.mContext.finish();
			}
		});
		backBtn.setOnClickListener(mCloseClick);

		mGuideView = (LinearLayout) findViewById(R.id.guide_newfamily_view);
		mGuideTxtView = (TextView) mGuideView.findViewById(R.id.guide_title);
		if (isFromNewFamily) {
			// Shown only when the "guide_new_family" preference is set. The title is the current
			// family's name plus a success suffix.
			mGuideTxtView.setText(MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyName()
			        + "创建成功");
			mGuideView.setVisibility(View.VISIBLE);

		} else {
			mGuideView.setVisibility(View.GONE);
		}
		img = (ImportImageView) findViewById(R.id.img);
		folderNameText = (TextView) findViewById(R.id.title);
		if (!TextUtils.isEmpty(folderName)) {
			folderNameText.setText(folderName);
		}
		confirmBtn = findViewById(R.id.confirm_button);

		mStickyGridHeaderGridView = (StickyGridHeadersGridView) findViewById(R.id.image_list);
		mStickyGridHeaderGridView.setAreHeadersSticky(false);

		// Image loading keeps running during normal scrolling and pauses only while the grid is
		// flung.
		mStickyGridHeaderGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));

		confirmBtn.setOnClickListener(new ConfirmClick());
		broadcastIntent.setAction("broadcast_overflow_max_num");
		registerBroadcast();
	}

	/**
	 * Listens for "selected_images" from the detail screen. On API 33 and later the receiver is
	 * registered as not exported, so only broadcasts from this app are delivered.
	 */
	private void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(SELECTED_IMAGS);
		mSelectedPhotoReceiver = new SelectedPhotoReceiver();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mSelectedPhotoReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mSelectedPhotoReceiver, filter);
		}
	}

	/**
	 * 接收到选择照片的广播
	 */
	private final class SelectedPhotoReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String type = intent.getStringExtra("type");

			// "upload" builds and sends the record's list straight away on the receiver's thread,
			// without the confirm checks.
			if ("upload".equals(type)) {
				/** 直接上传 */
				uploadImages(MainApplication.getInstance().getmSelectedRecord().getList());
			} else if ("select".equals(type)) {
				/** 选择图片 */
				int selectedIndex = intent.getIntExtra("index", -1);
				// The index comes from the detail screen and is dropped when it lies outside the
				// loaded list.
				if (selectedIndex < 0 || selectedIndex >= data.getList().size()) {
					return;
				}

				ImportImageItem changedItem = data.getList().get(selectedIndex);

				// If a bound checkbox shows the changed item, setChecked fires CheckBoxListener,
				// which applies both limits itself. isOnScreen then keeps the count toast below
				// from showing twice.
				HashMap<CheckBox, ImportImageItem> maps = mStickyGridAdapter.checkBoxMap;

				boolean isOnScreen = false;
				for (CheckBox key : maps.keySet()) {
					ImportImageItem item = maps.get(key);
					if (item == changedItem) {
						isOnScreen = true;
						key.setChecked(changedItem.selected);
						break;
					}
				}
				// For an item not bound to any checkbox, no listener runs, so the count cap is
				// checked here. Example: record 8, one cloud item, nothing pending gives 9, which
				// is allowed; a tenth pick shows the toast and broadcasts the overflow.
				if (selectedNum() > SELECTED_MAX && !isOnScreen) {
					toast.show();
					mContext.sendBroadcast(broadcastIntent);

				}
				// The video budget is checked only when the changed item is a video (picType 4).
				if ((getSelectedVideoTime() > mRemainUploadTime) && changedItem.getPicType() == 4) {
					showVideoToast();
					mContext.sendBroadcast(broadcastIntent);
				}
				updateSelectedText();
			}
		}
	}

	/**
	 * Syncs the record first, then shows the record size plus the cloud count. Example: 3 local
	 * and 2 cloud show "5", and 0 hides the label. Unlike selectedNum, it leaves out the pending
	 * lists of the talk screens.
	 */
	private void updateSelectedText() {
		calculateSelectedImage();
		int selectedNum = selectedNumThisTime() + talkCloundSelectNum;
		LogBabyShow.d("888888888888selectedNum=" + selectedNum);
		selectImageNumText.setText(selectedNum + "");

		if (selectedNum > 0 && selectImageNumText.getVisibility() != View.VISIBLE) {
			selectImageNumText.setVisibility(View.VISIBLE);
		} else if (selectedNum <= 0) {
			selectImageNumText.setVisibility(View.GONE);
		}
	}

	/** 当前选中系统图片的张数 */
	private int selectedNumThisTime() {
		return MainApplication.getInstance().getmSelectedRecord().getSize();
	}

	/**
	 * 当前选择+待上传的+已选择未提交的+云端选中的。
	 * @return :int
	 */
	private int selectedNum() {
		// The total checked against SELECTED_MAX. Example: record 4, AddTalkActivity list 2,
		// TalkDetailActivity list 0, cloud 1 gives 7, so 2 picks remain.
		return MainApplication.getInstance().getmSelectedRecord().getSize() + AddTalkActivity.uploadList.size()
		        + TalkDetailActivity.uploadList.size() + talkCloundSelectNum;
	}

	private int selectedPicNum() {
		return MainApplication.getInstance().getmSelectedRecord().getPicSize();
	}

	/**
	 * 临时保存选中的视频个数
	 * @return :int
	 */
	private int getSelectedVideoLength() {
		return MainApplication.getInstance().getmSelectedRecord().getVideoLength();
	}

	/**
	 * 临时保存选中的视频数据时长
	 * @return :int
	 */
	private int getSelectedVideoTime() {
		return MainApplication.getInstance().getmSelectedRecord().getVideoTime();
	}

	private void updateUI() {
		if (isFromNewFamily && !data.getList().isEmpty()) {
			// Preselects up to 9 items from the start of the whole list, capped at the first date
			// group's size. This runs only for a non-empty list and expects its first group at its start.
			String firshtimestr = data.getList().get(0).getTimeStr();
			// 按日期获取到的图片集合
			List<ImportImageItem> subList = data.getMap().get(firshtimestr);
			int length = subList.size();
			if (length > SELECTED_MAX) {
				length = SELECTED_MAX;
			}
			List<ImportImageItem> listall = data.getList();
			for (int i = 0; i < length; i++) {
				listall.get(i).selected = true;
			}
		}
		// A new adapter is built on each load, after any preselection, so getView binds the preset
		// flags. updateSelectedText then copies them into the record.
		mStickyGridAdapter = new StickyGridAdapter();
		mStickyGridHeaderGridView.setAdapter(mStickyGridAdapter);
		updateSelectedText();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling makes AsyncTask skip onPostExecute, so updateUI never runs on a destroyed
		// screen.
		if (mLoadDisplayTask != null) {
			mLoadDisplayTask.cancel(true);
		}
		if (mSelectedPhotoReceiver != null) {
			unregisterReceiver(mSelectedPhotoReceiver);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back key-down returns true, so the default finish is replaced by backClick's
		// sync-then-finish.
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// 按返回键
			backClick();

		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	private void backClick() {

		// Data is null while loading or after a failed load, and calculateSelectedImage needs it.
		if (null != data) {
			calculateSelectedImage();
		}
		mContext.finish();
	}

	/**
	 * Reconciles the record with the loaded items, keyed by image path. Example: item A selected
	 * but missing from the map is added, and item B in the map but deselected is removed. Record
	 * entries for paths not in this list are left alone.
	 */
	private void calculateSelectedImage() {
		List<ImportImageItem> dataList = data.getList();

		SelectRecord selectRecord = MainApplication.getInstance().getmSelectedRecord();
		HashMap<String, ImportImageItem> maps = selectRecord.getRecordMaps();

		int len = dataList.size();
		for (int i = 0; i < len; i++) {
			ImportImageItem item = dataList.get(i);
			if (maps.get(item.getImage()) != null) {
				if (!item.selected) {
					selectRecord.removeItem(item.getImage());
				}
			} else {
				if (item.selected) {
					selectRecord.addItem(this, item.getImage(), item);
				}
			}
		}
	}

	/**
	 * 选取该时间段的所有图片。
	 */
	private class HeadSelectClick implements View.OnClickListener {

		/**
		 * The clicked header's tag is its date string. The stored header state is inverted to
		 * decide between selecting and clearing the whole day.
		 */
		@Override
		public void onClick(View v) {
			String timeStr = (String) v.getTag();
			boolean isSelected = !data.getHeadRecord().get(timeStr);
			if (isSelected) {
				// 按日期获取到的图片集合
				List<ImportImageItem> subList = data.getMap().get(timeStr);
				// One pass counts the group's size, the total video seconds (durations / 1000) and
				// the unselected videos; the budget toast uses the last two.
				int addListLen = subList.size();// 全选需要增加的数量
				int hasSelected = 0;// 已选择的数量
				int videoTimeSum = 0;// 需要增加的视频数据时长
				int hasnotSelectedVidoeNum = 0;//需要增加的视频数量
				for (int i = 0, len = subList.size(); i < len; i++) {
					if (subList.get(i).selected) {
						hasSelected++;
					}
					if (subList.get(i).getPicType() == 4) {
						videoTimeSum += subList.get(i).getDuration() / 1000;
					}
					if (subList.get(i).getPicType() == 4 && !subList.get(i).selected) {
						hasnotSelectedVidoeNum++;
					}
				}
				// Example: selectedNum 6 leaves 3 slots, so a group of 5 shows the count toast and
				// at most 3 unselected items get picked below.
				int remainSelectNum = SELECTED_MAX - selectedNum();
				if (addListLen > remainSelectNum) {
					toast.show();
				}

				int selectedNum = 0;// 本次全选已选中数量
				int selectedVideoTime = 0;// //已选中总视频的时长
				int remianSelectVideoTime = mRemainUploadTime - getSelectedVideoTime();// 剩余可选视频的时间总长
				if (videoTimeSum > remianSelectVideoTime && hasnotSelectedVidoeNum > 0) {
					showVideoToast();
				}
				// Items are picked in list order. A photo (type 1) only needs a free slot. Any
				// other type also needs its seconds strictly below the budget minus what this pass
				// already took. Example: budget 100 with videos of 60 and 50 picks the 60, since
				// 50 < 40 fails.
				if (remainSelectNum > 0) {
					for (int i = 0, len = subList.size(); i < len; i++) {
						if (!subList.get(i).selected) {
							if (subList.get(i).getPicType() == 1) {
								if (selectedNum < remainSelectNum) {
									subList.get(i).selected = true;
									selectedNum++;

								}
							} else {
								if (selectedNum < remainSelectNum) {
									if (subList.get(i).getDuration() / 1000 < remianSelectVideoTime - selectedVideoTime) {
										subList.get(i).selected = true;
										selectedVideoTime += subList.get(i).getDuration() / 1000;
										selectedNum++;
									}
								}

							}
						}
					}
				} else {
					toast.show();
				}

				// The header flips here only when every item in the group was newly picked. In
				// other cases the CheckBoxListener calls fired by refreshView recompute the
				// header.
				if (selectedNum == addListLen) {
					data.getHeadRecord().put(timeStr, isSelected);
					mStickyGridAdapter.setHeadChecked((TextView) v, isSelected);
				}
				// refreshView only sets flags on bound checkboxes. Each checkbox whose state
				// changes runs CheckBoxListener, which updates the record, the header and the
				// counter.
				mStickyGridAdapter.refreshView();
			} else {
				// Clearing flags every item in the day off. The header and record update through
				// the listener calls that refreshView triggers for bound rows.
				List<ImportImageItem> subList = data.getMap().get(timeStr);
				for (int i = 0, len = subList.size(); i < len; i++) {
					subList.get(i).selected = isSelected;
				}
				mStickyGridAdapter.refreshView();
			}
		}

	}

	/**
	 * 顶部View
	 */
	private final class HeadViewHolder {
		TextView title;
		TextView select;
	}

	/**
	 * item View
	 */
	private final class ViewHolder {
		ImportImageView image;
		CheckBox checkBox;
		View hasUploadText;
		ImageView videoflag;// 是否视频
		TextView videoduration;// 视频时长
	}

	/**
	 * 显示视频可上传时长的提示
	 */
	private void showVideoToast() {
		// Message choice: a budget of 0 or less gets the no-limit text. Otherwise, the first toast
		// of a calendar day gets the first-show text and later ones that day get the
		// remaining-time text, because the formatted date is saved under "checkTimeForVideoToast".
		Date now = new Date();
		String dateText = DateFormat.getDateInstance().format(now);
		if (mRemainUploadTime <= 0) {
			videoMaxsizeLimit = getString(R.string.no_video_maxsize_limit);
		} else {
			if (MainApplication.getInstance().getPrefs().getString("checkTimeForVideoToast", "0").equals(dateText)) {
				videoMaxsizeLimit = getString(R.string.video_maxsize_limit,
				        StringUtil.formatS2MinAndS(mRemainUploadTime));
			} else {
				videoMaxsizeLimit = getString(R.string.video_limit_firstshow,
				        StringUtil.formatS2MinAndS(mRemainUploadTime));
			}
		}

		MainApplication.getInstance().putString("checkTimeForVideoToast", dateText);
		Toast.makeText(mContext, videoMaxsizeLimit, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Recycled CheckBox views are keys into maps that record which item and image view each
	 * checkbox currently shows. getView overwrites an entry whenever a view is rebound.
	 */
	private final class StickyGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter,
	        AbsListView.OnScrollListener {

		ViewGroup.LayoutParams textLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
		        ViewGroup.LayoutParams.WRAP_CONTENT);

		CheckBoxListener mCheckBoxListener = new CheckBoxListener();

		HeadSelectClick mHeadSelectClick = new HeadSelectClick();
		private Drawable selectDrawable = getResources().getDrawable(R.drawable.icon_xuanzhong);
		private Drawable unselectDrawable = getResources().getDrawable(R.drawable.icon_weixuanzhong);

		/**
		 * Public because SelectedPhotoReceiver scans it to find whether an item is on screen.
		 */
		public HashMap<CheckBox, ImportImageItem> checkBoxMap = new HashMap<CheckBox, ImportImageItem>();
		private HashMap<CheckBox, ImportImageView> checkBoxImageViewMap = new HashMap<CheckBox, ImportImageView>();
		/**
		 * Maps each recycled header "select all" view to the date it now shows, so
		 * setHeadViewValue can find it.
		 */
		private HashMap<TextView, String> headMap = new HashMap<TextView, String>();

		@Override
		public int getCount() {
			return data.getList().size();
		}

		@Override
		public Object getItem(int position) {
			return data.getList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LogBabyShow.d("8888888888888888=getView");
			ViewHolder viewHolder = null;
			// A holder is reused only when the recycled view carries a ViewHolder tag; anything
			// else is inflated fresh.
			if (convertView != null && convertView.getTag() instanceof ViewHolder) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.view_import_image_item, null);

				viewHolder.image = (ImportImageView) convertView.findViewById(R.id.icon);
				viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
				viewHolder.hasUploadText = convertView.findViewById(R.id.has_upload_text);
				viewHolder.videoflag = (ImageView) convertView.findViewById(R.id.video_flagimg);
				viewHolder.videoduration = (TextView) convertView.findViewById(R.id.video_duration);

				convertView.setTag(viewHolder);
			}
			ImportImageItem itemData = data.getList().get(position);
			// The maps are updated before setChecked below. A recycled checkbox whose state
			// changes fires the listener, which then resolves the new item and writes its own flag
			// back.
			checkBoxMap.put(viewHolder.checkBox, itemData);
			checkBoxImageViewMap.put(viewHolder.checkBox, viewHolder.image);

			viewHolder.checkBox.setOnCheckedChangeListener(mCheckBoxListener);

			viewHolder.image.setOnClickListener(new ImageClick(itemData));

			ImageLoader.getInstance().displayImage("file://" + itemData.getImage(), viewHolder.image, imageOptions);
			if (itemData.getPicType() == 4) {// 视频
				viewHolder.videoflag.setVisibility(View.VISIBLE);
				viewHolder.videoduration.setVisibility(View.VISIBLE);
				// Item durations are in milliseconds and are shown in seconds.
				viewHolder.videoduration.setText(StringUtil.formatS2Time(itemData.getDuration() / 1000));

			} else {
				viewHolder.videoflag.setVisibility(View.GONE);
				viewHolder.videoduration.setVisibility(View.GONE);
			}
			viewHolder.image.setDark(itemData.selected);
			viewHolder.checkBox.setChecked(itemData.selected);
			// INVISIBLE keeps the marker's space so cells line up whether or not the item was
			// uploaded.
			viewHolder.hasUploadText.setVisibility(itemData.isUpload() ? View.VISIBLE : View.INVISIBLE);
			return convertView;
		}

		private final class CheckBoxListener implements CompoundButton.OnCheckedChangeListener {

			public CheckBoxListener() {
			}

			/**
			 * Writes the new state to the item, syncs the record, then rolls the pick back if it
			 * breaks the video budget or the count cap. It finally recomputes the item's day
			 * header and the counter.
			 */
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				LogBabyShow.d("8888888888888888=onCheckedChanged");
				CheckBox checkBoxView = (CheckBox) buttonView;
				ImportImageItem item = checkBoxMap.get(checkBoxView);
				ImportImageView imageView = checkBoxImageViewMap.get(checkBoxView);
				if (item != null) {
					item.selected = isChecked;
				}
				if (imageView != null)
					imageView.setDark(isChecked);

				// The sync runs first so both limit checks below see the newly checked item.
				calculateSelectedImage();
				if ((getSelectedVideoTime() > mRemainUploadTime) && (item != null)
				        && item.getPicType() == 4) {
					showVideoToast();
					// Unchecking re-enters this listener with false, which clears the item and
					// syncs the record again before this call carries on.
					checkBoxView.setChecked(false);
					mContext.sendBroadcast(broadcastIntent);// 发送广播
					if (item != null)
						item.selected = false;
					if (imageView != null) {
						imageView.setDark(false);
					}

				}
				if (selectedNum() > SELECTED_MAX) {
					toast.show();
					mContext.sendBroadcast(broadcastIntent);
					checkBoxView.setChecked(false);
					if (item != null)
						item.selected = false;
					if (imageView != null) {
						imageView.setDark(false);
					}
				}
				// 通知刷新布局。
				// 判断选中的数量。
				if (item != null) {
					// Example: a day of 3 with all 3 selected marks its header as selected; any
					// fewer marks it unselected.
					String timeStr = item.getTimeStr();
					// 按日期获取到的图片集合
					List<ImportImageItem> subList = data.getMap().get(timeStr);
					int selectNum = 0;// 已选择数量
					for (int i = 0, size = subList.size(); i < size; i++) {
						ImportImageItem subItem = subList.get(i);
						if (subItem.selected) {
							selectNum++;
						}

					}
					int totalNum = subList.size();
					if (selectNum >= totalNum) {
						// 全选
						data.getHeadRecord().put(timeStr, true);
						setHeadViewValue(timeStr, true);
					} else {
						// 没有全选
						data.getHeadRecord().put(timeStr, false);
						setHeadViewValue(timeStr, false);
					}

				}
				// Redraws the grid so header changes show without a full adapter refresh.
				mStickyGridHeaderGridView.invalidate();
				updateSelectedText();
			}

			/**
			 * 通知刷新时间相对应的全选View
			 * @param timeStr
			 * @param value
			 */
			private void setHeadViewValue(String timeStr, boolean value) {
				// Compares the date of every mapped header view, so each bound header for that day
				// is updated.
				LogBabyShow.d("8888888888888888=setHeadViewValue");
				for (TextView text : headMap.keySet()) {
					String headTime = headMap.get(text);
					if (headTime.equals(timeStr)) {
						setHeadChecked(text, value);
					}
				}
			}

		}

		/**
		 * Only bound rows are touched; other items pick up their flags when getView binds them.
		 */
		private void refreshView() {
			for (CheckBox checkBox : checkBoxMap.keySet()) {
				checkBox.setChecked(checkBoxMap.get(checkBox).selected);
			}
		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			LogBabyShow.d("8888888888888888=getHeaderView");
			HeadViewHolder headViewHolder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.head_view, null);
				headViewHolder = new HeadViewHolder();
				headViewHolder.title = (TextView) convertView.findViewById(R.id.text);
				headViewHolder.select = (TextView) convertView.findViewById(R.id.select);
				convertView.setTag(headViewHolder);
			} else {
				headViewHolder = (HeadViewHolder) convertView.getTag();
			}
			// Position is the item position; its date string becomes both the header title and the
			// tag HeadSelectClick reads.
			ImportImageItem itemData = data.getList().get(position);
			headViewHolder.title.setText(itemData.getTimeStr());
			headViewHolder.select.setTag(itemData.getTimeStr());
			headViewHolder.select.setOnClickListener(mHeadSelectClick);
			headMap.put(headViewHolder.select, itemData.getTimeStr());
			setHeadChecked(headViewHolder.select, data.getHeadRecord().get(itemData.getTimeStr()));
			return convertView;
		}

		/**
		 * 设置全选选中或是取消。
		 * @param value
		 */
		private void setHeadChecked(TextView textView, boolean value) {
			if (value) {
				textView.setText(R.string.cancel_current_day_all);
				selectDrawable.setBounds(0, 0, selectDrawable.getMinimumWidth(), selectDrawable.getMinimumHeight());
				textView.setCompoundDrawables(null, null, selectDrawable, null);
			} else {
				textView.setText(R.string.select_current_day_all);
				unselectDrawable.setBounds(0, 0, unselectDrawable.getMinimumWidth(),
				        unselectDrawable.getMinimumHeight());
				textView.setCompoundDrawables(null, null, unselectDrawable, null);
			}
		}

		@Override
		public long getHeaderId(int position) {
			// Consecutive items with equal date strings return the same id and so share one
			// header.
			return data.getList().get(position).getTimeStr().hashCode();
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}
	}

	private final class ImageClick implements View.OnClickListener {

		private ImportImageItem itemData;

		public ImageClick(ImportImageItem itemData) {
			this.itemData = itemData;
		}

		@Override
		public void onClick(View v) {
			// Looks up the item's current position and falls back to 0 if it is not found; the
			// detail screen opens at that index.
			int index = data.getList().indexOf(itemData);
			toDetailIntent.putExtra("index", index < 0 ? 0 : index);
			mContext.startActivity(toDetailIntent);
		}

	}

	/**
	 * 点击确定的Click事件
	 */
	private final class ConfirmClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Proceeds if any local photo, local video or cloud item counts; otherwise shows a
			// prompt.
			if ((selectedPicNum() <= 0) && (getSelectedVideoLength() <= 0) && talkCloundSelectNum <= 0) {
				displayToast("请选择需要上传的文件");
			} else {
				uploadHandler.sendEmptyMessage(0);
			}
		}

	}

	/**
	 * Finishes the screen first. uploadImages, which may decode video frames and write cover
	 * files, then runs on a new thread.
	 */
	private Handler uploadHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			mContext.finish();
			new Thread(new Runnable() {

				@Override
				public void run() {
					uploadImages(MainApplication.getInstance().getmSelectedRecord().getList());
				}
			}).start();
		}
	};

	/**
	 * 点击返回的Click事件
	 */
	private final class CloseClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			backClick();
		}
	}

	/**
	 * 读取数据的Task
	 */
	private final class LoadAndDisplayTask extends AsyncTask<Integer, Void, ImportImagesData> {

		@Override
		protected ImportImagesData doInBackground(Integer... params) {
			ImportImagesData data = null;
			// Any type besides 7 and 11 leaves data null, and onPostExecute then skips updateUI.
			switch (type) {
			case TYPE_IMPORT_UNUPLOAD_IMAGES:
				if (Constants.bridge == null)
					return data;
				@SuppressWarnings("unchecked")
				List<ImageDetailBean> srcList = (List<ImageDetailBean>) Constants.bridge;
				// The bridge list is taken once and cleared, so a later load of type 7 returns
				// null.
				Constants.bridge = null;

				// No uploaded-path map is given for this source.
				data = new ImportImagesData(srcList, null);
				break;
			case TYPE_SELECT_PICTGURE:
				// The folder id defaults to 0 when the extra is missing.
				int folderId = getIntent().getIntExtra("folder_id", 0);

				List<ImageDetailBean> imageList = mFindImageHelper.findImagesByFolder(folderId);
				List<ImageDetailBean> videoList=mFindImageHelper.findVedioByFolder(folderId);// 视频集合
				List<ImageDetailBean> folderList=new ArrayList<>();//视频跟图片的集合
				// Images come before videos in the combined list handed to ImportImagesData.
				folderList.addAll(imageList);
				folderList.addAll(videoList);
				Map<String, String> hasUploadImagesMap = mFindImageHelper.getHasUploadImageAsMap(MainApplication
				        .getInstance().getUser_2().getCurrentFamily().getFamilyId());
				data = new ImportImagesData(folderList, hasUploadImagesMap);
				break;
			}
			return data;
		}

		@Override
		protected void onPostExecute(ImportImagesData result) {
			super.onPostExecute(result);
			// Sets the activity's data field; the local of the same name in doInBackground is
			// separate.
			data = result;
			if (data != null) {
				updateUI();
			}
		}

	}

	private void uploadImages(List<ImportImageItem> uploadData) {
		/** 0:大图上传，1：压缩上传 */
		int compressMode;
		// true from the mode view means full-size upload (0), false means compressed (1).
		if (mSelectUploadModeView.getUploadMode()) {
			compressMode = 0;
		} else {
			compressMode = 1;
		}

		UploadData fileData = new UploadData();
		List<UploadBean> uploadFileList = new ArrayList<UploadBean>();
		String curFamilyId = MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyId();
		String curFamilyName = MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyName();

		// Only selected items become beans.
		int len = uploadData.size();
		for (int i = 0; i < len; i++) {
			ImportImageItem item = uploadData.get(i);
			if (item.selected) {
				UploadBean bean = new UploadBean();
				bean.setFilepath(item.getImage());
				bean.setOrgSize((long) item.getSize().intValue());
				bean.setDateTaken(item.getDateTaken());
				bean.setFamilyId(curFamilyId);
				bean.setFamilyName(curFamilyName);
				bean.setCompress(compressMode);
				int picType = item.getPicType();
				// Local type 4 (video) is sent as 6, and every other type as 5.
				if (picType == 4) {
					picType = 6;
				} else {
					picType = 5;
				}
				bean.setPicType(picType);

				// 上传视频是设置视频的缩略图
				if (picType == 6) {

					Bitmap bm = getVideoThumbnail(item.getImage(), 480, 640, MediaStore.Video.Thumbnails.MINI_KIND);
					// A video whose frame cannot be read or scaled gets no bitmap and is left out
					// of the upload list.
					if (bm != null) {
						String imgPath = vediopath(bm);
						bean.setmVediocoverPath(imgPath);
						// The millisecond duration is sent in seconds.
						bean.setDuration(item.getDuration() / 1000);
						uploadFileList.add(bean);
					}
				} else {
					uploadFileList.add(bean);
				}
			}
		}

		List<PicListAblum.AlbumData> cloudData = MainApplication.getInstance().getTalkCloundData();
		int len1 = cloudData.size();
		for (int i = 0; i < len1; i++) {
			PicListAblum.AlbumData item = cloudData.get(i);
			if (item.selected) {
				UploadBean bean = new UploadBean();
				// Cloud items have no local file to measure, so a fixed size of 1 is sent.
				bean.setOrgSize(1L);
				// The file URL is chosen in order: rpic, then cpic, then thumbnail.
				if (item.getRpicUrl() != null) {
					bean.setFilepath(item.getRpicUrl());
				} else if (item.getCpicUrl() != null) {
					bean.setFilepath(item.getCpicUrl());
				} else {
					bean.setFilepath(item.getThubmnailUrl());
				}

				bean.setFamilyId(curFamilyId);
				bean.setFamilyName(curFamilyName);
				// The cloud type is a string and must parse as an integer, or
				// NumberFormatException ends the loop. It maps to 6 or 5 like local items.
				int picType = Integer.parseInt(item.getPicType());
				if (picType == 4) {
					picType = 6;
				} else {
					picType = 5;
				}
				bean.setPicType(picType);
				bean.setPicId(item.getPicId());
				/********** 云端视频数据 START ********/
				if (picType == 6) {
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

				/********** 云端视频数据 END ********/

				uploadFileList.add(bean);
			}
		}

		fileData.setFileList(uploadFileList);

		// 清空多选图片的列表
		MainApplication.getInstance().getmSelectedRecord().getRecordMaps().clear();

		Intent intent = new Intent();
		// With neither flag set, the intent has no target class.
		if (isComeFromAddTalkActivity) {
			intent.setClass(this, AddTalkActivity.class);
		} else if (isComeFromTalkDetailActivity) {
			intent.setClass(this, TalkDetailActivity.class);
		}
		intent.putExtra("file_data", fileData);
		intent.putExtra("isTalkImportPhotoActivity", true);// 标记由选择本地图片页面进入
		startActivity(intent);
	}

	// 保存至本地
	private String vediopath(Bitmap bm) {
		// The current time in milliseconds makes each cover file name distinct.
		String vedioCoverimgname = "coverimg" + System.currentTimeMillis() + ".jpeg";
		String vedioCoverimgpath = FileUtils.saveBitmap(vedioCoverimgname, bm);
		return vedioCoverimgpath;
	}

	private Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
		Bitmap bitmap = null;
		try {
			bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
			// Crops and scales the frame to 480×640 and recycles the full-size source; an
			// OutOfMemoryError returns null.
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		} catch (OutOfMemoryError e) {
			LogBabyShow.i(TAG, "getVideoThumbnail OutOfMemoryError： " + e.getMessage());
		}
		return bitmap;
	}

}
