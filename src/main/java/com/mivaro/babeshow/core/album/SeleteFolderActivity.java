/*
 * Lists the device's image and video folders from the media store, each with a cover picture and
 * an item count, and sends the chosen folder's id and name on to a photo import screen. onCreate
 * reads the caller tag, sets up the views, registers a close receiver and starts a background
 * task. The task groups media rows into folder entries, and onPostExecute fills the shared folder
 * list, attaches the adapter, then may open the Camera folder at once or show a dialog. When the
 * caller is one of the two talk screens, a cloud album entry sits at position zero, and the click
 * handler, adapter, close receiver and back handling all check the same two flags.
 */
package com.mivaro.babeshow.core.album;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.album.model.FolderItem;
import com.mivaro.babeshow.core.album.model.PicListAblum;
import com.mivaro.babeshow.core.family.view.MyDialog;
import com.mivaro.babeshow.core.home.HomeActivity;
import com.mivaro.babeshow.core.talk.TalkImportPhotoActivity;
import com.mivaro.babeshow.core.talk.TalkSelectInCloudAlbumActivity;
import com.mivaro.babeshow.utils.UITool;

import java.util.ArrayList;
import java.util.List;

import lib.UILExtra.ScaleInBitmapDisplayer;

public class SeleteFolderActivity extends BaseActivity {

	/**
	 * Compared case-insensitively against folder names in isNeedToCamera to find the folder that
	 * is opened automatically after loading.
	 */
	public static final String CAMERA_FOOLDER = "Camera";
	/**
	 * Action for the close broadcast; CloseReceiver finishes this screen on it unless a talk
	 * screen opened it.
	 */
	public static final String BROADCAST_CLOSE_SELECTFOLDER = "select_folder_close_broadcast";

	/**
	 * Column order matters: the loading task reads index 0 as the file path, 1 as the folder name
	 * and 2 as the folder id.
	 */
	private static String[] projection = new String[] { MediaStore.Images.ImageColumns.DATA, // 文件全路径
			MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, // 文件夹显示名称
			MediaStore.Images.ImageColumns.BUCKET_ID // 文件夹id
	};

	/**
	 * Same three-column order as projection, so the video pass reads the same indexes.
	 */
	private static String[] videoStr = new String[] {
		MediaStore.Video.VideoColumns.DATA, // 文件全路径
		MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME, // 文件夹显示名称
		MediaStore.Video.VideoColumns.BUCKET_ID // 文件夹id
	};
	
	private SearchFolderTask mSearchFolderTask;
	private ListAdapter mListAdapter;
	/**
	 * Backs both the adapter and item clicks; filled in onPostExecute, so list positions index it
	 * directly, with the cloud album entry at 0 when it was added.
	 */
	private List<FolderItem> mFolderList = new ArrayList<FolderItem>();
	private ListView folderListView;
	private LayoutInflater mInflater;
	private CloseReceiver mCloseReceiver;
	private SeleteFolderActivity mContext;
	private View backBtn;
	/**
	 * Set by isNeedToCamera when a Camera folder is found; stays -1 otherwise.
	 */
	private int cameraFolderId = -1;
	private Boolean isComeFromAddTalkActivity = false;// 判断是否因为发布图说而添加照片的flag
	private Boolean isComeFromTalkDetailActivity = false;// 判断是否因为发布图说而添加照片的flag


	public DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.considerExifParams(true)
			.displayer(new ScaleInBitmapDisplayer(200, true, true, false))
			.cacheInMemory(true).cacheOnDisk(true)
			.showImageOnLoading(R.drawable.bg_zhanweitu1).build();
	
