/*
 * Draws on a view backed by an off-screen bitmap. Touch events become DrawAction objects, and each
 * finished action is painted into the bitmap, stored in the current page's list and passed on for
 * sending, while onDraw shows the bitmap plus any shape still being dragged. Actions are kept per
 * page, and page switches or undo wipe the bitmap and replay the list. initPosition must run
 * before drawing works, because it sets the view's screen offset and bounds and creates the
 * paints; onSizeChanged creates the bitmap. Text actions finish later, through a dialog callback
 * that supplies the string.
 */
package com.norrorix.education.store.webrtc.draw;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.norrorix.education.store.R;
import com.norrorix.education.store.dialog.impl.InputNameDialog;
import com.norrorix.education.store.utils.filter.CatalogCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PictureDrawView extends View implements CatalogCallback {

    private Context mContext;
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private Paint mBitmapPaint;
    private Paint mPaint;
    /**
     * Actions of the current page. The same list object is stored in mActionPageArrays, so adding
     * to it also updates that page's entry.
     */
    public List<DrawAction> mActions;

    /**
     * The action between touch-down and touch-up, or until text arrives; null when nothing is in
     * progress.
     */
    public DrawAction curAction = null;
    private InputNameDialog mSetNameDialog;

    private int currentColor = Color.RED;
    private int currentSize = 5;
    private int eraserCurrentSize = 30;

    /**
     * Per-page action lists keyed by page id, so each page keeps its drawing across switches.
     */
    public HashMap<String, List<DrawAction>> mActionPageArrays = new HashMap<>();
    public DrawView.ActionType type = DrawView.ActionType.Path;

    /**
     * Screen offset and size set by initPosition. They map raw touch coordinates into the view and
     * bound both the touch area and the whiteboard frame.
     */
    private int mLeft = 0;
    private int mTop = 0;
    private int mWidth = 0;
    private int mHeight = 0;

    private boolean mWhiteBoard = false;
    private boolean mEnableDraw = true;
    private int mBackgroundColor = Color.parseColor("#324E32");

    /**
     * Touch-down time in seconds; a gesture held for less than 0.1 s neither moves nor commits.
     */
    private double mTouchDownTime = 0;
    /**
     * Previous polygon touch position, used to tell whether the finger is resting.
     */
    private float lastTouchX;
    private float lastTouchY;

    /**
     * Start, in milliseconds, of the current resting period for the polygon vertex dwell.
     */
    private long vertexDwellStartMs;

    public PictureDrawView(Context context) {
        super(context);
        this.mContext = context;
        // Provides a list before any page is chosen, so undo and addAction work without
        // setCurrentPage.
        if (mActions == null) {
            mActions = new ArrayList<>();
        }
    }

    /**
     * Switches the active list to the given page, creating an empty list the first time a page id
     * appears, then repaints the bitmap from it. Null, empty and "PictureFragment" ids leave the
     * current list active.
     */
    public void setCurrentPage(String pageIndex) {
        if (pageIndex == null || pageIndex.equals("PictureFragment") || pageIndex.length() == 0) {
            return;
        }

        if (!mActionPageArrays.containsKey(pageIndex)) {
            mActions = new ArrayList<>();
            mActionPageArrays.put(pageIndex, mActions);
        } else {
            mActions = mActionPageArrays.get(pageIndex);
        }

        reDrawAll();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bitmap holds the committed actions, and paths and erasers are painted into it while
        // moving. Only other in-progress shapes are drawn on top, each frame.
        canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
        if (curAction != null && curAction.isDrawable() && curAction.type != DrawView.ActionType.Path) {
            curAction.draw(canvas, mPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The bitmap is created only at the first size; later size changes reuse it at its
        // original dimensions.
        if (mBitmap == null) {
            mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        mCanvas = new Canvas(mBitmap);

        if (isWhiteBoard()) {
            mCanvas.drawColor(mBackgroundColor);
            drawFrameLine();
        } else {
            mCanvas.drawColor(Color.TRANSPARENT);
        }
        reDrawAll();
    }

    /**
     * Draws a 60-pixel border along the area given to initPosition. Each stroke is centered on its
     * edge line.
     */
    private void drawFrameLine() {
        Paint wBoard = new Paint();
        wBoard.setColor(Color.parseColor("#AF8E76"));
        wBoard.setAntiAlias(true);
        wBoard.setStyle(Paint.Style.STROKE);
        wBoard.setStrokeWidth(60);
        mCanvas.drawLine(0, 0, 0, mHeight, wBoard);
        mCanvas.drawLine(0, 0, mWidth, 0, wBoard);
        mCanvas.drawLine(mWidth, 0, mWidth, mHeight, wBoard);
        mCanvas.drawLine(0, mHeight, mWidth, mHeight, wBoard);
    }


    /**
     * Must run before drawing. Without mPaint, reDrawAll returns early and setStringData drops its
     * text, and mLeft and mTop are needed to convert raw screen coordinates.
     */
    public void initPosition(int left, int top, int width, int height) {
        this.mLeft = left;
        this.mTop = top;
        this.mWidth = width;
        this.mHeight = height;

        if (mBitmapPaint == null) {
            mBitmapPaint = new Paint(Paint.DITHER_FLAG);
        }

        if (mPaint == null) {
            mPaint = new Paint();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // A cancelled gesture returns without committing or clearing curAction.
        if (action == MotionEvent.ACTION_CANCEL) {
            return false;
        }
        // 屏幕坐标换算为本视图内的坐标
        float x = event.getRawX() - mLeft;
        float y = event.getRawY() - mTop;
        // Example: raw (300, 500) with mLeft 100 and mTop 200 maps to (200, 300). A move or up
        // event outside 0..mWidth by 0..mHeight has no effect.
        if (x < 0 || y < 0 || x > mWidth || y > mHeight) {
            return false;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (mEnableDraw) {
                    // Seconds are used for the 0.1 s short-touch check, and milliseconds for the
                    // polygon dwell.
                    mTouchDownTime = System.currentTimeMillis() / 1000.0;
                    vertexDwellStartMs = System.currentTimeMillis();
                    setCurAction(x, y);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Text actions ignore moves, and so does any move within 0.1 s of touch-down.
                if (mEnableDraw && curAction != null && curAction.type != DrawView.ActionType.String
                        && !((System.currentTimeMillis() / 1000.0) - mTouchDownTime < 0.1)) {
                    if (curAction.type == DrawView.ActionType.Polygon) {
                        long offsettimeInMs = (System.currentTimeMillis() - vertexDwellStartMs);
                        MyPolygon myPolygon = ((MyPolygon) curAction);
                        // With four entries, only the third vertex (index 2) tracks the finger.
                        if (myPolygon.listxy.size() == 4) {
                            PathXY pathXY3 = (myPolygon.listxy.get(2));
                            pathXY3.x = x;
                            pathXY3.y = y;
                            invalidate();
                        } else {
                            // A move of less than 20 px on both axes counts as resting. Example:
                            // resting over 800 ms with two vertices appends a third at the finger,
                            // turning the line into a triangle, and the dwell timer restarts
                            // either way. Larger moves drag the last vertex through LineTo.
                            if (Math.abs(x - lastTouchX) < 20 && Math.abs(y - lastTouchY) < 20) {
                                if (offsettimeInMs > 800) {
                                    if (myPolygon.listxy.size() == 2) {
                                        myPolygon.move(x, y);
                                    }
                                    vertexDwellStartMs = System.currentTimeMillis();
                                }
                            } else {
                                myPolygon.LineTo(x, y);
                                vertexDwellStartMs = System.currentTimeMillis();
                            }
                            Log.d("DrawView", "x:" + x + " y：" + y + " lastx:"
                                    + lastTouchX + " lasty:" + lastTouchY + " offsettime:" + offsettimeInMs);
                            lastTouchX = x;
                            lastTouchY = y;
                            invalidate();
                        }
                    } else {
                        // Shapes only update their end point here and are previewed in onDraw.
                        curAction.move(x, y);
                        //橡皮擦和普通划线 每次都刷新
                        if (!curAction.isDrawable() || curAction.type == DrawView.ActionType.Path) {
                            curAction.draw(mCanvas, mPaint);
                        }
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mEnableDraw && curAction != null && curAction.type != DrawView.ActionType.String) {
                    // A touch shorter than 0.1 s leaves curAction pending. Otherwise the action is
                    // stored once, sent, painted into the bitmap and cleared.
                    curAction.mEndTime = System.currentTimeMillis() / 1000.0;
                    if (curAction.mEndTime - mTouchDownTime < 0.1) {
                    } else {
                        if (!mActions.contains(curAction)) {
                            mActions.add(curAction);
                        }
                        sendMessage(curAction);
                        curAction.draw(mCanvas, mPaint);
                        curAction = null;
                        invalidate();
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Wraps the action in a Message with what 0 and hands it to the call activity instance when
     * one exists; otherwise the action stays local.
     */
    private void sendMessage(DrawAction drawAction) {
        Message message = new Message();
        message.what = 0;
        message.obj = drawAction;
        if (MutiCallActivity.getmIntance() != null) {
            MutiCallActivity.getmIntance().sendDrawViewMessage(message);
        }
    }

    /**
     * Creates the action for the selected tool at the touch point. A text action also opens the
     * input dialog and stays pending until its callback.
     */
    public void setCurAction(float x, float y) {
        switch (type) {
            case Point:
                curAction = new MyPoint(x, y, currentColor);
                break;
            case Path:
                curAction = new MyPath(x, y, currentSize, currentColor);
                break;
            case Line:
                curAction = new MyLine(x, y, currentSize, currentColor);
                break;
            case Rect:
                curAction = new MyRect(x, y, currentSize, currentColor);
                break;
            case Circle:
                curAction = new MyCircle(x, y, currentSize, currentColor);
                break;
            case FillecRect:
                curAction = new MyFillRect(x, y, currentSize, currentColor);
                break;
            case FilledCircle:
                curAction = new MyFillCircle(x, y, currentSize, currentColor);
                break;
            case Polygon:
                curAction = new MyPolygon(x, y, currentSize, currentColor);
                break;
            case Eraser:
                if (isWhiteBoard()) {
                    // On the solid whiteboard, erasing paints a background-colored path. Otherwise
                    // MyEraser is used, with color 0.
                    curAction = new MyPath(x, y, eraserCurrentSize, mBackgroundColor);
                } else {
                    curAction = new MyEraser(x, y, eraserCurrentSize, 0);
                }
                break;
            case String:
                curAction = new MyStringRect(x, y, currentSize, currentColor, 1);
                break;
        }
        if (curAction != null) {
            // Overwrites the constructor's type with the tool type, so a whiteboard eraser built
            // as MyPath is still marked Eraser.
            curAction.type = type;
            curAction.mStartTime = System.currentTimeMillis() / 1000.0;
            if (curAction.type == DrawView.ActionType.String) {
                setStringData();
            }
        }
    }

    public void setStringData() {
        // A new dialog is only created when none is showing, so repeated taps don't stack dialogs.
        if (mSetNameDialog == null || (!mSetNameDialog.isShowing())) {
            mSetNameDialog = new InputNameDialog((Activity) mContext, this, false, "", 1, R.string.jm_please_set_str);
        }
    }

    public void setStringData(String str) {
        // Text is dropped when no action is pending or when initPosition and onSizeChanged have
        // not run yet.
        if (curAction == null || mPaint == null || mCanvas == null) return;
        curAction.mDataString = str;
        if (!mActions.contains(curAction)) {
            mActions.add(curAction);
        }
        curAction.mEndTime = System.currentTimeMillis() / 1000.0;
        sendMessage(curAction);
        curAction.draw(mCanvas, mPaint);
        curAction = null;
        invalidate();
    }

    public void setColor(int color) {
        currentColor = color;
    }

    public int getColor() {
        return currentColor;
    }

    public void setBrushSize(int brushSize) {
        this.currentSize = brushSize;
    }

    public int getBrushSize() {
        return currentSize;
    }

    public void setEraserSize(int eraserSize) {
        eraserCurrentSize = eraserSize;
    }

    public int getEraserSize() {
        return eraserCurrentSize;
    }

    public void setType(DrawView.ActionType type) {
        this.type = type;
    }

    /**
     * Appends an action from outside to the current page and paints it at once if the bitmap
     * exists. Unlike touch actions, it is not sent.
     */
    public void addAction(DrawAction action) {
        mActions.add(action);
        if (mCanvas != null)
            action.draw(mCanvas, mPaint);
    }

    /**
     * Removes the newest action of the current page and rebuilds the bitmap; returns false when
     * the list is empty.
     */
    public boolean undo() {
        boolean success = false;
        if (null != mActions && mActions.size() > 0) {
            mActions.remove(mActions.size() - 1);
            reDrawAll();
            success = true;
        }
        return success;
    }

    public void clearCanvas() {
        if (null != mActions && mActions.size() > 0) {
            mActions.clear();
            reDrawAll();
        }
    }

    /**
     * Wipes the bitmap, repaints the background (board fill and frame, or transparent) and replays
     * every action in order. Later actions cover earlier ones, and erasers remove what came before
     * them.
     */
    public void reDrawAll() {
        if (mCanvas == null || mPaint == null) {
            return;
        }
        Paint p = new Paint();
        // CLEAR resets every pixel to transparent. Drawing Color.TRANSPARENT with the default mode
        // would leave the old pixels in place.
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mCanvas.drawPaint(p);
        //白板状态下
        if (isWhiteBoard()) {
            mCanvas.drawColor(mBackgroundColor);
            drawFrameLine();
        } else {
            mCanvas.drawColor(Color.TRANSPARENT);
        }
        if (mActions != null) {
            for (DrawAction da : mActions) {
                da.draw(mCanvas, mPaint);
            }
        }
        invalidate();
    }

    @Override
    public void oneIntOneString(int i, String str) {
        mSetNameDialog = null;
        setStringData(str);
    }

    public boolean isWhiteBoard() {
        return mWhiteBoard;
    }

    /**
     * The change only shows at the next onSizeChanged or reDrawAll, and it decides the eraser kind
     * at the next touch-down.
     */
    public void setWhiteBoard(boolean whiteBoard) {
        this.mWhiteBoard = whiteBoard;
    }

    /**
     * When false, touches inside the area start, move and end nothing.
     */
    public void setEnableDraw(boolean enableDraw) {
        this.mEnableDraw = enableDraw;
    }
}
