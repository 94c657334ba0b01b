/*
 * Shows a bitmap fitted and centred in the padded area, with a fixed-ratio crop rectangle over it,
 * and maps that rectangle back to source pixels. layoutImage recomputes mImageRect and resets
 * mCropRect whenever the bitmap, ratio or size changes. onDraw shades the four bands around the
 * crop. onTouchEvent chooses move or resize on ACTION_DOWN and then applies moveBy or resizeTo on
 * each move, and both keep the crop inside mImageRect. getCroppedBitmap converts view coordinates
 * to bitmap pixels using the single fit scale.
 */
package com.mivaro.babeshow.core.editimage.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 按固定宽高比裁剪：图片适配居中显示，上面一个该比例的裁剪框（初始为能放下的最大框、居中），
 * 框外变暗。拖框内移动裁剪框，拖右下角缩放（保持比例），框不会超出图片。
 */
public class CropImageView extends View {

	private Bitmap mBitmap;
	/** 宽 / 高 */
	private float mRatio = 1f;
	private final RectF mImageRect = new RectF();
	private final RectF mCropRect = new RectF();
	private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint mShadowPaint = new Paint();
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * A touch closer than this to the bottom-right corner on both axes starts a resize. The drawn
	 * handle square is only half this size.
	 */
	private final float mHandleSize;
	/**
	 * Lower bound for the crop's shorter side, enforced in resizeTo unless the image space left is
	 * smaller.
	 */
	private final float mMinCropSize;

	private static final int MODE_NONE = 0;
	private static final int MODE_MOVE = 1;
	private static final int MODE_RESIZE = 2;
	private int mMode = MODE_NONE;
	private float mLastX;
	private float mLastY;

	public CropImageView(Context context) {
		this(context, null);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CropImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = getResources().getDisplayMetrics().density;
		mHandleSize = 24 * density;
		mMinCropSize = 48 * density;
		mShadowPaint.setColor(0x99000000);
		mBorderPaint.setColor(Color.WHITE);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(2 * density);
	}

