package com.mivaro.babeshow.core.photo.imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mivaro.babeshow.core.editimage.ui.imagezoom.utils.IDisposable;

/**
 * 可缩放图片的基础：图片先按显示方式（DisplayType）适配到控件（基础矩阵），用户的缩放和平移
 * 另记在附加矩阵里，两者相乘就是显示矩阵。缩放时图片不会被移出可见区。
 */
public class ImageViewTouchBase extends ImageView implements IDisposable {

	/**
	 * 图片初始如何适配控件
	 */
	public enum DisplayType {
		/** 原始大小，居中 */
		NONE,
		/** 放大或缩小到刚好装进控件 */
		FIT_TO_SCREEN,
		/** 比控件大时缩小到装进控件，否则原始大小 */
		FIT_IF_BIGGER
	}

	protected static final float DEFAULT_MAX_ZOOM = 3f;

	protected final Matrix mBaseMatrix = new Matrix();
	protected final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDisplayMatrix = new Matrix();
	private final float[] mMatrixValues = new float[9];
	private final RectF mBitmapRect = new RectF();

	protected DisplayType mDisplayType = DisplayType.FIT_IF_BIGGER;
	private float mMinZoom = -1f;
	private float mMaxZoom = -1f;
	/** 附加矩阵在图片到来时的初值（setImageBitmap 的 matrix 参数） */
	private Matrix mInitialMatrix;
	private boolean mLayoutPending = true;

	public ImageViewTouchBase(Context context) {
		super(context);
		init();
	}

	public ImageViewTouchBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ImageViewTouchBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	protected void init() {
		setScaleType(ScaleType.MATRIX);
	}

	public void setDisplayType(DisplayType type) {
		if (type != mDisplayType) {
			mDisplayType = type;
			resetDisplay();
		}
	}

	public DisplayType getDisplayType() {
		return mDisplayType;
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		setImageBitmap(bitmap, null, -1f, -1f);
	}

	/**
	 * @param bitmap 图片
	 * @param matrix 初始的用户矩阵，null 为不缩放不平移
	 * @param minZoom 最小缩放倍数，不大于 0 时为 1
	 * @param maxZoom 最大缩放倍数，不大于 0 时为 3
	 */
	public void setImageBitmap(Bitmap bitmap, Matrix matrix, float minZoom, float maxZoom) {
		mMinZoom = minZoom;
		mMaxZoom = maxZoom;
		mInitialMatrix = matrix == null ? null : new Matrix(matrix);
		if (bitmap == null) {
			super.setImageDrawable(null);
			mSuppMatrix.reset();
			return;
		}
		super.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
		resetDisplay();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (mSuppMatrix == null) {
			// ImageView 的构造方法（布局里的 android:src）先于本类字段初始化调用到这里
			return;
		}
		mInitialMatrix = null;
		resetDisplay();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed || mLayoutPending) {
			applyBaseMatrix();
		}
	}

	/**
	 * 按当前控件大小重新适配图片，并清除用户的缩放和平移。
	 */
	public void resetDisplay() {
		mSuppMatrix.reset();
		if (mInitialMatrix != null) {
			mSuppMatrix.set(mInitialMatrix);
		}
		applyBaseMatrix();
	}

	/**
	 * 回到图片刚显示时的样子：清除用户的缩放和平移。
	 */
	public void resetImage() {
		mInitialMatrix = null;
		mSuppMatrix.reset();
		applyMatrix();
	}

	private void applyBaseMatrix() {
		Drawable d = getDrawable();
		int vw = getWidth() - getPaddingLeft() - getPaddingRight();
		int vh = getHeight() - getPaddingTop() - getPaddingBottom();
		if (d == null || vw <= 0 || vh <= 0) {
			// 控件还没有大小，等布局后再算
			mLayoutPending = true;
			return;
		}
		mLayoutPending = false;
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		mBaseMatrix.reset();
		if (dw > 0 && dh > 0) {
			float fit = Math.min((float) vw / dw, (float) vh / dh);
			float scale;
			switch (mDisplayType) {
			case FIT_TO_SCREEN:
				scale = fit;
				break;
			case FIT_IF_BIGGER:
				scale = Math.min(1f, fit);
				break;
			default:
				scale = 1f;
				break;
			}
			mBaseMatrix.setScale(scale, scale);
			mBaseMatrix.postTranslate((vw - dw * scale) / 2f, (vh - dh * scale) / 2f);
		}
		applyMatrix();
	}

	protected void applyMatrix() {
		setImageMatrix(getImageViewMatrix());
	}

	public Matrix getImageViewMatrix() {
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mSuppMatrix);
		return mDisplayMatrix;
	}

	/**
	 * 用户附加的缩放倍数，1 为刚适配时的大小
	 */
	public float getScale() {
		mSuppMatrix.getValues(mMatrixValues);
		return mMatrixValues[Matrix.MSCALE_X];
	}

	public float getMinScale() {
		return mMinZoom > 0 ? mMinZoom : 1f;
	}

	public float getMaxScale() {
		return mMaxZoom > 0 ? mMaxZoom : DEFAULT_MAX_ZOOM;
	}

	/**
	 * 图片在控件里所占的矩形，没有图片时为 null
	 */
	public RectF getBitmapRect() {
		Drawable d = getDrawable();
		if (d == null) {
			return null;
		}
		mBitmapRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		getImageViewMatrix().mapRect(mBitmapRect);
		return mBitmapRect;
	}

	/**
	 * 以 (centerX, centerY) 为中心缩放到 scale 倍（限制在最小、最大倍数之间）
	 */
	public void zoomTo(float scale, float centerX, float centerY) {
		scale = Math.max(getMinScale(), Math.min(getMaxScale(), scale));
		float delta = scale / getScale();
		mSuppMatrix.postScale(delta, delta, centerX, centerY);
		center();
		applyMatrix();
	}

	/**
	 * 平移图片，移动后不留出不必要的空白
	 */
	public void scrollBy(float dx, float dy) {
		mSuppMatrix.postTranslate(dx, dy);
		center();
		applyMatrix();
	}

	/**
	 * 图片比控件小的方向居中，比控件大的方向不留空白。
	 */
	protected void center() {
		RectF rect = getBitmapRect();
		if (rect == null) {
			return;
		}
		float vw = getWidth() - getPaddingLeft() - getPaddingRight();
		float vh = getHeight() - getPaddingTop() - getPaddingBottom();
		float dx = 0;
		float dy = 0;
		if (rect.width() <= vw) {
			dx = (vw - rect.width()) / 2f - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < vw) {
			dx = vw - rect.right;
		}
		if (rect.height() <= vh) {
			dy = (vh - rect.height()) / 2f - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < vh) {
			dy = vh - rect.bottom;
		}
		mSuppMatrix.postTranslate(dx, dy);
	}

	/**
	 * 手指横向移动 dx 时图片还能不能跟着平移（dx &gt; 0 向右）
	 */
	public boolean canScroll(int dx) {
		RectF rect = getBitmapRect();
		if (rect == null) {
			return false;
		}
		float vw = getWidth() - getPaddingLeft() - getPaddingRight();
		if (dx > 0) {
			return rect.left < -0.5f;
		}
		if (dx < 0) {
			return rect.right > vw + 0.5f;
		}
		return false;
	}

	@Override
	public void dispose() {
		setImageDrawable(null);
	}
}
