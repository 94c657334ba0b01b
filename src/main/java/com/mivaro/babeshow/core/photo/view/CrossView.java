/*
 * Draws a focus frame around a point: four white L-shaped corner marks, centred on the view until
 * the first touch and then on wherever the user last pressed down. onTouchEvent stores the press
 * position and invalidates the view. onDraw then calls drawBox, which places the four corner
 * helpers. All four helpers share one Path, and each clears it after drawing.
 */
package com.mivaro.babeshow.core.photo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CrossView extends View{
	
	private Path path;
	/**
	 * Arm length in pixels of each corner mark. drawBox also subtracts it so that the right and
	 * bottom marks end exactly on the frame edge.
	 */
	private final int cube = 50;
	private Bitmap bit;
	private Paint paintGreen,paintWhite;//画笔
	private Rect src = new Rect();
	private RectF dst = new RectF(); 
	/**
	 * The pair -100,-100 is the "no touch yet" marker that onDraw tests for.
	 */
	private float touch_x = -100,touch_y=-100;

	public CrossView(Context context) {
		super(context);
		init(context);
	}
	public CrossView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	private void init(Context context){
		paintWhite = new Paint();
		paintWhite.setStrokeWidth(5);
		paintWhite.setColor(Color.WHITE);
		paintWhite.setStyle(Paint.Style.STROKE);
		path = new Path();
		
	}
	
	private void drawLeftTopCross(Canvas canvas, float x, float y){
		path.moveTo(x + cube, y);
		path.lineTo(x, y);// 准备路径
		path.lineTo(x, y + cube);
		canvas.drawPath(path, paintWhite);// 画路径
		// The reset is needed because the Path is shared; without it, the next corner would redraw
		// this one's segments as well.
		path.reset();
	
	}
	private void drawRightTopCross(Canvas canvas,float x,float y){
		path.moveTo(x,y);
		path.lineTo(x+cube, y);
		path.lineTo(x+cube, y+cube);
		canvas.drawPath(path, paintWhite);
		path.reset();
	}
	private void drawLeftBottomCross(Canvas canvas,float x,float y){
		path.moveTo(x,y);
		path.lineTo(x, y+cube);
		path.lineTo(x+cube, y+cube);
		canvas.drawPath(path, paintWhite);
		path.reset();
	}
	private void drawRightBottomCross(Canvas canvas,float x,float y){
		path.moveTo(x+cube,y);
		path.lineTo(x+cube, y+cube);
		path.lineTo(x, y+cube);
		canvas.drawPath(path, paintWhite);
		path.reset();
	}
	private void drawBox(Canvas canvas,float x,float y){
		// The frame is 200 by 150 pixels around (x, y). For example, centre (300,400) puts the
		// frame edges at x 200 and 400 and at y 325 and 475.
		int width = 100, height = 75;
		drawLeftTopCross(canvas, x-width, y-height);
		drawRightTopCross(canvas, x+width-cube, y-height);
		drawLeftBottomCross(canvas, x-width, y+height-cube);
		drawRightBottomCross(canvas, x+width-cube, y+height-cube);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (touch_x == -100&&touch_y==-100 ) {
			drawBox(canvas, getWidth()/2, getHeight()/2);
		} else {
			drawBox(canvas, touch_x, touch_y);
		}
		
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touch_x = event.getX();
			touch_y = event.getY();
			invalidate();
		}
		return super.onTouchEvent(event);
	}

	
}
