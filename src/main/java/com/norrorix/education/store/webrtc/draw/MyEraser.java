/*
 * Eraser stroke that reuses its parent's smoothed curve and point list but paints with CLEAR, so
 * the pixels it covers become transparent; the color passed in is kept but never drawn.
 */
package com.norrorix.education.store.webrtc.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * 橡皮擦：沿曲线把画板擦成透明。类型仍是 Path，所以和曲线一样按点发送，
 * 不可画（isDrawable 为 false）在消息里表示为 iseraser 1。
 */
class MyEraser extends MyPath {

    MyEraser(float x, float y, int size, int color) {
        super(x, y, size, color);
    }

    @Override
    public void draw(Canvas canvas, Paint mPaint) {
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(size);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPath(path, mPaint);
        // The transfer mode is cleared again so the shared Paint does not keep erasing for
        // whatever draws with it next.
        mPaint.setXfermode(null);
    }

    @Override
    public boolean isDrawable() {
        return false;
    }
}
