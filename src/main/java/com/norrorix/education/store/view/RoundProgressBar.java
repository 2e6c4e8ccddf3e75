/*
 * Draws a circular progress indicator: onDraw strokes a full pale ring and then, over it in the
 * blue resource colour, an arc whose sweep is 360 times progress over max. setMax and setProgress
 * share the object lock with onDraw and only request a redraw through postInvalidate, which is why
 * the setters can run off the UI thread.
 */
package com.norrorix.education.store.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.norrorix.education.store.R;

/**
 * Round upload progress: a grey ring with an arc from the top, clockwise, for progress / max.
 * setProgress may be called from any thread.
 */
public class RoundProgressBar extends View {

    private static final int RING_COLOR = 0xFFE5E5E5;

    private int max = 100;
    private int progress = 0;
    private final float ringWidth;
    private final int progressColor;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The ring is 4dp thick; onDraw insets the radius by half of it so the stroke stays inside
        // the view.
        ringWidth = 4 * context.getResources().getDisplayMetrics().density;
        progressColor = ContextCompat.getColor(context, R.color.color_tv_blue);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);
    }

    public synchronized void setMax(int max) {
        // Max is at least 1, so the sweep division in onDraw never divides by zero.
        this.max = Math.max(1, max);
        postInvalidate();
    }

    public synchronized void setProgress(int progress) {
        // Example: with max 100, setProgress(150) stores 100 and setProgress(-5) stores 0.
        this.progress = Math.max(0, Math.min(progress, max));
        postInvalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = Math.min(getWidth(), getHeight()) / 2f - ringWidth / 2f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setColor(RING_COLOR);
        canvas.drawCircle(cx, cy, radius, paint);
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setColor(progressColor);
        // Angle -90 starts at the top and a positive sweep runs clockwise, so progress 25 of 100
        // draws the 90 degree quarter on the right.
        canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
    }
}
