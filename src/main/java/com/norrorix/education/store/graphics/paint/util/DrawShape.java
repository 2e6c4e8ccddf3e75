/*
 * Base for canvas shapes: each one holds a color (black by default), draws itself, and moves its
 * end point through updateEnd.
 */
package com.norrorix.education.store.graphics.paint.util;

import android.graphics.Canvas;
import android.graphics.Color;

public abstract class DrawShape {
	public int color;
	DrawShape()
	{
		color=Color.BLACK;
	}
	DrawShape(int color)
	{
		this.color=color;
	}
	public abstract void draw(Canvas canvas);
	public abstract void updateEnd(float x, float y);
}
