/*
 * A ViewPager that lets a zoomed image keep panning before a horizontal drag turns the page. It
 * also ignores one pointer error during touch interception instead of crashing.
 */
package com.mivaro.babeshow.core.album.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mivaro.babeshow.core.photo.imagezoom.ImageViewTouch;

/**
 * 放大查看图片用的 ViewPager：当前页的图片放大后还能横向平移时，横向拖动先交给图片，
 * 图片移到边缘后才翻页。
 */
public class ScaleViewPager extends ViewPager {

	public ScaleViewPager(Context context) {
		super(context);
	}

	public ScaleViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		// ViewPager calls canScroll on the child views under the touch point. When a zoomable
		// image says it can still move by dx, the pager leaves the drag to the image, whatever
		// checkV is.
		if (v instanceof ImageViewTouch) {
			return ((ImageViewTouch) v).canScroll(dx);
		}
		return super.canScroll(v, checkV, dx, x, y);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			// On the error, false is returned, so the pager does not intercept this event and it
			// goes on to the children.
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// 双指缩放时抬起一指，ViewPager 可能按失效的手指序号取坐标
			return false;
		}
	}
}
