/*
 * Solid circle that keeps its parent's diameter-from-drag geometry and move. It changes only the
 * type and draws with FILL, so no stroke width is set.
 */
package com.norrorix.education.store.webrtc.draw;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 实心圆：起点和终点是直径的两端
 */
class MyFillCircle extends MyCircle {

    MyFillCircle(float x, float y, int size, int color) {
        super(x, y, size, color);
        this.type = DrawView.ActionType.FilledCircle;
    }

    @Override
    public void draw(Canvas canvas, Paint mPaint) {
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(color);
        canvas.drawCircle((startX + stopX) / 2, (startY + stopY) / 2, radius, mPaint);
    }
}
