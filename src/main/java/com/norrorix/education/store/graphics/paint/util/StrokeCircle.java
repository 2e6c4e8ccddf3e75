/*
 * Outlined circle using strokeWidth, whose diameter runs from the fixed start point to the latest
 * end point, with the midpoint as center.
 */
package com.norrorix.education.store.graphics.paint.util;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 画空心圆类
 *
 */
class StrokeCircle extends DrawShape{

	float startX, startY, endX, endY, radius;
	int strokeWidth;
	StrokeCircle()
	{
		startX=0;
		startY=0;
		endX=0;
		endY=0;
		radius=0;
	}
	/**
	 * The end starts at the start point with radius 0, so the outline has no size until updateEnd
	 * is called.
	 */
	StrokeCircle(float startX,float startY,int strokeWidth,int color)
	{
		super(color);
		this.startX=startX;
		this.startY=startY;
		endX=startX;
		endY=startY;
		radius=0;
		this.strokeWidth=strokeWidth;
	}
	@Override
	public void draw(Canvas canvas) {
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setStyle(Paint.Style.STROKE);
		p.setColor(color);
		p.setStrokeWidth(strokeWidth);
		canvas.drawCircle((startX+endX)/2, (startY+endY)/2, radius, p);
	}

	@Override
	public void updateEnd(float x, float y) {
		endX=x;
		endY=y;
		// For example, start (2,2) and end (2,12) give a radius of 5 and a center at (2,7). The
		// stroke is centered on that radius.
		radius=(float) (Math.sqrt((x-startX)*(x-startX)+(y-startY)*(y-startY))/2);
		
	}

}
