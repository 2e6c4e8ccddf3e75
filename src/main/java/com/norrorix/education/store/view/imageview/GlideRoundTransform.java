/*
 * Draws a plain ImageView through a rounded-rectangle clip, so any drawable set on it, by Glide or
 * otherwise, shows with curved corners; the class loads nothing itself.
 */
package com.norrorix.education.store.view.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Cover image with rounded corners. The adapters find it by id and let Glide load into it like
 * any ImageView.
 */
public class GlideRoundTransform extends ImageView {

    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    /**
     * Corner radius in pixels, fixed at construction, e.g. 8px at density 2.
     */
    private final float radius;

    public GlideRoundTransform(Context context) {
        this(context, null);
    }

    public GlideRoundTransform(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GlideRoundTransform(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 4dp corners
        radius = 4 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rebuilt on every draw so the clip follows the current size; the bounds cover the whole
        // view, padding included.
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
