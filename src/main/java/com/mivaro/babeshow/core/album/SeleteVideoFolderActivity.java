/*
 * Lists the device's video folders and opens the video picker for one of them. onCreate clears the
 * shared selection record, registers a receiver for the close broadcast, and starts
 * SearchFolderTask, which queries MediaStore for videos off the main thread and groups the rows
 * into FolderItem entries. onPostExecute stores that list in mFolderList, binds ListAdapter and
 * the click handler, and, if a folder named Camera exists, opens SeleteVideoActivity for it at
 * once. Row labels read per-folder selection counts from MainApplication's selected record, and
 * onResume redraws them when the user comes back.
 */
package com.mivaro.babeshow.core.album;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.mivaro.babeshow.utils.UITool;

import java.util.ArrayList;
import java.util.List;

import lib.UILExtra.ScaleInBitmapDisplayer;

/**
 * 功能描述：选择视频文件夹
 */
public class SeleteVideoFolderActivity extends BaseActivity {

    /**
     * Action other screens broadcast to close this one; CloseReceiver finishes the activity on any
     * intent matching it.
     */
    public static final String BROADCAST_CLOSE_SELECTFOLDER = "select_folder_close_broadcast";


    /**
     * Holds this activity so inner classes and listeners can reach it; set in initView before the
     * task or any listener uses it.
     */
    private SeleteVideoFolderActivity mContext;
    private ListAdapter mListAdapter;
    private CloseReceiver mCloseReceiver;

    /**
     * 列表控件
     */
    private ListView folderListView;
    /**
     * 布局解析器
     */
    private LayoutInflater mInflater;

    /**
     * Folders backing the adapter; starts empty and is replaced whole by the task result before
     * the adapter is created.
     */
    private List<FolderItem> mFolderList = new ArrayList<FolderItem>();

    /**
     * 异步请求需要查找的文件夹信息
     */
    private SearchFolderTask mSearchFolderTask;

    public static final String CAMERA_FOOLDER = "Camera";

    private View backBtn;

    /**
     * Bucket id of the Camera folder, written by isNeedToCamera; stays -1 when no such folder is
     * found.
     */
    private int cameraFolderId = -1;

    private static String[] projection = new String[]{
            MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID
    };
    /**
     * Display options for folder thumbnails: scale-in animation, memory and disk caching, and a
     * placeholder while loading.
     */
    public DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .considerExifParams(true)
            .displayer(new ScaleInBitmapDisplayer(200, true, true, false))
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageOnLoading(R.drawable.bg_zhanweitu1)
            .build();

    /**
     * Columns of the video query; doInBackground reads them by index, so 0 is the file path, 1 the
     * folder name and 2 the bucket id, and reordering them breaks the grouping.
     */
    private static String[] videoStr = new String[]{
            MediaStore.Video.Media.DATA, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.BUCKET_ID
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder_selector);

        initView();
        // Must follow initView, since onPostExecute uses folderListView and mContext.
        startTask();

    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onPageStart(this, "选择视频文件夹页");
        // Null until the first query finishes; redrawing makes rows show selection counts changed
        // on the video screen.
        if (mListAdapter != null) {
            mListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        StatService.onPageEnd(this, "选择视频文件夹页");
    }

