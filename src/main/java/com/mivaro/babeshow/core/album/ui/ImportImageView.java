/*
 * Square ImageView that can lay a translucent black layer over its image, switched on and off by
 * setDark.
 */
package com.mivaro.babeshow.core.album.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImportImageView extends ImageView {

    private Context context;
    private boolean isDark = false;
    private Paint paint = new Paint();
    private Rect mRect = new Rect();


    public ImportImageView(Context context) {
        super(context);
        init(context);
    }

    public ImportImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImportImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        paint.setColor(Color.BLACK);
        // An alpha of 150 out of 255 covers the image with about 59% black.
        paint.setAlpha(150);
    }

    @Override
    public void draw(Canvas canvas) {
        // The overlay is painted after super.draw, so it covers everything the view drew, edge to
        // edge.
        super.draw(canvas);
        if (isDark) {
            mRect.set(0, 0, getWidth(), getHeight());
            canvas.drawRect(mRect, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height is forced to the measured width, so a view 120 px wide is also 120 px tall.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }

    public boolean isDark() {
        return isDark;
    }

    public void setDark(boolean isDark) {
        this.isDark = isDark;
        // invalidate makes the change show on the next frame.
        invalidate();
    }
}
