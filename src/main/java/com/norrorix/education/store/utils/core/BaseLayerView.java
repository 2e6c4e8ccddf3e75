/*
 * Masks everything around the crop frame. onDraw builds the frame path from the current shape,
 * clips that region out of the canvas and lets the mask paint what remains. Setting a mask or a
 * shape invalidates the view, so the next draw uses it. Because the layer bounds run from 0,0 to
 * the view size, shapes and masks that size themselves from the layer work in the view's own
 * coordinates.
 */
package com.norrorix.education.store.utils.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Region;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;

import com.norrorix.education.store.utils.core.clippath.IClipPathShape;

/**
 * Layer drawn over the image being cropped. Its shape marks the crop frame, centred on the layer;
 * its mask is drawn over everything outside that frame. The layer is its own ILayer, in its own
 * coordinates (left and top are 0).
 */
public abstract class BaseLayerView extends View implements ILayer {

    private IMask mask;
    private IShape shape;

    public BaseLayerView(Context context) {
        super(context);
    }

    public void setMask(IMask mask) {
        this.mask = mask;
        invalidate();
    }

    public void setShape(IShape shape) {
        this.shape = shape;
        invalidate();
    }

    public IShape getShape() {
        return shape;
    }

    /**
     * The frame's outline on this layer: the clip-path shape's own path, or a centred rectangle of
     * the shape's size. Null without a shape.
     */
    protected Path createShapePath() {
        if (shape == null) {
            return null;
        }
        if (shape instanceof IClipPathShape) {
            return ((IClipPathShape) shape).createShapePath(this);
        }
        Path path = new Path();
        // The integer sizes are subtracted and then halved as a float. A 1080-wide layer with a
        // 600-wide shape gives a left of 240; a 1081-wide layer gives 240.5.
        float left = (width() - shape.width()) / 2f;
        float top = (height() - shape.height()) / 2f;
        path.addRect(left, top, left + shape.width(), top + shape.height(), Path.Direction.CW);
        return path;
    }

    /**
     * Writes the frame's bounds (layer coordinates) into out; false without a shape.
     */
    public boolean getShapeRect(RectF out) {
        Path path = createShapePath();
        if (path == null) {
            return false;
        }
        // Passing true measures the path exactly. out is written only here, so when the method
        // returns false it keeps whatever the caller put in it.
        path.computeBounds(out, true);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mask == null) {
            return;
        }
        Path path = createShapePath();
        // The save here and the restore after drawing keep the clip from reaching later drawing,
        // such as a subclass's outline inside the frame.
        canvas.save();
        // With no shape nothing is clipped, so the mask covers the whole view.
        if (path != null) {
            // clipOutPath exists only from API 26; older versions get the same result from
            // clipPath with DIFFERENCE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                canvas.clipOutPath(path);
            } else {
                canvas.clipPath(path, Region.Op.DIFFERENCE);
            }
        }
        mask.draw(this, canvas);
        canvas.restore();
    }

    @Override
    public int left() {
        return 0;
    }

    @Override
    public int top() {
        return 0;
    }

    @Override
    public int right() {
        return getWidth();
    }

    @Override
    public int bottom() {
        return getHeight();
    }

    @Override
    public int width() {
        return getWidth();
    }

    @Override
    public int height() {
        return getHeight();
    }
}
