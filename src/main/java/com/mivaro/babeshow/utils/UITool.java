/*
 * Starts or finishes an Activity and then calls overridePendingTransition with a pair of animation
 * resources so that transition plays. isFastClick debounces taps using a one-second window kept in
 * a static timestamp.
 */
package com.mivaro.babeshow.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.mivaro.babeshow.R;

public class UITool {

	private static long lastClickTime;

	public static void opneWindowDefault(Activity mContext, Intent it) {
		mContext.startActivity(it);

		mContext.overridePendingTransition(R.anim.activity_fade_in,
				R.anim.activity_fade_out);
	}

	/**
	 * Passing -1 for either animation skips the override and leaves the system default transition.
	 */
	public static void openWindow(Activity mContext, Intent it,
			int animationIn, int animationOut) {
		mContext.startActivity(it);
		// 进入动画
		if (animationIn != -1 && animationOut != -1) {
			mContext.overridePendingTransition(animationIn, animationOut);
		}
	}

	/** 往右拉进入的动画 */
	public static void openWindowRightIn(Activity mContext, Intent it) {
		openWindow(mContext, it, R.anim.activity_slide_right_in,
				R.anim.activity_zoom_in);
	}
	
	/** 往右拉进入的动画 */
	public static void openWindowRightIn(Context mContext, Intent it) {
		// The Context must be an Activity, since it is cast to call overridePendingTransition.
		mContext.startActivity(it);
		((Activity)mContext).overridePendingTransition(R.anim.activity_slide_right_in,
				R.anim.activity_zoom_in);
	}

	/** startActivityForResult */
	public static void openWindowForResult(Activity mContext, Intent it,
			int requestCode) {
		mContext.startActivityForResult(it, requestCode);

		mContext.overridePendingTransition(R.anim.activity_fade_in,
				R.anim.activity_fade_out);
	}

	/** startActivityForResult */
	public static void openWindowForResultrightin(Activity mContext, Intent it,
			int requestCode) {
		mContext.startActivityForResult(it, requestCode);

		mContext.overridePendingTransition(R.anim.activity_slide_right_in,
				R.anim.activity_zoom_in);
	}

	/** 关闭窗体，带动画效果 */
	public static void closeWindow(Activity mContext, int animationIn,
			int animationOut) {
		mContext.finish();
		if (animationIn != -1 && animationOut != -1) {
			mContext.overridePendingTransition(animationIn, animationOut);
		}

	}

	/** 关闭窗体，带动画效果 */
	public static void closeWindowRightOut(Activity mContext) {
		closeWindow(mContext, R.anim.activity_zoom_out,
				R.anim.activity_slide_right_out);
	}

	public synchronized static boolean isFastClick() {
		long time = System.currentTimeMillis();
		boolean result = true;
		// Returns true for a tap within 1000 ms after the last accepted one; only accepted taps
		// update lastClickTime. Example: with a tap accepted at 5000, taps at 5600 and 5900 return
		// true, while 6100 returns false and becomes the new reference. A clock reading earlier
		// than lastClickTime also counts as not fast.
		if ((time - lastClickTime < 1000) && (time > lastClickTime)) {
			result = true;
		} else {
			lastClickTime = time;
			result = false;
		}
		return result;
	}

}
