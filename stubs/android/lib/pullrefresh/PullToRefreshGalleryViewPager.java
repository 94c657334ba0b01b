// Stand-in for the pull-to-refresh library: the picture pager (a lib.touchgallery GalleryViewPager) that refreshes when pulled sideways past its first or last page.
package lib.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;

import lib.touchgallery.GalleryWidget.GalleryViewPager;
import lib.touchgallery.TouchView.TouchImageView;

public class PullToRefreshGalleryViewPager extends PullToRefreshBase<GalleryViewPager> {

	public PullToRefreshGalleryViewPager(Context context) {
		super(context);
	}

	public PullToRefreshGalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GalleryViewPager createRefreshableView(Context context, AttributeSet attrs) {
		return new GalleryViewPager(context, attrs);
	}

	@Override
	protected boolean isVertical() {
		return false;
	}

	/** 第一页，且当前图片没有放大或已在左边缘 */
	@Override
	protected boolean isReadyForPullStart() {
		GalleryViewPager pager = getRefreshableView();
		TouchImageView current = pager.mCurrentView;
		return pager.getCurrentItem() == 0
				&& (current == null || current.pagerCanScroll() || current.onLeftSide);
	}

	/** 最后一页，且当前图片没有放大或已在右边缘 */
	@Override
	protected boolean isReadyForPullEnd() {
		GalleryViewPager pager = getRefreshableView();
		TouchImageView current = pager.mCurrentView;
		int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
		return pager.getCurrentItem() >= count - 1
				&& (current == null || current.pagerCanScroll() || current.onRightSide);
	}
}