	public void setImageBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		layoutImage();
	}

	/**
	 * @param ratio 裁剪框的宽 / 高，不大于 0 时按 1
	 */
	public void setRatio(float ratio) {
		mRatio = ratio > 0 ? ratio : 1f;
		layoutImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		layoutImage();
	}

	/**
	 * Every call discards the user's crop and starts again from the largest centred frame.
	 */
	private void layoutImage() {
		float vw = getWidth() - getPaddingLeft() - getPaddingRight();
		float vh = getHeight() - getPaddingTop() - getPaddingBottom();
		if (mBitmap == null || vw <= 0 || vh <= 0) {
			invalidate();
			return;
		}
		// Fit scale keeps the aspect ratio. For a 1000x500 area and a 2000x2000 bitmap, scale =
		// min(0.5, 0.25) = 0.25, so the image shows at 500x500 spanning x 250..750.
		float scale = Math.min(vw / mBitmap.getWidth(), vh / mBitmap.getHeight());
		float w = mBitmap.getWidth() * scale;
		float h = mBitmap.getHeight() * scale;
		float left = getPaddingLeft() + (vw - w) / 2f;
		float top = getPaddingTop() + (vh - h) / 2f;
		mImageRect.set(left, top, left + w, top + h);
		// 能放进图片的最大裁剪框，居中
		float cw = w;
		float ch = cw / mRatio;
		// With a 500x500 image and ratio 2, cw=500 and ch=250 fit. With ratio 0.5, ch=1000 exceeds
		// 500, so ch=500 and cw=250.
		if (ch > h) {
			ch = h;
			cw = ch * mRatio;
		}
		mCropRect.set(mImageRect.centerX() - cw / 2f, mImageRect.centerY() - ch / 2f,
				mImageRect.centerX() + cw / 2f, mImageRect.centerY() + ch / 2f);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap == null || mImageRect.isEmpty()) {
			return;
		}
		canvas.drawBitmap(mBitmap, null, mImageRect, mBitmapPaint);
		// Top and bottom bands span the full image width, while left and right cover only the
		// crop's height, so no area is darkened twice.
		canvas.drawRect(mImageRect.left, mImageRect.top, mImageRect.right, mCropRect.top, mShadowPaint);
		canvas.drawRect(mImageRect.left, mCropRect.bottom, mImageRect.right, mImageRect.bottom, mShadowPaint);
		canvas.drawRect(mImageRect.left, mCropRect.top, mCropRect.left, mCropRect.bottom, mShadowPaint);
		canvas.drawRect(mCropRect.right, mCropRect.top, mImageRect.right, mCropRect.bottom, mShadowPaint);
		canvas.drawRect(mCropRect, mBorderPaint);
		// 右下角的缩放手柄
		canvas.drawRect(mCropRect.right - mHandleSize / 2f, mCropRect.bottom - mHandleSize / 2f, mCropRect.right,
				mCropRect.bottom, mBorderPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mBitmap == null) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Resize is tested first, so a touch near the corner resizes even though it is inside
			// the frame. Returning false on a miss gives up the rest of the gesture.
			if (Math.abs(x - mCropRect.right) < mHandleSize && Math.abs(y - mCropRect.bottom) < mHandleSize) {
				mMode = MODE_RESIZE;
			} else if (mCropRect.contains(x, y)) {
				mMode = MODE_MOVE;
			} else {
				mMode = MODE_NONE;
				return false;
			}
			mLastX = x;
			mLastY = y;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mMode == MODE_MOVE) {
				moveBy(x - mLastX, y - mLastY);
			} else if (mMode == MODE_RESIZE) {
				// Only x drives a resize; height follows from the ratio, so vertical finger motion
				// is ignored.
				resizeTo(x);
			}
			mLastX = x;
			mLastY = y;
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mMode = MODE_NONE;
			return true;
		default:
			return true;
		}
	}

	private void moveBy(float dx, float dy) {
		// Clamps the delta so no crop edge crosses an image edge. If the crop's left edge sits
		// 10px inside the image and dx=-30, dx becomes -10.
		dx = Math.max(mImageRect.left - mCropRect.left, Math.min(mImageRect.right - mCropRect.right, dx));
		dy = Math.max(mImageRect.top - mCropRect.top, Math.min(mImageRect.bottom - mCropRect.bottom, dy));
		mCropRect.offset(dx, dy);
	}

	private void resizeTo(float right) {
		// The top-left corner stays fixed. The width is capped by the room to the right and by the
		// width whose ratio-derived height reaches the image bottom.
		float maxWidth = Math.min(mImageRect.right - mCropRect.left, (mImageRect.bottom - mCropRect.top) * mRatio);
		// Taking the min with maxWidth keeps minWidth <= maxWidth near the image edges, so the
		// clamp on the next line stays ordered.
		float minWidth = Math.min(maxWidth, Math.max(mMinCropSize, mMinCropSize * mRatio));
		float width = Math.max(minWidth, Math.min(maxWidth, right - mCropRect.left));
		mCropRect.right = mCropRect.left + width;
		mCropRect.bottom = mCropRect.top + width / mRatio;
	}

	/**
	 * 裁剪框里的那部分原图（原图像素）
	 */
	public Bitmap getCroppedBitmap() {
		if (mBitmap == null || mImageRect.isEmpty()) {
			// Before layout this hands back the original bitmap itself, or null.
			return mBitmap;
		}
		// One factor serves both axes because the fit keeps the aspect ratio. A 2000px-wide bitmap
		// shown 500 wide gives scale 4, so a crop starting 100 view px from the image's left maps
		// to x=400.
		float scale = mBitmap.getWidth() / mImageRect.width();
		int x = clamp(Math.round((mCropRect.left - mImageRect.left) * scale), 0, mBitmap.getWidth() - 1);
		int y = clamp(Math.round((mCropRect.top - mImageRect.top) * scale), 0, mBitmap.getHeight() - 1);
		// Rounding can overshoot, so width and height are kept at least 1 and within the pixels
		// remaining past x and y, as createBitmap requires.
		int w = clamp(Math.round(mCropRect.width() * scale), 1, mBitmap.getWidth() - x);
		int h = clamp(Math.round(mCropRect.height() * scale), 1, mBitmap.getHeight() - y);
		return Bitmap.createBitmap(mBitmap, x, y, w, h);
	}

	private static int clamp(int v, int min, int max) {
		return Math.max(min, Math.min(max, v));
	}
}
