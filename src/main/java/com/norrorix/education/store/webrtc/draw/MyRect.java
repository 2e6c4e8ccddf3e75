/*
 * An outlined rectangle dragged from a fixed start corner. Construction puts both corners at the
 * touch-down point, each move updates the opposite corner, and draw strokes the rectangle with the
 * action's color and width.
 */
package com.norrorix.education.store.webrtc.draw;

import android.graphics.Canvas;
import android.graphics.Paint;

class MyRect extends DrawAction {

    MyRect() {
        this.startX = 0;
        this.startY = 0;
        this.stopX = 0;
        this.stopY = 0;
        this.type = DrawView.ActionType.Rect;
    }

    MyRect(float startX, float startY, int size, int color) {
        super(color);
        this.startX = startX;
        this.startY = startY;
        // With stop equal to start, the rectangle has zero size until the first move.
        this.stopX = startX;
        this.stopY = startY;
        this.size = size;
        this.type = DrawView.ActionType.Rect;
    }

    @Override
    public boolean isDrawable() {
        return true;
    }

    @Override
    public void draw(Canvas canvas, Paint mPaint) {
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(color);
        mPaint.setStrokeWidth(size);
        canvas.drawRect(startX, startY, stopX, stopY, mPaint);
    }

    @Override
    public void move(float mouseX, float mouseY) {
        this.stopX = mouseX;
        this.stopY = mouseY;
    }
}
