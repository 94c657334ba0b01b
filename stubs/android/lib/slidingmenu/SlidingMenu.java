// Stand-in for the sliding menu library: a layout with a menu behind the content; the content slides aside to show the menu (toggle, showMenu, showContent, or a swipe from the edge).
package lib.slidingmenu;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;

	/** 从左(右)边缘一段距离内滑动可拉出菜单 */
	public static final int TOUCHMODE_MARGIN = 0;
	/** 在内容任何位置滑动都可拉出菜单 */
	public static final int TOUCHMODE_FULLSCREEN = 1;
	/** 不能滑出菜单 */
	public static final int TOUCHMODE_NONE = 2;

	private static final int MARGIN_DP = 48;

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private int mMode = LEFT;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private int mBehindOffset;
	private float mFadeDegree;
	private Drawable mShadowDrawable;
	private int mShadowWidth;

	/** 0 为只显示内容，1 为菜单完全展开 */
	private float mOpenRatio;
	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private float mDownRatio;
	private boolean mDragging;
	private ValueAnimator mAnimator;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mBehind.setVisibility(INVISIBLE);
		setWillNotDraw(false);
	}

	/** 内容所在的容器 */
	FrameLayout getAbove() {
		return mAbove;
	}

	/** 菜单所在的容器 */
	FrameLayout getBehind() {
		return mBehind;
	}

	/**
	 * Any mode other than LEFT is handled here as a menu on the right. The library also accepts
	 * LEFT_RIGHT, which puts a menu on each side, and throws for other values.
	 */
	public void setMode(int mode) {
		mMode = mode;
		applyRatio();
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchModeAbove = touchMode;
	}

	/** 菜单展开时内容仍露出的宽度(像素) */
	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		applyRatio();
	}

	/** 菜单收起过程中变暗的程度(0-1) */
	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public boolean isMenuShowing() {
		return mOpenRatio > 0.5f;
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent(true);
		} else {
			showMenu(true);
		}
	}

	public void showMenu(boolean animate) {
		slideTo(1f, animate);
	}

	public void showContent(boolean animate) {
		slideTo(0f, animate);
	}

	private int menuWidth() {
		return Math.max(0, getWidth() - mBehindOffset);
	}

	private void slideTo(float ratio, boolean animate) {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		if (!animate || getWidth() == 0) {
			mOpenRatio = ratio;
			applyRatio();
			return;
		}
		mAnimator = ValueAnimator.ofFloat(mOpenRatio, ratio);
		// The slide always takes 250 ms here. The library works out the duration from the distance
		// still to go and the fling speed.
		mAnimator.setDuration(250);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mOpenRatio = (Float) animation.getAnimatedValue();
				applyRatio();
			}
		});
		mAnimator.start();
	}

	private void applyRatio() {
		int width = menuWidth();
		mAbove.setTranslationX((mMode == LEFT ? 1 : -1) * mOpenRatio * width);
		mBehind.setVisibility(mOpenRatio > 0 ? VISIBLE : INVISIBLE);
		mBehind.setPadding(mMode == LEFT ? 0 : mBehindOffset, 0, mMode == LEFT ? mBehindOffset : 0, 0);
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		applyRatio();
	}

	/** 按下的位置能否开始拖动 */
	private boolean canStartDrag(float x) {
		if (isMenuShowing()) {
			// 菜单展开时只能拖动露出的内容
			return mMode == LEFT ? x >= menuWidth() : x <= getWidth() - menuWidth();
		}
		if (mTouchModeAbove == TOUCHMODE_FULLSCREEN) {
			return true;
		}
		if (mTouchModeAbove == TOUCHMODE_MARGIN) {
			float margin = MARGIN_DP * getResources().getDisplayMetrics().density;
			return mMode == LEFT ? x <= margin : x >= getWidth() - margin;
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownRatio = mOpenRatio;
			mDragging = false;
			// 点击露出的内容即收起菜单
			return isMenuShowing() && canStartDrag(ev.getX());
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			if (!mDragging && canStartDrag(mDownX) && Math.abs(dx) > mTouchSlop
					&& Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
				mDragging = true;
			}
			return mDragging;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return canStartDrag(ev.getX());
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			if (!mDragging && Math.abs(dx) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging && menuWidth() > 0) {
				float ratio = mDownRatio + (mMode == LEFT ? dx : -dx) / menuWidth();
				mOpenRatio = Math.max(0f, Math.min(1f, ratio));
				applyRatio();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				// A released drag settles only by whether the menu is more than half open. In the
				// library, a fast fling can also decide which way it settles.
				slideTo(mOpenRatio > 0.5f ? 1f : 0f, true);
			} else if (isMenuShowing()) {
				showContent(true);
			}
			mDragging = false;
			return true;
		default:
			return false;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mOpenRatio <= 0) {
			return;
		}
		int left = (int) mAbove.getTranslationX();
		// 菜单变暗：越接近收起越暗
		if (mFadeDegree > 0) {
			int alpha = (int) (255 * mFadeDegree * (1 - mOpenRatio));
			canvas.save();
			if (mMode == LEFT) {
				canvas.clipRect(0, 0, left, getHeight());
			} else {
				canvas.clipRect(getWidth() + left, 0, getWidth(), getHeight());
			}
			canvas.drawColor(Color.argb(alpha, 0, 0, 0));
			canvas.restore();
		}
		// 内容边缘的阴影
		if (mShadowDrawable != null && mShadowWidth > 0) {
			if (mMode == LEFT) {
				mShadowDrawable.setBounds(left - mShadowWidth, 0, left, getHeight());
			} else {
				mShadowDrawable.setBounds(getWidth() + left, 0, getWidth() + left + mShadowWidth, getHeight());
			}
			mShadowDrawable.draw(canvas);
		}
	}
}
