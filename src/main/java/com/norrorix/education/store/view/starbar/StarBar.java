/*
 * Draws five stars side by side from the left. Each star is a cached path painted grey, then
 * painted over in the fill colour across the part the mark covers. setStarMark sets the mark
 * without telling the listener; a touch, when enabled, maps the finger's x to a rounded-up mark
 * and calls the listener only when the value changes.
 */
package com.norrorix.education.store.view.starbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 评分星星: five stars filled up to the mark (0 to 5, fractions drawn as part of a star). Only
 * with setCanClick(true) does a touch set the mark, in halves, or in whole stars after
 * setIntegerMark(true), and tell the listener.
 */
public class StarBar extends View {

    private static final int STAR_COUNT = 5;
    private static final int EMPTY_COLOR = 0xFFDDDDDD;
    private static final int FILL_COLOR = 0xFFFFB400;

    private float starMark = 0;
    private boolean canClick = false;
    private boolean integerMark = false;
    private OnStarChangeListener onStarChangeListener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();
    /**
     * Size the path was built for; -1 forces a build on the first draw.
     */
    private float starPathSize = -1;

    public StarBar(Context context) {
        this(context, null);
    }

    public StarBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StarBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCanClick(boolean canClick) {
        this.canClick = canClick;
    }

    public void setIntegerMark(boolean integerMark) {
        this.integerMark = integerMark;
    }

    public void setStarMark(float mark) {
        // Clamped: -1 gives 0 and 7 gives 5.
        starMark = Math.max(0, Math.min(STAR_COUNT, mark));
        invalidate();
    }

    public float getStarMark() {
        return starMark;
    }

    public void setOnStarChangeListener(OnStarChangeListener listener) {
        onStarChangeListener = listener;
    }

    /** side of one star cell; a fifth of the cell is the gap after it */
    private float cellSize() {
        // Width 500 and height 60 give 60, so the stars fill 300px from the left; width 200 gives
        // 40.
        return Math.min(getHeight(), getWidth() / (float) STAR_COUNT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wants 20dp per star, e.g. 300 x 60 px at density 3, unless the spec fixes or caps the
        // size.
        int cell = (int) (20 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(cell * STAR_COUNT, widthMeasureSpec), resolveSize(cell, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = cellSize();
        if (cell <= 0) {
            return;
        }
        float star = cell * 0.8f;
        if (star != starPathSize) {
            buildStarPath(star);
        }
        float top = (getHeight() - star) / 2f;
        for (int i = 0; i < STAR_COUNT; i++) {
            canvas.save();
            canvas.translate(i * cell + (cell - star) / 2f, top);
            paint.setColor(EMPTY_COLOR);
            canvas.drawPath(starPath, paint);
            // Share of star i that is filled: a mark of 3.5 gives 1 for stars 0 to 2, 0.5 for star
            // 3 and 0 for star 4.
            float fill = Math.max(0, Math.min(1, starMark - i));
            if (fill > 0) {
                // The clip stays inside this star's save/restore, so the next star starts
                // unclipped.
                canvas.clipRect(0, 0, star * fill, star);
                paint.setColor(FILL_COLOR);
                canvas.drawPath(starPath, paint);
            }
            canvas.restore();
        }
    }

    /** a five-pointed star in a size x size box */
    private void buildStarPath(float size) {
        starPath.reset();
        float center = size / 2f;
        float outer = size / 2f;
        float inner = outer * 0.4f;
        for (int i = 0; i < 10; i++) {
            // Ten points 36 degrees apart, starting straight up and alternating outer and inner
            // radius.
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float radius = i % 2 == 0 ? outer : inner;
            float x = center + (float) (radius * Math.cos(angle));
            // The lowest outer points reach only about 0.81 of the outer radius below center, so
            // the 5% shift leaves about equal room above and below.
            float y = center + (float) (radius * Math.sin(angle)) + size * 0.05f;
            if (i == 0) {
                starPath.moveTo(x, y);
            } else {
                starPath.lineTo(x, y);
            }
        }
        starPath.close();
        starPathSize = size;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canClick) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            float cell = cellSize();
            if (cell > 0) {
                // Position in stars, clamped to 0..5; with a cell of 60, x = 70 gives about 1.17.
                float raw = Math.max(0, Math.min(STAR_COUNT, event.getX() / cell));
                // rounded up, so touching any part of a star counts it
                float mark = integerMark ? (float) Math.ceil(raw) : (float) Math.ceil(raw * 2) / 2f;
                if (mark != starMark) {
                    starMark = mark;
                    invalidate();
                    if (onStarChangeListener != null) {
                        onStarChangeListener.onStarChange(mark);
                    }
                }
            }
            if (getParent() != null) {
                // Keeps a scrolling parent from taking over a sideways drag across the stars.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return true;
    }

    public interface OnStarChangeListener {
        void onStarChange(float mark);
    }
}
