/*
 * Draws a movable, resizable crop box over an image shown in a separate ImageView and cuts the
 * matching region out of the source bitmap. The four-argument constructor stores its views and
 * image, then init() reads the screen size and calls layoutCrop, which sizes and centres the box
 * for an aspect ratio and sets the ImageView's matrix. onTouchEvent sorts a press into a corner,
 * the interior or outside, then moves or resizes the box on each move, with constrainRatio holding
 * the current ratio mode. onDraw paints the mask, outline, corners and thirds grid from the same
 * crop fields, and getCroppedBitmap maps the box back to source pixels.
 */
package com.norrorix.education.store.courseedit.Ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norrorix.education.store.R;
import com.norrorix.education.store.courseedit.util.CommonUtils;

/**
 * 本类可外部继承的自定义view
 *
 */
public class ImageClipView_Changeable extends View {

    /**
     * This and the next constructor do not call init(), so the paints, corner image and crop box
     * stay unset; drawing needs the four-argument constructor.
     */
    public ImageClipView_Changeable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageClipView_Changeable(Context context, AttributeSet attrs,
                                    int defStyle) {
        super(context, attrs, defStyle);
    }

    // 在裁剪框内按下, 拖动整个裁剪框
    private static final int MOVE = 187;
    // 按下位置不在裁剪框内
    private static final int TOUCH = 170;
    // 绘图的Paint
    private Paint maskPaint;
    private Paint clearPaint;
    // 裁剪框和网格线
    private Paint linePaint;
    /**
     * Corner marker scaled to a 20 dp square in layoutCrop; its pixel width and height also set
     * the smallest size a corner drag can shrink the box to.
     */
    Bitmap cornerBitmap;

    int screenWidth;
    int screenHeight;

    /**
     * Region codes kept in touchRegion; like MOVE and TOUCH, their values matter only in being
     * distinct from one another.
     */
    private final int LEFT_TOP = 193;
    private final int RIGHT_TOP = 194;
    private final int LEFT_BOTTOM = 195;
    private final int RIGHT_BOTTOM = 196;
    private final int MIDDLE = 221;

    // 裁剪比例模式, 见setRatioMode
    int ratioMode;

    private Bitmap tempBitmapA;
    private Bitmap tempBitmapB;
    /**
     * Subtracted from the screen height when layoutCrop sizes the image area; nothing here changes
     * it from 0.
     */
    int topOffset = 0;

    /**
     * 裁剪的4个位置 随着拖拉上要发生变化
     */
    private static int cropLeft;
    /**
     * The crop edges are static, so every instance of this view shares one crop box; they are in
     * the container's pixel coordinates.
     */
    private static int cropTop;
    private static int cropRight;
    private static int cropBottom;

    // 图片显示区域的整数尺寸
    private static int areaHeightInt;
    private static int areaWidthInt;
    // 裁剪框的宽高
    float cropWidth;
    float cropHeight;
    /**
     * Size of the image area from layoutCrop: the height is the screen height less topOffset and
     * 54 dp, and the width keeps the bitmap's aspect ratio.
     */
    float areaWidth;
    float areaHeight;
    /**
     * Starts at the left edge of the centred image area and, during an interior drag, shifts by
     * the same steps as the crop box.
     */
    float imageX;// 距离屏幕X坐标位置
    float imageY;// 距离屏幕Y坐标位置
    float viewWidth;// 容器视图的宽
    float viewHeight;// 容器视图的高

    /**
     * 拖拉开始点
     */
    private float downX;
    private float downY;
    /**
     * 当前手指处在什么位置 比如说是不是在图片上,大小自由拖拉和画面移动的区分就靠这个了
     */
    private int touchRegion;

    float imageStartX;// 图片初始X位置
    float imageStartY;// 图片初始Y位置
    float centerX;// 图片显示区域的中心点
    float centerY;// 图片显示区域的中心点
    PorterDuffXfermode xfermode;


    /**
     * Latest finger position in a drag; lastDx and lastDy below hold the previous total offset
     * from the press point and are reset to zero on ACTION_UP.
     */
    float moveX;
    float moveY;
    // 上一次的拖动偏移
    float lastDx;
    // 上一次的拖动偏移
    float lastDy;

    // 缩放
    float zoom;

    // 300x200dp相对于图片显示区域的较大缩放比
    float fitScale;
    // 这是原始画面
    private Bitmap sourceBitmap;

