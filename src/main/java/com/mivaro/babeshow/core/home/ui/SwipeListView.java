/*
 * Lets each list row slide left to show a hidden area on its right, by scrolling the row view
 * itself. onInterceptTouchEvent reads each down event: it remembers the row and its starting
 * scroll, and it closes any open row unless the touch lands on that row's button. A mostly
 * horizontal move past the touch slop sets mSwiping. From then on onTouchEvent moves the row, and
 * on release it snaps the row open or shut. The row and flag fields carry state from one event of
 * a gesture to the next, so both handlers must see the same event sequence.
 */
package com.mivaro.babeshow.core.home.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * 可左滑出删除按钮的列表。每行的内容占满行宽，删除按钮排在内容右边、在行外；左滑把整行
 * 向左滚动（scrollTo）露出按钮，滑过按钮宽度一半松手就停在打开状态，否则合上。
 * 同一时间只开一行：再按列表任何别处（已开行的按钮除外）先把它合上。
 */
public class SwipeListView extends ListView {

	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	/** 手指按下的那一行 */
	private View mTouchRow;
	/** 当前打开着的那一行 */
	private View mOpenRow;
	/**
	 * Scroll offset of mTouchRow at the down event, so a drag that starts on an already open row
	 * continues from its revealed position instead of jumping back to zero.
	 */
	private int mRowStartScroll;
	/**
	 * True once the current gesture is known to be a horizontal row drag; it is reset on every
	 * down event and after the row snaps.
	 */
	private boolean mSwiping;
	/** 这次手势只用来合上打开的行 */
	private boolean mClosingGesture;

	public SwipeListView(Context context) {
		this(context, null);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSwiping = false;
			mClosingGesture = false;
			int position = pointToPosition((int) mDownX, (int) mDownY);
			// Child views are only the visible rows, so the adapter position is shifted by the
			// first visible one: position 12 with first visible 10 is child 2.
			mTouchRow = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
			mRowStartScroll = mTouchRow == null ? 0 : mTouchRow.getScrollX();
			if (mOpenRow != null) {
				// On screen the button starts at the row width minus its scroll: with width 720
				// and scroll 160, a touch at x 560 or more hits the button.
				boolean onOpenButton = mOpenRow == mTouchRow
						&& mDownX >= mOpenRow.getWidth() - mOpenRow.getScrollX();
				if (!onOpenButton) {
					closeRow(mOpenRow);
					// Intercepting here sends the rest of this gesture to onTouchEvent, which
					// swallows it, so the tap that closes a row does not also click or scroll the
					// list.
					mClosingGesture = true;
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Rows with no hidden width never start a swipe, so ordinary rows keep normal list
			// behaviour.
			if (!mSwiping && mTouchRow != null && hiddenWidth(mTouchRow) > 0) {
				float dx = ev.getX() - mDownX;
				float dy = ev.getY() - mDownY;
				// Horizontal movement must exceed the slop and be more than twice the vertical
				// movement: with slop 16, dx 30 and dy 10 starts a swipe, but dx 30 and dy 20
				// leaves the gesture to the list.
				if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > 2 * Math.abs(dy)) {
					mSwiping = true;
					return true;
				}
			}
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mClosingGesture) {
			return true;
		}
		int action = ev.getActionMasked();
		if (!mSwiping && action == MotionEvent.ACTION_MOVE && mTouchRow != null && hiddenWidth(mTouchRow) > 0) {
			// 按下时落在子控件外，事件直接到这里而没经过拦截
			float dx = ev.getX() - mDownX;
			if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > 2 * Math.abs(ev.getY() - mDownY)) {
				mSwiping = true;
				// The list gets a cancel so it drops any press state or pending click it began for
				// this gesture.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
		}
		if (mSwiping) {
			int hidden = hiddenWidth(mTouchRow);
			// Dragging left makes dx negative and raises the scroll: start 0 and a finger move of
			// -50 give scroll 50, which is then clamped to 0..hidden.
			int scroll = (int) (mRowStartScroll - (ev.getX() - mDownX));
			scroll = Math.max(0, Math.min(hidden, scroll));
			if (action == MotionEvent.ACTION_MOVE) {
				mTouchRow.scrollTo(scroll, 0);
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				// Releasing past half the hidden width opens the row: with hidden 160, a scroll of
				// 90 opens it and a scroll of 70 closes it.
				if (scroll > hidden / 2) {
					mTouchRow.scrollTo(hidden, 0);
					// Any other open row was closed at the down event, so at most one row is
					// recorded as open.
					mOpenRow = mTouchRow;
				} else {
					closeRow(mTouchRow);
				}
				mSwiping = false;
			}
			// Events are consumed while swiping, so the list does not also scroll vertically.
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void closeRow(View row) {
		row.scrollTo(0, 0);
		// mOpenRow is cleared only when it is this row, so a different open row stays tracked when
		// a swiped row snaps shut.
		if (row == mOpenRow) {
			mOpenRow = null;
		}
	}

	/**
	 * 行内容超出行宽的部分，即藏在右边的按钮宽度
	 */
	private static int hiddenWidth(View row) {
		// A view that is not a group has no children reaching past its edge, so it never swipes.
		if (!(row instanceof ViewGroup)) {
			return 0;
		}
		return Math.max(0, contentRight((ViewGroup) row) - row.getWidth());
	}

	/**
	 * Returns the furthest right edge of any non-GONE descendant, in this group's coordinates, and
	 * never less than the group's own width. A nested group adds its own left offset: a child at
	 * left 600 whose content reaches 160 gives 760.
	 */
	private static int contentRight(ViewGroup group) {
		int max = group.getWidth();
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			int right = child.getRight();
			if (child instanceof ViewGroup) {
				right = Math.max(right, child.getLeft() + contentRight((ViewGroup) child));
			}
			max = Math.max(max, right);
		}
		return max;
	}
}
