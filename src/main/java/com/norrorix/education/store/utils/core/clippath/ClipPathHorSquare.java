/*
 * Builds a horizontal rectangle path of width w and height 2w/3 inside a layer. It comes with a
 * white, 6-pixel, anti-aliased stroke paint whose width and colour the setters change.
 */
package com.norrorix.education.store.utils.core.clippath;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.norrorix.education.store.utils.core.ILayer;

public class ClipPathHorSquare implements IClipPathShape
{

	private final Paint mPaint;
	private int mWidth = 0;
	private final int BORDER_WIDTH_DEFAULT = 6;

	public ClipPathHorSquare(int Width)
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

		// For a 600x400 layer and w 300: Y = (200 - 150) + 75 = 125 and X = 300 - 150 = 150. This
		// gives 150..450 by 125..325, centred across but 25 below the vertical centre.
		int Y = (imageLayer.height() / 2 - mWidth / 2) + (mWidth) / 4;
		int X = imageLayer.width() / 2 - mWidth / 2;

		Path mPath = new Path();
		mPath.addRect(X, Y, X + mWidth, Y + mWidth * 2 / 3, Path.Direction.CW);

		return mPath;
	}

	@Override
	public Paint createShapePaint()
	{
		// Returns the same Paint each time, so later border setters also change paints already
		// handed out.
		return mPaint;
	}

}
