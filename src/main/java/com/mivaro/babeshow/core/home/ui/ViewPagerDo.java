package com.mivaro.babeshow.core.home.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class ViewPagerDo extends ViewPager {

    private GestureDetector mGestureDetector;
    View.OnTouchListener mGestureListener;
    private boolean canScroll = true;// 是否允许滚动

    public ViewPagerDo(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(new YScrollDetector());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // Each new gesture starts with scrolling allowed again.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            canScroll = true;
        }
        // Because of the short-circuit, the detector sees only events the pager would intercept
        // anyway. Together they intercept only a mostly horizontal drag; vertical drags stay with
        // the child.
        return super.onInterceptTouchEvent(ev)
                && mGestureDetector.onTouchEvent(ev);
    }

    // Return false if we're scrolling in the y direction
    private final class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {
            // Once a drag turns vertical it stays refused until ACTION_UP. Equal distances count
            // as vertical.
            if (!canScroll)
                return canScroll;
            if (Math.abs(distanceX) > Math.abs(distanceY)) {
                canScroll = true;
            } else {
                canScroll = false;
            }

            return canScroll;

        }
    }
}
