/*
 * Draws a single dot in the action's color at the touch-down position; dragging leaves it where it
 * was.
 */
package com.norrorix.education.store.webrtc.draw;

import android.graphics.Canvas;
import android.graphics.Paint;

class MyPoint extends DrawAction {

    MyPoint(float startX, float startY, int color) {
        super(color);
        this.startX = startX;
        this.startY = startY;
        this.type = DrawView.ActionType.Point;
    }

    @Override
    public void draw(Canvas canvas, Paint mPaint) {
        // The paint is shared by all actions, so it is reset to drop settings left by the
        // previously drawn action.
        mPaint.reset();
        mPaint.setColor(color);
        canvas.drawPoint(startX, startY, mPaint);
    }

    @Override
    public void move(float mouseX, float mouseY) {
        //不需要做啥
    }


    @Override
    public boolean isDrawable() {
        return true;
    }
}
