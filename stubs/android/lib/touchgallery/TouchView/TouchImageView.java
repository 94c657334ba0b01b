// Stand-in for the touch gallery library: an ImageView that fits its picture, zooms with two fingers or a double tap, pans a zoomed picture, and tells a pager whether the picture sits at an edge.
package lib.touchgallery.TouchView;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class TouchImageView extends ImageView {

	private static final float MAX_SCALE = 3f;

	/** 图片左(右)边缘已在控件内，再向右(左)拉可以交给翻页 */
	public boolean onLeftSide = true;
	public boolean onRightSide = true;

	private Matrix mMatrix;
	/** 相对于适应控件大小时的缩放倍数 */
	private float mScale = 1f;
	private float mLastX;
	private float mLastY;
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mMatrix = new Matrix();
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}

			@Override
			public void onLongPress(MotionEvent e) {
				performLongClick();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (mScale > 1f) {
					fitImage();
				} else {
					zoom(2f, e.getX(), e.getY());
				}
				return true;
			}
		});
		fitImage();
	}

	/** 没有放大时，手势都交给翻页 */
	public boolean pagerCanScroll() {
		// Here only the zoom level decides this. The library's version also returns false while a
		// drag or a pinch is in progress.
		return mScale <= 1f;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	/** 图片居中并完整显示 */
	private void fitImage() {
		if (mMatrix == null) {
			return; // 父类构造时调用，尚未初始化
		}
		mScale = 1f;
		Drawable d = getDrawable();
		int vw = getWidth();
		int vh = getHeight();
		if (d == null || vw == 0 || vh == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			onLeftSide = onRightSide = true;
			return;
		}
		float dw = d.getIntrinsicWidth();
		float dh = d.getIntrinsicHeight();
		float fit = Math.min(vw / dw, vh / dh);
		mMatrix.setScale(fit, fit);
		mMatrix.postTranslate((vw - dw * fit) / 2, (vh - dh * fit) / 2);
		applyMatrix();
	}

	private void zoom(float factor, float focusX, float focusY) {
		if (getDrawable() == null) {
			return;
		}
		float newScale = Math.max(1f, Math.min(MAX_SCALE, mScale * factor));
		if (newScale == 1f) {
			fitImage();
			return;
		}
		mMatrix.postScale(newScale / mScale, newScale / mScale, focusX, focusY);
		mScale = newScale;
		applyMatrix();
	}

	/** 图片比控件小的方向居中，比控件大的方向不留空边 */
	private void applyMatrix() {
		RectF rect = imageRect();
		float dx = 0;
		float dy = 0;
		if (rect.width() <= getWidth()) {
			dx = (getWidth() - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < getWidth()) {
			dx = getWidth() - rect.right;
		}
		if (rect.height() <= getHeight()) {
			dy = (getHeight() - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < getHeight()) {
			dy = getHeight() - rect.bottom;
		}
		mMatrix.postTranslate(dx, dy);
		setImageMatrix(mMatrix);
		rect = imageRect();
		onLeftSide = rect.left >= -1;
		onRightSide = rect.right <= getWidth() + 1;
	}

	private RectF imageRect() {
		Drawable d = getDrawable();
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(rect);
		return rect;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (!mScaleDetector.isInProgress() && mScale > 1f && event.getPointerCount() == 1) {
				mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
				applyMatrix();
			}
			break;
		default:
			break;
		}
		mLastX = event.getX();
		mLastY = event.getY();
		return true;
	}
}
