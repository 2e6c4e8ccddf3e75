/*
 * Dims the whole view with translucent black except for a centered square, then outlines that
 * square with white lines. The square's side is the view width minus clipPadding on each side. It
 * is centered vertically, so the top and bottom bands show only when the view is taller than the
 * square.
 */
package com.norrorix.education.store.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.norrorix.education.store.R;

public class ClipView extends View {
    private Paint maskPaint = new Paint();
    /**
     * Horizontal inset of the square in pixels, read from the first UserClip attribute. It is 12
     * when the attribute is unset.
     */
    public float clipPadding;

    public ClipView(Context context) {
        this(context, null);
    }

    public ClipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.UserClip);
        clipPadding = typedArray.getDimension(0, 12);
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Example: width 1080 and clipPadding 12 give a side of 1056. With height 1920 the square
        // spans y 432 to 1488, using integer division.
        int squareWidth = (int) (width - 2 * clipPadding);
        int squareHeight = squareWidth;
        //draw clip above and below
        maskPaint.setColor(0xAA000000);
        canvas.drawRect(0, 0, width, (height - squareHeight) / 2, maskPaint);
        canvas.drawRect(0, (height + squareHeight) / 2, width, height, maskPaint);
        // The left and right bands cover only the square's height, so they meet the top and bottom
        // bands without overlapping and the alpha stays even.
        canvas.drawRect(0, (height - squareHeight) / 2, clipPadding, (height + squareHeight) / 2, maskPaint);
        canvas.drawRect(clipPadding + squareWidth, (height - squareHeight) / 2, width, (height + squareHeight) / 2, maskPaint);
        //draw a 2px white edge surround the clip
        maskPaint.setColor(Color.WHITE);
        maskPaint.setStrokeWidth(2);
        maskPaint.setAntiAlias(true);
        canvas.drawLine(clipPadding, (height - squareHeight) / 2, width - clipPadding, (height - squareHeight) / 2, maskPaint);
        canvas.drawLine(clipPadding, (height + squareHeight) / 2, width - clipPadding, (height + squareHeight) / 2, maskPaint);
        canvas.drawLine(clipPadding, (height - squareHeight) / 2, clipPadding, (height + squareHeight) / 2, maskPaint);
        canvas.drawLine(width - clipPadding, (height - squareHeight) / 2, width - clipPadding, (height + squareHeight) / 2, maskPaint);
    }
}
