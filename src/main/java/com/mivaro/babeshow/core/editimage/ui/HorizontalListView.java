/*
 * Lays out every adapter item as a child, side by side, and scrolls the whole row through the
 * view's scrollX. Adapter changes set mDataChanged, and the next onMeasure or onLayout calls
 * bindChildren to sync children before sizing them. onLayout places children left to right and
 * derives mMaxScrollX, which the scrollTo override applies to every scroll, including drags and
 * Scroller flings stepped by computeScroll. Touches reach children normally and also feed a
 * GestureDetector that handles drag, fling and tap-to-click.
 */
package com.mivaro.babeshow.core.editimage.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 横向列表：适配器的每一项从左到右排成一行，手指横向拖动或甩动滚动，点一项回调
 * OnItemClickListener（position 为适配器下标）。项数少（工具栏、提示里的缩略图），
 * 所以每项都建一个子控件，数据变化时用原控件作 convertView 重新绑定。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	private final Scroller mScroller;
	private final GestureDetector mGesture;
	/**
	 * Largest allowed scrollX: content width plus padding minus view width, never below 0. It is
	 * recomputed on every onLayout.
	 */
	private int mMaxScrollX = 0;
	/**
	 * Set by setAdapter and by the observer callbacks; only bindChildren clears it.
	 */
	private boolean mDataChanged = false;
	private final Rect mHitRect = new Rect();

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			mDataChanged = true;
			// Dropping all children means bindChildren then calls getView with a null convertView
			// for every item.
			removeAllViewsInLayout();
			requestLayout();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureListener());
		setHorizontalScrollBarEnabled(true);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		// Old children are removed so they are never offered as convertView to the new adapter.
		removeAllViewsInLayout();
		scrollTo(0, 0);
		mDataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		// The position is used as a child index, which matches the adapter position because
		// bindChildren keeps exactly one child per item, in order.
		View child = getChildAt(position);
		if (child != null) {
			scrollTo(Math.min(child.getLeft(), mMaxScrollX), 0);
		}
	}

	/**
	 * 子控件与适配器项一一对应，数据变了就重新取一遍
	 */
	private void bindChildren() {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			// Child i is offered as convertView for item i. If the adapter returns that same view,
			// it stays in place untouched.
			View old = i < getChildCount() ? getChildAt(i) : null;
			View child = mAdapter.getView(i, old, this);
			if (child != old) {
				if (old != null) {
					removeViewInLayout(old);
				}
				LayoutParams lp = child.getLayoutParams();
				if (lp == null) {
					// Default params: wrap width and match height. onMeasure measures a child with
					// no positive explicit size as unconstrained in width and at most the
					// available height.
					lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(child, i, lp, true);
			}
		}
		// Children beyond the new item count are trimmed from the end.
		while (getChildCount() > count) {
			removeViewInLayout(getChildAt(getChildCount() - 1));
		}
		mDataChanged = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mDataChanged) {
			bindChildren();
		}
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
		// Children may use at most the height inside the padding, or unlimited height when the
		// parent imposes no bound.
		int childHeightSpec = heightMode == MeasureSpec.UNSPECIFIED
				? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: MeasureSpec.makeMeasureSpec(Math.max(0, heightSize), MeasureSpec.AT_MOST);
		int maxChildHeight = 0;
		int totalWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			// Width is left unspecified unless explicitly set, because the row may be wider than
			// the view and scrolls.
			int widthSpec = lp != null && lp.width > 0
					? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int heightSpec = lp != null && lp.height > 0
					? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY) : childHeightSpec;
			child.measure(widthSpec, heightSpec);
			maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
			totalWidth += child.getMeasuredWidth();
		}
		// The summed child width is used only when the parent is unconstrained. Otherwise the view
		// takes the full offered width even when its content is narrower.
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? totalWidth + getPaddingLeft() + getPaddingRight()
				: MeasureSpec.getSize(widthMeasureSpec);
		int height = heightMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec)
				: maxChildHeight + getPaddingTop() + getPaddingBottom();
		if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (mDataChanged) {
			bindChildren();
			// Children bound here were never measured and layout uses measured sizes, so the whole
			// view is measured again at its final size.
			measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
		}
		int x = getPaddingLeft();
		int y = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		// Three 200px children with no padding in a 450px view give x=600 and mMaxScrollX=150.
		mMaxScrollX = Math.max(0, x + getPaddingRight() - (right - left));
		// When content shrinks, the scroll is pulled back within the new range.
		if (getScrollX() > mMaxScrollX) {
			scrollTo(mMaxScrollX, 0);
		}
	}

	@Override
	public void scrollTo(int x, int y) {
		// View.scrollBy also goes through here, so drags and flings are clamped to 0..mMaxScrollX,
		// and y is always 0.
		super.scrollTo(Math.max(0, Math.min(mMaxScrollX, x)), 0);
	}

	@Override
	public void computeScroll() {
		// Each frame advances the fling, and postInvalidate schedules the next frame until the
		// Scroller finishes.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	protected int computeHorizontalScrollRange() {
		// Range is the total content width, so the scrollbar thumb shows the visible share of it.
		return mMaxScrollX + getWidth();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 子控件照常收到事件，滚动和点选由手势识别统一处理
		boolean handled = super.dispatchTouchEvent(ev);
		// The detector sees every event even when a child consumed it, and the event counts as
		// handled if either side took it.
		handled |= mGesture.onTouchEvent(ev);
		return handled;
	}

	private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			// A new touch stops a running fling so the finger catches the row.
			mScroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Once a drag starts, the parent is asked not to steal the gesture. distanceX is
			// positive when the finger moves left, which scrolls content left.
			getParent().requestDisallowInterceptTouchEvent(true);
			scrollBy((int) distanceX, 0);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Velocity is negated: a leftward swipe has negative velocity and must increase
			// scrollX. Bounds are 0..mMaxScrollX.
			mScroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, mMaxScrollX, 0, 0);
			invalidate();
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Hit rects are in unscrolled layout coordinates, so scrollX is added to the tap's x.
			// y needs no offset since vertical scroll is always 0.
			int x = (int) e.getX() + getScrollX();
			int y = (int) e.getY();
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				child.getHitRect(mHitRect);
				if (mHitRect.contains(x, y)) {
					performItemClick(child, i, mAdapter.getItemId(i));
					return true;
				}
			}
			return false;
		}
	}
}
