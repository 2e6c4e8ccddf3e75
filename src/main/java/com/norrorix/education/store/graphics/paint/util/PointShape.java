/*
 * Single point drawn at a fixed position in the shape's color, with a default Paint.
 */
package com.norrorix.education.store.graphics.paint.util;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 绘制点类
 */
class PointShape extends DrawShape {

	public float x;
	public float y;

	PointShape(float nx, float ny, int color) {
		super(color);
		x = nx;
		y = ny;
	}

	@Override
	public void draw(Canvas canvas) {
		Paint p = new Paint();
		p.setColor(color);
		canvas.drawPoint(x, y, p);
	}

	/**
	 * A point has no second corner, so moving the end changes nothing.
	 */
	@Override
	public void updateEnd(float x, float y) {
		// 点没有终点，无需更新
	}
}
