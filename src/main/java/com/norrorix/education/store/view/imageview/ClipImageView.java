/*
 * All placement lives in imageMatrix, which maps drawable units to view pixels and is pushed to
 * the view with setImageMatrix after every change. placeImage sets it up once a drawable, a size
 * and a frame exist, guarded by needsInit. Touch moves and pinches then post translations and
 * scales, each followed by keepFrameCovered. getClippedBitmap inverts the matrix to map the frame
 * back onto the bitmap.
 */
package com.norrorix.education.store.view.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image under a clip frame: one finger moves it, two fingers zoom it, and getClippedBitmap returns
 * the part of the bitmap inside the frame. The frame defaults to the centred square that leaves
 * 30dp on each side (the square ClipView outlines above it in the clip screen); setClipRect
 * replaces it. With restrict on (the default) the image always covers the whole frame.
 */
public class ClipImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {

    private static final float MAX_ZOOM = 4f;

    /**
     * Only uniform scales and translations are ever applied, so the matrix's x scale is the image
     * scale.
     */
    private final Matrix imageMatrix = new Matrix();
    private final RectF clipRect = new RectF();
    /**
     * Set once a frame is given from outside; from then on, layout stops recomputing the default
     * square.
     */
    private boolean customClipRect = false;
    private boolean restrict = true;
    /**
     * True until the image has been placed for the current drawable, frame and size; touches and
     * getClippedBitmap do nothing in the meantime.
     */
    private boolean needsInit = true;
    private final float clipPadding;
    private final ScaleGestureDetector scaleDetector;
    private float lastX, lastY;
    /**
     * Pointer count of the previous event; 0 means the next move only records a position.
     */
    private int lastPointerCount;

    public ClipImageView(Context context) {
        this(context, null);
    }

