/*
 * Layout that draws four growing half-circle outlines and fades them in one after another as a
 * ripple. init builds one RippleView per ring and pairs it with an alpha animator. All the
 * animators are played together in one AnimatorSet, each with its own start delay. The
 * animationRunning flag keeps start and stop from repeating.
 */
package com.mivaro.babeshow.core.album.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;

import java.util.ArrayList;

public class ArcBackground extends RelativeLayout {

	private int rippleDurationTime = DEFAULT_DURATION_TIME;
	private static final int DEFAULT_DURATION_TIME = 500;
	private int rippleDelay;

	private Paint paint;

	
	private AnimatorSet animatorSet;
	private ArrayList<Animator> animatorList;
	private LayoutParams rippleParams;
    private int rippleAmount = 4;
    private boolean animationRunning = false;
	
	int screenWidth;
	int screenHeight;
	
	private ArrayList<RippleView> rippleViewList = new ArrayList<RippleView>();
	

	public ArcBackground(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
		
	}

	public ArcBackground(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}


	/**
	 * Skips init, so a view built this way has no rings or animators.
	 */
	public ArcBackground(Context context) {
		super(context);
	}
	

	@SuppressLint("NewApi")
	private void init(Context context, AttributeSet attrs) {
		
		// Editor previews return here, before the application singleton is asked for the screen
		// size.
		if (isInEditMode()) {
			return;
		}
		if (attrs == null) {
			throw new IllegalArgumentException("Attributes should be provided to this view,");
		}
		
		screenWidth = MainApplication.getInstance().getScreenWidth();
		screenHeight = MainApplication.getInstance().getScreenHight();
		// With 500 ms and 4 rings, each ring starts 125 ms after the previous one.
		rippleDelay = rippleDurationTime / rippleAmount;

		paint = new Paint();
		paint.setAntiAlias(true);

		paint.setStrokeWidth(2);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(getResources().getColor(R.color.rippelColor));

		animatorSet = new AnimatorSet();
		animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

		animatorList = new ArrayList<Animator>();

		// 每一圈是一个上半圆弧，半径依次增大
		for (int i = 0; i < rippleAmount; i++) {
			// With s = screenWidth/7, ring i is a circle of radius s(i+1) centred at x =
			// screenWidth/2, y = 0. On a 700 px screen that gives radii 100, 200, 300 and 400. A
			// 180-degree sweep from 0 draws the half below y = 0.
			RippleView rippleView = new RippleView(context,-screenWidth/7f-(screenWidth/7f)*i,screenWidth/7f+(screenWidth/7f)*i,
					screenWidth/2f-(screenWidth/7f)*(i+1),screenWidth/2f+(screenWidth/7f)*(i+1),0f,180f);
			addView(rippleView);
			rippleViewList.add(rippleView);

			ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(rippleView, "Alpha", new float[] { 0, 1 });
			// A repeat count of 1 plays each fade from transparent to opaque twice.
			scaleXAnimator.setRepeatCount(1);
			scaleXAnimator.setRepeatMode(ValueAnimator.RESTART);
			scaleXAnimator.setStartDelay(i * rippleDelay);
			scaleXAnimator.setDuration(rippleDurationTime);
			animatorList.add(scaleXAnimator);

		}

		animatorSet.playTogether(animatorList);
		
		
	}

	@SuppressLint("NewApi")
	public void startRippleAnimation() {
		// The rings start INVISIBLE and are only made visible here, so nothing shows before the
		// first start.
		if (!isRippleAnimationRunning()) {
			for (RippleView rippleView : rippleViewList) {
				rippleView.setVisibility(VISIBLE);
			}
			animatorSet.start();
			animationRunning = true;
		}
	}

	

	@SuppressLint("NewApi")
	public void stopRippleAnimation() {
		if (isRippleAnimationRunning()) {

			// end() jumps each animator to its final value, so the rings stay fully opaque and
			// visible.
			animatorSet.end();
			animationRunning = false;
		}
	}

	public boolean isRippleAnimationRunning() {
		return animationRunning;
	}

	

	/**
	 * Draws one unfilled arc with the outer stroke paint; the oval is fixed at construction and
	 * does not follow layout size.
	 */
	private class RippleView extends View {
		
		RectF voal;
		float startAngle;
		float sweepAngle;

		public RippleView(Context context,float top,float bottom,float left,float right,float startAngle,float sweepAngle) {
			super(context);
			this.voal = new RectF(left, top, right, bottom);
			this.startAngle = startAngle;
			this.sweepAngle = sweepAngle;
			this.setVisibility(View.INVISIBLE);
		}
		
		
		@Override
		@SuppressLint("NewApi")
		protected void onDraw(Canvas canvas) {
			canvas.drawArc(voal, startAngle, sweepAngle, false, paint);
		}
	}

}
