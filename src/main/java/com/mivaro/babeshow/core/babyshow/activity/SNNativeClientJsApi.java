/*
 * Bridge given to the album-creation page. It turns image names sent by the page into file paths
 * and forwards crop and story-edit requests to the owning activity. The WebView is taken from that
 * activity in the constructor, so the activity must have created it first.
 */
package com.mivaro.babeshow.core.babyshow.activity;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.utils.LogBabyShow;

import java.io.File;

import com.nostra13.universalimageloader.core.ImageLoader;

public class SNNativeClientJsApi {
	public static final int ACTION_REQUEST_EDITIMAGE = 9;
    protected WebView mBusyWebView;
    private CreatAlbumActivity mActivity;
    private String TAG = "SNNativeClientJsApi";
    
    public SNNativeClientJsApi(CreatAlbumActivity context) {
    	mActivity = context;
    	mBusyWebView = mActivity.getWebView();
	}
    
    @JavascriptInterface
    public void clipImage(String imageName,int imageIndex,String ratio,String templateId){
    	LogBabyShow.d("clipImage====imageName="+imageName);
    	LogBabyShow.d("clipImage====index="+imageIndex);
    	LogBabyShow.d("clipImage====ratio="+ratio);
    	LogBabyShow.d("clipImage====tempId="+templateId);
    	String imagePath = null;
    	if (imageName.startsWith("file://")) {// 去掉 file:// 前缀得到绝对路径
    		 imagePath = imageName.replace("file://", "");
    	}else if (imageName.startsWith("src")) {// 相对路径，拼接解压目录
    		String str = MainApplication.getInstance().getPrefs().getString("unzip_folder_path", ImageLoader.getInstance().getDiskCache().getDirectory().getAbsolutePath()) + File.separator + imageName;
    		imagePath = str;
		}else{
    		imagePath = imageName;
		}
    	mActivity.startCropImageActivity(imagePath, imageIndex, ratio, templateId);
    }
    
    @JavascriptInterface
    public void getAllInfoText(String allText) {
    	LogBabyShow.d("影集文字=="+allText);
	}
    @JavascriptInterface
    public void  editImageStory(int index,String storyContent){
    	LogBabyShow.d("bianji index="+index);
    	// Leading and trailing whitespace is trimmed from the page's text before the edit screen
    	// opens.
    	mActivity.gotoEditstoryActivity(index, storyContent.trim()); 	
    }
}