    public ClipImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
        clipPadding = 30 * context.getResources().getDisplayMetrics().density;
        scaleDetector = new ScaleGestureDetector(context, this);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // may run inside the ImageView constructor, before the fields are set
        if (imageMatrix != null) {
            needsInit = true;
            placeImage();
        }
    }

    /**
     * Sets the frame, in this view's coordinates, and places the image under it again.
     */
    public void setClipRect(RectF rect) {
        // An equal frame leaves the user's position alone, so repeated layouts by the parent do
        // not reset it.
        if (customClipRect && clipRect.equals(rect)) {
            return;
        }
        clipRect.set(rect);
        customClipRect = true;
        needsInit = true;
        placeImage();
    }

    public void setRestrict(boolean restrict) {
        this.restrict = restrict;
        // Only an already placed image is adjusted here; otherwise placeImage applies the cover
        // scale itself.
        if (restrict && getDrawable() != null && !needsInit) {
            float cover = coverScale();
            if (currentScale() < cover) {
                // Growing about the frame centre keeps the visible part roughly in place before
                // the edges are pulled back in.
                imageMatrix.postScale(cover / currentScale(), cover / currentScale(), clipRect.centerX(), clipRect.centerY());
            }
            keepFrameCovered();
            setImageMatrix(imageMatrix);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            // A new size changes the default frame and the starting scale, so the image is placed
            // again.
            needsInit = true;
        }
        placeImage();
    }

    /**
     * Puts the image in its starting place once the view has a size: centred in the frame, at the
     * larger of "fits the view" and (with restrict) "covers the frame".
     */
    private void placeImage() {
        Drawable drawable = getDrawable();
        if (!needsInit || drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (!customClipRect) {
            // Example: a view 1080px wide at density 3 gives padding 90 and a 900px square,
            // centred vertically.
            float side = getWidth() - 2 * clipPadding;
            float top = (getHeight() - side) / 2f;
            clipRect.set(clipPadding, top, clipPadding + side, top + side);
        }
        int dw = drawable.getIntrinsicWidth();
        int dh = drawable.getIntrinsicHeight();
        if (dw <= 0 || dh <= 0) {
            return;
        }
        float fit = Math.min(getWidth() / (float) dw, getHeight() / (float) dh);
        // Example: a 3000x2000 image in a 1080x1920 view fits at 0.36; a 900px square frame needs
        // max(900/3000, 900/2000) = 0.45, so restrict uses 0.45.
        float scale = restrict ? Math.max(fit, coverScale()) : fit;
        imageMatrix.setScale(scale, scale);
        // Centres the scaled image on the frame centre, not on the view centre.
        imageMatrix.postTranslate(clipRect.centerX() - dw * scale / 2f, clipRect.centerY() - dh * scale / 2f);
        setImageMatrix(imageMatrix);
        needsInit = false;
    }

    /** the smallest scale at which the image covers the frame */
    private float coverScale() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            // A neutral scale when the drawable has no measurable size.
            return 1f;
        }
        return Math.max(clipRect.width() / drawable.getIntrinsicWidth(), clipRect.height() / drawable.getIntrinsicHeight());
    }

    private float currentScale() {
        float[] values = new float[9];
        imageMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private RectF imageBounds() {
        Drawable drawable = getDrawable();
        RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        imageMatrix.mapRect(bounds);
        return bounds;
    }

    /** with restrict on, moves the image back so no edge of it lies inside the frame */
    private void keepFrameCovered() {
        if (!restrict || getDrawable() == null) {
            return;
        }
        RectF bounds = imageBounds();
        float dx = 0, dy = 0;
        // Only one side per axis is corrected; this holds because restrict keeps the image at
        // least as large as the frame.
        if (bounds.left > clipRect.left) {
            dx = clipRect.left - bounds.left;
        } else if (bounds.right < clipRect.right) {
            dx = clipRect.right - bounds.right;
        }
        if (bounds.top > clipRect.top) {
            dy = clipRect.top - bounds.top;
        } else if (bounds.bottom < clipRect.bottom) {
            dy = clipRect.bottom - bounds.bottom;
        }
        imageMatrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null || needsInit) {
            return true;
        }
        // The scale detector sees every event; panning is handled below in the same pass.
        scaleDetector.onTouchEvent(event);
        int count = event.getPointerCount();
        float x = 0, y = 0;
        for (int i = 0; i < count; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        // Panning follows the mean of all pointers, so during a pinch the image also moves with
        // the fingers' midpoint.
        x /= count;
        y /= count;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            lastPointerCount = 0;
            return true;
        }
        // A move with the same pointers as last time pans by the change in mean position; any
        // other event only records that position.
        if (count == lastPointerCount && action == MotionEvent.ACTION_MOVE) {
            imageMatrix.postTranslate(x - lastX, y - lastY);
            keepFrameCovered();
            setImageMatrix(imageMatrix);
        }
        // a finger going down or up moves the focus point: the next move starts again from there
        lastPointerCount = action == MotionEvent.ACTION_POINTER_UP ? 0 : count;
        lastX = x;
        lastY = y;
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scale = currentScale();
        // Example: with a cover scale of 0.45, restrict allows 0.45 to 1.8; without restrict the
        // range is 0.1125 to 1.8.
        float min = restrict ? coverScale() : coverScale() / MAX_ZOOM;
        float max = Math.max(coverScale(), min) * MAX_ZOOM;
        float target = Math.max(min, Math.min(max, scale * detector.getScaleFactor()));
        // The factor is applied about the gesture focus, so the point under the fingers stays put.
        float factor = target / scale;
        imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
        keepFrameCovered();
        setImageMatrix(imageMatrix);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    /**
     * The part of the image inside the frame, at the bitmap's own resolution; null without an
     * image or when the frame lies off the image.
     */
    public Bitmap getClippedBitmap() {
        Drawable drawable = getDrawable();
        if (drawable == null || needsInit) {
            return null;
        }
        Bitmap source;
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            source = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // A drawable that is not a bitmap is drawn into a new bitmap at its intrinsic size.
            source = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(source);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        Matrix inverse = new Matrix();
        // A degenerate matrix cannot be inverted, so nothing is cropped.
        if (!imageMatrix.invert(inverse)) {
            return null;
        }
        RectF area = new RectF(clipRect);
        // Maps the frame from view pixels back to drawable units.
        inverse.mapRect(area);
        // drawable units to bitmap pixels (they differ when the bitmap is density-scaled)
        float sx = source.getWidth() / (float) drawable.getIntrinsicWidth();
        float sy = source.getHeight() / (float) drawable.getIntrinsicHeight();
        Rect pixels = new Rect(Math.round(area.left * sx), Math.round(area.top * sy),
                Math.round(area.right * sx), Math.round(area.bottom * sy));
        // The rectangle is clipped to the bitmap, so a frame partly off the image yields only the
        // overlapping part.
        if (!pixels.intersect(0, 0, source.getWidth(), source.getHeight()) || pixels.isEmpty()) {
            return null;
        }
        return Bitmap.createBitmap(source, pixels.left, pixels.top, pixels.width(), pixels.height());
    }
}
