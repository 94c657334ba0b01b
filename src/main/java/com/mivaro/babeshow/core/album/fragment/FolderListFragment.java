/*
 * Lists the phone's photo folders. A background task queries the media store for every image,
 * sorted by folder, and builds one FolderItem per folder with its newest image as the cover and an
 * image count. The task starts in onActivityCreated, after onCreateView has created the adapter,
 * and it is cancelled in onDestroy. Its result replaces mFolderList on the main thread, and the
 * adapter and the click listener both read that list by position. Tapping a folder opens the
 * import screen with that folder's id and name.
 */
package com.mivaro.babeshow.core.album.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivaro.babeshow.BaseFragment;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.album.ImportPhotoActivity;
import com.mivaro.babeshow.core.album.model.FolderItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机相册文件夹列表：按文件夹列出手机里的照片（封面为最新一张，显示张数），
 * 点一个文件夹打开该文件夹的照片导入页。
 */
public class FolderListFragment extends BaseFragment {

	/**
	 * The column order matters because doInBackground reads columns by index: 0 is the path, 1 the
	 * folder name and 2 the folder id.
	 */
	private static final String[] PROJECTION = new String[] { MediaStore.Images.ImageColumns.DATA, // 文件全路径
			MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, // 文件夹显示名称
			MediaStore.Images.ImageColumns.BUCKET_ID // 文件夹id
	};

	/**
	 * Used only on the main thread: it is filled in onPostExecute and read by the adapter and the
	 * click listener.
	 */
	private final List<FolderItem> mFolderList = new ArrayList<FolderItem>();
	private FolderAdapter mAdapter;
	private SearchFolderTask mSearchFolderTask;
	private LayoutInflater mInflater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		ListView listView = new ListView(getActivity());
		mAdapter = new FolderAdapter();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The ListView has no header, so the adapter position is the index into
				// mFolderList.
				FolderItem item = mFolderList.get(position);
				Intent intent = new Intent(getActivity(), ImportPhotoActivity.class);
				intent.putExtra("type", 11);
				intent.putExtra("folder_id", item.getId());
				intent.putExtra("folder_name", item.getName());
				startActivity(intent);
			}
		});
		return listView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onCreateView runs before this and has already created mAdapter, so onPostExecute can
		// always notify it.
		mSearchFolderTask = new SearchFolderTask();
		mSearchFolderTask.execute();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// cancel(true) makes AsyncTask skip onPostExecute, so a late result never touches a
		// destroyed fragment. A query that is already running may still finish in the background.
		if (mSearchFolderTask != null) {
			mSearchFolderTask.cancel(true);
		}
	}

	private final class SearchFolderTask extends AsyncTask<Void, Void, List<FolderItem>> {
		@Override
		protected List<FolderItem> doInBackground(Void... params) {
			List<FolderItem> buckets = new ArrayList<FolderItem>();
			// 同一文件夹的照片排在一起，文件夹内最新的在前，作为封面
			Cursor cur = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					PROJECTION, null, null, "bucket_display_name ASC, bucket_id ASC, date_modified DESC");
			// query can return null. The empty list then shows no folders and keeps the adapter's
			// contents unchanged.
			if (cur == null) {
				return buckets;
			}
			// Rows are sorted by name and then id, so all rows of one folder are next to each
			// other, and a new FolderItem starts whenever the bucket id changes. Example: ids 5,
			// 5, 7 give two folders with counts 2 and 1. Two folders with the same name but
			// different ids stay separate.
			FolderItem lastBucket = null;
			while (cur.moveToNext()) {
				int bucketId = cur.getInt(2);
				if (lastBucket == null || lastBucket.getId() != bucketId) {
					lastBucket = new FolderItem();
					lastBucket.setPath("file://" + cur.getString(0));
					lastBucket.setName(cur.getString(1));
					lastBucket.setId(bucketId);
					buckets.add(lastBucket);
				}
				// Every row is counted, including the one that created the folder, so a folder
				// with one image shows 1.
				lastBucket.setImages(lastBucket.getImages() + 1);
			}
			cur.close();
			return buckets;
		}

		@Override
		protected void onPostExecute(List<FolderItem> result) {
			// The list is cleared first, so running the task again never duplicates folders.
			mFolderList.clear();
			mFolderList.addAll(result);
			mAdapter.notifyDataSetChanged();
		}
	}

	private static class ViewHolder {
		ImageView img;
		TextView nameText;
		TextView numText;
	}

	private final class FolderAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mFolderList.size();
		}

		@Override
		public Object getItem(int position) {
			return mFolderList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// Row views are recycled, and the holder caches the child views so that
				// findViewById runs only once per row view.
				convertView = mInflater.inflate(R.layout.view_folder_item, parent, false);
				holder = new ViewHolder();
				holder.img = (ImageView) convertView.findViewById(R.id.folder_image);
				holder.nameText = (TextView) convertView.findViewById(R.id.folder_name);
				holder.numText = (TextView) convertView.findViewById(R.id.folder_image_num);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			FolderItem item = mFolderList.get(position);
			ImageLoader.getInstance().displayImage(item.getPath(), holder.img);
			holder.nameText.setText(item.getName());
			// folder_nums is a format string that takes the image count as its argument.
			holder.numText.setText(getString(R.string.folder_nums, item.getImages()));
			return convertView;
		}
	}
}
