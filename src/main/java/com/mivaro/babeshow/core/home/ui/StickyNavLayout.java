/*
 * A vertical LinearLayout that scrolls itself, with scrollY clamped between 0 and the top view's
 * height, to hide the top view while the nav bar and ViewPager move up. onFinishInflate finds the
 * ViewPager and takes the two children before it as nav and top; without them, every touch method
 * falls back to LinearLayout. Touches are intercepted only while the layout itself can scroll in
 * the gesture's direction. onTouchEvent then scrolls it, and a fling finishes the motion through
 * OverScroller and computeScroll. Every scroll passes through scrollTo, which clamps the position
 * and updates the banner's alpha.
 */
package com.mivaro.babeshow.core.home.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.OverScroller;

/**
 * 顶部可收起、导航栏吸顶的竖向布局。子控件依次为：顶部内容、导航栏（如标签栏）、ViewPager。
 * 上推时先把顶部内容推出屏幕，导航栏停在顶部，再由 ViewPager 当前页自己滚动；当前页滚到最上面后
 * 下拉再把顶部内容拉回来。setlinearLayout 给的标题栏背景随顶部内容收起由透明渐变为不透明。
 */
public class StickyNavLayout extends LinearLayout {

	private View mTop;
	private View mNav;
	private ViewPager mViewPager;
	private LinearLayout mBanner;

	/**
	 * The largest allowed scrollY, taken from the top view in onLayout; it is 0 before the first
	 * layout, so scrolling stays at 0 until then.
	 */
	private int mTopViewHeight;
	private final OverScroller mScroller;
	private VelocityTracker mVelocityTracker;
	private final int mTouchSlop;
	private final int mMinimumVelocity;
	private final int mMaximumVelocity;
	private float mLastY;
	private float mDownX;
	private float mDownY;
	private boolean mDragging;

	public StickyNavLayout(Context context) {
		this(context, null);
	}

	public StickyNavLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mScroller = new OverScroller(context);
		ViewConfiguration conf = ViewConfiguration.get(context);
		mTouchSlop = conf.getScaledTouchSlop();
		mMinimumVelocity = conf.getScaledMinimumFlingVelocity();
		mMaximumVelocity = conf.getScaledMaximumFlingVelocity();
	}

	/**
	 * 设置随滚动改变背景透明度的标题栏
	 */
	public void setlinearLayout(LinearLayout banner) {
		mBanner = banner;
		updateBanner();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof ViewPager) {
				mViewPager = (ViewPager) getChildAt(i);
				// Nav and top are set only when at least two views come before the ViewPager;
				// otherwise the layout acts as a plain LinearLayout.
				if (i >= 2) {
					mNav = getChildAt(i - 1);
					mTop = getChildAt(i - 2);
				}
				break;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mViewPager == null || mNav == null) {
			return;
		}
		// 顶部收起后导航栏加 ViewPager 正好占满本布局
		int vpHeight = Math.max(0, getMeasuredHeight() - mNav.getMeasuredHeight());
		mViewPager.measure(MeasureSpec.makeMeasureSpec(mViewPager.getMeasuredWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(vpHeight, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mTop != null) {
			mTopViewHeight = mTop.getMeasuredHeight();
			if (getScrollY() > mTopViewHeight) {
				scrollTo(0, mTopViewHeight);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mTop == null) {
			return super.onInterceptTouchEvent(ev);
		}
		float y = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = y;
			mDownX = ev.getX();
			mDownY = y;
			mDragging = false;
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = y - mDownY;
			// Only mostly vertical moves past the slop count, leaving horizontal swipes to the
			// ViewPager.
			if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(ev.getX() - mDownX)) {
				boolean topShown = getScrollY() < mTopViewHeight;
				// 上推且顶部未收起，或下拉且当前页已在最上面且顶部已有收起
				if ((dy < 0 && topShown) || (dy > 0 && getScrollY() > 0 && !pageCanScrollUp())) {
					mDragging = true;
					// Restarting mLastY here keeps onTouchEvent from jumping by the distance
					// already moved.
					mLastY = y;
					return true;
				}
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mTop == null) {
			return super.onTouchEvent(ev);
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		float y = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastY = y;
			return true;
		case MotionEvent.ACTION_MOVE:
			float dy = y - mLastY;
			if (!mDragging && Math.abs(dy) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				// Finger motion is reversed into scroll: moving up 30 px gives scrollBy(0, 30),
				// which scrollTo then clamps.
				scrollBy(0, (int) -dy);
				mLastY = y;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				// Velocity is in px per second, capped at the system maximum; it is negated
				// because an upward fling must increase scrollY.
				mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
				int velocityY = (int) mVelocityTracker.getYVelocity();
				if (Math.abs(velocityY) > mMinimumVelocity) {
					fling(-velocityY);
				}
			}
			recycleVelocityTracker();
			mDragging = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			recycleVelocityTracker();
			mDragging = false;
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev) || mDragging;
	}

	private void recycleVelocityTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	public void fling(int velocityY) {
		mScroller.fling(0, getScrollY(), 0, velocityY, 0, 0, 0, mTopViewHeight);
		invalidate();
	}

	@Override
	public void scrollTo(int x, int y) {
		// scrollBy and the fling both come through here, so scrollY always stays between 0 and
		// mTopViewHeight.
		if (y < 0) {
			y = 0;
		}
		if (y > mTopViewHeight) {
			y = mTopViewHeight;
		}
		if (y != getScrollY()) {
			super.scrollTo(x, y);
		}
		updateBanner();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(0, mScroller.getCurrY());
			invalidate();
		}
	}

	private void updateBanner() {
		if (mBanner == null) {
			return;
		}
		Drawable bg = mBanner.getBackground();
		if (bg != null) {
			// Alpha grows with the scroll, e.g. scrollY 150 of a 300 px top gives 127; with no top
			// height it stays 0.
			int alpha = mTopViewHeight <= 0 ? 0 : 255 * getScrollY() / mTopViewHeight;
			bg.mutate().setAlpha(alpha);
		}
	}

	/**
	 * ViewPager 当前页里有没有还能往上滚的控件（列表、滚动视图、网页）
	 */
	private boolean pageCanScrollUp() {
		int scrollX = mViewPager.getScrollX();
		for (int i = 0; i < mViewPager.getChildCount(); i++) {
			View page = mViewPager.getChildAt(i);
			if (page.getLeft() <= scrollX && scrollX < page.getRight()) {
				return canScrollUp(page);
			}
		}
		return false;
	}

	private static boolean canScrollUp(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return false;
		}
		// The page and then its descendants are checked, so a list nested inside a page still
		// stops the top from being pulled down.
		if (v.canScrollVertically(-1)) {
			return true;
		}
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (canScrollUp(group.getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}
}