    // 每次绘制时回调裁剪框的位置
    public interface OnRectChangeListener {
        void onRectChanged(int left, int top, int right, int bottom);
    }

    /**
     * Called from every onDraw with the current crop edges, so it fires on each redraw and not
     * only when the box changes.
     */
    OnRectChangeListener rectListener;

    Context context;
    ImageView imageView;
    RelativeLayout containerLayout;
    RelativeLayout toolbarLayout;

    public ImageClipView_Changeable(Context context, Bitmap sourceBitmap,
                                    ImageView imageView, RelativeLayout containerLayout,
                                    RelativeLayout toolbarLayout) {
        super(context);
        // All fields must be stored before init(), since layoutCrop reads the bitmap, the
        // ImageView, the container and the context.
        this.context = context;
        this.sourceBitmap = sourceBitmap;
        this.imageView = imageView;
        this.containerLayout = containerLayout;
        this.toolbarLayout = toolbarLayout;
        init();
    }

    /**
     * 初始化
     */
    void init() {
        zoom = 1f;
        // The screen size must be read before layoutCrop, which uses it to place and centre the
        // image area.
        WindowManager wm = (WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
        // If the container has not been laid out yet, getWidth and getHeight return 0 and the
        // first crop box is empty; setViewSize followed by setRatioMode lays it out again with
        // real sizes.
        viewWidth = containerLayout.getWidth();
        viewHeight = containerLayout.getHeight();

        // 计算出各个变量
        layoutCrop(1, 1);
        // Mode 1 is free resizing, started as a square.
        ratioMode = 1;

        // Both fills start at the current cropLeft and cropTop, so any strip left of and above
        // that point stays transparent.
        tempBitmapA = createColorBitmap(CommonUtils.dpToPx(context, 300f), CommonUtils.dpToPx(context, 200f),
                android.graphics.Color.WHITE, cropLeft, cropTop);
        tempBitmapB = createColorBitmap(CommonUtils.dpToPx(context, 300f), CommonUtils.dpToPx(context, 200f),
                android.graphics.Color.WHITE, cropLeft, cropTop);
        moveX = 0;
        moveY = 0;
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        clearPaint = new Paint();
        clearPaint.setAntiAlias(true);

        linePaint = new Paint();
        linePaint.setColor(android.graphics.Color.WHITE);
        linePaint.setStrokeWidth(1);

        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        maskPaint.setColor(android.graphics.Color.BLACK);
        // Alpha 150 of 255 darkens, without hiding, the image outside the crop box.
        maskPaint.setAlpha(150);

    }

    public int getRatioMode() {
        return ratioMode;
    }

    /**
     * 1 自由(初始1:1) 2 1:1 3 2:3 4 3:2 5 3:4 6 4:3 7 9:16 8 16:9
     *
     * @param mode
     */
    public void setRatioMode(int mode) {

        // Modes 1 and 2 both start as a square and differ only in constrainRatio, where mode 1
        // leaves drags free. An unknown mode changes nothing but still triggers a redraw.
        switch (mode) {
            case 1:
                ratioMode = 1;
                layoutCrop(1, 1);
                break;
            case 2:
                ratioMode = 2;
                layoutCrop(1, 1);
                break;
            case 3:
                ratioMode = 3;
                layoutCrop(2, 3);
                break;
            case 4:
                ratioMode = 4;
                layoutCrop(3, 2);
                break;
            case 5:
                ratioMode = 5;
                layoutCrop(3, 4);
                break;
            case 6:
                ratioMode = 6;
                layoutCrop(4, 3);
                break;
            case 7:
                ratioMode = 7;
                layoutCrop(9, 16);
                break;
            case 8:
                ratioMode = 8;
                layoutCrop(16, 9);
                break;
            default:
                break;
        }
        postInvalidate();
    }

    public void setViewSize(int width, int height) {
        // Only stores the size; the box is recomputed at the next layoutCrop, for example through
        // setRatioMode, while isCropChanged and getCroppedBitmap read it at once.
        viewWidth = width;
        viewHeight = height;
    }

    public void setbitmap(Bitmap bitmap) {
        // Only swaps the bitmap; layoutCrop and getCroppedBitmap use it on their next call.
        sourceBitmap = bitmap;
    }

    /**
     * 当屏幕第一次初始化 或者 用户改变比例的时候 跟实际尺寸还有比例判断放在哪里显示出来
     *
     * @param ratioX
     * @param ratioY
     */
    void layoutCrop(float ratioX, float ratioY) {

        // A landscape bitmap fits the box to the container height unless the ratio is at least 1
        // and wider than the container, then to its width; a portrait or square bitmap fits the
        // width when the ratio exceeds 1 or is at least the container's, otherwise the height.
        // Example, container 1000 x 600 with a landscape image: 1:1 gives a 600 x 600 box at left
        // 200, while 16:9 is wider than 1000/600, so the box is 1000 x 562.5 with top (int)(18.75
        // + 1.8) = 20.
        int w = sourceBitmap.getWidth();
        int h = sourceBitmap.getHeight();

        // 横向的图片
        if (w > h) {
            if (ratioX / ratioY < 1f) {
                cropHeight = viewHeight;
                cropWidth = cropHeight * (ratioX / ratioY);
            } else if (ratioX / ratioY > viewWidth / viewHeight) {
                cropWidth = viewWidth;
                cropHeight = cropWidth / (ratioX / ratioY);
            } else {
                cropHeight = viewHeight;
                cropWidth = cropHeight * (ratioX / ratioY);
            }

            // The top moves down and the bottom up by 1.8 before truncation, so a 600 tall box in
            // a 600 tall container gets top 1 and bottom 599.
            cropLeft = (int) ((viewWidth - cropWidth) / 2f);
            cropTop = (int) ((viewHeight - cropHeight) / 2f + 1.8f);
            cropRight = (int) (cropLeft + cropWidth);
            cropBottom = (int) (cropTop + cropHeight - 1.8f);
        }
        // 纵向的图片
        else {
            if (ratioX / ratioY > 1f) {
                cropWidth = viewWidth;
                cropHeight = cropWidth / (ratioX / ratioY);
            } else if (ratioX / ratioY < viewWidth / viewHeight) {
                cropHeight = viewHeight;
                cropWidth = cropHeight * (ratioX / ratioY);
            } else {
                cropWidth = viewWidth;
                cropHeight = cropWidth / (ratioX / ratioY);
            }

            // In the portrait branch the same 1.8 trim goes to the left and right edges instead.
            cropLeft = (int) ((viewWidth - cropWidth) / 2f + 1.8f);
            cropTop = (int) ((viewHeight - cropHeight) / 2f);
            cropRight = (int) (cropLeft + cropWidth - 1.8f);
            cropBottom = (int) (cropTop + cropHeight);
        }

        // Example, screen 2000 high, topOffset 0, 54 dp = 162 px, bitmap 1600 x 1200: areaHeight
        // 1838 and areaWidth (int)(1838 / 1200 * 1600) = 2450.
        areaHeight = screenHeight - topOffset - CommonUtils.dpToPx(context, 54f);
        areaHeightInt = (int) areaHeight;
        areaWidth = (int) ((areaHeight / h) * w);
        areaWidthInt = (int) areaWidth;
        // fitScale is the larger of the factors that bring the area to 300 dp wide or 200 dp high,
        // so scaling by it meets both minimums.
        float fitScaleWidth = CommonUtils.dpToPx(context, 300f) / areaWidth;// 最小300dp放这个图片的宽度
        float fitScaleHeight = CommonUtils.dpToPx(context, 200f) / areaHeight;// 最小200dp放这个图片的高度
        if (fitScaleWidth < fitScaleHeight) {
            fitScale = fitScaleHeight;
        } else {
            fitScale = fitScaleWidth;
        }

        imageX = (screenWidth - areaWidth) / 2f;
        imageY = 0;
        imageStartX = imageX;
        imageStartY = imageY;

        // Separate x and y scales map the bitmap exactly onto the area, then the translation
        // centres it horizontally on the screen.
        float scaleW = areaWidth / w;
        float scaleH = areaHeight / h;
        imageMatrix = new Matrix();
        imageMatrix.setScale(scaleW, scaleH);
        imageMatrix.postTranslate((screenWidth - areaWidth) / 2f, 0);

        imageView.setImageMatrix(imageMatrix);
        // screenWidth / 2 is integer division, so an odd width rounds down.
        centerX = screenWidth / 2;
        centerY = areaHeight / 2f;

        // 裁剪框四个角的图片
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.imgcorner_edit_white);
        // The corner marker is decoded and rescaled on every layoutCrop call, at start-up and on
        // each ratio change.
        cornerBitmap = createScaledBitmap(CommonUtils.dpToPx(context, 20f), CommonUtils.dpToPx(context, 20f),
                bitmap, 0, 0);
    }

