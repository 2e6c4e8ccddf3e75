/*
 * Hosts a ClipImageView filling the layout, with an optional layer view stacked above it. Each
 * layout asks the layer for its shape rectangle and hands it to the image view as the clip frame,
 * so the area outlined on screen is the area cropped. crop reads the clipped bitmap from the image
 * view and rescales it to the requested size.
 */
package com.norrorix.education.store.view.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norrorix.education.store.utils.core.BaseLayerView;
import com.norrorix.education.store.view.imageview.ClipImageView;

/**
 * Crop area: the image (moved and zoomed by touch) under a layer view whose shape is the crop
 * frame. crop returns the part of the image inside the frame.
 */
public class EnjoyCropLayout extends FrameLayout {

    /** crop mode that scales the result so its longer side is exactly the size given to crop */
    public static final int MODE_FIT_SIZE = 1;

    /**
     * Added in the constructor, before any layer, so a layer added later is drawn on top of it.
     */
    private final ClipImageView imageView;
    private BaseLayerView layerView;
    private final RectF frame = new RectF();

    public EnjoyCropLayout(Context context) {
        this(context, null);
    }

    public EnjoyCropLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EnjoyCropLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        imageView = new ClipImageView(context);
        addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows bitmap to be cropped, centred on the frame.
     *
     * @param mode the crop mode the screen will crop with (see crop); the image starts the same
     *             way for every mode
     */
    public void setImage(Bitmap bitmap, int mode) {
        imageView.setImageBitmap(bitmap);
    }

    public void setLayerView(BaseLayerView layer) {
        // Only one layer at a time: the old one is removed before the new one is stacked over the
        // image.
        if (layerView != null) {
            removeView(layerView);
        }
        layerView = layer;
        addView(layer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A new layout pass makes onLayout read the new layer's frame.
        requestLayout();
    }

    /**
     * With restrict on, the image cannot be moved or zoomed so that the frame leaves it.
     */
    public void setRestrict(boolean restrict) {
        imageView.setRestrict(restrict);
    }

    public void setCropVisibility(int visibility) {
        if (layerView != null) {
            layerView.setVisibility(visibility);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs on every layout; ClipImageView.setClipRect ignores an unchanged frame, so relayouts
        // do not reset how the user moved or zoomed the image.
        if (layerView != null && layerView.getShapeRect(frame)) {
            imageView.setClipRect(frame);
        }
    }

    /**
     * The image inside the frame, never larger than size on its longer side; with MODE_FIT_SIZE a
     * smaller result is enlarged to it. Null when nothing can be cropped.
     */
    public Bitmap crop(int mode, int size) {
        Bitmap clipped = imageView.getClippedBitmap();
        // A size of zero or less skips scaling and returns the crop as it is.
        if (clipped == null || size <= 0) {
            return clipped;
        }
        // Example: a 2000x1000 crop with size 800 gives scale 0.4 and 800x400; with MODE_FIT_SIZE
        // a 400x300 crop and size 800 gives scale 2 and 800x600, while other modes return the
        // 400x300 crop unchanged.
        int longer = Math.max(clipped.getWidth(), clipped.getHeight());
        if (longer > size || (mode == MODE_FIT_SIZE && longer < size)) {
            float scale = size / (float) longer;
            // the clipped bitmap may be the shown bitmap itself, so it is not recycled here
            return Bitmap.createScaledBitmap(clipped, Math.max(1, Math.round(clipped.getWidth() * scale)),
                    Math.max(1, Math.round(clipped.getHeight() * scale)), true);
        }
        return clipped;
    }
}
