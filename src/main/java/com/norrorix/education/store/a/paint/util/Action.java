/*
 * Abstract drawable item holding a color, black by default, whose subclasses define how it draws
 * onto a Canvas and moves with an x and y.
 */
package com.norrorix.education.store.a.paint.util;

import android.graphics.Canvas;
import android.graphics.Color;

public abstract class Action {
	
	public int color;
	
	Action(){
		color = Color.BLACK;
	}
	
	Action(int color){
		this.color = color;
	}
	
	public abstract void draw(Canvas canvas);
    public abstract void move(float x, float y);

}