    // 生成指定大小的纯色bitmap, 从(left, top)开始填充
    private Bitmap createColorBitmap(int width, int height, int color, int left,
                                     int top) {
        // A new ARGB_8888 bitmap starts fully transparent, so only the rectangle from (left, top)
        // to (width, height) gets the colour.
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        canvas.drawRect(left, top, width, height, paint);
        return bitmap;
    }

    /**
     * 把bitmap缩放到指定大小
     *
     * @param newWidth
     * @param newHeight
     * @param bitmap
     * @param x
     * @param y
     */
    private Bitmap createScaledBitmap(int newWidth, int newHeight,
                                      Bitmap bitmap, int x, int y) {
        // The matrix maps the full bitmap to newWidth x newHeight with filtering; the only caller
        // passes x = y = 0, so the whole source is taken.
        int bmpWidth = bitmap.getWidth();
        int bmpHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale((float) newWidth / bmpWidth, (float) newHeight
                / bmpHeight);// 长和宽放大缩小的比例
        bitmap = Bitmap.createBitmap(bitmap, x, y, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
        return bitmap;
    }

    /*
     * 画裁剪框
     *
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // The four mask strips tile everything outside the box without overlapping: the full-width
        // band above it, the band left of it down to the bottom, the band below it from its left
        // edge, and the band right of it between top and bottom. Overlap would darken shared areas
        // twice.
        super.onDraw(canvas);
        canvas.drawRect(0f, 0f, screenWidth, cropTop, maskPaint);
        canvas.drawRect(0f, cropTop, cropLeft, screenHeight, maskPaint);
        canvas.drawRect(cropLeft, cropBottom, screenWidth, screenHeight, maskPaint);
        canvas.drawRect(cropRight, cropTop, screenWidth, cropBottom, maskPaint);
        if (rectListener != null) {
            rectListener.onRectChanged(cropLeft, cropTop, cropRight, cropBottom);
        }

        // 画矩形
        canvas.drawLine(cropLeft - 1.8f, cropTop - 1.8f, cropRight + 1.8f,
                cropTop - 1.8f, linePaint);
        canvas.drawLine(cropLeft - 1.8f, cropBottom + 1.8f, cropRight + 1.8f,
                cropBottom + 1.8f, linePaint);
        canvas.drawLine(cropLeft - 1.8f, cropTop - 1.8f, cropLeft - 1.8f,
                cropBottom + 1.8f, linePaint);
        canvas.drawLine(cropRight + 1.8f, cropTop - 1.8f, cropRight + 1.8f,
                cropBottom + 1.8f, linePaint);

        // 画四个角
        clearPaint.setColor(android.graphics.Color.TRANSPARENT);
        canvas.drawRect(cropLeft, cropTop, cropRight, cropBottom, clearPaint);
        // Each corner marker is drawn inside the box, inset by its 20 dp size, which matches the
        // 20 dp hit squares in detectTouchRegion.
        canvas.drawBitmap(cornerBitmap, cropLeft, cropTop, new Paint());
        canvas.drawBitmap(cornerBitmap, cropRight
                - CommonUtils.dpToPx(context, 20f), cropTop, new Paint());
        canvas.drawBitmap(cornerBitmap, cropRight
                - CommonUtils.dpToPx(context, 20f), cropBottom
                - CommonUtils.dpToPx(context, 20f), new Paint());
        canvas.drawBitmap(cornerBitmap, cropLeft, cropBottom
                - CommonUtils.dpToPx(context, 20f), new Paint());
        // 画拉伸线
        // 俩横线
        canvas.drawLine(cropLeft, cropTop + (cropHeight / 3), cropRight, cropTop
                + (cropHeight / 3), linePaint);
        canvas.drawLine(cropLeft, cropTop + cropHeight * 2 / 3, cropRight,
                cropTop + cropHeight * 2 / 3, linePaint);
        // 俩竖线
        canvas.drawLine(cropLeft + (cropWidth / 3), cropTop, cropLeft
                + (cropWidth / 3), cropBottom, linePaint);
        canvas.drawLine(cropLeft + cropWidth * 2 / 3, cropTop, cropLeft
                + cropWidth * 2 / 3, cropBottom, linePaint);
    }

    private OnSelfChangeListener selfChangeListener;
    Matrix imageMatrix;

    public interface OnSelfChangeListener {
        void onSelfChanged(String str);
    }

    public void setLocationListener(OnRectChangeListener rectListener) {
        this.rectListener = rectListener;
    }

    /*
     * 触屏
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_MASK strips the pointer index so multi-touch action codes still match these
        // cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (selfChangeListener != null) {
                    selfChangeListener.onSelfChanged("change self");
                } else {
                    selfChangeListener = null;
                }
                downX = event.getX();
                downY = event.getY();
                // 判断按下的区域
                detectTouchRegion(downX, downY);
                break;
            case MotionEvent.ACTION_MOVE:
                switch (touchRegion) {
                    case MOVE:// 中间 移动
                        moveX = event.getX();
                        moveY = event.getY();
                        // dx and dy are totals since the press; subtracting the previous totals
                        // gives the step since the last event. On the first move both previous
                        // totals are 0, so they take the current totals and the step is zero.
                        // Example: a press at (100,100) then moves to (110,104) and (115,110) give
                        // steps (0,0) and (5,6).
                        float dx = moveX - downX;
                        float dy = moveY - downY;
                        if (lastDx == 0 && lastDy == 0) {
                            lastDx = dx;
                            lastDy = dy;
                        }
                        float deltaX = dx - lastDx;
                        float deltaY = dy - lastDy;
                        // 避免越界
                        if ((int) (cropLeft + deltaX) < 0
                                || (int) (cropLeft + deltaX) + cropWidth > containerLayout
                                .getWidth()) {
                            deltaX = 0;
                        }
                        if ((int) (cropTop + deltaY) < 0
                                || (int) (cropTop + deltaY) + cropHeight > containerLayout
                                .getHeight()) {
                            deltaY = 0;
                        }

                        cropLeft = (int) (cropLeft + deltaX);
                        cropTop = (int) (cropTop + deltaY);
                        cropRight = (int) (cropLeft + cropWidth);
                        cropBottom = (int) (cropTop + cropHeight);

                        // imageX and imageY follow the box by the same step.
                        imageX = deltaX + imageX;
                        imageY = deltaY + imageY;

                        lastDx = dx;
                        lastDy = dy;
                        postInvalidate();
                        break;
                    case LEFT_TOP:// 拉左上角
                        moveX = event.getX();
                        moveY = event.getY();
                        float left_top_dx = moveX - downX;
                        float left_top_dy = moveY - downY;
                        if (lastDx == 0 && lastDy == 0) {
                            lastDx = left_top_dx;
                            lastDy = left_top_dy;
                        }
                        float left_top_deltaX = left_top_dx - lastDx;
                        float left_top_deltaY = left_top_dy - lastDy;
                        // constrainRatio takes step sizes, not signs; the direction comes from
                        // where the finger is relative to the corner's edges. Example in mode 2: a
                        // step of (3, -7) becomes (7, 7) and moves the corner 7 px on each axis.
                        float[] LeftTopscaleNorms = constrainRatio(
                                Math.abs(left_top_deltaX),
                                Math.abs(left_top_deltaY));
                        float left_top_deltascaleNormX = LeftTopscaleNorms[0];
                        float left_top_deltascaleNormY = LeftTopscaleNorms[1];
                        // A finger inside the box past this corner shrinks it, and the clamps keep
                        // at least one corner image's width and height; otherwise the corner moves
                        // outward.
                        if (moveX > cropLeft && moveY > cropTop) {// 向右下角
                            cropLeft = (int) (left_top_deltascaleNormX + cropLeft);
                            cropTop = (int) (left_top_deltascaleNormY + cropTop);
                            cropLeft = Math.min(cropLeft, cropRight - cornerBitmap.getWidth());
                            cropTop = Math.min(cropTop, cropBottom - cornerBitmap.getHeight());
                        } else {// 向左上角
                            cropLeft = (int) (cropLeft - left_top_deltascaleNormX);
                            cropTop = (int) (cropTop - left_top_deltascaleNormY);
                        }
                        // Width and height are rebuilt from the integer edges so onDraw and
                        // getCroppedBitmap see the new size.
                        cropWidth = cropRight - cropLeft;
                        cropHeight = cropBottom - cropTop;

                        lastDx = left_top_dx;
                        lastDy = left_top_dy;
                        postInvalidate();
                        break;
                    case RIGHT_TOP:// 拉右上角
                        moveX = event.getX();
                        moveY = event.getY();
                        float right_top_dx = moveX - downX;
                        float right_top_dy = moveY - downY;
                        if (lastDx == 0 && lastDy == 0) {
                            lastDx = right_top_dx;
                            lastDy = right_top_dy;
                        }
                        float right_top_deltaX = right_top_dx - lastDx;
                        float right_top_deltaY = right_top_dy - lastDy;
                        float[] RightTopscaleNorms = constrainRatio(
                                Math.abs(right_top_deltaX),
                                Math.abs(right_top_deltaY));
                        float right_top_deltascaleNormX = RightTopscaleNorms[0];
                        float right_top_deltaNormY = RightTopscaleNorms[1];
                        // Same pattern for the top-right corner: left of the right edge and below
                        // the top edge means shrink.
                        if (moveX < cropRight && moveY > cropTop) {// 向左下角
                            cropRight = (int) (cropRight - right_top_deltascaleNormX);
                            cropTop = (int) (right_top_deltaNormY + cropTop);
                            cropRight = Math.max(cropRight, cropLeft + cornerBitmap.getWidth());
                            cropTop = Math.min(cropTop, cropBottom - cornerBitmap.getHeight());
                        } else {// 向右上角
                            cropRight = (int) (right_top_deltascaleNormX + cropRight);
                            cropTop = (int) (cropTop - right_top_deltaNormY);
                        }
                        cropWidth = cropRight - cropLeft;
                        cropHeight = cropBottom - cropTop;

                        lastDx = right_top_dx;
                        lastDy = right_top_dy;
                        postInvalidate();
                        break;
                    case RIGHT_BOTTOM:// 拉右下角
                        moveX = event.getX();
                        moveY = event.getY();
                        float right_bottom_dx = moveX - downX;
                        float right_bottom_dy = moveY - downY;
                        if (lastDx == 0 && lastDy == 0) {
                            lastDx = right_bottom_dx;
                            lastDy = right_bottom_dy;
                        }
                        float right_bottom_deltaX = right_bottom_dx - lastDx;
                        float right_bottom_deltaY = right_bottom_dy - lastDy;
                        float[] bottomRightscaleNorms = constrainRatio(
                                Math.abs(right_bottom_deltaX),
                                Math.abs(right_bottom_deltaY));
                        float bottom_right_top_deltaNormX = bottomRightscaleNorms[0];
                        float bottom_right_top_deltaNormY = bottomRightscaleNorms[1];
                        // For the bottom-right corner, a finger above and left of the far edges
                        // shrinks toward the top-left.
                        if (moveX < cropRight && moveY < cropBottom) {// 向左上角
                            cropRight = (int) (cropRight - bottom_right_top_deltaNormX);
                            cropBottom = (int) (cropBottom - bottom_right_top_deltaNormY);
                            cropRight = Math.max(cropRight, cropLeft + cornerBitmap.getWidth());
                            cropBottom = Math.max(cropBottom, cropTop + cornerBitmap.getHeight());
                        } else {// 向右下角
                            cropRight = (int) (bottom_right_top_deltaNormX + cropRight);
                            cropBottom = (int) (bottom_right_top_deltaNormY + cropBottom);
                        }
                        cropWidth = cropRight - cropLeft;
                        cropHeight = cropBottom - cropTop;

                        lastDx = right_bottom_dx;
                        lastDy = right_bottom_dy;
                        postInvalidate();
                        break;
                    case LEFT_BOTTOM:// 拉左下角
                        moveX = event.getX();
                        moveY = event.getY();
                        float left_bottom_dx = moveX - downX;
                        float left_bottom_dy = moveY - downY;
                        if (lastDx == 0 && lastDy == 0) {
                            lastDx = left_bottom_dx;
                            lastDy = left_bottom_dy;
                        }
                        float left_bottom_deltaX = left_bottom_dx - lastDx;
                        float left_bottom_deltaY = left_bottom_dy - lastDy;
                        float[] bottomLeftscaleNorms = constrainRatio(
                                Math.abs(left_bottom_deltaX),
                                Math.abs(left_bottom_deltaY));
                        float left_bottom_deltaNormX = bottomLeftscaleNorms[0];
                        float left_bottom_deltaNormY = bottomLeftscaleNorms[1];
                        // For the bottom-left corner, right of the left edge and above the bottom
                        // edge means shrink.
                        if (moveX > cropLeft && moveY < cropBottom) {// 向右上角
                            cropLeft = (int) (left_bottom_deltaNormX + cropLeft);
                            cropBottom = (int) (cropBottom - left_bottom_deltaNormY);
                            cropLeft = Math.min(cropLeft, cropRight - cornerBitmap.getWidth());
                            cropBottom = Math.max(cropBottom, cropTop + cornerBitmap.getHeight());
                        } else {// 向左下方
                            cropLeft = (int) (cropLeft - left_bottom_deltaNormX);
                            cropBottom = (int) (left_bottom_deltaNormY + cropBottom);
                        }
                        cropWidth = cropRight - cropLeft;
                        cropHeight = cropBottom - cropTop;

                        lastDx = left_bottom_dx;
                        lastDy = left_bottom_dy;
                        postInvalidate();
                        break;
                    case MIDDLE:
                        moveX = event.getX();
                        moveY = event.getY();
                        // Only the region check and a redraw happen here; the crop edges are not
                        // changed.
                        markMoveRegion(moveX, moveY);
                        postInvalidate();
                        break;
                    // A press outside the box makes its moves do nothing.
                    case TOUCH:
                        break;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Clearing the previous totals makes the next gesture's first move produce a zero
                // step.
                lastDx = 0;
                lastDy = 0;
                break;
        }

        // Returning true for every event, including ACTION_DOWN, keeps the rest of the gesture
        // coming to this view.
        return true;
    }

    /**
     * 按当前比例模式约束拖动的距离
     *
     */
    float[] constrainRatio(float nx, float ny) {
        // Mode 1 and any unknown mode return the steps unchanged; otherwise the larger input is
        // kept and the other recomputed from it in float arithmetic. Example mode 3: (6, 4)
        // becomes (6, 9) and (2, 6) becomes (4, 6); mode 4 turns (6, 4) into (6, 4).
        float[] normValues = new float[2];
        switch (ratioMode) {
            case 1:// 1 自由
                break;
            case 2: {// 2 1:1
                if (nx > ny) {
                    ny = nx;
                } else {
                    nx = ny;
                }
            }
            break;
            case 3:// 3 2:3
            {
                if (nx > ny) {
                    ny = nx * 3 / 2;
                } else {
                    nx = ny * 2 / 3;
                }
            }
            break;
            case 4:// 4 3:2
            {
                if (nx > ny) {
                    ny = nx * 2 / 3;
                } else {
                    nx = ny * 3 / 2;
                }
            }

            break;
            case 5:// 5 3:4
            {
                if (nx > ny) {
                    ny = nx * 4 / 3;
                } else {
                    nx = ny * 3 / 4;
                }
            }
            break;
            case 6:// 6 4:3
            {
                if (nx > ny) {
                    ny = nx * 3 / 4;
                } else {
                    nx = ny * 4 / 3;
                }
            }
            break;
            case 7:// 7 9:16
            {
                if (nx > ny) {
                    ny = nx * 16 / 9;

                } else {
                    nx = ny * 9 / 16;
                }
            }
            break;
            case 8:// 8 16:9
            {
                if (nx > ny) {
                    ny = nx * 9 / 16;
                } else {
                    nx = ny * 16 / 9;
                }
            }
            break;
        }

        normValues[0] = nx;
        normValues[1] = ny;
        return normValues;
    }

    /**
     * Sets MIDDLE only for a point strictly inside the box; any other point leaves the region as
     * it was.
     */
    private void markMoveRegion(float x, float y) {
        if (x > cropLeft && y > cropTop && x < cropRight && y < cropBottom) {
            touchRegion = MIDDLE;
        }
    }

    /**
     * Corners are tested first, each a 20 dp square inside the box, in the order top-left,
     * top-right, bottom-left, bottom-right, so on a box under 40 dp the earlier corner wins where
     * squares overlap. Every test is strict, so a point exactly on an edge counts as outside.
     */
    private void detectTouchRegion(float x, float y) {
        // 四个角落点击
        if (x > cropLeft && x < cropLeft + CommonUtils.dpToPx(context, 20f)
                && y > cropTop && y < cropTop + CommonUtils.dpToPx(context, 20f)) { // 左上角
            touchRegion = ImageClipView_Changeable.this.LEFT_TOP;
        } else if (x > cropRight - CommonUtils.dpToPx(context, 20f) && x < cropRight
                && y > cropTop && y < cropTop + CommonUtils.dpToPx(context, 20f)) { // 右上角
            touchRegion = ImageClipView_Changeable.this.RIGHT_TOP;
        } else if (x > cropLeft && x < cropLeft + CommonUtils.dpToPx(context, 20f)
                && y > cropBottom - CommonUtils.dpToPx(context, 20f) && y < cropBottom) {
            // 左下角
            touchRegion = ImageClipView_Changeable.this.LEFT_BOTTOM;
        } else if (x > cropRight - CommonUtils.dpToPx(context, 20f) && x < cropRight
                && y > cropBottom - CommonUtils.dpToPx(context, 20f) && y < cropBottom) {// 右下角
            touchRegion = ImageClipView_Changeable.this.RIGHT_BOTTOM;
        } else if (x > cropLeft && x < cropRight && y > cropTop && y < cropBottom) {
            touchRegion = MOVE;
        } else {
            touchRegion = TOUCH;
        }
    }

    /**
     * 裁剪框在宽或高上是否比视图小了5个像素以上
     *
     * @return
     */
    public boolean isCropChanged() {
        // Example, view 1000 x 600: a 998 x 600 box counts as unchanged and a 600 x 600 box as
        // changed; a box larger than the view counts as unchanged on that axis.
        if (viewWidth - cropWidth < 5 && viewHeight - cropHeight < 5) {
            return false;
        }
        return true;
    }

    /**
     * 执行裁剪后屏幕上最终生成的图片
     *
     * @return
     */
    public Bitmap getCroppedBitmap() {
        Bitmap originalBitmap = sourceBitmap;
        // The box is mapped to source pixels in proportion to the view size, treating the image as
        // spanning the whole view. Example, view 1000 x 600, bitmap 2000 x 1200, box at (200, 1)
        // sized 600 x 600: output 1200 x 1200 from source left 400, top 2.
        int outputWidth = (int) (cropWidth / viewWidth * originalBitmap.getWidth());
        int outputHeight = (int) (cropHeight / viewHeight * originalBitmap.getHeight());
        // 把裁剪框的位置按比例换算到原图上
        int DescCropLeft = (int) ((cropLeft + 0) / viewWidth * originalBitmap.getWidth());
        int DescCropTop = (int) ((cropTop + 0) / viewHeight * originalBitmap.getHeight());

        if (DescCropLeft < 0) {
            DescCropLeft = 0;
        }
        if (DescCropTop < 0) {
            DescCropTop = 0;
        }
        int DescCropRight = DescCropLeft + outputWidth;
        int DescCropBottom = DescCropTop + outputHeight;
        int drawWidth = outputWidth;
        int drawHeight = outputHeight;
        // Where the mapped box runs past the bitmap, the source rectangle is cut at the edge and
        // the drawn size shrinks by the same amount, so nothing stretches and the rest of the
        // output stays transparent; in the example the bottom 1202 is cut to 1200 and 1198 rows
        // are drawn.
        if (DescCropRight > originalBitmap.getWidth()) {
            DescCropRight = originalBitmap.getWidth();
            drawWidth = originalBitmap.getWidth() - DescCropLeft;
        }
        if (DescCropBottom > originalBitmap.getHeight()) {
            DescCropBottom = originalBitmap.getHeight();
            drawHeight = originalBitmap.getHeight() - DescCropTop;
        }
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setFilterBitmap(true);
        p.setDither(true);
        // Bitmap.createBitmap throws when a box maps to under one source pixel in width or height;
        // ARGB_4444 keeps transparency at 4 bits per channel.
        Bitmap albumBitmap = Bitmap.createBitmap(outputWidth,
                outputHeight, android.graphics.Bitmap.Config.ARGB_4444);
        Canvas mCanvas = new Canvas(albumBitmap);
        mCanvas.drawBitmap(originalBitmap, new Rect(DescCropLeft, DescCropTop,
                        DescCropRight, DescCropBottom), new Rect(0, 0,
                        drawWidth, drawHeight), p
        );
        return albumBitmap;
    }

}
