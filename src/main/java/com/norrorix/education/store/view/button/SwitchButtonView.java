/*
 * Draws a bitmap toggle whose knob follows the finger and snaps to one side on release, then
 * reports the result to a listener. Touch events call updateState, which stores the finger x,
 * clamps it into offsetX and sets a state code. onDraw uses offsetX to slide a strip bitmap
 * through a mask, and drawBall uses state and touchX to place the knob. Size is fixed to the
 * background bitmap, and the starting side comes from the first SwitchButtonView attribute.
 */
package com.norrorix.education.store.view.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.norrorix.education.store.R;

public class SwitchButtonView extends View {

    private Paint paint;
    private PorterDuffXfermode xfermode;
    private int layerSaveFlags;
    private OnSwitchListener listener;
    private int offsetX = 0;//初始点
    private boolean checked;
    private int viewWidth, viewHeight;
    private Bitmap bgBitmap, ballBitmap, maskBitmap, bottomBitmap;
    private int state = 0;//0--默认，1--ON状态，2--按下并开始滑动，3--滑动中，4--抬起。
    private int touchX;

    public SwitchButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SwitchButtonView);
        checked = typedArray.getBoolean(0, false);
        typedArray.recycle();
        init(context);
    }

    public SwitchButtonView(Context context) {
        this(context, null);
    }

    private void init(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        layerSaveFlags = Canvas.ALL_SAVE_FLAG;
        bgBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.switch_bg);
        ballBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.switch_ball);
        bottomBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.switch_bottom);
        maskBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.switch_black);
        viewWidth = bgBitmap.getWidth();
        viewHeight = bgBitmap.getHeight();
        if (checked) {
            state = 1;
            // Starts the knob at the right end. For example, a 120-pixel background and a 50-pixel
            // ball give offsetX 70.
            offsetX = bgBitmap.getWidth() - ballBitmap.getWidth();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measure specs are overridden, so layout width and height have no effect on this
        // view's size.
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing in a separate layer lets SRC_IN keep the strip's pixels only where the mask
        // bitmap has content. restore then composites that result before the ball is drawn on top.
        canvas.saveLayer(0, 0, viewWidth, viewHeight, null, layerSaveFlags);
        canvas.drawBitmap(maskBitmap, 0, 0, paint);
        paint.setXfermode(xfermode);
        if (checked) {
            canvas.drawBitmap(bottomBitmap, 0 - (viewWidth - ballBitmap.getWidth() - offsetX), 0, paint);
        } else {
            // When unchecked, the strip starts shifted left by half its width minus half the
            // ball's. A 200-pixel strip and a 50-pixel ball start at -75, then move right by
            // offsetX.
            canvas.drawBitmap(bottomBitmap, -(bottomBitmap.getWidth() / 2 - ballBitmap.getWidth() / 2) + offsetX, 0, paint);
        }
        paint.setXfermode(null);
        canvas.restore();
        drawBall(canvas);
    }

    private void drawBall(Canvas canvas) {
        switch (state) {
            case 0:
            case 4:
                // Before any touch, or after release, the knob snaps by which half touchX fell in.
                // The initial touchX of 0 takes the touchX <= 0 branch and draws the knob at the
                // left.
                if (touchX > 0 && touchX < viewWidth / 2) {
                    canvas.drawBitmap(ballBitmap, 0, 0, paint);
                } else if (touchX >= viewWidth / 2 && touchX <= viewWidth) {
                    canvas.drawBitmap(ballBitmap, viewWidth - ballBitmap.getWidth(), 0, paint);
                } else if (touchX <= 0) {
                    canvas.drawBitmap(ballBitmap, 0, 0, paint);
                } else if (touchX >= viewWidth - ballBitmap.getWidth()) {
                    canvas.drawBitmap(ballBitmap, viewWidth - ballBitmap.getWidth(), 0, paint);
                }
                break;
            case 1:
                canvas.drawBitmap(ballBitmap, viewWidth - ballBitmap.getWidth(), 0, paint);
                break;
            case 2:
            case 3:
                // While pressed or dragging, the knob's left edge follows the finger, clamped
                // between 0 and viewWidth minus the ball width.
                if (touchX > 0 && touchX < viewWidth - ballBitmap.getWidth()) {
                    canvas.drawBitmap(ballBitmap, touchX, 0, paint);
                } else if (touchX <= 0) {
                    canvas.drawBitmap(ballBitmap, 0, 0, paint);
                } else if (touchX >= viewWidth - ballBitmap.getWidth()) {
                    canvas.drawBitmap(ballBitmap, viewWidth - ballBitmap.getWidth(), 0, paint);
                }
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                updateState((int) event.getX(), 2);
                break;
            case MotionEvent.ACTION_MOVE:
                updateState((int) event.getX(), 3);
                break;
            case MotionEvent.ACTION_UP:
                updateState((int) event.getX(), 4);
                break;
        }
        // Returning true claims the gesture so MOVE and UP events keep arriving.
        return true;
    }

    private void updateState(int x, int s) {
        touchX = x;
        offsetX = touchX;
        if (touchX <= 0) {
            offsetX = 0;
        }
        // Clamps offsetX to the range 0 to viewWidth minus the ball width. With width 120 and ball
        // 50, a touch at 95 gives 70.
        if (touchX >= viewWidth - ballBitmap.getWidth()) {
            offsetX = viewWidth - ballBitmap.getWidth();
        }
        state = s;
        if (state == 4) {
            offsetX = 0;
            // Release decides checked by the view's midpoint and snaps offsetX to 0 or the right
            // end. The listener runs on every release, even when checked did not change.
            if (touchX >= viewWidth / 2.0f) {
                checked = true;
                offsetX = viewWidth - ballBitmap.getWidth();
            } else {
                checked = false;
            }
            if (listener != null) {
                listener.onSwitched(checked);
            }
        }
        invalidate();

    }

    public void setOnSwitchListener(OnSwitchListener listener) {
        this.listener = listener;
    }

    public interface OnSwitchListener {
        void onSwitched(boolean checked);
    }

}
