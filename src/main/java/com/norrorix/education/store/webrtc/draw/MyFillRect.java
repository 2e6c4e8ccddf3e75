/*
 * Solid rectangle that changes only the type of its parent and draws with FILL instead of a
 * stroke.
 */
package com.norrorix.education.store.webrtc.draw;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 实心矩形：起点和终点是对角
 */
class MyFillRect extends MyRect {

    MyFillRect(float x, float y, int size, int color) {
        super(x, y, size, color);
        this.type = DrawView.ActionType.FillecRect;
    }

    @Override
    public void draw(Canvas canvas, Paint mPaint) {
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(color);
        // min and max put the corners in order so any drag direction works: start (10,20) with
        // stop (4,30) gives left 4, top 20, right 10, bottom 30.
        canvas.drawRect(Math.min(startX, stopX), Math.min(startY, stopY), Math.max(startX, stopX), Math.max(startY, stopY), mPaint);
    }
}
