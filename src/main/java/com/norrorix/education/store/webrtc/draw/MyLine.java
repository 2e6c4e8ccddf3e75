/*
 * Straight line from the fixed press point to the latest finger point; move only updates the end
 * point, and draw strokes the segment with the action's color and size.
 */
package com.norrorix.education.store.webrtc.draw;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 直线：起点固定，终点跟手
 */
class MyLine extends DrawAction {

    /**
     * Start and stop both begin at the press point, so a line drawn before any move has zero
     * length.
     */
    MyLine(float x, float y, int size, int color) {
        super(color);
        this.startX = x;
        this.startY = y;
        this.stopX = x;
        this.stopY = y;
        this.size = size;
        this.type = DrawView.ActionType.Line;
    }

    @Override
    public void draw(Canvas canvas, Paint mPaint) {
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(color);
        mPaint.setStrokeWidth(size);
        canvas.drawLine(startX, startY, stopX, stopY, mPaint);
    }

    @Override
    public void move(float mx, float my) {
        stopX = mx;
        stopY = my;
    }

    @Override
    public boolean isDrawable() {
        return true;
    }
}