    private void initView() {
        mContext = this;
        mInflater = LayoutInflater.from(this);

        backBtn = (View) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.finish();

            }
        });

        folderListView = (ListView) findViewById(R.id.folder_list);
        // Clears selections left from an earlier visit so the counts shown start from nothing.
        MainApplication.getInstance().getmSelectedRecord().clear();

        // 添加关闭广播注册器
        addCloseBroadcastReceiver();
    }

    /**
     * 添加关闭广播注册器，收到广播时关闭本界面
     */
    private void addCloseBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_CLOSE_SELECTFOLDER);

        mCloseReceiver = new CloseReceiver();
        // Paired with unregisterReceiver in onDestroy; registering here rather than in onResume
        // keeps the receiver live while the video screen is on top, so a close broadcast still
        // finishes this screen.
        registerReceiver(mCloseReceiver, filter);

    }

    private void startTask() {
        // 查找视频文件夹
        if (mSearchFolderTask != null) {
            // Cancels a running search so only one task delivers a result.
            mSearchFolderTask.cancel(true);
        }
        mSearchFolderTask = new SearchFolderTask();
        mSearchFolderTask.execute(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling makes AsyncTask skip onPostExecute, so a late result does not bind views or
        // start an activity after destruction.
        if (mSearchFolderTask != null) {
            mSearchFolderTask.cancel(true);
        }
        if (mCloseReceiver != null) {
            unregisterReceiver(mCloseReceiver);
        }
    }


    /**
     * 搜索视频文件夹
     */
    private final class SearchFolderTask extends AsyncTask<Integer, Void, List<FolderItem>> {


        @Override
        protected List<FolderItem> doInBackground(Integer... params) {
            // Rows are sorted by folder name and id, then newest first, so each folder's rows are
            // contiguous and its first row is its newest video. The grouping below depends on this
            // order.
            Cursor cur = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoStr,
                    null, null, MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " ASC, " + MediaStore.Video.Media.BUCKET_ID + " ASC, " + MediaStore.Video.Media.DATE_MODIFIED + " DESC");
            List<FolderItem> buckets = new ArrayList<FolderItem>();

            FolderItem lastItem = null;
            // A null cursor or one with no rows yields an empty list, which shows an empty folder
            // list.
            if (cur != null) {
                if (cur.moveToFirst()) {
                    while (!cur.isAfterLast()) {
                        // A new item starts when the display name or the bucket id changes, so
                        // two folders sharing a name stay two items.
                        if (lastItem == null ||
                                !TextUtils.equals(lastItem.getName(), cur.getString(1))
                                || lastItem.getId() != cur.getInt(2)) {
                            // The first row of a group fixes the folder path, so each folder's
                            // cover is its newest video.
                            lastItem = new FolderItem();
                            lastItem.setPath("file://" + cur.getString(0));
                            lastItem.setName(cur.getString(1));
                            lastItem.setId(cur.getInt(2));
                            buckets.add(lastItem);
                        }
                        // Every row, the first included, adds one to its folder's count; rows
                        // (A,5), (A,5), (B,7) give folder A two increments and folder B one.
                        lastItem.setImages(lastItem.getImages() + 1);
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
                mListAdapter = new ListAdapter();
                folderListView.setAdapter(mListAdapter);
                folderListView.setOnItemClickListener(new ItemClick());

                // 找到相机目录，直接跳转
                if (isNeedToCamera()) {
                    // Without animation and with folder_exist set, the Camera folder opens
                    // straight away while this list stays beneath it in the back stack.
                    skipToImportPhotoActivity(cameraFolderId, CAMERA_FOOLDER, false);
                }

            }
        }
    }

    private final class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mFolderList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, so getItem and getItemId both equal the row index.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            if (null == convertView) {
                convertView = mInflater.inflate(R.layout.view_folder_item, null);
                viewHolder = new ViewHolder();
                viewHolder.img = (ImageView) convertView.findViewById(R.id.folder_image);
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.folder_name);
                viewHolder.numText = (TextView) convertView.findViewById(R.id.folder_image_num);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            FolderItem item = mFolderList.get(position);
            // A frame is taken from the video on the main thread and scaled to 480 by 800 before
            // the image loader is asked to display the same path.
            viewHolder.img.setImageBitmap(getVideoThumbnail(item.getPath(), 480, 800, MediaStore.Video.Thumbnails.MINI_KIND));

            ImageLoader.getInstance().displayImage(item.getPath(), viewHolder.img, imageOptions);
            viewHolder.nameText.setText(item.getName());
            // Counts are keyed by bucket id, so two folders with the same name keep separate
            // counts.
            Integer folderSelectedCount = MainApplication.getInstance().getmSelectedRecord().getFolderNumMaps()
                    .get(item.getId());
            // Zero or absent shows the folder's total video count; a positive number shows how
            // many of its videos are selected.
            if (folderSelectedCount == null || folderSelectedCount == 0) {
                viewHolder.numText.setText(getString(R.string.folder_num, item.getImages()));
            } else if (folderSelectedCount > 0) {
                viewHolder.numText.setText("已选择" + folderSelectedCount + "个文件");
            }
            return convertView;
        }
    }

    private Bitmap getVideoThumbnail(String videoPath, int width, int height,
                                     int kind) {
        Bitmap bitmap = null;

        // 获取视频的缩略图
        bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        // OPTIONS_RECYCLE_INPUT recycles the full-size frame once the scaled copy exists, so only
        // the returned bitmap stays usable.
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

        return bitmap;
    }


    private final class ItemClick implements android.widget.AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The adapter's ids are positions, so the id indexes mFolderList directly.
            int index = (int) id;
            skipToImportPhotoActivity(mFolderList.get(index).getId(),
                    mFolderList.get(index).getName(), true);
        }
    }

    /**
     * 跳转到视频选择界面
     */
    protected void skipToImportPhotoActivity(int folderId, String folderName, boolean isAnimotion) {
        Intent intent = new Intent(mContext, SeleteVideoActivity.class);
        // The extras type, folder_id and folder_name tell SeleteVideoActivity which folder to
        // load.
        intent.putExtra("type", 11);
        intent.putExtra("folder_id", folderId);
        intent.putExtra("folder_name", folderName);

        if (isAnimotion) {
            // A tap opens the folder with a slide transition; the automatic Camera jump uses a
            // plain start instead.
            UITool.openWindow(mContext, intent, R.anim.activity_slide_right_in, R.anim.activity_slide_left_out);
        } else {
            intent.putExtra("folder_exist", true);
            startActivity(intent);
        }

    }

    /**
     * 判断是否存在相机目录，存在则记录其id
     */
    private boolean isNeedToCamera() {
        boolean isExist = false;

        for (FolderItem item : mFolderList) {
            // Matching ignores case and stops at the first hit, so with several folders named
            // camera the earliest in name order wins.
            if (CAMERA_FOOLDER.equalsIgnoreCase(item.getName())) {
                isExist = true;
                cameraFolderId = item.getId();
                break;
            }
        }

        return isExist;
    }

    /**
     * 关闭文件夹选择器界面的广播接受者
     *
     */
    private final class CloseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            mContext.finish();
        }
    }

    private static class ViewHolder {
        ImageView img;
        TextView nameText;
        TextView numText;
    }

}
