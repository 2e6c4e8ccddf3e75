/*
 * Outlined rectangle drawn with strokeWidth, with one corner fixed at the start point and the
 * opposite corner following updateEnd.
 */
package com.norrorix.education.store.graphics.paint.util;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 *
 * 画空心矩形类
 * 
 */
class StrokeRect extends DrawShape {
	float startX, startY, endX, endY;
	int strokeWidth;

	StrokeRect() {
		startX = 0;
		startY = 0;
		endX = 0;
		endY = 0;
	}

	/**
	 * The end begins equal to the start, so the outline has zero size until the first updateEnd
	 * call.
	 */
	StrokeRect(float startX, float startY, int strokeWidth,int color) {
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
		canvas.drawRect(startX, startY, endX, endY, p);
	}

	@Override
	public void updateEnd(float x, float y) {
		endX = x;
		endY = y;
	}
}
