/*
 * Text view that draws a bitmap over its text, sized and placed from the view's width and text
 * size. Only the two-argument constructor reads the styled attributes and decodes the bitmap; the
 * other constructors leave it null, so nothing extra is drawn for them.
 */
package com.norrorix.education.store.fragment;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import com.norrorix.education.store.R;

public class PictureTextView extends TextView {
    Bitmap picture;
    boolean useHalfOffset;

    public PictureTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public PictureTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PictureTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PictureTextView);
        // Attribute index 0 picks the bitmap, defaulting to ic_text_top_left; index 1 switches the
        // offset to use a quarter of the text size.
        int resourceId = a.getResourceId(0, R.drawable.ic_text_top_left);
        useHalfOffset = a.getBoolean(1,false);
        picture = BitmapFactory.decodeResource(getContext().getResources(),
                resourceId);
        a.recycle();
    }

    public PictureTextView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bitmap is drawn after super.onDraw, so it covers the text wherever they overlap.
        super.onDraw(canvas);
        // getWidth() / 2 is integer division before widening, so a width of 201 gives 100.
        float widthHalf = getWidth() / 2;
        float textSizeHalf = getTextSize() / 2;
        // offset is half the width minus half the text size, or minus a quarter of it with
        // useHalfOffset: width 200 and text size 40 give 80, or 90.
        int offset = (int) (widthHalf - (useHalfOffset ? getTextSize() / 2 / 2 : textSizeHalf));
        RectF dst = new RectF();
        // All four edges scale from offset: with offset 80 the target is left 80, top 16, right
        // 216, bottom 152, and the bitmap is stretched to fill that rectangle.
        dst.left = offset;
        dst.top = offset * 0.2F;
        dst.right = offset * 2.7F;
        dst.bottom = offset * 0.2F + offset * 1.7F;
        // picture is null when a constructor other than the two-argument one was used.
        if (picture != null) {
            canvas.drawBitmap(picture, null, dst, null);
        }
    }
}
