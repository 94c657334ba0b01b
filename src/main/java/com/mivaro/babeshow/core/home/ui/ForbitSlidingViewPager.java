/*
 * A ViewPager whose swipe handling can be switched off; setCurrentItem keeps working because only
 * touch handling is gated.
 */
package com.mivaro.babeshow.core.home.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可禁止手势滑动的 ViewPager：setCanScroll(false) 后只能通过 setCurrentItem（如点标签）翻页。
 */
public class ForbitSlidingViewPager extends ViewPager {

	private boolean canScroll = true;

	public ForbitSlidingViewPager(Context context) {
		super(context);
	}

	public ForbitSlidingViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCanScroll(boolean canScroll) {
		this.canScroll = canScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false from both touch methods passes the touch to other views, so taps inside
		// pages still work while swiping is off.
		return canScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return canScroll && super.onTouchEvent(ev);
	}
}
