/*
 * Places a text label at the touch point. The text in mDataString is assigned later, and draw
 * renders it in Arial at a size scaled from the brush size.
 */
package com.norrorix.education.store.webrtc.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

class MyStringRect extends DrawAction {

    MyStringRect(float startX, float startY, int size, int color, double scale) {
        super(color);
        this.startX = startX;
        this.startY = startY;
        this.size = size;
        // A zero scale would give a zero text size, so it falls back to 1.
        this.scalex = (scale == 0) ? 1 : scale;
        this.type = DrawView.ActionType.String;
    }

    @Override
    public boolean isDrawable() {
        return true;
    }

    @Override
    public void draw(Canvas canvas, Paint mPaint) {
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setColor(color);
        mPaint.setTypeface(Typeface.create("Arial", Typeface.NORMAL));
        // Example: size 5 and scale 1 give a text size of (5 + 20) * 1 = 25.
        mPaint.setTextSize(Float.parseFloat(String.valueOf((this.size + 20) * scalex)));
        Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
        float fontTotalHeight = fontMetrics.bottom - fontMetrics.top;
        // offY moves the baseline so that startY sits near the text's vertical middle. The integer
        // term for size 5 is 5 * 4 / 10 + 6 = 8.
        float offY = fontTotalHeight / 2 - fontMetrics.bottom;
        float newY = startY + offY + (size * 4 / 10 + 6);
        canvas.drawText(mDataString, startX, newY, mPaint);
    }

    @Override
    public void move(float mouseX, float mouseY) {
        this.stopX = mouseX;
        this.stopY = mouseY;
    }
}
