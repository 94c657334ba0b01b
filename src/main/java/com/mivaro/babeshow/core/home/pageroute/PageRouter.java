/*
 * Dispatches an integer page code to a screen launch. route passes the code to pageSkip, which
 * builds an empty Intent and calls the abstract start method matched to that code; the subclass
 * then sets the target and extras and starts the activity from mActivity. When no case matches,
 * route falls back to startDefaultPage, which hands off to the optional PageRouterListener. The
 * listener is read at fallback time, so it can be set any time before route is called.
 */
package com.mivaro.babeshow.core.home.pageroute;

import android.content.Intent;

import com.mivaro.babeshow.BaseActivity;

/**
 * 界面路由器
 */
public abstract class PageRouter {

	/**
	 * Activity the subclasses use as context and launcher for every route; it is set once in the
	 * constructor.
	 */
	protected BaseActivity mActivity;
	/**
	 * Stays null unless setPageRouterListener is called, and startDefaultPage checks it before
	 * use.
	 */
	private PageRouterListener mPageRouterListener;

	public PageRouter(BaseActivity activity) {
		this.mActivity = activity;
	}

	public void setPageRouterListener(PageRouterListener pageRouterListener) {
		this.mPageRouterListener = pageRouterListener;
	}

	/**
	 * Example: route(13) runs startSelectModel and stops, while route(99) hits the default case,
	 * pageSkip returns false and startDefaultPage runs.
	 */
	public void route(int pagecode) {
		boolean isUsedUp = pageSkip(pagecode);
		if (!isUsedUp) {
			// 未找到匹配的界面
			startDefaultPage();
			return;
		}
	}

	/**
	 * 跳转界面
	 * 
	 * @param pagecode
	 *            界面id
	 */
	protected boolean pageSkip(int pagecode) {
		// Stays true for every matched case, even when the subclass declines to launch, as in the
		// add-baby permission check; only the default branch clears it.
		boolean isUsedUp = true;
		// A fresh, empty Intent per call, handed to the start method to fill, so no class or
		// extras carry over between routes.
		Intent intent = new Intent();
		switch (pagecode) {
		// 新建家庭
		case PageConstants.PAGE_NEWFAMILY:
			startNewFamily(intent);
			break;
		// 邀请家人
		case PageConstants.PAGE_INVITEFAMILY:
			startInviteFamily(intent);
			break;
		// 我的家庭
		case PageConstants.PAGE_MYFAMILY:
			startFamily(intent);
			break;
		// 添加宝宝
		case PageConstants.PAGE_ADDBABY:
			startAddBaby(intent);
			break;
		// 相册home
		case PageConstants.PAGE_ALBUMFRAGMENT:
			startAlbumFragment(intent);
			break;
		// 晒照home
		case PageConstants.PAGE_PHOTOFRAGMENT:
			startPhotofragment(intent);
			break;
		// 同学圈home
		case PageConstants.PAGE_CIRCLEFRAGMENT:
			startCircleFragment(intent);
			break;
		// 关注home
		case PageConstants.PAGE_FOCUSFRAGMENT:
			startFocusFragment(intent);
			break;
		// 宝盒fragment
		case PageConstants.PAGE_BOX:
			startBox(intent);
			break;
		// 发贴页面
		case PageConstants.PAGE_POSTSPORT:
			startPostsport(intent);
			break;
		// 搜索
		case PageConstants.PAGE_SAEARCH:
			startSearch(intent);
			break;
		// 选择模版
		case PageConstants.PAGE_BOXALBUM:
			startSelectModel(intent);
			break;
		case PageConstants.PAGE_MYFRAGMENT:
			startMyFragment(intent);
			break;
		case PageConstants.PAGE_MYMESSAGE:
			startMyMessage(intent);
			break;
		case PageConstants.PAGE_MYFAVORITE:
			startMyFavority(intent);
			break;
		case PageConstants.PAGE_MYUPLOADE:
			startMyupload(intent);
			break;
		// 完善信息
		case PageConstants.PAGE_SETINFORMATION:
			startSetInformation(intent);
			break;
		case PageConstants.PAGE_SCANJOIN:
			startScanJoin(intent);
			break;
		case PageConstants.PAGE_USERFEEDBACK:
			startUserFeedBack(intent);
			break;
		case PageConstants.PAGE_SETTING:
			startSetting(intent);
			break;
		case PageConstants.PAGE_FAMILYSETTING:
			startFamilySet(intent);
			break;
		case PageConstants.PAGE_CALLCENTER:
			startCallCenter(intent);
			break;
		case PageConstants.PAGE_ACTIVITYTALK:
			startActivityTalkDetailActivity(intent);
			break;
		// 未能在路由表找到界面
		default:
			isUsedUp = false;
			break;
		}
		return isUsedUp;
	}

