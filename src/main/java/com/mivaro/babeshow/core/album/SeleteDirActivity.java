/*
 * Lists the device's photo folders so the user can pick one, optionally with a cloud album entry
 * at the top, and hands the choice to a picker screen. A background task scans the media store,
 * groups the images into folders and installs the list adapter when it finishes. Selection counts
 * come from an app-wide selected record keyed by folder id and from a cloud count kept on the
 * first folder item. Broadcast receivers and results from the picker screens refresh those counts
 * or close this screen, passing crop settings back to the caller.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.album.model.FolderItem;
import com.mivaro.babeshow.core.babyshow.activity.SelectInCloudAlbumActivity;
import com.mivaro.babeshow.utils.UITool;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片，相册列表
 */
public class SeleteDirActivity extends BaseActivity {
	/**
	 * Column order matters: the scan reads the path, folder name and folder id by index 0, 1 and
	 * 2.
	 */
	private static String[] projection = { MediaStore.Images.Media.DATA,
			MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
			MediaStore.Images.Media.BUCKET_ID };
	private SearchFolderTask mSearchFolderTask;
	private ListView folderListView;
	private ListAdapter mListAdapter;
	/**
	 * Replaced wholesale by the scan result; when the cloud entry is shown, it sits at index 0 and
	 * the real folders shift down by one.
	 */
	private List<FolderItem> mFolderList = new ArrayList<FolderItem>();
	private SeleteDirActivity mContext;
	private LayoutInflater mInflater;
	private View backBtn;

	/**
	 * Read from the launching intent, -1 if absent; 11, 12 and 13 turn on the cloud album entry,
	 * and 7 lets an upload broadcast close this screen.
	 */
	private int type;

	public static final String SELECTED_HEAD = "selected_local_head";
	private String croppath;
	private String cropsavepath;
	private String total;
	private float cropRatio;
	private SelectePicReceiver mSelectePicReceiver;
	private RefreshAlbumNumReceiver mRefreshAlbumNumReceiver;
	private CleanSelectedRecordNumReceiver mCleanSelectedRecordNumReceiver;
	private CloseReceiver mCloseReceiver;

	/**
	 * The task is started before getData, but its onPostExecute runs on the main thread after
	 * onCreate returns, so type is already set when the cloud entry is decided.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_folder_selector);
		initView();
		startTask();
		getData();
		registerBroadcast();
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(SeleteDirActivity.this, "宝宝秀选择照片文件夹页");
	}

	/**
	 * Missing extras leave total, croppath and cropsavepath null and cropRatio at 0; they are only
	 * forwarded to the picker screens.
	 */
	private void getData() {
		type = getIntent().getIntExtra("type", -1);
		total = getIntent().getStringExtra("total");
		cropRatio = getIntent().getFloatExtra("imageRatio", 0);
		croppath = getIntent().getStringExtra("file_path");
		cropsavepath = getIntent().getStringExtra("extra_output");

	}

	/**
	 * Each receiver listens on its own action and is unregistered in onDestroy.
	 */
	private void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(SELECTED_HEAD);
		mSelectePicReceiver = new SelectePicReceiver();
		registerReceiver(mSelectePicReceiver, filter);

		IntentFilter albumfilter = new IntentFilter();
		albumfilter.addAction("broadcast_refresh_albunselectnum");
		mRefreshAlbumNumReceiver = new RefreshAlbumNumReceiver();
		registerReceiver(mRefreshAlbumNumReceiver, albumfilter);

		IntentFilter recordNumfilter = new IntentFilter();
		recordNumfilter.addAction("broadcast_cleanrecord_num");
		mCleanSelectedRecordNumReceiver = new CleanSelectedRecordNumReceiver();
		registerReceiver(mCleanSelectedRecordNumReceiver, recordNumfilter);

