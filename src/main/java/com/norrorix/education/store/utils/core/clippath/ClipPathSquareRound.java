/*
 * Builds a w-by-w rounded square path centred in a layer, with corner radius w/8. It comes with a
 * white, 6-pixel, anti-aliased stroke paint whose width and colour the border setters change.
 */
package com.norrorix.education.store.utils.core.clippath;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.norrorix.education.store.utils.core.ILayer;

public class ClipPathSquareRound implements IClipPathShape
{

    private final Paint mPaint;
    private int mWidth = 0;
    private final int BORDER_WIDTH_DEFAULT = 6;

    public ClipPathSquareRound(int Width)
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
        return mWidth;
    }

    @Override
    public Path createShapePath(ILayer imageLayer)
    {

        // For a 600x400 layer and w 200: Y = 200 - 100 = 100 and X = 300 - 100 = 200. This gives
        // 200..400 by 100..300, with corner radius 200 / 8 = 25.
        int Y = imageLayer.height() / 2 - mWidth / 2;
        int X = imageLayer.width() / 2 - mWidth / 2;

        Path mPath = new Path();
        mPath.addRoundRect(new RectF(X, Y, X + mWidth, Y + mWidth), mWidth / 8, mWidth / 8, Path.Direction.CW);

        return mPath;
    }

    @Override
    public Paint createShapePaint()
    {
        // The same Paint instance is returned on every call, so setter changes reach earlier
        // callers too.
        return mPaint;
    }

}