	/**
	 * 订制启动未在路由表找到的界面
	 */
	protected void startDefaultPage() {
		// Without a listener, an unmatched code is dropped and no screen opens.
		if (mPageRouterListener != null) {
			// 交给mPageRouterListener处理
			mPageRouterListener.startDefaultPage();
		}
	}

	/**
	 * 新建家庭
	 */
	protected abstract void startNewFamily(Intent intent);

	/**
	 * 邀请家人
	 */
	protected abstract void startInviteFamily(Intent intent);

	/**
	 * 我的家庭
	 */
	protected abstract void startFamily(Intent intent);

	/**
	 * 添加宝宝
	 */
	protected abstract void startAddBaby(Intent intent);

	// 家庭设置
	protected abstract void startFamilySet(Intent intent);

	/**
	 * 相册主界面
	 * 
	 * @param intent
	 */
	protected abstract void startAlbumFragment(Intent intent);

	/**
	 * 晒照home
	 * 
	 * @param intent
	 */
	protected abstract void startPhotofragment(Intent intent);

	/**
	 * 同学圈
	 * 
	 * @param intent
	 */
	protected abstract void startCircleFragment(Intent intent);

	/**
	 * 关注
	 * 
	 * @param intent
	 */
	protected abstract void startFocusFragment(Intent intent);

	/**
	 * 发贴界面
	 * 
	 * @param intent
	 */
	protected abstract void startPostsport(Intent intent);

	/**
	 * 搜索界面
	 * 
	 * @param intent
	 */
	protected abstract void startSearch(Intent intent);

	/**
	 * 启动宝盒fragment home
	 * 
	 * @param intent
	 */
	protected abstract void startBox(Intent intent);

	/**
	 * 启动选择模版界面
	 * 
	 * @param intent
	 */
	protected abstract void startSelectModel(Intent intent);

	/**
	 * 启动我的home 界面
	 * 
	 * @param intent
	 */
	protected abstract void startMyFragment(Intent intent);

	/**
	 * 我的消息
	 * 
	 * @param intent
	 */
	protected abstract void startMyMessage(Intent intent);

	/**
	 * 我的收藏
	 * 
	 * @param intent
	 */
	protected abstract void startMyFavority(Intent intent);

	/**
	 * 我的上传
	 * 
	 * @param intent
	 */
	protected abstract void startMyupload(Intent intent);

	/**
	 * 我的反馈
	 * 
	 * @param intent
	 */
	protected abstract void startUserFeedBack(Intent intent);

	/**
	 * 我的设置
	 * 
	 * @param intent
	 */
	protected abstract void startSetting(Intent intent);

	/**
	 * 完善信息
	 * 
	 * @param intent
	 */
	protected abstract void startSetInformation(Intent intent);

	/**
	 * 扫描加入
	 * 
	 * @param intent
	 */
	protected abstract void startScanJoin(Intent intent);

	/****
	 * 客服中心
	 */
	protected abstract void startCallCenter(Intent intent);

	/**
	 * Handles PAGE_ACTIVITYTALK (23). Subclasses must implement it like every other start method
	 * here.
	 */
	protected abstract void startActivityTalkDetailActivity(Intent intent);
}
