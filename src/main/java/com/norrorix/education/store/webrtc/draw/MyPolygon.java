/*
 * Builds a polygon of up to three vertices from touch input. The constructor records the first
 * vertex, LineTo and move add or reposition vertices, and draw strokes the edges between them.
 * With two vertices only one edge is drawn; with exactly three, the second edge and the closing
 * edge complete a triangle.
 */
package com.norrorix.education.store.webrtc.draw;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

class MyPolygon extends DrawAction {
    /**
     * Vertices in touch order; draw reads indices 0 to 2 only.
     */
    public List<PathXY> listxy = new ArrayList<>();

    MyPolygon() {
        this.type = DrawView.ActionType.Polygon;
    }

    MyPolygon(float startX, float startY, int size, int color) {
        super(color);
        this.type = DrawView.ActionType.Polygon;
        this.move(startX, startY);
        this.size = size;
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
        if (listxy.size() >= 2) {
            PathXY pathXY1 = listxy.get(0);
            float startX = pathXY1.x;
            float startY = pathXY1.y;
            PathXY pathXY2 = listxy.get(1);
            canvas.drawLine(startX, startY, pathXY2.x, pathXY2.y, mPaint);
        }
        if (listxy.size() == 3) {
            PathXY pathXY1 = listxy.get(1);
            float startX = pathXY1.x;
            float startY = pathXY1.y;
            PathXY pathXY2 = listxy.get(2);
            canvas.drawLine(startX, startY, pathXY2.x, pathXY2.y, mPaint);

            PathXY pathXY3 = listxy.get(0);
            float startX2 = pathXY3.x;
            float startY2 = pathXY3.y;
            PathXY pathXY4 = listxy.get(2);
            canvas.drawLine(startX2, startY2, pathXY4.x, pathXY4.y, mPaint);
        }
    }

    @Override
    public void move(float mouseX, float mouseY) {
        PathXY pathXY = new PathXY();
        pathXY.x = mouseX;
        pathXY.y = mouseY;
        this.listxy.add(pathXY);
    }

    /**
     * Example: after the constructor adds vertex A, the first call appends B. Later calls keep
     * moving the newest vertex, B, or C once a third exists, so the last edge follows the finger.
     */
    public void LineTo(float x, float y) {
        if (listxy.size() < 2) {
            this.move(x, y);
        } else {
            PathXY pathXY = listxy.get(listxy.size() - 1);
            pathXY.x = x;
            pathXY.y = y;
        }

    }
}
