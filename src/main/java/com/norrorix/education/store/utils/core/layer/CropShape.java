/*
 * Describes a square crop frame whose path is centred on the layer passed in. Its outline paint is
 * a fixed white, anti-aliased stroke of width 6.
 */
package com.norrorix.education.store.utils.core.layer;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.norrorix.education.store.utils.core.ILayer;
import com.norrorix.education.store.utils.core.clippath.IClipPathShape;

/**
 * Square crop frame of the given side, centred on the layer and outlined in white.
 */
public class CropShape implements IClipPathShape {

    private final Paint mPaint;
    private final int mWidth;
    private final int BORDER_WIDTH_DEFAULT = 6;

    public CropShape(int width) {
        this.mWidth = width;
        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(BORDER_WIDTH_DEFAULT);
        mPaint.setAntiAlias(true);
    }

    @Override
    public int width() {
        return mWidth;
    }

    @Override
    public int height() {
        // The same side is returned for the height, so the frame is always square.
        return mWidth;
    }

    @Override
    public Path createShapePath(ILayer imageLayer) {
        // Integer division can move the square off centre by half a pixel. A 1080-wide layer with
        // side 601 gives 540 - 300 = 240, so the square spans 240 to 841.
        int x = imageLayer.width() / 2 - mWidth / 2;
        int y = imageLayer.height() / 2 - mWidth / 2;
        Path path = new Path();
        path.addRect(x, y, x + mWidth, y + mWidth, Path.Direction.CW);
        return path;
    }

    @Override
    public Paint createShapePaint() {
        // Every call returns the same Paint, so a change made by any caller lasts.
        return mPaint;
    }
}
