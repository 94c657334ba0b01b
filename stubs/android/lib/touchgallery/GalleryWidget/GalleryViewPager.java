// Stand-in for the touch gallery library: a ViewPager of zoomable pictures that pages only while the current picture (mCurrentView) is not zoomed or is pulled past its edge.
package lib.touchgallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import lib.touchgallery.TouchView.TouchImageView;

public class GalleryViewPager extends ViewPager {

	/** 当前页的图片，由适配器的 setPrimaryItem 设置 */
	public TouchImageView mCurrentView;

	private float mDownX;

	public GalleryViewPager(Context context) {
		super(context);
	}

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 图片放大时，只有图片已到边缘、手指继续向外拉才翻页 */
	private boolean pagerMayScroll(MotionEvent ev) {
		if (mCurrentView == null || mCurrentView.pagerCanScroll()) {
			return true;
		}
		float dx = ev.getX() - mDownX;
		return (dx > 0 && mCurrentView.onLeftSide) || (dx < 0 && mCurrentView.onRightSide);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
		}
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP
				|| action == MotionEvent.ACTION_CANCEL || pagerMayScroll(ev)) {
			return super.onInterceptTouchEvent(ev);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
		}
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP
				|| action == MotionEvent.ACTION_CANCEL || pagerMayScroll(ev)) {
			return super.onTouchEvent(ev);
		}
		return false;
	}
}