		IntentFilter closefilter = new IntentFilter();
		closefilter.addAction("close_select_diractivity");
		mCloseReceiver = new CloseReceiver();
		registerReceiver(mCloseReceiver, closefilter);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 对实体按键返回键的点击事件进行监听
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Leaving with the hardware back key drops any photos collected so far, as the back
			// button does.
			MainApplication.getInstance().setResultList(
					new ArrayList<>());
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(SeleteDirActivity.this, "宝宝秀选择照片文件夹页");
		// The adapter is null until the scan finishes, so an early resume skips the refresh.
		if (mListAdapter != null) {
			mListAdapter.notifyDataSetChanged();
		}

	}

	private void initView() {
		mContext = this;
		mInflater = LayoutInflater.from(this);
		backBtn = findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainApplication.getInstance().setResultList(
						new ArrayList<>());
				setResult(32);
				mContext.finish();
			}
		});

		folderListView = (ListView) this.findViewById(R.id.folder_list);

		// Per-folder selection counts start from zero each time this screen is created.
		MainApplication.getInstance().getmSelectedRecord().clear();
	}

	private void startTask() {
		// Cancelling any running scan keeps two tasks from both installing an adapter.
		if (mSearchFolderTask != null)
			mSearchFolderTask.cancel(true);
		mSearchFolderTask = new SearchFolderTask();
		mSearchFolderTask.execute(1);
	}

	/**
	 * cancel(true) stops a pending scan from delivering onPostExecute to a destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mSearchFolderTask != null)
			mSearchFolderTask.cancel(true);
		if (mSelectePicReceiver != null) {
			unregisterReceiver(mSelectePicReceiver);
		}
		if (mRefreshAlbumNumReceiver != null) {
			unregisterReceiver(mRefreshAlbumNumReceiver);
		}

		if (mCleanSelectedRecordNumReceiver != null) {
			unregisterReceiver(mCleanSelectedRecordNumReceiver);
		}

		if (mCloseReceiver != null) {
			unregisterReceiver(mCloseReceiver);
		}
	}

	private static class ViewHolder {
		ImageView img;
		TextView nameText;
		TextView numText;
	}

	/**
	 * Reads the mFolderList field on every call, so it follows whichever list the scan installed.
	 */
	private final class ListAdapter extends BaseAdapter {

		public ListAdapter() {
		}

		@Override
		public int getCount() {
			return mFolderList.size();
		}

		@Override
		public Object getItem(int position) {
			// Item and id are both the position; ItemClick uses the id as the index into
			// mFolderList.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.view_folder_item, null);
				viewHolder = new ViewHolder();
				viewHolder.img = (ImageView) convertView
						.findViewById(R.id.folder_image);
				viewHolder.nameText = (TextView) convertView
						.findViewById(R.id.folder_name);
				viewHolder.numText = (TextView) convertView
						.findViewById(R.id.folder_image_num);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			FolderItem item = mFolderList.get(position);

			// 第一项为云相册
			if (position == 0
					&& (type == 13 || type == 11 || type == 12)) {
				viewHolder.nameText.setText(item.getName());
				viewHolder.img.setImageDrawable(getResources().getDrawable(
						R.drawable.yxc));
				// Null until a cloud count has been set, which shows as an empty count label.
				Integer num = mFolderList.get(0).getSelectedImages();
				if (num == null || num == 0) {
					viewHolder.numText.setText("");
				} else if (num > 0) {
					viewHolder.numText.setText("已选择" + num + "个文件");
				}
			} else {
				ImageLoader.getInstance().displayImage(item.getPath(),
						viewHolder.img);
				viewHolder.nameText.setText(item.getName());
				String numString = getString(R.string.folder_nums,
						item.getImages());

				// Count is looked up by bucket id: a folder of 12 images with none selected shows
				// the folder_nums text for 12, and with 3 selected shows "已选择3个文件".
				Integer num = MainApplication.getInstance().getmSelectedRecord()
						.getFolderNumMaps().get(item.getId());

				if (num == null || num == 0) {
					viewHolder.numText.setText(numString);
				} else if (num > 0) {
					viewHolder.numText.setText("已选择" + num + "个文件");
				}
			}

			return convertView;
		}

	}

	/**
	 * Lets another screen close this one with the close_select_diractivity broadcast.
	 */
	private final class CloseReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			SeleteDirActivity.this.finish();
		}

	}

	/**
	 * Clears every folder's selection count and redraws the labels.
	 */
	private final class CleanSelectedRecordNumReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			MainApplication.getInstance().getmSelectedRecord().clear();
			mListAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Updates the cloud entry's count at index 0; a count of zero or less keeps the earlier value
	 * but still redraws.
	 */
	private final class RefreshAlbumNumReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int albumselectnum = intent.getIntExtra("albumselectnum", 0);

			if (albumselectnum > 0) {
				mFolderList.get(0).setSelectedImages(albumselectnum);
			}
			mListAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Runs the media store query off the main thread and builds one FolderItem per folder.
	 */
	private final class SearchFolderTask extends
			AsyncTask<Integer, Void, List<FolderItem>> {

		@Override
		protected List<FolderItem> doInBackground(Integer... params) {

			// Sorting by name then id keeps each folder's rows together, and newest first within a
			// folder makes its first row the latest image.
			Cursor cur = mContext.getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
					null, null, "bucket_display_name ASC, bucket_id ASC, date_modified DESC");
			List<FolderItem> buckets = new ArrayList<FolderItem>();
			FolderItem lastBucket = null;
			// A null cursor gives an empty list, so the screen shows no folders instead of
			// failing.
			if (cur != null) {
				if (cur.moveToFirst()) {

					// 按文件夹名和编号排序，同一文件夹的连续行归为一个文件夹
					while (!cur.isAfterLast()) {
						// Folders are split by display name and bucket id, so the id and cover
						// image come from the first row of each bucket.
						if (lastBucket == null
								|| !TextUtils.equals(lastBucket.getName(), cur.getString(1))
								|| lastBucket.getId() != cur.getInt(2)) {
							lastBucket = new FolderItem();
							lastBucket.setPath("file://" + cur.getString(0));
							lastBucket.setName(cur.getString(1));
							lastBucket.setId(cur.getInt(2));
							buckets.add(lastBucket);
						}
						// Counts every row, including the one that opened the folder; rows (A,1),
						// (A,1), (B,2) give A two images and B one.
						lastBucket.setImages(lastBucket.getImages() + 1);
						cur.moveToNext();
					}
				}
				cur.close();
			}

			return buckets;
		}

		@Override
		protected void onPostExecute(List<FolderItem> result) {
			super.onPostExecute(result);
			if (result != null) {
				mFolderList = result;
				// Same type test as getView and ItemClick, so position 0 means the cloud entry in
				// all three places.
				if (type == 13 || type == 11 || type == 12) {
					FolderItem cloudFolderItem = new FolderItem();
					cloudFolderItem.setName("云相册");
					mFolderList.add(0, cloudFolderItem);
				}
				// The click listener is attached only here, so taps do nothing until the scan
				// completes.
				mListAdapter = new ListAdapter();
				folderListView.setAdapter(mListAdapter);
				folderListView.setOnItemClickListener(new ItemClick());
			}
		}

	}

	private final class ItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View amultiuplodfileview,
				int position, long id) {

			Intent intent;

			// The id is the position, so it indexes mFolderList directly, cloud entry included.
			int index = (int) id;
			intent = new Intent(mContext, SelectPhotoActivity.class);

			if (position == 0
					&& (type == 13 || type == 11 || type == 12)) {
				intent = new Intent(mContext, SelectInCloudAlbumActivity.class);
				intent.putExtra("type", type);
				intent.putExtra("imageRatio", cropRatio);
				intent.putExtra("file_path", croppath);
				intent.putExtra("extra_output", cropsavepath);
				// Both branches use request code 44, which onActivityResult matches to pass the
				// crop result on.
				UITool.openWindowForResultrightin(mContext, intent, 44);
			} else {
				intent = new Intent(mContext, SelectPhotoActivity.class);
				intent.putExtra("type", type);
				intent.putExtra("total", total);
				intent.putExtra("folder_id", mFolderList.get(index).getId());
				intent.putExtra("imageRatio", cropRatio);
				intent.putExtra("file_path", croppath);
				intent.putExtra("extra_output", cropsavepath);
				UITool.openWindowForResultrightin(mContext, intent, 44);
			}

		}

	}

	/**
	 * Result codes from the picker screens decide whether this screen closes, what it returns, or
	 * what it updates.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On 44 the crop ratio, source path and output path are copied into a new intent and
		// returned to the caller, defaulting the ratio to 1.
		if (resultCode == 44) {
			switch (requestCode) {
			case 44: {
				Intent in = new Intent();
				in.putExtra("imageRatio",
						data.getFloatExtra("imageRatio", 1));
				in.putExtra("file_path",
						data.getStringExtra("file_path"));
				in.putExtra("extra_output",
						data.getStringExtra("extra_output"));
				setResult(44, in);
				finish();
			}
				break;
			default:
				break;
			}
		}

		// Codes 32 and 52 are passed straight up so the caller sees the same outcome.
		if (resultCode == 32) {
			setResult(32);
			finish();
		}
		if (resultCode == 52) {
			setResult(52);
			finish();
		}
		// Code 36 carries the cloud album count; zero or less resets the entry at index 0 to 0.
		if (resultCode == 36) {
			int albumselectnum = data.getIntExtra("albumselectnum", 0);
			if (albumselectnum > 0) {
				mFolderList.get(0).setSelectedImages(albumselectnum);
			} else {
				mFolderList.get(0).setSelectedImages(0);
			}
		}
	}

	/**
	 * Closes this screen on an "upload" broadcast only when it was opened with type 7.
	 */
	private final class SelectePicReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String intentType = intent.getStringExtra("type");

			if ("upload".equals(intentType) && type == 7 && type != 13) {
				SeleteDirActivity.this.finish();
			}
		}

	}
}
