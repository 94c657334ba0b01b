/*
 * Lets the user pick photos and videos from one media folder, or from a list handed over through
 * Constants.bridge, and queues the selected ones for upload. LoadAndDisplayTask builds an
 * ImportImagesData off the main thread, and updateUI then binds it to a sticky-header grid through
 * StickyGridAdapter. Each item carries a selected flag. calculateSelectedImage copies these flags
 * into the app-wide SelectRecord held by MainApplication, and that record drives the counters, the
 * 50-picture cap and the video-seconds cap. Confirming, or an "upload" broadcast, finishes the
 * screen and builds the upload jobs on a background thread from that shared record.
 */
package com.mivaro.babeshow.core.album;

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
import android.view.WindowManager;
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
import com.mivaro.babeshow.core.album.model.SelectRecord;
import com.mivaro.babeshow.core.album.service.CheckUploadNetService;
import com.mivaro.babeshow.core.album.ui.ImportImageView;
import com.mivaro.babeshow.core.album.ui.SelectUploadModeView;
import com.mivaro.babeshow.core.album.ui.StickyGridHeadersGridView;
import com.mivaro.babeshow.core.album.ui.StickyGridHeadersSimpleAdapter;
import com.mivaro.babeshow.core.family.view.MyDialog;
import com.mivaro.babeshow.core.home.HomeActivity;
import com.mivaro.babeshow.core.home.model.UploadBean;
import com.mivaro.babeshow.core.home.model.UploadData;
import com.mivaro.babeshow.core.photo.FindImageHelper;
import com.mivaro.babeshow.core.photo.fileupload.NetWorkUtils;
import com.mivaro.babeshow.core.photo.fileupload.UploadService;
import com.mivaro.babeshow.db.DatabaseService;
import com.mivaro.babeshow.utils.FileUtils;
import com.mivaro.babeshow.utils.LogBabyShow;
import com.mivaro.babeshow.utils.StringUtil;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ImportPhotoActivity extends BaseActivity {

	/**
	 * Action the SelectedPhotoReceiver filters on. The "type" extra of each broadcast chooses
	 * between upload handling and handling one changed item at the given "index".
	 */
	public static final String SELECTED_IMAGS = "selected_images";

	/**
	 * Caps only items with picType 1. Videos are limited by total seconds against
	 * mRemainUploadTime instead.
	 */
	public static final int SELECTED_MAX = 50;

	private static final String TAG = "ImportPhotoActivity";

	/**
	 * Values of the "type" intent extra. 11 loads a media folder by "folder_id", and 7 consumes
	 * the list left in Constants.bridge. Any value of 0 or below, including the default -1, skips
	 * all setup.
	 */
	public static final int TYPE_SELECT_PICTGURE = 11;
	public static final int TYPE_IMPORT_UNUPLOAD_IMAGES = 7;

	private StickyGridHeadersGridView mStickyGridHeaderGridView;
	private StickyGridAdapter mStickyGridAdapter;

	private LayoutInflater mInflater;

	protected ImportPhotoActivity mContext;
	private CloseClick mCloseClick;

	private ImportImagesData data;

	private View backBtn;
	private TextView cancelBtn;
	private View confirmBtn;
	private ImportImageView img;

	private int type;

	private ImageLoader imageLoader;

	/**
	 * Applies EXIF rotation, fades each image in over 150 ms, caches in memory and on disk, and
	 * shows the same placeholder that getView sets before each load.
	 */
	public DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.considerExifParams(true)
			.displayer(new FadeInBitmapDisplayer(150)).cacheInMemory(true)
			.cacheOnDisk(true).showImageOnLoading(R.drawable.bg_zhanweitu1)
			.build();

	private TextView folderNameText;
	private String folderName;

	private DatabaseService dbService;

	private SelectedPhotoReceiver mSelectedPhotoReceiver;
	private TextView selectImageNumText;

	private FindImageHelper mFindImageHelper;

	private LoadAndDisplayTask mLoadDisplayTask;

	private String biggerThanMaxTipsStr = "";
	/**
	 * One Toast instance is reused for the cap message, so repeated shows replace it rather than
	 * queueing new toasts.
	 */
	private Toast toast;
	private SelectUploadModeView mSelectUploadModeView;
	private boolean isFolderActivityExist = false;
	/**
	 * Reused for every thumbnail click. Only its "index" extra changes between launches.
	 */
	private Intent toDetailIntent = new Intent();
	/**
	 * Sent whenever a selection is refused or trimmed for exceeding the picture or video cap, so
	 * that other receivers of this action learn of the overflow.
	 */
	private Intent broadcastIntent = new Intent();

	private LinearLayout mGuideView;
	private TextView mGuideTxtView;

	/**
	 * Seconds of video that may still be selected. It is read from the "availTimeUpload"
	 * preference (default 600) and compared with the record's summed video seconds.
	 */
	public int mRemainUploadTime = 600;
	private boolean isFromNewFamily;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_import_photo);
		// When getType rejects the intent, the layout is shown but no views are wired and nothing
		// loads. For that reason onResume and onDestroy null-check the fields set up here.
		if (getType()) {
			initView();
			startTask();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the upload-mode control each time the screen returns, because uploadImages
		// reads its mode when the job is built.
		if (mSelectUploadModeView != null) {
			mSelectUploadModeView.changeUI();
		}
		StatService.onPageStart(this, "图片导入页面");
	};

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "图片导入页面");
	};

	/**
	 * Reads every launch extra at once. The boolean result gates both initView and the load task.
	 */
	private boolean getType() {
		Intent it = getIntent();
		isFolderActivityExist = it.getBooleanExtra("folder_exist", false);
		folderName = it.getStringExtra("folder_name");
		type = it.getIntExtra("type", -1);
		return type > 0;
	}

	private void startTask() {
		// Cancels any earlier load, so that only the newest task's result reaches onPostExecute.
		if (mLoadDisplayTask != null) {
			mLoadDisplayTask.cancel(true);
		}
		mLoadDisplayTask = new LoadAndDisplayTask();
		mLoadDisplayTask.execute(1);
	}

	/**
	 * Must run before startTask, because onPostExecute and updateUI use the inflater, the grid and
	 * the prefs-derived fields set here.
	 */
	private void initView() {
		mContext = this;
		imageLoader = ImageLoader.getInstance();
		isFromNewFamily = MainApplication.getInstance().getPrefs()
				.getBoolean("guide_new_family", false);
		mRemainUploadTime = MainApplication.getInstance().getPrefs()
				.getInt("availTimeUpload", 600);
		toDetailIntent.setClass(this, ImportPhotoDetailActivity.class);
		mInflater = LayoutInflater.from(mContext);
		biggerThanMaxTipsStr = getString(R.string.bigger_than_seleced_max,
				SELECTED_MAX);
		toast = Toast.makeText(mContext, biggerThanMaxTipsStr,
				Toast.LENGTH_SHORT);
		dbService = new DatabaseService(this);
		mFindImageHelper = new FindImageHelper(this);
		mCloseClick = new CloseClick();
		backBtn = findViewById(R.id.back_btn);
		cancelBtn = (TextView) findViewById(R.id.cancel_btn);
		if (isFromNewFamily) {
			cancelBtn.setText(R.string.skip);
		}
		selectImageNumText = (TextView) findViewById(R.id.select_num_text);
		mSelectUploadModeView = (SelectUploadModeView) findViewById(R.id.select_upload_mode);
		// Returns to HomeActivity with FLAG_ACTIVITY_CLEAR_TOP, which drops the activities above
		// an existing HomeActivity in the task, and then closes this screen. Unlike the back
		// button, it does not copy the item flags into the shared record first.
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent homeIntent = new Intent(ImportPhotoActivity.this,
						HomeActivity.class);
				homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(homeIntent);
				mContext.finish();
			}

		});
		backBtn.setOnClickListener(mCloseClick);
		mGuideView = (LinearLayout) findViewById(R.id.guide_newfamily_view);
		mGuideTxtView = (TextView) mGuideView.findViewById(R.id.guide_title);
		img = (ImportImageView) findViewById(R.id.img);
		folderNameText = (TextView) findViewById(R.id.title);
		if (!TextUtils.isEmpty(folderName))
			folderNameText.setText(folderName);
		confirmBtn = findViewById(R.id.confirm_button);
		mStickyGridHeaderGridView = (StickyGridHeadersGridView) findViewById(R.id.image_list);
		mStickyGridHeaderGridView.setAreHeadersSticky(false);
		confirmBtn.setOnClickListener(new ConfirmClick());
		broadcastIntent.setAction("broadcast_overflow_max_num");
		// Pauses image loading while the grid scrolls and while it flings, and resumes it when the
		// grid settles.
		mStickyGridHeaderGridView
				.setOnScrollListener(new PauseOnScrollListener(imageLoader,
						true, true));
		// Registered last, since the receiver touches the adapter and toast created above.
		registerBroadcast();
	}

	private void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(SELECTED_IMAGS);
		mSelectedPhotoReceiver = new SelectedPhotoReceiver();
		// On API 33 and later the receiver is registered with RECEIVER_NOT_EXPORTED, so only
		// broadcasts from this app reach it.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mSelectedPhotoReceiver, filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mSelectedPhotoReceiver, filter);
		}
	}

	private final class SelectedPhotoReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String type = intent.getStringExtra("type");
			if ("upload".equals(type)) {
				// Same empty check as ConfirmClick. Uploading proceeds only if the shared record
				// holds at least one picture or one video.
				if (selectedPicNum() <= 0 && getSelectedVideoLength() <= 0) {
					displayToast("请选择需要上传的文件");
				} else {
					uploadHandler.sendEmptyMessage(0);
				}
			} else if ("select".equals(type)) {
				int selectedIndex = intent.getIntExtra("index", -1);
				// Out-of-range or missing indexes (default -1) are ignored.
				if (selectedIndex < 0
						|| selectedIndex >= data.getList().size())
					return;

				ImportImageItem changedItem = data.getList()
						.get(selectedIndex);
				boolean isOnScreen = false;
				HashMap<CheckBox, ImportImageItem> maps = mStickyGridAdapter.checkBoxMap;
				Set<CheckBox> keySet = maps.keySet();
				CheckBox checkBox = null;
				// Looks for a visible checkbox currently bound to the changed item. The comparison
				// is by reference, because the list holds the same objects that the adapter binds.
				for (CheckBox key : keySet) {
					ImportImageItem item = maps.get(key);
					if (item == changedItem) {
						isOnScreen = true;
						checkBox = key;
						// Changing a visible checkbox's state fires CheckBoxListener, which
						// applies the caps and updates the day header itself.
						checkBox.setChecked(changedItem.selected);
						break;
					}
				}
				calculateSelectedImage();
				// Only off-screen items need the picture-cap warning here, since visible ones were
				// already checked by CheckBoxListener.
				if (selectedPicNum() > SELECTED_MAX && !isOnScreen) {
					toast.show();
					mContext.sendBroadcast(broadcastIntent);
				}
				// The video check runs whether or not the item is visible, but only when the
				// changed item is itself a video (picType 4).
				if (getSelectedVideoTime() > mRemainUploadTime) {
					if (4 == changedItem.getPicType()) {
						showVideoToast();
						mContext.sendBroadcast(broadcastIntent);
					}
				}
				updateSelectedText();
			}
		}
	}

	/**
	 * Syncs the flags into the record first, so the badge shows the record's combined count. The
	 * badge is hidden when the count is zero or below.
	 */
	private void updateSelectedText() {
		calculateSelectedImage();
		int selectedNum = selectedNum();
		LogBabyShow.d("888888888888selectedNum=" + selectedNum);
		selectImageNumText.setText(selectedNum + "");
		if (selectedNum > 0 && selectImageNumText.getVisibility() != View.VISIBLE) {
			selectImageNumText.setVisibility(View.VISIBLE);
		} else if (selectedNum <= 0) {
			selectImageNumText.setVisibility(View.GONE);
		}
	}

	/**
	 * These four helpers read the shared SelectRecord, not the grid. They are only current after
	 * calculateSelectedImage has run.
	 */
	private int selectedNum() {
		return MainApplication.getInstance().getmSelectedRecord().getSize();
	}

	private int selectedPicNum() {
		return MainApplication.getInstance().getmSelectedRecord().getPicSize();
	}

	private int getSelectedVideoLength() {
		return MainApplication.getInstance().getmSelectedRecord()
				.getVideoLength();
	}

	private int getSelectedVideoTime() {
		return MainApplication.getInstance().getmSelectedRecord()
				.getVideoTime();
	}

	/**
	 * Posted from ConfirmClick and from the upload broadcast. Building the upload list runs on a
	 * plain thread because it extracts video thumbnails and writes files.
	 */
	private Handler uploadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Finishes this screen and tells the folder screen to close before uploading, so the
			// user leaves the picker right away.
			mContext.finish();
			Intent i = new Intent();
			i.setAction("select_folder_close_broadcast");
			sendBroadcast(i);
			new Thread(new Runnable() {

				@Override
				public void run() {
					uploadImages(MainApplication.getInstance()
							.getmSelectedRecord().getList());
				}
			}).start();
		}
	};

	/**
	 * Runs on the main thread after loading. When the user came from creating a new family, it
	 * first shows a guide dialog whose image depends on the "babySex" extra ("2" selects pop_ts2).
	 */
	private void updateUI() {
		if (isFromNewFamily) {
			this.getIntent().getStringExtra("familyId");
			String babySex = this.getIntent().getStringExtra("babySex");
			MyDialog dialog;
			if ("2".equals(babySex)) {
				dialog = new MyDialog(this, R.style.addbabydialog,
						R.drawable.pop_ts2);
			} else {
				dialog = new MyDialog(this, R.style.addbabydialog,
						R.drawable.pop_ts1);
			}

			dialog.show();
			WindowManager wm = this.getWindowManager();
			int width = wm.getDefaultDisplay().getWidth();
			int height = wm.getDefaultDisplay().getHeight();
			// Sizes the dialog to 20/27 of the screen width and half the height. For example, a
			// 1080 × 1920 display gives 800 × 960.
			dialog.getWindow().setLayout(width * 20 / 27, height / 2);
		}
		// A new adapter is built for each loaded dataset, so the checkbox and header maps start
		// empty.
		mStickyGridAdapter = new StickyGridAdapter();
		mStickyGridHeaderGridView.setAdapter(mStickyGridAdapter);
		updateSelectedText();
	}

	/**
	 * Cached child views of one grid cell, stored as the cell's tag.
	 */
	private final class ViewHolder {
		ImportImageView image;
		CheckBox checkBox;
		View hasUploadText;
		ImageView videoflag;
		TextView videoduration;
	}

	private final class HeadViewHolder {
		TextView title;
		TextView select;
	}

	/**
	 * Binds the flat item list to grid cells and day headers. It keeps maps from the recycled
	 * checkbox and header views to the data they currently show, so that listeners and refreshes
	 * can reach visible views by their data.
	 */
	private final class StickyGridAdapter extends BaseAdapter implements
			StickyGridHeadersSimpleAdapter, AbsListView.OnScrollListener {

		ViewGroup.LayoutParams textLayoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		CheckBoxListener mCheckBoxListener = new CheckBoxListener();
		HeadSelectClick mHeadSelectClick = new HeadSelectClick();

		private Drawable selectDrawable = getResources().getDrawable(
				R.drawable.icon_xuanzhong);
		private Drawable unselectDrawable = getResources().getDrawable(
				R.drawable.icon_weixuanzhong);

		/**
		 * Keys are recycled checkbox views, so the map never grows beyond the number of cells ever
		 * created. Each bind overwrites the previous item for that view.
		 */
		public HashMap<CheckBox, ImportImageItem> checkBoxMap = new HashMap<CheckBox, ImportImageItem>();
		private HashMap<CheckBox, ImportImageView> checkBoxImageViewMap = new HashMap<CheckBox, ImportImageView>();
		/**
		 * Maps each header's select button to the time string it shows. setHeadViewValue uses it
		 * to update every visible header of a day.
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			LogBabyShow.d("8888888888888888=getView");
			// The tag check also rejects a recycled view that holds a different holder type.
			if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.view_import_image_item,
						null);
				viewHolder.image = (ImportImageView) convertView
						.findViewById(R.id.icon);
				viewHolder.checkBox = (CheckBox) convertView
						.findViewById(R.id.check_box);
				viewHolder.hasUploadText = convertView
						.findViewById(R.id.has_upload_text);
				viewHolder.videoflag = (ImageView) convertView
						.findViewById(R.id.video_flagimg);
				viewHolder.videoduration = (TextView) convertView
						.findViewById(R.id.video_duration);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final ImportImageItem itemData = data.getList().get(position);
			checkBoxMap.put(viewHolder.checkBox, itemData);
			checkBoxImageViewMap.put(viewHolder.checkBox, viewHolder.image);
			// The listener is attached before setChecked below. As a result, rebinding a recycled
			// checkbox whose state differs fires CheckBoxListener, which writes the same flag back
			// and recounts the selection.
			viewHolder.checkBox.setOnCheckedChangeListener(mCheckBoxListener);
			viewHolder.image.setOnClickListener(new ImageClick(itemData));

			// Resets to the placeholder so a recycled cell does not show the previous item's
			// picture while the new one loads.
			viewHolder.image.setImageResource(R.drawable.bg_zhanweitu1);

			LogBabyShow.d("imagePath:" + itemData.getImage());
			imageLoader.displayImage("file://" + itemData.getImage(),
					viewHolder.image, imageOptions);
			// Items of picType 4 are shown as videos with a duration label. Durations are stored
			// in milliseconds, so they are divided by 1000 before formatting; for example, 95000
			// ms becomes 95 seconds.
			if (itemData.getPicType() == 4) {
				viewHolder.videoflag.setVisibility(View.VISIBLE);
				viewHolder.videoduration.setVisibility(View.VISIBLE);
				viewHolder.videoduration.setText(StringUtil.formatS2Time(itemData
						.getDuration() / 1000));
			} else {
				viewHolder.videoflag.setVisibility(View.GONE);
				viewHolder.videoduration.setVisibility(View.GONE);
			}
			viewHolder.image.setDark(itemData.selected);
			viewHolder.checkBox.setChecked(itemData.selected);
			// INVISIBLE rather than GONE keeps the cell layout the same whether or not the item
			// was uploaded before.
			viewHolder.hasUploadText
					.setVisibility(itemData.isUpload() ? View.VISIBLE
							: View.INVISIBLE);
			return convertView;
		}

		@Override
		public View getHeaderView(int position, View convertView,
				ViewGroup parent) {
			LogBabyShow.d("8888888888888888=getHeaderView");
			HeadViewHolder headViewHolder;

			// Unlike getView, this trusts any non-null convertView to hold a HeadViewHolder.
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

			ImportImageItem dataItem = data.getList().get(position);

			headViewHolder.title.setText(dataItem.getTimeStr());

			// The tag carries the day's time string to HeadSelectClick, which uses it to find the
			// day's items and header state.
			headViewHolder.select.setTag(dataItem.getTimeStr());
			headViewHolder.select.setOnClickListener(mHeadSelectClick);

			headMap.put(headViewHolder.select, dataItem.getTimeStr());
			// Header state comes from data.getHeadRecord, which CheckBoxListener and
			// HeadSelectClick keep up to date.
			setHeadChecked(headViewHolder.select,
					data.getHeadRecord().get(dataItem.getTimeStr()));
			return convertView;
		}

		/**
		 * Pushes each bound item's flag into its visible checkbox. Each one whose state changes
		 * fires CheckBoxListener.
		 */
		private void refreshView() {
			Set<CheckBox> keys = checkBoxMap.keySet();
			for (CheckBox cb : keys) {
				cb.setChecked(checkBoxMap.get(cb).selected);
			}
		}

		/**
		 * setCompoundDrawables uses the drawable's own bounds, so the bounds are set to the
		 * minimum size first. Without them, the icon would not appear at its minimum size.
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
				textView.setCompoundDrawables(null, null, unselectDrawable,
						null);
			}
		}

		/**
		 * Handles every checkbox toggle, whether from the user, a rebind, refreshView or the
		 * receiver. It updates the item flag and the dark overlay, syncs the shared record,
		 * enforces both caps and refreshes the day header.
		 */
		private final class CheckBoxListener implements
				android.widget.CompoundButton.OnCheckedChangeListener {
			public CheckBoxListener() {
				super();
			}

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				LogBabyShow.d("8888888888888888=onCheckedChanged");
				CheckBox checkBoxView = (CheckBox) buttonView;
				ImportImageItem item = checkBoxMap.get(checkBoxView);
				ImportImageView imageView = checkBoxImageViewMap
						.get(checkBoxView);
				if (item != null) {
					item.selected = isChecked;
				}
				if (imageView != null) {
					imageView.setDark(isChecked);
				}
				// The record must be synced before the cap checks, because those checks read
				// counts from the record.
				calculateSelectedImage();

				// When the video total now exceeds the allowed seconds and this item is a video,
				// the selection is undone. setChecked(false) re-enters this listener, which clears
				// the flag and removes the item from the record again.
				if (getSelectedVideoTime() > mRemainUploadTime) {
					if (4 == item.getPicType()) {
						showVideoToast();
						checkBoxView.setChecked(false);
						mContext.sendBroadcast(broadcastIntent);
						if (item != null) {
							item.selected = false;
						}
						if (imageView != null) {
							imageView.setDark(false);
						}
					}
				}

				// Picture cap example: with 50 pictures already recorded, checking a 51st gives 51
				// > 50, so it is unchecked at once and the toast is shown.
				if (selectedPicNum() > SELECTED_MAX
						&& item.getPicType() == 1) {
					toast.show();
					mContext.sendBroadcast(broadcastIntent);
					checkBoxView.setChecked(false);
					if (item != null) {
						item.selected = false;
					}
					if (imageView != null) {
						imageView.setDark(false);
					}
				}

				// Recounts the day group containing this item. A group with 3 items and 3 selected
				// marks its header as fully selected ("cancel all"); 2 of 3 restores "select all".
				String timeStr = item.getTimeStr();
				int selectNum = 0;
				List<ImportImageItem> subList = data.getMap().get(timeStr);

				for (ImportImageItem subItem : subList) {
					if (subItem.selected) {
						selectNum += 1;
					}
				}
				int totalNum = subList.size();
				if (selectNum >= totalNum) {
					data.getHeadRecord().put(timeStr, true);
					setHeadViewValue(timeStr, true);
				} else {
					data.getHeadRecord().put(timeStr, false);
					setHeadViewValue(timeStr, false);
				}
				// Asks the grid to redraw after the header and overlay changes.
				mStickyGridHeaderGridView.invalidate();
				updateSelectedText();
			}

			/**
			 * Updates every header view currently mapped to this day, since recycling may leave
			 * more than one view mapped to it.
			 */
			private void setHeadViewValue(String timeStr, boolean value) {
				LogBabyShow.d("8888888888888888=setHeadViewValue");
				Set<TextView> keySet = headMap.keySet();
				for (TextView text : keySet) {
					String str = headMap.get(text);
					if (str.equals(timeStr)) {
						setHeadChecked(text, value);
					}
				}

			}

		}

		/**
		 * Toggles all items of one day. If the header is not fully selected it selects as many as
		 * both caps allow; otherwise it clears the whole day.
		 */
		private final class HeadSelectClick implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				String timeStr = (String) v.getTag();

				boolean isSelected = false;

				// A header recorded as not fully selected means this click selects.
				if (!data.getHeadRecord().get(timeStr)) {
					isSelected = true;
				}

				if (isSelected) {
					List<ImportImageItem> subList = data.getMap()
							.get(timeStr);
					// Splits the day into pictures (picType 1) and others, which are counted as
					// videos, and sums the video seconds.
					int addListLen = subList.size(), addListPicLen = 0, addListVideoLen = 0, addListVideoTime = 0, i = 0, len = addListLen;
					for (i = 0; i < len; i++) {
						if (subList.get(i).getPicType() == 1) {
							addListPicLen++;
						} else {
							addListVideoLen++;
							addListVideoTime += subList.get(i).getDuration() / 1000;// 时间换算成
																					// s
						}
					}

					// Counts what the day already contributes to the record, so those items are
					// not counted twice against the caps.
					int hasSelectedPic = 0, hasSelectedVideoTime = 0;

					for (i = 0, len = addListLen; i < len; i++) {
						if (subList.get(i).selected
								&& subList.get(i).getPicType() == 1) {
							hasSelectedPic++;
						} else if (subList.get(i).selected
								&& subList.get(i).getPicType() == 4) {
							hasSelectedVideoTime += subList.get(i).getDuration() / 1000;
						}
					}

					if (addListVideoLen > 0) {
						// Example: with 600 seconds allowed, 500 already selected and 150 seconds
						// of unselected videos in the day, 500 + 150 − 0 = 650 > 600, so the toast
						// shows and only part of the day is added.
						if ((getSelectedVideoTime() + addListVideoTime - hasSelectedVideoTime) > mRemainUploadTime) {
							showVideoToast();
							// Fills the remaining seconds in list order. With 100 seconds left and
							// videos of 60, 120 and 30 seconds, the 60 and the 30 are selected and
							// the 120 is skipped.
							int remainSelectTime = mRemainUploadTime - getSelectedVideoTime();
							for (i = 0, len = subList.size(); i < len; i++) {
								if (subList.get(i).getPicType() == 4) {
									if ((subList.get(i).getDuration() / 1000) <= remainSelectTime) {
										subList.get(i).selected = true;
										remainSelectTime = remainSelectTime - (subList.get(i).getDuration() / 1000);
										if (remainSelectTime <= 0) {
											break;
										}
									}
								}
							}
						} else {
							for (i = 0, len = subList.size(); i < len; i++) {
								if (subList.get(i).getPicType() == 4) {
									subList.get(i).selected = isSelected;
								}
							}
						}
					}
					if (addListPicLen > 0) {
						// Example: 45 pictures recorded, 8 in the day and 2 of them already
						// selected gives 45 + 8 − 2 = 51 > 50. The loop below then selects the
						// first 5 unselected pictures to reach 50.
						if (selectedPicNum() + addListPicLen - hasSelectedPic > SELECTED_MAX) {
							toast.show();
							int remainSelect = SELECTED_MAX - selectedPicNum();
							// i counts pictures newly selected and len walks the list. The loop
							// stops once remainSelect pictures have been added.
							for (i = 0, len = 0; i < remainSelect; len++) {
								if (!subList.get(len).selected && subList.get(len).getPicType() == 1) {
									subList.get(len).selected = true;
									i++;
								}
							}
						} else {
							for (i = 0, len = subList.size(); i < len; i++) {
								if (subList.get(i).getPicType() == 1)
									subList.get(i).selected = isSelected;
							}
						}
					}
					// The header shows fully selected only if every item ended up selected, which
					// is not the case when a cap trimmed the day.
					Boolean isAllSelect = true;
					for (i = 0, len = subList.size(); i < len; i++) {
						if (!subList.get(i).selected) {
							isAllSelect = false;
							break;
						}
					}
					if (isAllSelect) {
						setHeadChecked((TextView) v, true);
					} else {
						setHeadChecked((TextView) v, false);
					}
				} else {
					// The deselect branch has no cap checks, because removing items can only lower
					// both totals.
					setHeadChecked((TextView) v, false);
					List<ImportImageItem> subList = data.getMap()
							.get(timeStr);
					int len = subList.size();
					for (int i = 0; i < len; i++) {
						subList.get(i).selected = false;
					}
				}

				// Only the item flags were changed above. Pushing them into the bound checkboxes
				// fires CheckBoxListener for changed ones; the shared record and count text are
				// then recalculated for all items.
				refreshView();
				updateSelectedText();
			}
		}

		/**
		 * Opens the detail screen at the tapped item.
		 */
		private final class ImageClick implements View.OnClickListener {
			private ImportImageItem itemData;

			public ImageClick(ImportImageItem itemData) {
				this.itemData = itemData;
			}

			@Override
			public void onClick(View v) {

				// The index is looked up at click time. An item not found (−1) opens at index 0.
				int index = data.getList().indexOf(itemData);
				toDetailIntent.putExtra("index", index < 0 ? 0 : index);
				mContext.startActivity(toDetailIntent);
			}

		}

		@Override
		public long getHeaderId(int position) {
			// Positions whose time strings are equal get the same id, which places them under one
			// header.
			return data.getList().get(position).getTimeStr().hashCode();
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver exists only if initView ran, so it is unregistered only in that case.
		if (mLoadDisplayTask != null) {
			mLoadDisplayTask.cancel(true);
		}
		if (mSelectedPhotoReceiver != null) {
			unregisterReceiver(mSelectedPhotoReceiver);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key on press so that backClick, not the default handling, closes the
		// screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				backClick();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Syncs the flags into the shared record before closing, so the selections made here remain in
	 * MainApplication's record after this screen ends. The null check covers a load that has not
	 * finished or returned nothing.
	 */
	private void backClick() {
		if (data != null) {
			calculateSelectedImage();
		}
		mContext.finish();
	}

	/**
	 * Reconciles only this screen's items with the app-wide record, keyed by image path. Entries
	 * from other folders are left untouched.
	 */
	private void calculateSelectedImage() {
		List<ImportImageItem> dataList = data.getList();

		SelectRecord selectRecord = MainApplication.getInstance()
				.getmSelectedRecord();

		HashMap<String, ImportImageItem> maps = selectRecord.getRecordMaps();

		int len = dataList.size();
		for (int i = 0; i < len; i++) {
			ImportImageItem item = dataList.get(i);
			// A path already in the record is removed if its item is unselected. A path not in the
			// record is added if its item is selected. Items whose state already matches are
			// skipped.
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
	 * Starts the upload only if the shared record holds at least one picture or one video.
	 */
	private final class ConfirmClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (selectedPicNum() <= 0 && getSelectedVideoLength() <= 0) {
				displayToast("请选择需要上传的文件");
			} else {
				uploadHandler.sendEmptyMessage(0);
			}
		}
	}

	private final class CloseClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			backClick();
		}

	}

	/**
	 * Loads the dataset off the main thread. A null result leaves the screen without an adapter.
	 */
	private final class LoadAndDisplayTask extends
			AsyncTask<Integer, Void, ImportImagesData> {

		@Override
		protected ImportImagesData doInBackground(Integer... params) {
			// This local shadows the activity's data field. The field is only assigned in
			// onPostExecute, on the main thread.
			ImportImagesData data = null;

			if (type == TYPE_IMPORT_UNUPLOAD_IMAGES) {
				// For the unuploaded-images mode, the list must already be in Constants.bridge;
				// without it, nothing is shown.
				if (Constants.bridge == null) {
					return data;
				}
				@SuppressWarnings("unchecked")
				List<ImageDetailBean> srcList = (List<ImageDetailBean>) Constants.bridge;
				// The bridge is cleared after reading, so the handed-over list is used by one load
				// only.
				Constants.bridge = null;
				data = new ImportImagesData(srcList, null);
			} else if (type == TYPE_SELECT_PICTGURE) {
				// Images come first and videos after. A missing "folder_id" extra falls back to 0.
				int folderId = getIntent().getIntExtra("folder_id", 0);
				List<ImageDetailBean> imageList = mFindImageHelper.findImagesByFolder(folderId);
				List<ImageDetailBean> videoList = mFindImageHelper.findVedioByFolder(folderId);
				List<ImageDetailBean> folderList = new ArrayList<ImageDetailBean>();
				folderList.addAll(imageList);
				folderList.addAll(videoList);
				// Passes the current family's already-uploaded paths, from which the items' upload
				// markers are built. The unuploaded mode passes null instead.
				Map<String, String> hasUploadImagesMap = mFindImageHelper
						.getHasUploadImageAsMap(MainApplication.getInstance()
								.getUser_2().getCurrentFamily().getFamilyId());
				data = new ImportImagesData(folderList, hasUploadImagesMap);
			}

			return data;
		}

		@Override
		protected void onPostExecute(ImportImagesData result) {
			super.onPostExecute(result);
			// Writes the activity field read by every adapter and listener. The UI is built only
			// for a non-null result.
			data = result;
			if (data != null) {
				updateUI();
			}
		}
	}

	/**
	 * Chooses the video-limit message. A remaining budget of 0 or less gets its own message.
	 * Otherwise, the first message shown on a given day differs from the repeat message, and the
	 * stored date string tells them apart.
	 */
	private void showVideoToast() {
		Date d = new Date();
		// The default-locale date format gives one string per day, so equal strings mean the toast
		// was already shown today.
		String s = DateFormat.getDateInstance().format(d);
		String videoMaxsizeLimit;
		if (mRemainUploadTime <= 0) {
			videoMaxsizeLimit = getString(R.string.no_video_maxsize_limit);
		} else {
			if (MainApplication.getInstance().getPrefs()
					.getString("checkTimeForVideoToast", "0").equals(s)) {
				videoMaxsizeLimit = getString(R.string.video_maxsize_limit,
						StringUtil.formatS2MinAndS(mRemainUploadTime));
			} else {
				videoMaxsizeLimit = getString(R.string.video_limit_firstshow,
						StringUtil.formatS2MinAndS(mRemainUploadTime));
			}
		}
		// Records today's date on every call, including the no-budget case.
		MainApplication.getInstance().putString("checkTimeForVideoToast", s);
		Toast.makeText(mContext, videoMaxsizeLimit, 0).show();
	}

	/**
	 * Runs on a worker thread. It turns each selected item in the shared record into an
	 * UploadBean, stores the list in the database, starts UploadService with it, clears the record
	 * and starts CheckUploadNetService.
	 */
	private void uploadImages(List<ImportImageItem> uploadData) {
		Intent uploadIntent = new Intent(mContext, UploadService.class);

		int compressMode;
		if (mSelectUploadModeView.getUploadMode()) {
			compressMode = 0; // true 原图模式0，否则压缩模式1
		} else {
			compressMode = 1;
		}

		UploadData fileData = new UploadData();
		List<UploadBean> uploadFileList = new ArrayList<UploadBean>();
		String curFamilyId = MainApplication.getInstance().getUser_2()
				.getCurrentFamily().getFamilyId();
		String curFamilyName = MainApplication.getInstance().getUser_2()
				.getCurrentFamily().getFamilyName();
		int len = uploadData.size();
		String selectimgurl = null;
		// Only items still flagged as selected are queued. selectimgurl ends up holding the path
		// of the last selected item in record order.
		for (int i = 0; i < len; i++) {
			ImportImageItem item = uploadData.get(i);
			if (item.selected) {
				UploadBean bean = new UploadBean();
				selectimgurl = item.getImage();
				bean.setFilepath(item.getImage());
				bean.setOrgSize(item.getSize().intValue());
				bean.setDateTaken(item.getDateTaken());
				bean.setFamilyId(curFamilyId);
				bean.setFamilyName(curFamilyName);
				bean.setCompress(compressMode);
				int picType = item.getPicType();
				bean.setPicType(picType);
				// A video needs a cover image. If the thumbnail cannot be made, the video is left
				// out of the upload list.
				if (picType == 4) {
					Bitmap bm = getVideoThumbnail(item.getImage(), 480, 800,
							MediaStore.Images.Thumbnails.MINI_KIND);
					if (null != bm) {
						String imgPath = vediopath(bm);
						bean.setmVediocoverPath(imgPath);
						// The duration is converted from milliseconds to seconds, the same unit
						// used by the caps.
						bean.setDuration(item.getDuration() / 1000);
						uploadFileList.add(bean);
					}
				} else {
					uploadFileList.add(bean);
				}

			}
		}
		fileData.setFileList(uploadFileList);
		// The jobs are saved to the database before the service is started with the same list.
		dbService.addWaitUploadDataFromBean(uploadFileList);
		uploadIntent.putExtra("file_data", fileData);
		mContext.startService(uploadIntent);
		// Cleared only after the loop has read the record's list, so the upload list is built
		// first.
		MainApplication.getInstance().getmSelectedRecord().clear();

		// Type 1 plus whether the current network is Wi-Fi are passed along with the upload.
		Intent checkNetIntent = new Intent(mContext,
				CheckUploadNetService.class);
		checkNetIntent.putExtra("type", 1);
		checkNetIntent.putExtra("orgNetIsWifi",
				NetWorkUtils.isWifi(mContext));
		mContext.startService(checkNetIntent);

		// After the new-family flow, opens HomeActivity with the family extras and one selected
		// path.
		if (isFromNewFamily) {
			Intent i = new Intent(this, HomeActivity.class);
			i.putExtra("babySex", this.getIntent().getStringExtra("babySex"));
			i.putExtra("familyId",
					this.getIntent().getStringExtra("familyId"));
			i.putExtra("selectimgurl", selectimgurl);
			LogBabyShow.d("selectimgurl======" + selectimgurl);
			startActivity(i);
		}

	}

	/**
	 * Saves the video cover through FileUtils under a name made unique by the current millisecond,
	 * and returns the saved path.
	 */
	private String vediopath(Bitmap bm) {
		String vedioCoverimgname = "coverimg" + System.currentTimeMillis()
				+ ".jpeg";
		String vedioCoverimgpath = FileUtils.saveBitmap(vedioCoverimgname, bm);
		return vedioCoverimgpath;
	}

	/**
	 * Takes the video's frame at MINI_KIND size, then center-crops it to width × height (480 × 800
	 * here) and recycles the uncropped bitmap.
	 */
	private Bitmap getVideoThumbnail(String videoPath, int width, int height,
			int kind) {
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		try {
			// 从中间截取
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		} catch (OutOfMemoryError e) {
			// An out-of-memory failure while cropping gives null, which makes uploadImages skip
			// the video.
			LogBabyShow.d(TAG, "OutOfMemoryError e:" + e.getMessage());
			bitmap = null;
		}
		return bitmap;
	}

}
