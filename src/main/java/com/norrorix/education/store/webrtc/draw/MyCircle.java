/*
 * Outline circle drawn by dragging: the press point and the current finger point are the two ends
 * of a diameter, so move recomputes the radius and draw centers the circle on their midpoint.
 */
package com.norrorix.education.store.webrtc.draw;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 空心圆：起点和终点是直径的两端
 */
class MyCircle extends DrawAction {

    MyCircle(float x, float y, int size, int color) {
        super(color);
        this.startX = x;
        this.startY = y;
        this.stopX = x;
        this.stopY = y;
        this.radius = 0;
        this.size = size;
        this.type = DrawView.ActionType.Circle;
    }

    @Override
    public void draw(Canvas canvas, Paint mPaint) {
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(color);
        mPaint.setStrokeWidth(size);
        canvas.drawCircle((startX + stopX) / 2, (startY + stopY) / 2, radius, mPaint);
    }

    @Override
    public void move(float mx, float my) {
        stopX = mx;
        stopY = my;
        // The radius is half the press-to-finger distance. From (0,0) to (6,8) the distance is 10,
        // so the radius is 5 and the circle is drawn at center (3,4).
        radius = (float) (Math.sqrt((mx - startX) * (mx - startX) + (my - startY) * (my - startY)) / 2);
    }

    @Override
    public boolean isDrawable() {
        return true;
    }
}
