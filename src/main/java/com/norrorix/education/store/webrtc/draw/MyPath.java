/*
 * Freehand stroke kept in two forms: path, a smoothed Android Path that draw strokes with round
 * joins and caps, and listxy, every raw touch point in order. The constructor seeds both with the
 * press point and each move extends both, so after n moves listxy holds n + 1 points.
 */
package com.norrorix.education.store.webrtc.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

/**
 * 曲线：经过的点记在 listxy 里，发送时按点发出
 */
class MyPath extends DrawAction {
    Path path = new Path();
    public List<PathXY> listxy = new ArrayList<>();

    MyPath(float x, float y, int size, int color) {
        super(color);
        this.size = size;
        this.startX = x;
        this.startY = y;
        this.stopX = x;
        this.stopY = y;
        path.moveTo(x, y);
        addPoint(x, y);
        this.type = DrawView.ActionType.Path;
    }

    private void addPoint(float x, float y) {
        PathXY pathXY = new PathXY();
        pathXY.x = x;
        pathXY.y = y;
        listxy.add(pathXY);
    }

    @Override
    public void draw(Canvas canvas, Paint mPaint) {
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(size);
        canvas.drawPath(path, mPaint);
    }

    @Override
    public void move(float mx, float my) {
        // 以上一点和本点的中点为终点画二次曲线，线条更平滑
        path.quadTo(stopX, stopY, (stopX + mx) / 2, (stopY + my) / 2);
        stopX = mx;
        stopY = my;
        addPoint(mx, my);
    }

    @Override
    public boolean isDrawable() {
        return true;
    }
}
