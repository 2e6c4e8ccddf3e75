/*
 * Builds a horizontal rounded rectangle path of width w and height 2w/3 inside a layer, with
 * corner radius w/8. It comes with a white, 6-pixel, anti-aliased stroke paint whose width and
 * colour the setters change.
 */
package com.norrorix.education.store.utils.core.clippath;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.norrorix.education.store.utils.core.ILayer;

public class ClipPathHorSquareRound implements IClipPathShape
{

	private final Paint mPaint;
	private int mWidth = 0;
	private final int BORDER_WIDTH_DEFAULT = 6;

	public ClipPathHorSquareRound(int Width)
	{

		this.mWidth = Width;
		mPaint = new Paint();

		mPaint.setColor(Color.WHITE);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(BORDER_WIDTH_DEFAULT);
		mPaint.setAntiAlias(true);

	}

	public void setBorderWidth(int s)
	{
		mPaint.setStrokeWidth(s);
	}

	public void setBorderColor(int mColor)
	{
		mPaint.setColor(mColor);
	}

	@Override
	public int width()
	{
		return mWidth;
	}

	@Override
	public int height()
	{
		return mWidth * 2 / 3;
	}

	@Override
	public Path createShapePath(ILayer imageLayer)
	{

		// Placement matches ClipPathHorSquare, e.g. X 150 and Y 125 for w 300 in a 600x400 layer.
		// The corner radius is then 300 / 8 = 37 after integer division.
		int Y = (imageLayer.height() / 2 - mWidth / 2) + (mWidth) / 4;
		int X = imageLayer.width() / 2 - mWidth / 2;

		Path mPath = new Path();
		mPath.addRoundRect(new RectF(X, Y, X + mWidth, Y + mWidth * 2 / 3), mWidth / 8, mWidth / 8,
				Path.Direction.CW);

		return mPath;
	}

	@Override
	public Paint createShapePaint()
	{
		return mPaint;
	}

}
