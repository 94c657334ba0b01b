/*
 * Loads the images whose bucket display name equals dirName, newest added first. It groups them by
 * parent folder name, as CategoryLoadTask does. The group list and the number of rows read are
 * placed in resultMap under "mGruopList" and "totalCount". Both constructors point the inherited
 * result field at resultMap. Any exception is logged and yields false.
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
import java.util.HashMap;
import java.util.Map;

public class ImageLoadTask extends BaseTask{

	private Context mContext = null;
	private ArrayList<ImageGroup> mGruopList = new ArrayList<ImageGroup>();
	private Map<String,Object> resultMap = new HashMap<String,Object>();

	int totalCount;
	String dirName;
	/**
	 * Leaves dirName null, so the query's selection argument is null.
	 */
	public ImageLoadTask(Context context) {
        this.mContext = context;
        this.result = resultMap;
    }

	public ImageLoadTask(Context context, String mDirName,OnTaskResultListener listener) {
		this.mContext = context;
		this.dirName = mDirName;
		this.result = resultMap;
		this.setOnResultListener(listener);
	}
	
	@Override
	protected Boolean doInBackground(Void... arg0) {
		ContentResolver mContentResolver = mContext.getContentResolver();

        StringBuilder selection = new StringBuilder();
        selection.append(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME).append("=?");

        Cursor mCursor = null;
        try {
        	// Filters with BUCKET_DISPLAY_NAME = ?, bound to dirName.
        	mCursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, selection.toString(), new String[] { dirName },
                    MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
        	// Counts every row read, including rows skipped for a missing DATE_TAKEN, so it can
        	// exceed the total image count of the groups. For example, 10 rows with 2 undated
        	// gives totalCount 10 and 8 images.
        	totalCount = 0;
            while (mCursor.moveToNext()) {
            	totalCount ++;
                String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                String originalToken = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN));
                
                if (originalToken != null) {
                	Long dateTaken = Long.valueOf(originalToken);
                	String token = DateUtils.getDateToString(dateTaken);
                    // 获取该图片的父路径名
                    File file = new File(path);
                    String parentName=null;
                    if(file.getParentFile()!=null){
                    	parentName = file.getParentFile().getName();
                    }else{
                    	parentName = file.getName();
                    }
                    
                    ImageGroup item = new ImageGroup();
                    item.setDirName(parentName);
                    
                    // Within one bucket, images are still split by parent folder name, so one
                    // bucket name spread over several folders yields several groups.
                    int searchIdx = mGruopList.indexOf(item);
                    if (searchIdx >= 0) {
                    	ImageGroup imageGroup = mGruopList.get(searchIdx);
                        ImageData imageData = new ImageData();
                        imageData.setPath(path);
                        imageData.setToken(token);
                        imageData.setOriginalToken(originalToken);
                        // Each image records the requested bucket name, not its own folder name.
                        imageData.setDirName(dirName);
                        imageGroup.addImageData(imageData);
                	} else {
                		mGruopList.add(item);
                		ImageData imageData = new ImageData();
                        imageData.setPath(path);
                        imageData.setToken(token);
                        imageData.setOriginalToken(originalToken);
                        imageData.setDirName(dirName);
                        item.addImageData(imageData);
                	}
                }
            }
        } catch (Exception e) {
        	L.e(e);
            return false;
        } finally {
        	// Filled in finally, so even on failure the map holds the groups built so far and the
        	// count at the point of failure, while false is still returned.
        	resultMap.put("mGruopList", mGruopList);
        	resultMap.put("totalCount", totalCount);
        	if(mCursor!=null && !mCursor.isClosed())
        		mCursor.close();
        }

		return true;
	}

}
