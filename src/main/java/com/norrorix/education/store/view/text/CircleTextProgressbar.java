/*
 * TextView that paints a filled circle and a ring of the same radius under its text: onDraw draws
 * the fill, then the stroke, then lets TextView draw the centered text on top.
 */
package com.norrorix.education.store.view.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Round text button (the splash's skip button): a filled circle behind the text, ringed by a line
 * of the progress line width.
 */
public class CircleTextProgressbar extends TextView {

    private int outLineColor = Color.BLACK;
    private int inCircleColor = Color.TRANSPARENT;
    private int progressLineWidth;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleTextProgressbar(Context context) {
        this(context, null);
    }

    public CircleTextProgressbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleTextProgressbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Default ring is 2dp, e.g. 6px at density 3.
        progressLineWidth = (int) (2 * context.getResources().getDisplayMetrics().density);
        setGravity(Gravity.CENTER);
    }

    public void setOutLineColor(int color) {
        outLineColor = color;
        // Each setter invalidates, so the change shows on the next draw.
        invalidate();
    }

    public void setInCircleColor(int color) {
        inCircleColor = color;
        invalidate();
    }

    /** width of the ring in px */
    public void setProgressLineWidth(int width) {
        progressLineWidth = width;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The stroke straddles the circle, so half a line width is taken off: a 100 x 80 view with
        // a 6px line gives radius 37 and a ring from 34 to 40.
        float radius = Math.min(getWidth(), getHeight()) / 2f - progressLineWidth / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(inCircleColor);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(progressLineWidth);
        paint.setColor(outLineColor);
        canvas.drawCircle(cx, cy, radius, paint);
        // Last, so the circle does not cover the text.
        super.onDraw(canvas);
    }
}