	/**
	 * Read from preferences in initView; when true, leaving goes to HomeActivity, and a dialog is
	 * shown after loading if no Camera jump happens.
	 */
	private boolean isFromNewFamily = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_folder_selector);
		Intent i = getIntent();
		if(i != null){
			String mComeFromActivity = i.getStringExtra("comeFrom");
			// Only these two exact caller tags set a flag; any other or missing value leaves both
			// false, and the screen acts as the plain folder picker.
			if("AddTalkActivity".equals(mComeFromActivity)){
				isComeFromAddTalkActivity = true;
			} else if ("TalkDetailActivity".equals(mComeFromActivity)) {
				isComeFromTalkDetailActivity = true;
			}
		}
		// initView must run before startTask, since onPostExecute uses folderListView, mInflater
		// and the receiver set up there.
		initView();
		startTask();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "云相册选择照片文件夹页");
		// Redraws rows on return so selection counts changed on the import screen show up; the
		// adapter stays null until the task has finished.
		if (mListAdapter != null) {
			mListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "云相册选择照片文件夹页");
	}

	private void initView() {
		mContext = this;
		mInflater = LayoutInflater.from(this);
		backBtn = findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isFromNewFamily) {
					Intent intent = new Intent(SeleteFolderActivity.this, HomeActivity.class);
					startActivity(intent);
				}
				mContext.finish();
			}
		});
		folderListView = (ListView) findViewById(R.id.folder_list);
		
		isFromNewFamily = MainApplication.getInstance().getPrefs().getBoolean("guide_new_family", false);
		MainApplication.getInstance().getmSelectedRecord().clear();
		addCloseBroadcastReceiver();
	}
	
	private void addCloseBroadcastReceiver() {
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(BROADCAST_CLOSE_SELECTFOLDER);
		mCloseReceiver = new CloseReceiver();
		registerReceiver(mCloseReceiver, mIntentFilter);
	}

	private void startTask() {
		// Cancelling an earlier task keeps it from also appending to mFolderList when it finishes.
		if (mSearchFolderTask != null) {
			mSearchFolderTask.cancel(true);
		}
		mSearchFolderTask = new SearchFolderTask();
		mSearchFolderTask.execute(1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mSearchFolderTask != null) {
			mSearchFolderTask.cancel(true);
		}
		// The receiver is registered in initView, so it is unregistered here to match.
		if (mCloseReceiver != null) {
			unregisterReceiver(mCloseReceiver);
		}
	}

	/**
	 * Opens the talk import screen for talk callers, otherwise ImportPhotoActivity, passing type
	 * 11, the folder id and name, and the family id and baby sex taken from this screen's own
	 * intent. A list click passes isAnimation true and opens with slide animations; the automatic
	 * Camera jump passes false, starting plainly and adding folder_exist.
	 */
	protected void skipToImportPhotoActivity(int folderId, String folderName,
			boolean isAnimation) {
		Intent intent = new Intent();
		if (isComeFromAddTalkActivity || isComeFromTalkDetailActivity) {
			if (isComeFromAddTalkActivity) {
				intent.putExtra("comefrom", "AddTalkActivity");
			} else {
				intent.putExtra("comefrom", "TalkDetailActivity");
			}
			intent.setClass(mContext, TalkImportPhotoActivity.class);
		} else {
			intent.setClass(mContext, ImportPhotoActivity.class);
		}
		intent.putExtra("type", 11);
		intent.putExtra("folder_id", folderId);
		intent.putExtra("folder_name", folderName);
		intent.putExtra("familyId", getIntent().getStringExtra("familyId"));
		intent.putExtra("babySex", getIntent().getStringExtra("babySex"));
		if (isAnimation) {
			UITool.openWindow(mContext, intent,
					R.anim.activity_slide_right_in,
					R.anim.activity_slide_left_out);
		} else {
			intent.putExtra("folder_exist", true);
			startActivity(intent);
		}
	}

	/**
	 * Stops at the first name equal to Camera ignoring case and keeps its id; for folders DCIM,
	 * camera and Screenshots it returns true with camera's id.
	 */
	private boolean isNeedToCamera() {
		boolean ret = false;
		for (FolderItem f : mFolderList) {
			if (CAMERA_FOOLDER.equalsIgnoreCase(f.getName())) {
				cameraFolderId = f.getId();
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * Runs the two media store queries off the main thread and hands the grouped list to
	 * onPostExecute; the integer parameter is not read.
	 */
	private final class SearchFolderTask extends
			AsyncTask<Integer, Void, List<FolderItem>> {
		@Override
		protected List<FolderItem> doInBackground(Integer... params) {
			// Sorting by display name keeps one folder's rows together, so a change of name starts
			// a new entry. Within a folder the newest item comes first, so the cover path is the
			// most recently modified item. Entries are grouped by name and bucket id, so two
			// folders sharing a name stay two entries.
			Cursor cur = mContext.getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
					"bucket_display_name ASC, bucket_id ASC, date_modified DESC");
			List<FolderItem> buckets = new ArrayList<FolderItem>();
			FolderItem lastBucket = null;
			if (cur != null) {
				if (cur.moveToFirst()) {
					while (!cur.isAfterLast()) {
						// A row starts a new entry when its name or bucket id differs from the
						// current entry, and every row adds one to the current entry's count, so
						// the first row's path becomes the cover. Rows A/1, A/1, B/2 give A with 2
						// and B with 1.
						if (lastBucket == null
								|| !TextUtils.equals(lastBucket.getName(), cur.getString(1))
								|| lastBucket.getId() != cur.getInt(2)) {
							lastBucket = new FolderItem();
							lastBucket.setPath("file://" + cur.getString(0));
							lastBucket.setName(cur.getString(1));
							lastBucket.setId(cur.getInt(2));
							buckets.add(lastBucket);
						}
						lastBucket.setImages(lastBucket.getImages() + 1);
						cur.moveToNext();
					}
				}
				cur.close();
			}
			// lastBucket is kept from the image pass, so if the first video folder is the last
			// image folder, its videos are counted into that entry.
			cur = mContext.getContentResolver().query(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoStr,
					null, null, "bucket_display_name ASC, bucket_id ASC, date_modified DESC");
			if (cur != null) {
				if (cur.moveToFirst()) {
					while (!cur.isAfterLast()) {
						if (lastBucket == null
								|| !TextUtils.equals(lastBucket.getName(), cur.getString(1))
								|| lastBucket.getId() != cur.getInt(2)) {
							lastBucket = new FolderItem();
							lastBucket.setPath("file://" + cur.getString(0));
							lastBucket.setName(cur.getString(1));
							lastBucket.setId(cur.getInt(2));
							// 合并同一文件夹的图片，沿用其计数
							for (FolderItem bucket : buckets) {
								if (bucket.getId() == lastBucket.getId()) {
									lastBucket.setImages(bucket.getImages());
									buckets.remove(bucket);
									break;
								}
							}
							buckets.add(lastBucket);
						}
						lastBucket.setImages(lastBucket.getImages() + 1);
						cur.moveToNext();
					}
				}
				cur.close();
			}
			return buckets;
		}

		protected void onPostExecute(List<FolderItem> result) {
			super.onPostExecute(result);
			if (result != null) {
				// The cloud entry has only a name, no id or path; the adapter and click handler
				// recognise it by position 0 together with the flags.
				if(isComeFromAddTalkActivity || isComeFromTalkDetailActivity){
					FolderItem cloudFolderItem = new FolderItem();
					cloudFolderItem.setName("云相册");
					mFolderList.add(0,cloudFolderItem);
				}
				mFolderList.addAll(result);
				mListAdapter = new ListAdapter();
				folderListView.setAdapter(mListAdapter);
				folderListView.setOnItemClickListener(new ItemClick());
				// With a Camera folder and a plain caller, that folder opens at once without
				// animation, and the new-family dialog is skipped.
				if (isNeedToCamera() && !isComeFromAddTalkActivity && !isComeFromTalkDetailActivity) {
					skipToImportPhotoActivity(cameraFolderId, CAMERA_FOOLDER, false);
				} else if (isFromNewFamily) {
					getIntent().getStringExtra("familyId");
					String babySex = getIntent().getStringExtra("babySex");
					MyDialog mDialog = null;
					// Baby sex "2" picks the pop_ts2 image; any other value, null included, picks
					// pop_ts1.
					if ("2".equals(babySex)) {
						mDialog = new MyDialog(SeleteFolderActivity.this, R.style.addbabydialog, R.drawable.pop_ts2);
					} else {
						mDialog = new MyDialog(SeleteFolderActivity.this, R.style.addbabydialog, R.drawable.pop_ts1);
					}
					mDialog.show();
					WindowManager  wm = SeleteFolderActivity.this.getWindowManager();
					int width = wm.getDefaultDisplay().getWidth();
					int hight = wm.getDefaultDisplay().getHeight();
					// Sizes the dialog to 20/27 of the display width and half its height; on a
					// 1080 by 1920 display that is 800 by 960.
					mDialog.getWindow().setLayout(width*20/27, hight/2);
				}
			}
		};
	}

	private final class ItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// getItemId returns the position, so id equals position and indexes mFolderList
			// directly.
			int index = (int) id;
			if (position == 0 && (isComeFromAddTalkActivity || isComeFromTalkDetailActivity)) {
				Intent intent = new Intent(mContext,
						TalkSelectInCloudAlbumActivity.class);
				if (isComeFromAddTalkActivity) {
					intent.putExtra("comefrom", "AddTalkActivity");
				} else {
					intent.putExtra("comefrom", "TalkDetailActivity");
				}
				UITool.openWindowForResultrightin(mContext, intent, 44);
			} else {
				skipToImportPhotoActivity(mFolderList.get(index).getId(),
						mFolderList.get(index).getName(), true);
			}
		}
	}

	private final class ListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mFolderList.size();
		}

		/**
		 * Both getItem and getItemId return the position itself, which ItemClick relies on.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.view_folder_item, null);
				viewHolder = new ViewHolder();
				viewHolder.img = (ImageView) convertView.findViewById(R.id.folder_image);
				viewHolder.nameText = (TextView) convertView.findViewById(R.id.folder_name);
				viewHolder.numText = (TextView) convertView.findViewById(R.id.folder_image_num);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			FolderItem folderItem = mFolderList.get(position);
			// Cloud album row: fixed icon and a count of the application's talk cloud data, or
			// empty text when that list is null or empty.
			if (position == 0
					&& (isComeFromAddTalkActivity || isComeFromTalkDetailActivity)) {
				viewHolder.nameText.setText(folderItem.getName());
				viewHolder.img.setImageDrawable(getResources().getDrawable(R.drawable.yxc));
                List<PicListAblum.AlbumData> talkCloundData = MainApplication.getInstance().getTalkCloundData();
                if ((talkCloundData == null) || (talkCloundData.size() == 0)) {
                    viewHolder.numText.setText("");
                } else {
                    viewHolder.numText.setText("已选择" + talkCloundData.size() + "个文件");
                }
			} else {
				ImageLoader.getInstance().displayImage(
						mFolderList.get(position).getPath(), viewHolder.img,
						imageOptions);
				viewHolder.nameText.setText(folderItem.getName());
				// Per-folder selected count is looked up by folder id in the shared selection
				// record; null or 0 shows the folder's total through folder_num, a positive value
				// shows the selected count instead.
				Integer allCount = MainApplication.getInstance().getmSelectedRecord().getFolderNumMaps().get(folderItem.getId());
				if (allCount == null || allCount == 0) {
					viewHolder.numText.setText(getString(R.string.folder_num,folderItem.getImages()));
				} else {
					if (allCount > 0) {
						viewHolder.numText.setText("已选择"+allCount+"个文件");
					}
				}
			}
			return convertView;
		}
	}

	/**
	 * Closes the screen on the close broadcast only for plain callers; talk callers ignore it.
	 */
	private final class CloseReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(!isComeFromAddTalkActivity && !isComeFromTalkDetailActivity){
				mContext.finish();
			}
		}
	}

	/**
	 * Row views cached on each row with setTag, so getView skips the findViewById lookups when a
	 * row is reused.
	 */
	private static class ViewHolder {
		ImageView img;
		TextView nameText;
		TextView numText;
	}

	@Override
	public void onBackPressed() {
		// For plain callers a new-family user is sent to HomeActivity first, as with the back
		// button; the default back handling runs in every case.
		if (!isComeFromAddTalkActivity && !isComeFromTalkDetailActivity) {
			if (isFromNewFamily) {
				Intent intent = new Intent(this, HomeActivity.class);
				startActivity(intent);
			}
			finish();
		}
		super.onBackPressed();
	}
}
