/*
 * Reads image and video rows from the Android MediaStore and turns them into ImageDetailBean
 * lists. It can return the items in one bucket (folder), or the camera-folder items whose date
 * taken is not yet a key in the local database map. Each query method opens its own cursor, maps
 * each row to a bean, closes the cursor and returns an empty list when the resolver gives back no
 * cursor. The DatabaseService built in the constructor supplies the known-entry maps. Images are
 * marked with picType 1 and videos with picType 4.
 */
package com.mivaro.babeshow.core.photo;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;

import com.mivaro.babeshow.core.album.model.ImageDetailBean;
import com.mivaro.babeshow.db.DatabaseService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查找图库图片的辅助类
 */
public class FindImageHelper {
    private Context mContext;
    /**
     * Created once per helper and shared by the lookups that check which items are already
     * recorded.
     */
    private DatabaseService dbService;

    public FindImageHelper(Context context) {
        this.mContext = context;
        dbService = new DatabaseService(mContext);
    }

    public long queryImageDateTaken(String imagePath) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(imagePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (exif != null) {
            exif.getAttribute(ExifInterface.TAG_DATETIME);
        }
        return 0;
    }

    /**
     * 返回一个根据图片拍摄时间作为key的map
     */
    public Map<String, String> getHasUploadImageAsMap(String familyId){
        // Passes straight through to DatabaseService; the keys and values come from there, and
        // nothing is filtered here.
        return dbService.queryUploadImages(familyId);
    }

    /**
     * 查找相册文件夹中的图片
     */
    public List<ImageDetailBean> findImagesByFolder(int folderId) {
        List<ImageDetailBean> picList = new ArrayList<ImageDetailBean>();
        Uri mImageUri = Images.Media.EXTERNAL_CONTENT_URI;
        // Only rows whose BUCKET_ID equals folderId are returned, oldest modification first, so
        // the list order follows file modification time rather than date taken.
        Cursor mCursor = mContext.getContentResolver().query(mImageUri, null, MediaStore.Images.ImageColumns.BUCKET_ID + " = ?", new String[]{String.valueOf(folderId)}, MediaStore.Images.Media.DATE_MODIFIED + " ASC");
        if (mCursor != null) {
            while (mCursor.moveToNext()) {
                // Column indexes are looked up by name on every row; a projection of null returns
                // all columns, so these names are present.
                String path = mCursor.getString(mCursor.getColumnIndex(Images.Media.DATA));
                long dateTaken = mCursor.getLong(mCursor.getColumnIndex(Images.Media.DATE_TAKEN));
                int size = mCursor.getInt(mCursor.getColumnIndex(Images.Media.SIZE));
                ImageDetailBean addItem = new ImageDetailBean();
                // The folder id is copied onto each bean, so callers can tell which bucket an item
                // came from without querying again.
                addItem.setFolderId(folderId);
                addItem.setImage(path);
                addItem.setDateTaken(dateTaken);
                addItem.setSize(size);
                addItem.setVedio(false);
                addItem.setPicType(1);
                picList.add(addItem);
            }
            mCursor.close();
        }
        // Empty when the bucket has no images or the query returned no cursor; never null.
        return picList;
    }

    public List<ImageDetailBean> findVedioByFolder(int folderId) {
        List<ImageDetailBean> picList = new ArrayList<ImageDetailBean>();
        Uri mVedioUri = Video.Media.EXTERNAL_CONTENT_URI;
        // Same bucket filter and ascending modification order as findImagesByFolder, but against
        // the video table.
        Cursor mCursor = mContext.getContentResolver().query(mVedioUri, null, MediaStore.Video.VideoColumns.BUCKET_ID + " = ?", new String[]{String.valueOf(folderId)}, MediaStore.Video.Media.DATE_MODIFIED + " ASC");
        if (mCursor != null) {
            while (mCursor.moveToNext()) {
                String path = mCursor.getString(mCursor.getColumnIndex(Video.Media.DATA));
                long dateTaken = mCursor.getLong(mCursor.getColumnIndex(Video.Media.DATE_TAKEN));
                int size = mCursor.getInt(mCursor.getColumnIndex(Video.Media.SIZE));
                // Duration is read only for videos, so beans from findImagesByFolder keep whatever
                // default duration ImageDetailBean has.
                int duration = mCursor.getInt(mCursor.getColumnIndex(Video.Media.DURATION));
                ImageDetailBean addItem = new ImageDetailBean();
                addItem.setFolderId(folderId);
                addItem.setImage(path);
                addItem.setDateTaken(dateTaken);
                addItem.setSize(size);
                addItem.setVedio(true);
                addItem.setPicType(4);
                addItem.setDuration(duration);
                picList.add(addItem);
            }
            mCursor.close();
        }
        return picList;
    }

