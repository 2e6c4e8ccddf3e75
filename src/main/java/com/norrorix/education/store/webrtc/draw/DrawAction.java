/*
 * Base type for one drawn element: subclasses render it in draw, extend it in move and report
 * isDrawable, while the fields hold color, geometry, timing, tool type and size.
 */
package com.norrorix.education.store.webrtc.draw;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public abstract class DrawAction {
	public double mStartTime;
	public double mEndTime;
	public String mDataString = "";
	public int color;
	public float startX, startY;
	public float stopX, stopY;
	public float radius;
	public double scalex;
	public DrawView.ActionType type;
	int size;

	public abstract void draw(Canvas canvas, Paint paint);

	/**
	 * Color defaults to black.
	 */
	DrawAction() {
		color = Color.BLACK;
	}

	DrawAction(int color) {
		this.color = color;
	}

	public abstract void move(float x, float y);

	public abstract boolean isDrawable();

	public int getSize() {
		return size;
	}

}
