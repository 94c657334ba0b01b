/*
 * Queries MediaStore for every external image, newest added first. Rows are grouped into
 * ImageGroup entries by the name of each file's parent folder, in first-seen order. Both
 * constructors point the inherited result field at mGruopList, so the list it refers to is the one
 * filled here. Any exception is logged and makes doInBackground return false, leaving whatever
 * groups were built so far.
 */
package com.mivaro.babeshow.core.localalbum.task;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.nostra13.universalimageloader.utils.L;
import com.mivaro.babeshow.core.localalbum.DateUtils;
import com.mivaro.babeshow.core.localalbum.OnTaskResultListener;
import com.mivaro.babeshow.core.localalbum.model.ImageData;
import com.mivaro.babeshow.core.localalbum.model.ImageGroup;

import java.io.File;
import java.util.ArrayList;

public class CategoryLoadTask extends BaseTask{

	private Context mContext = null;
	private ArrayList<ImageGroup> mGruopList = new ArrayList<ImageGroup>();
	
	public CategoryLoadTask(Context context) {
        this.mContext = context;
        this.result = mGruopList;
    }

	public CategoryLoadTask(Context context, OnTaskResultListener listener) {
		this.mContext = context;
		this.result = mGruopList;
		this.setOnResultListener(listener);
	}
	
	@Override
	protected Boolean doInBackground(Void... arg0) {
		ContentResolver mContentResolver = mContext.getContentResolver();

        StringBuilder selection = new StringBuilder();
        selection.append(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME).append("=?");

        Cursor mCursor = null;
        try {
            // Selection and its arguments are null here, so every image in the external store is
            // returned.
            mCursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null,
                    MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
            
            while (mCursor.moveToNext()) {
                String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                String originalToken = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN));
                String displayName = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
                
                // Rows without a DATE_TAKEN value are skipped.
                if (originalToken != null) {
                	// A non-numeric value throws NumberFormatException, which the catch below
                	// turns into a false result.
                	Long dateTaken = Long.valueOf(originalToken);
                	String token = DateUtils.getDateToString(dateTaken);
                    // 获取该图片的父路径名
                    File file = new File(path);
                    String parentName=null;
                    // A path with no separator has no parent, so the file name itself is used as
                    // the group name.
                    if(file.getParentFile()!=null){
                    	parentName = file.getParentFile().getName();
                    }else{
                    	parentName = file.getName();
                    }
                    
                    // Probe group used only for the indexOf lookup; equality compares the last
                    // folder segment only, so /a/Camera and /b/Camera fall into one group.
                    ImageGroup item = new ImageGroup();
                    item.setDirName(parentName);
                    item.setDisplayName(displayName);
                    
                    int searchIdx = mGruopList.indexOf(item);
                    // On a match the probe is discarded, and the existing group keeps the display
                    // name of the first image that created it.
                    if (searchIdx >= 0) {
                    	ImageGroup imageGroup = mGruopList.get(searchIdx);
                        ImageData imageData = new ImageData();
                        imageData.setPath(path);
                        imageData.setToken(token);
                        imageData.setOriginalToken(originalToken);
                        // The image's dirName gets the bucket display name, not the parent folder
                        // name used for grouping.
                        imageData.setDirName(displayName);
                        imageGroup.addImageData(imageData);
                	} else {
                		mGruopList.add(item);
                		ImageData imageData = new ImageData();
                        imageData.setPath(path);
                        imageData.setToken(token);
                        imageData.setOriginalToken(originalToken);
                        imageData.setDirName(displayName);
                        item.addImageData(imageData);
                	}
                }
            }
        } catch (Exception e) {
        	L.e(e);
            return false;
        } finally {
        	// Runs on success and on failure; if the query itself returned null, moveToNext
        	// throws, the catch returns false and nothing is closed.
        	if(mCursor!=null && !mCursor.isClosed())
        		mCursor.close();
        }

		return true;
	}

}
