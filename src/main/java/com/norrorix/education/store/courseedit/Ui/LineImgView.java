/*
 * Draws the outline of a small rectangle in the aspect ratio set by the ratioX and ratioY XML
 * attributes. The constructor reads the ratio, init() sizes the frame with its long side at 25 dp
 * centred on the short axis, and onDraw strokes its four sides; updateColor switches between two
 * colour resources.
 */
package com.norrorix.education.store.courseedit.Ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.norrorix.education.store.R;
import com.norrorix.education.store.courseedit.util.CommonUtils;

public class LineImgView extends View {
	int frameHeight;
	int frameWidth;
	float left;
	float top;
	float right;
	float bottom;
	float margin = 2;
	Paint paint;
	Context context;
	int ratioY;
	int ratioX;

	public LineImgView(Context context) {
		this(context, null);
	}

	public LineImgView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LineImgView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		TypedArray a = this.context.obtainStyledAttributes(attrs,
				R.styleable.ClipOrRotateView);
		// Missing attributes default to 1, so an unstyled view draws the square frame.
		ratioX = a.getInteger(R.styleable.ClipOrRotateView_ratioX, 1);
		ratioY = a.getInteger(R.styleable.ClipOrRotateView_ratioY, 1);
		init();
		a.recycle();
	}

	void updateColor(int state)
	{
		// States 0 and 1 pick the colour; any other state keeps the colour but still redraws.
		if (state == 0) {
			paint.setColor(context.getResources().getColor(R.color.graytext));
		}
		else if (state == 1) {
			paint.setColor(context.getResources().getColor(R.color.blue));
		}
		invalidate();
	}
	void init() {
		// Only the seven listed ratio pairs are handled; any other pair leaves all four edges at
		// 0, so the lines collapse to a point.
		if (ratioX == 1 && ratioY == 1) {
			frameWidth = CommonUtils.dpToPx(context, 25f);
			frameHeight = CommonUtils.dpToPx(context, 25f);
			left = 1;
			top = 1;
			right = frameWidth - 1;
			bottom = frameHeight - 1;
		} else if (ratioX == 2 && ratioY == 3) {
			// Example 2:3 with 25 dp at 75 px: width 50, left (75 - 50) / 2 = 12 by integer
			// division, right 62, top 1, bottom 74, centred in a 75 px square.
			frameHeight = CommonUtils.dpToPx(context, 25f);
			frameWidth = 2 * frameHeight / 3;
			left = (frameHeight - frameWidth) / 2;
			top = 1;
			right = left + frameWidth;
			bottom = frameHeight - top;
		} else if (ratioX == 3 && ratioY == 2) {
			frameWidth = CommonUtils.dpToPx(context, 25f);
			frameHeight = 2 * frameWidth / 3;
			left = 1;
			top = (frameWidth - frameHeight) / 2;
			right = frameWidth - left;
			bottom = top + frameHeight;
		} else if (ratioX == 3 && ratioY == 4) {
			frameHeight = CommonUtils.dpToPx(context, 25f);
			frameWidth = 3 * frameHeight / 4;
			left = (frameHeight - frameWidth) / 2;
			top = 1;
			right = left + frameWidth;
			bottom = frameHeight - top;
		} else if (ratioX == 4 && ratioY == 3) {
			frameWidth = CommonUtils.dpToPx(context, 25f);
			frameHeight = 3 * frameWidth / 4;
			left = 1;
			top = (frameWidth - frameHeight) / 2;
			right = frameWidth - left;
			bottom = top + frameHeight;
		} 
		else if (ratioX == 9 && ratioY == 16) {
			frameHeight = CommonUtils.dpToPx(context, 25f);
			frameWidth = 9 * frameHeight / 16;
			left = (frameHeight - frameWidth) / 2;
			top = 1;
			right = left + frameWidth;
			bottom = frameHeight - top;
		} else if (ratioX == 16 && ratioY == 9) {
			frameWidth = CommonUtils.dpToPx(context, 25f);
			frameHeight = 9 * frameWidth / 16;
			left = 1;
			top = (frameWidth - frameHeight) / 2;
			right = frameWidth - left;
			bottom = top + frameHeight;
		}

		paint = new Paint();
		paint.setColor(context.getResources().getColor(R.color.graytext));
		paint.setStrokeWidth(3);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawLine(left, top, right, top, paint);
		canvas.drawLine(right, top, right, bottom, paint);
		canvas.drawLine(right, bottom, left, bottom, paint);
		canvas.drawLine(left, bottom, left, top, paint);
	}

}