    public List<ImageDetailBean> searchUnuploadImages() {
        // Loaded before the query, so the filter uses the database contents as they were when the
        // method started.
        HashMap<String, String> uploadImagesMap = dbService.getHashScanImages();
        // The scan request is a broadcast and returns at once; the query below runs right away and
        // sees the media index as it stands, not after the scan.
        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        Uri mImageUri = Images.Media.EXTERNAL_CONTENT_URI;
        // No selection here: every image row is read and then filtered in Java by path and by date
        // taken.
        Cursor mCursor = mContext.getContentResolver().query(mImageUri, null, null, null, MediaStore.Images.Media.DATE_MODIFIED);
        List<ImageDetailBean> picList = new ArrayList<ImageDetailBean>();
        if (mCursor != null) {
            while (mCursor.moveToNext()) {
                String path = mCursor.getString(mCursor.getColumnIndex(Images.Media.DATA));
                if ((path == null) || path.contains("/DCIM/Camera")) {
                    long dateTaken = mCursor.getLong(mCursor.getColumnIndex(Images.Media.DATE_TAKEN));
                    int size = mCursor.getInt(mCursor.getColumnIndex(Images.Media.SIZE));
                    // The known map is keyed by the date taken as decimal text, so for example
                    // 1500000000000 becomes the key "1500000000000"; any image whose taken time
                    // matches an existing key is left out, even if it is a different file.
                    if (!uploadImagesMap.containsKey(dateTaken + "")) {
                        ImageDetailBean addItem = new ImageDetailBean();
                        // No folder id is set on these beans, unlike the per-folder lookups.
                        addItem.setImage(path);
                        addItem.setDateTaken(dateTaken);
                        addItem.setSize(size);
                        addItem.setPicType(1);
                        picList.add(addItem);
                    }
                }
            }
            mCursor.close();
        }
        return picList;
    }

    public List<ImageDetailBean> searchUnuploadVideos() {
        HashMap<String, String> uploadImagesMap = dbService.getHashScanImages();
        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        Uri mVedioUri = Video.Media.EXTERNAL_CONTENT_URI;
        Cursor mCursor = mContext.getContentResolver().query(mVedioUri, null, null, null, MediaStore.Video.Media.DATE_MODIFIED);
        List<ImageDetailBean> picList = new ArrayList<ImageDetailBean>();
        if (mCursor != null) {
            while (mCursor.moveToNext()) {
                String path = mCursor.getString(mCursor.getColumnIndex(Video.Media.DATA));
                // Rows without a path, or outside a /DCIM/Camera folder, are skipped.
                if (path != null && path.contains("/DCIM/Camera")) {
                    long dateTaken = mCursor.getLong(mCursor.getColumnIndex(Video.Media.DATE_TAKEN));
                    int size = mCursor.getInt(mCursor.getColumnIndex(Video.Media.SIZE));
                    // Checked against the same map as images, using the same date-taken-as-text
                    // key, so an image and a video taken at the same millisecond hide each other.
                    if (!uploadImagesMap.containsKey(dateTaken + "")) {
                        ImageDetailBean addItem = new ImageDetailBean();
                        addItem.setImage(path);
                        addItem.setDateTaken(dateTaken);
                        addItem.setSize(size);
                        addItem.setVedio(true);
                        addItem.setPicType(4);
                        picList.add(addItem);
                    }
                }
            }
            mCursor.close();
        }
        return picList;
    }

}
