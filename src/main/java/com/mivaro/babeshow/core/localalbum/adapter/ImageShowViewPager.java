/*
 * A ViewPager that lets the current zoomable image keep horizontal drags until the image reaches
 * an edge. Both touch hooks use the same gate. They measure the finger's travel since ACTION_DOWN
 * with handleMotionEvent. They pass the event to the pager only when mCurrentView allows paging,
 * or when the image is at an edge and the finger moves away from that edge.
 */
package com.mivaro.babeshow.core.localalbum.adapter;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import lib.touchgallery.TouchView.TouchImageView;

public class ImageShowViewPager extends ViewPager {
	/**
	 * Position of pointer 0 at the last ACTION_DOWN; every delta from handleMotionEvent is
	 * measured from it.
	 */
	PointF last;
	/**
	 * Both touch handlers read this on every event, so it must be set before touches arrive.
	 */
	public TouchImageView mCurrentView;

	public ImageShowViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageShowViewPager(Context context) {
		super(context);
	}

	/**
	 * Returns {dx, dy} of pointer 0 since the last down for MOVE and UP, and null for DOWN and all
	 * other actions; e.g. down at (100, 50) then move to (60, 55) gives {-40, 5}.
	 */
	private float[] handleMotionEvent(MotionEvent event) {
		PointF curr;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:
			last = new PointF(event.getX(0), event.getY(0));
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			curr = new PointF(event.getX(0), event.getY(0));
			return new float[] { curr.x - last.x, curr.y - last.y };
		default:
			break;
		}
		return null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = false;
		// ACTION_UP always reaches the pager, even when the checks below hold it back, so a drag
		// the pager started can finish.
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
			super.onTouchEvent(event);
		}
		float[] diff = handleMotionEvent(event);
		if (mCurrentView.pagerCanScroll()) {
			ret = super.onTouchEvent(event);
		} else if (diff != null && mCurrentView.onRightSide && diff[0] < 0) {
			ret = super.onTouchEvent(event);
		} else if (diff != null && mCurrentView.onLeftSide && diff[0] > 0) {
			ret = super.onTouchEvent(event);
		} else if (diff == null && (mCurrentView.onLeftSide || mCurrentView.onRightSide)) {
			ret = super.onTouchEvent(event);
		}
		return ret;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean ret = false;
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
			super.onInterceptTouchEvent(event);
		}
		float[] diff = handleMotionEvent(event);
		if (mCurrentView.pagerCanScroll()) {
			ret = super.onInterceptTouchEvent(event);
		} else if (diff != null && mCurrentView.onRightSide && diff[0] < 0) {
			ret = super.onInterceptTouchEvent(event);
		} else if (diff != null && mCurrentView.onLeftSide && diff[0] > 0) {
			ret = super.onInterceptTouchEvent(event);
		} else if (diff == null && (mCurrentView.onLeftSide || mCurrentView.onRightSide)) {
			ret = super.onInterceptTouchEvent(event);
		}
		return ret;
	}
}
