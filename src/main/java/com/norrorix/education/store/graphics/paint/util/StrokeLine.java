/*
 * Straight line drawn from the fixed start point to the latest end point passed to updateEnd,
 * using strokeWidth and the shape's color.
 */
package com.norrorix.education.store.graphics.paint.util;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 画直线
 */
class StrokeLine extends DrawShape {

	float startX, startY, endX, endY;
	int strokeWidth;

	StrokeLine() {
		startX = 0;
		startY = 0;
		endX = 0;
		endY = 0;
	}

	/**
	 * The end begins equal to the start, so the line has zero length until the first updateEnd
	 * call.
	 */
	StrokeLine(float startX, float startY, int strokeWidth, int color) {
		super(color);
		this.startX = startX;
		this.startY = startY;
		endX = startX;
		endY = startY;
		this.strokeWidth = strokeWidth;
	}

	@Override
	public void draw(Canvas canvas) {
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setStyle(Paint.Style.STROKE);
		p.setColor(color);
		p.setStrokeWidth(strokeWidth);
		canvas.drawLine(startX, startY, endX, endY, p);
	}

	@Override
	public void updateEnd(float x, float y) {
		endX = x;
		endY = y;
	}
}
