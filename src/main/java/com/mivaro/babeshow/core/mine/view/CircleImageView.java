/*
 * Round avatar that lets RoundImageView draw the image first, then strokes a white circle over it
 * inside the padding.
 */
package com.mivaro.babeshow.core.mine.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.mivaro.babeshow.core.Logon.view.RoundImageView;

/**
 * 带白色描边的圆形头像（用户封面头像）：圆形裁剪沿用 RoundImageView，外圈再画一道描边。
 */
public class CircleImageView extends RoundImageView {

	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleImageView(Context context) {
		super(context);
		init();
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setColor(Color.WHITE);
		// 2dp 宽的描边
		mBorderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		// Nothing is drawn before layout, or when the padding leaves no room.
		if (w <= 0 || h <= 0) {
			return;
		}
		float stroke = mBorderPaint.getStrokeWidth();
		// A stroke straddles its path, so the stroke width is taken off the diameter to keep the
		// outer edge inside the view: a 100 by 100 area with a 4 px stroke gives radius 48, so the
		// stroke reaches out to 50.
		canvas.drawCircle(getPaddingLeft() + w / 2f, getPaddingTop() + h / 2f,
				(Math.min(w, h) - stroke) / 2f, mBorderPaint);
	}
}
