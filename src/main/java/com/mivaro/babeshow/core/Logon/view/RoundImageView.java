/*
 * Draws the bitmap itself through a shader instead of letting ImageView do it, so scaleType and
 * the image matrix are ignored on that path. Padding still shrinks the area the circle fits in.
 */
package com.mivaro.babeshow.core.Logon.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：图片按中心裁剪后画进与控件内切的圆里。
 * A drawable that is not a bitmap (a colour, a shape) is drawn as the plain ImageView draws it.
 */
public class RoundImageView extends ImageView {

	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mShaderMatrix = new Matrix();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		Bitmap bitmap = null;
		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		}
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		// Recycled bitmaps, non-bitmap drawables and a view with no room inside its padding all
		// fall back to normal ImageView drawing.
		if (bitmap == null || bitmap.isRecycled() || w <= 0 || h <= 0) {
			super.onDraw(canvas);
			return;
		}
		float diameter = Math.min(w, h);
		// centerCrop：短边撑满圆的直径
		float scale = Math.max(diameter / bitmap.getWidth(), diameter / bitmap.getHeight());
		float cx = getPaddingLeft() + w / 2f;
		float cy = getPaddingTop() + h / 2f;
		mShaderMatrix.setScale(scale, scale);
		mShaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
		// A new shader is made on every draw so a changed bitmap is picked up, while the matrix
		// and the paint are reused. After the centre-crop scale the circle stays inside the
		// bitmap, so the clamped edges are never reached.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(mShaderMatrix);
		mBitmapPaint.setShader(shader);
		canvas.drawCircle(cx, cy, diameter / 2f, mBitmapPaint);
	}
}
