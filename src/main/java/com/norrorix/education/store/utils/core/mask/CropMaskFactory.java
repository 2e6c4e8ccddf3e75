/*
 * Supplies the mask that layers draw outside the crop frame: a filled rectangle over the whole
 * layer, drawn with one Paint shared by every draw.
 */
package com.norrorix.education.store.utils.core.mask;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.norrorix.education.store.utils.core.ILayer;
import com.norrorix.education.store.utils.core.IMask;

/**
 * Makes the crop mask: a translucent black over the layer (the layer keeps its frame clear).
 */
public class CropMaskFactory {

    /**
     * In ARGB, an alpha of 0x99 (153 of 255, about 60% opaque) over black.
     */
    private static final int MASK_COLOR = 0x99000000;

    public static IMask createMask() {
        final Paint paint = new Paint();
        paint.setColor(MASK_COLOR);
        paint.setStyle(Paint.Style.FILL);
        return new IMask() {
            @Override
            public void draw(ILayer imageLayer, Canvas canvas) {
                // The rectangle fills the full layer bounds; the frame stays uncovered only
                // because of the caller's clip.
                canvas.drawRect(imageLayer.left(), imageLayer.top(), imageLayer.right(), imageLayer.bottom(), paint);
            }
        };
    }
}
