/*
 * Extends the masked layer by stroking the frame outline after the mask. This happens only when
 * the shape supplies its own path and paint.
 */
package com.norrorix.education.store.utils.core.layer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;

import com.norrorix.education.store.utils.core.BaseLayerView;
import com.norrorix.education.store.utils.core.clippath.IClipPathShape;

/**
 * Crop layer: the mask outside the frame, then the frame's outline in its shape's paint.
 */
public class CropLayerView extends BaseLayerView {

    public CropLayerView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // This runs first, so the outline sits on top of the mask. The base class has already
        // restored its clip, so the stroke inside the frame is not cut away.
        super.onDraw(canvas);
        if (getShape() instanceof IClipPathShape) {
            Path path = createShapePath();
            canvas.drawPath(path, ((IClipPathShape) getShape()).createShapePaint());
        }
    }
}
