/*
 * Adds touch gestures to ImageViewTouchBase, using its getScale, zoomTo and scrollBy, with both
 * detectors created in the overridden init. onTouchEvent feeds every event to the scale detector.
 * Only when no pinch is in progress does it also feed the gesture detector, so a pinch never
 * counts as a tap or a drag. It always returns true, so the view receives the whole gesture.
 */
package com.mivaro.babeshow.core.photo.imagezoom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * 可手势缩放的图片：双指缩放，双击在原大小和放大之间切换，放大后单指拖动平移；
 * 单击交给 OnImageViewTouchSingleTapListener。
 */
public class ImageViewTouch extends ImageViewTouchBase {

	/** 双击放大到的倍数 */
	private static final float DOUBLE_TAP_ZOOM = 2f;

	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;
	private OnImageViewTouchSingleTapListener mSingleTapListener;

	public interface OnImageViewTouchSingleTapListener {
		void onSingleTapConfirmed();
	}

	public ImageViewTouch(Context context) {
		super(context);
	}

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageViewTouch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void init() {
		super.init();
		mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Multiplies the current scale by the pinch's step factor around the fingers'
				// focus point; any limits are left to zoomTo.
				zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down is what lets GestureDetector go on to report taps, double
				// taps and scrolls.
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mSingleTapListener != null) {
					mSingleTapListener.onSingleTapConfirmed();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// A scale above the minimum plus 0.01 counts as zoomed in and goes back to the
				// minimum; otherwise the image zooms to 2, or to the maximum if that is lower.
				// Example: with min 1 and max 3, scale 1 goes to 2 and scale 1.5 goes back to 1.
				float target = getScale() > getMinScale() + 0.01f ? getMinScale()
						: Math.min(getMaxScale(), DOUBLE_TAP_ZOOM);
				zoomTo(target, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// A drag during a pinch, or with more than one finger, is not treated as a pan.
				if (e2.getPointerCount() > 1 || mScaleDetector.isInProgress()) {
					return false;
				}
				if (getScale() <= getMinScale() + 0.01f) {
					// 未放大时不平移，让外层（如 ViewPager）处理拖动
					return false;
				}
				// The scroll distances are the old position minus the new one, so they are negated
				// to move the image along with the finger.
				scrollBy(-distanceX, -distanceY);
				return true;
			}
		});
	}

	public void setSingleTapListener(OnImageViewTouchSingleTapListener listener) {
		mSingleTapListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		if (!mScaleDetector.isInProgress()) {
			mGestureDetector.onTouchEvent(event);
		}
		return true;
	}
}
