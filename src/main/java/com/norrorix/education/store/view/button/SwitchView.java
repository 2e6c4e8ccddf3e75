/*
 * Draws a toggle from the track and thumb drawables given as the first two switchView_attrs
 * attributes. The thumb tracks the finger while touched and settles on one end after release.
 * onTouchEvent records the finger x and a state code, then invalidates. onDraw reads them to place
 * the thumb and, in the idle and released states, to notify the listener. Only the attribute
 * constructor loads bitmaps; with the context-only constructor both stay null, so measuring falls
 * back to the default and nothing is drawn.
 */
package com.norrorix.education.store.view.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.norrorix.education.store.R;
import com.norrorix.education.store.utils.StoreUtils;

public class SwitchView extends View {
    private Paint paint;
    private Bitmap trackBitmap;//背景图片
    private Bitmap thumbBitmap;//圆形图片
    private boolean checked = false;
    private OnChangeListener listener;
    private int state = 0;//0--默认，1--按下，2--滑动，3--抬起
    private float touchX;
    private int viewWidth;
    private int viewHeight;

    public SwitchView(Context context) {
        super(context, null);
        viewWidth = StoreUtils.dpToPx(context, 85);
        viewHeight = StoreUtils.dpToPx(context, 35);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        //获取自定义属性
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.switchView_attrs);
        Drawable trackDrawable = typedArray.getDrawable(0);
        Drawable thumbDrawable = typedArray.getDrawable(1);
        trackBitmap = toBitmap(trackDrawable);
        thumbBitmap = toBitmap(thumbDrawable);
        // Size is fixed at 85 by 35 dp whatever the bitmaps measure, and the bitmaps are drawn
        // unscaled from the top-left corner.
        viewWidth = StoreUtils.dpToPx(context, 85);
        viewHeight = StoreUtils.dpToPx(context, 35);
    }

    //通过Drawable来获取
    public Bitmap toBitmap(Drawable drawable) {
        // The drawable must be a BitmapDrawable; any other type fails this cast.
        return ((BitmapDrawable) drawable).getBitmap();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (trackBitmap != null) {
            setMeasuredDimension(viewWidth, viewHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (trackBitmap != null) {
            // paint is created only here. The thumb drawing below depends on it, which holds
            // because onDraw returns early whenever trackBitmap is null.
            paint = new Paint();
            canvas.drawBitmap(trackBitmap, 0, 0, paint);
        }
        if (trackBitmap == null || thumbBitmap == null) {
            return;
        }
        //初始状态OFF
        switch (state) {
            case 0:
            case 3:
                // The listener is called on every redraw in these states, not only when checked
                // changes, so it can fire repeatedly with the same value.
                if (checked) {
                    if (listener != null) {
                        listener.onChanged(true);
                    }
                    canvas.drawBitmap(thumbBitmap, trackBitmap.getWidth() - thumbBitmap.getWidth(), 0, paint);
                } else {
                    if (listener != null) {
                        listener.onChanged(false);
                    }
                    canvas.drawBitmap(thumbBitmap, 0, 0, paint);
                }
                break;
            case 1:
            case 2://滑动
                if (touchX > thumbBitmap.getWidth() / 2.0f) { //右滑动
                    // Example with a 60-wide thumb and 170-wide track: touchX 100 gives left 70,
                    // and touchX 150 gives 120, which is clamped to 110.
                    float left = touchX - thumbBitmap.getWidth() / 2.0f;//为了让touchX有触点落在圆形图片中间
                    float right = trackBitmap.getWidth() - thumbBitmap.getWidth();
                    if (left > right) {
                        //右边滑到底
                        left = right;
                    }
                    canvas.drawBitmap(thumbBitmap, left, 0, paint);
                } else if (touchX < thumbBitmap.getWidth() / 2.0f) {//左滑动
                    canvas.drawBitmap(thumbBitmap, 0, 0, paint);
                }
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                state = 1;
                invalidate();//更新状态
                break;
            case MotionEvent.ACTION_MOVE:
                touchX = event.getX();
                state = 2;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                touchX = event.getX();
                state = 3;
                if (trackBitmap == null) {
                    break;
                }
                //右滑到底
                if (touchX > trackBitmap.getWidth() / 2.0f) {
                    checked = true;
                    //左滑到底
                } else if (touchX < trackBitmap.getWidth()) {
                    checked = false;
                }
                invalidate();
                break;
        }
        return true;
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }

    interface OnChangeListener {
        void onChanged(boolean checked);
    }
}
