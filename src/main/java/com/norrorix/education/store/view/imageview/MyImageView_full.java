/*
 * Passes each measured size of an ImageView to one optional listener, so a caller can size what it
 * loads to the view's real measure.
 */
package com.norrorix.education.store.view.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that reports its measured size, so list adapters can load bitmaps at the size the
 * cell really has.
 */
public class MyImageView_full extends ImageView {

    private OnMeasureListener measureListener;

    public MyImageView_full(Context context) {
        super(context);
    }

    public MyImageView_full(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyImageView_full(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnMeasureListener(OnMeasureListener listener) {
        // Only one listener is kept; a new one replaces the old, and null stops the reports.
        measureListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Called after every measure pass, which may run several times per layout.
        if (measureListener != null) {
            // Read after super.onMeasure, which is what sets the measured width and height for
            // this pass.
            measureListener.onMeasureSize(getMeasuredWidth(), getMeasuredHeight());
        }
    }

    public interface OnMeasureListener {
        void onMeasureSize(int width, int height);
    }
}
