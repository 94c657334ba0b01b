/*
 * Hosts the image-selection screen, whose folder list is a FolderListFragment declared in the
 * layout and looked up by its view id after setContentView. onResume and onPause report the start
 * and end of the page to Baidu Mobile Stats under the same page name, so the two calls must stay
 * paired.
 */
package com.mivaro.babeshow.core.album.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.baidu.mobstat.StatService;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.album.fragment.FolderListFragment;

/**
 *	图片选择界面整合
 */
public class ImageSelectActivity extends BaseActivity{
	public FolderListFragment mFolderListFragment; //文件夹列表
	public FragmentManager fragmentManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_select);
		initView();
	}
	
	private void initView(){
		fragmentManager = getSupportFragmentManager();
		// Returns null if the layout has no fragment with this id.
		mFolderListFragment = (FolderListFragment) fragmentManager.findFragmentById(R.id.folder_frg);
		FragmentTransaction ft = fragmentManager.beginTransaction();
		
		ft.commitAllowingStateLoss();
	}

	/*
	 * 功能描述
	 *	页面统计开始 <br>
	 */
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "图片选择页面整合");
	}

	/*
	 * 功能描述
	 *	页面统计结束 <br>
	 */
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "图片选择页面整合");
	};
}
