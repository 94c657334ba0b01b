/*
 * ProgressBar that paints a caption string centred over the bar in small white text.
 */
package com.mivaro.babeshow.core.album.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class TextProgressBar extends ProgressBar {

    private Paint mPaint;

    private String str = "";

    public TextProgressBar(Context context, String str) {
        super(context);
        this.str = str;
        initText();
    }

    public TextProgressBar(Context context, String str, AttributeSet attrs) {
        super(context, attrs);
        this.str = str;
        initText();
    }

    public TextProgressBar(Context context, String str, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.str = str;
        initText();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect rect = new Rect();
        // getTextBounds measures from the baseline origin, so subtracting the bounds' centre from
        // the view centre centres the text both ways. For a 200x20 bar with bounds 0..40 wide and
        // -7..0 tall, x = 100-20 = 80 and y = 10-(-4) = 14.
        mPaint.getTextBounds(this.str, 0, this.str.length(), rect);
        int x = (getWidth() / 2) - rect.centerX();
        int y = (getHeight() / 2) - rect.centerY();
        canvas.drawText(this.str, x, y, this.mPaint);

    }

    private void initText() {
        this.mPaint = new Paint();
        this.mPaint.setAntiAlias(true);
        this.mPaint.setColor(Color.WHITE);
        // Size 9 is in raw pixels, not scaled for screen density.
        this.mPaint.setTextSize(9);
    }

    public void setString(String str) {
        // No redraw is requested, so the new text appears at the bar's next redraw.
        this.str = str;
    }

}
