/*
 * Builds a vertical rounded rectangle path of height h and width 5h/6 in a layer, with corner
 * radius h/8. It comes with a white, 6-pixel, anti-aliased stroke paint whose width and colour the
 * setters change.
 */
package com.norrorix.education.store.utils.core.clippath;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.norrorix.education.store.utils.core.ILayer;

public class ClipPathVerSquareRound implements IClipPathShape
{

    private final Paint mPaint;
    private int mHight = 0;
    private final int BORDER_WIDTH_DEFAULT = 6;

    public ClipPathVerSquareRound(int Hight)
    {

        this.mHight = Hight;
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
        return mHight * 5 / 6;
    }

    @Override
    public int height()
    {
        return mHight;
    }

    @Override
    public Path createShapePath(ILayer imageLayer)
    {

        int Y = imageLayer.height() / 2 - mHight / 2;
        // For a 600x400 layer and h 300: X = 150 + 300 / 10 = 180 and Y = 50. The rectangle spans
        // 180..430 by 50..350, with corner radius 300 / 8 = 37.
        int X = (imageLayer.width() / 2 - mHight / 2) + mHight / 10;

        Path mPath = new Path();
        mPath.addRoundRect(new RectF(X, Y, X + mHight * 5 / 6, Y + mHight), mHight / 8, mHight / 8,
                Path.Direction.CW);

        return mPath;
    }

    @Override
    public Paint createShapePaint()
    {
        return mPaint;
    }

}
