/*
 * Builds a vertical rectangle path of height h and width 5h/6 in a layer. It comes with a white,
 * 6-pixel, anti-aliased stroke paint whose width and colour the setters change.
 */
package com.norrorix.education.store.utils.core.clippath;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.norrorix.education.store.utils.core.ILayer;

public class ClipPathVerSquare implements IClipPathShape
{

    private final Paint mPaint;
    private int mHight = 0;
    private final int BORDER_WIDTH_DEFAULT = 6;

    public ClipPathVerSquare(int Hight)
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
        // Matches the path's width, e.g. h 300 gives 250.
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
        // X shifts right by h/10 from where an h-wide box would be centred. For a 600x400 layer
        // and h 300: X = 150 + 30 = 180 and Y = 50, giving 180..430 by 50..350.
        int X = (imageLayer.width() / 2 - mHight / 2) + mHight / 10;

        Path mPath = new Path();
        mPath.addRect(X, Y, X + mHight * 5 / 6, Y + mHight, Path.Direction.CW);

        return mPath;
    }

    @Override
    public Paint createShapePaint()
    {
        return mPaint;
    }

}
