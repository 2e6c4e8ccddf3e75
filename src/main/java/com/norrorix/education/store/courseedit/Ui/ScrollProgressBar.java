/*
 * Draws a solid blue dot over whatever image the ImageView shows and consumes every touch it
 * receives.
 */
package com.norrorix.education.store.courseedit.Ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.courseedit.util.CommonUtils;

public class ScrollProgressBar extends ImageView {

	int centerX = 0;
	int centerY = 0;
	int radius;
	Paint paint;
	Context context;

	public ScrollProgressBar(Context context) {
		this(context, null);
	}

	public ScrollProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScrollProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initPaint();
	}

	void initPaint() {
		// Radius is half of 15dp after integer division, and the centre sits at (radius, radius),
		// so the dot touches the view's top and left edges.
		radius = CommonUtils.dpToPx(context, 15.0F) / 2;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(context.getResources().getColor(R.color.blue));

		centerX = radius;
		centerY = radius;
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawCircle(centerX, centerY, radius, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true claims each touch sequence, yet no action is taken on it.
		return true;
	}

}
