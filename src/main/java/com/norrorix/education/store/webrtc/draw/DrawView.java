/*
 * Turns touch strokes into DrawAction objects and paints them on a bitmap-backed canvas. A touch
 * down builds the action chosen by type, moves extend it, and a touch up held long enough stores
 * it in the current page list, sends it through MutiCallActivity and paints it into the bitmap; a
 * text action waits for InputNameDialog instead. mActions always points at the list of the page
 * last chosen by setCurrentPage, so undo, clearCanvas and addAction touch that page only.
 * initPosition must run before touches are handled, since it creates the paints and sets the
 * drawing area. reDrawAll clears the bitmap and replays the page list, which is how page changes,
 * undo and resizes become visible.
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
import android.view.MotionEvent;
import android.view.View;

import com.norrorix.education.store.R;
import com.norrorix.education.store.dialog.impl.InputNameDialog;
import com.norrorix.education.store.utils.filter.CatalogCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 白板 / 课件画板：每个课件（场景）每一页各有一份画线列表，翻页时换成那一页的列表重画。
 * 画好的线先画进离屏位图，正在画的图形在 onDraw 里叠加，抬手后才写进位图并发给其他成员。
 */
public class DrawView extends View implements CatalogCallback {

    public enum ActionType {
        Circle, Eraser, FillecRect, FilledCircle, Line, Path, Point, Polygon, Rect, String
    }

    private Context mContext;
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private Paint mBitmapPaint;
    private Paint mPaint;
    /**
     * 当前页的画线列表，和 mActionPageArrays 里那一页是同一个对象
     */
    public List<DrawAction> mActions = new ArrayList<>();
    /**
     * 场景id -> 该场景各页的画线
     */
    public HashMap<String, onePptDrawData> mActionPageArrays = new HashMap<>();
    /**
     * The stroke in progress; null between strokes, after a short tap and once a stroke is
     * finished.
     */
    public DrawAction curAction = null;
    public ActionType type = ActionType.Path;
    private InputNameDialog mSetNameDialog;

    private int currentColor = Color.RED;
    private int currentSize = 5;
    private int eraserCurrentSize = 30;

    private int mLeft = 0;
    private int mTop = 0;
    private int mWidth = 0;
    private int mHeight = 0;

    private boolean mWhiteBoard = false;
    /**
     * Background for whiteboard mode, painted under the strokes and also the ink of the whiteboard
     * eraser.
     */
    private int mBackgroundColor = Color.parseColor("#324E32");

    /**
     * Seconds as a double, so it can be compared with the action's mEndTime.
     */
    private double mTouchDownTime = 0;
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Milliseconds since the finger last stopped or moved a real distance; reset on each vertex
     * and each large move.
     */
    private long vertexDwellStartMs;

    public DrawView(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * 换到某个场景的某一页
     */
    public void setCurrentPage(String sceneID, int page) {
        onePptDrawData sceneData = mActionPageArrays.get(sceneID);
        if (sceneData == null) {
            sceneData = new onePptDrawData();
            sceneData.sceneId = sceneID;
            sceneData.actionPageArray = new HashMap<>();
            mActionPageArrays.put(sceneID, sceneData);
        }
        String key = String.valueOf(page);
        // Pages are keyed by the page number as a string, e.g. page 3 becomes "3"; an unseen scene
        // or page gets a new empty list that is stored at once, so strokes drawn next land in it.
        mActions = sceneData.actionPageArray.get(key);
        if (mActions == null) {
            mActions = new ArrayList<>();
            sceneData.actionPageArray.put(key, mActions);
        }
        reDrawAll();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap != null) {
            // Finished strokes come from the bitmap, and the shape in progress is laid over it
            // each frame, so a dragged rectangle shows only its latest size; Path is excluded
            // because its moves already went into the bitmap.
            canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
        }
        if (curAction != null && curAction.isDrawable() && curAction.type != ActionType.Path) {
            curAction.draw(canvas, mPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero size would make createBitmap throw, so the old bitmap is kept instead.
        if (w <= 0 || h <= 0) {
            return;
        }
        // The new bitmap starts empty; reDrawAll repaints the current page into it.
        mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        reDrawAll();
    }

    /**
     * 画板在屏幕上的位置和大小，触摸的屏幕坐标减去左上角就是画板坐标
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

    private void drawFrameLine() {
        Paint wBoard = new Paint();
        wBoard.setColor(Color.parseColor("#AF8E76"));
        wBoard.setAntiAlias(true);
        wBoard.setStyle(Paint.Style.STROKE);
        // The 60-wide stroke is centred on the rectangle edges, so about 30 px of frame lies
        // inside the area; the rectangle uses mWidth and mHeight from initPosition, not the bitmap
        // size.
        wBoard.setStrokeWidth(60);
        mCanvas.drawRect(0, 0, mWidth, mHeight, wBoard);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // mPaint stays null until initPosition, so touches before it are ignored.
        if (action == MotionEvent.ACTION_CANCEL || mPaint == null) {
            return false;
        }
        // Screen coordinates minus the area's top-left corner, e.g. raw (300, 500) with left 100
        // and top 200 gives (200, 300).
        float x = event.getRawX() - mLeft;
        float y = event.getRawY() - mTop;
        // Downs and moves outside the area are refused, but an up is always handled, so a stroke
        // dragged out still ends.
        if (action != MotionEvent.ACTION_UP && (x < 0 || y < 0 || x > mWidth || y > mHeight)) {
            return false;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mTouchDownTime = System.currentTimeMillis() / 1000.0;
                vertexDwellStartMs = System.currentTimeMillis();
                lastTouchX = x;
                lastTouchY = y;
                setCurAction(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (curAction != null && curAction.type != ActionType.String) {
                    if (curAction.type == ActionType.Polygon) {
                        // 在一处停留 800 毫秒定下一个顶点，三个顶点成三角形
                        MyPolygon myPolygon = (MyPolygon) curAction;
                        // Movement under 20 px on both axes counts as staying in place.
                        if (Math.abs(x - lastTouchX) < 20 && Math.abs(y - lastTouchY) < 20) {
                            if (System.currentTimeMillis() - vertexDwellStartMs > 800) {
                                // move is only called when listxy holds exactly two entries;
                                // otherwise the dwell just restarts its timer.
                                if (myPolygon.listxy.size() == 2) {
                                    myPolygon.move(x, y);
                                }
                                vertexDwellStartMs = System.currentTimeMillis();
                            }
                        } else {
                            // A larger movement goes to LineTo and restarts the dwell timer.
                            myPolygon.LineTo(x, y);
                            vertexDwellStartMs = System.currentTimeMillis();
                        }
                        lastTouchX = x;
                        lastTouchY = y;
                    } else {
                        curAction.move(x, y);
                        //橡皮擦和曲线边画边写进位图
                        if (mCanvas != null && (!curAction.isDrawable() || curAction.type == ActionType.Path)) {
                            curAction.draw(mCanvas, mPaint);
                        }
                    }
                    // Repaints on every move so the shape in progress follows the finger.
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (curAction != null && curAction.type != ActionType.String) {
                    curAction.mEndTime = System.currentTimeMillis() / 1000.0;
                    // 不足 0.1 秒的点按不算一笔
                    if (curAction.mEndTime - mTouchDownTime >= 0.1) {
                        finishAction();
                    } else {
                        // A discarded Path or eraser has already marked the bitmap during its
                        // moves, so reDrawAll repaints from the list to remove it; e.g. down at
                        // 10.00 s and up at 10.05 s gives 0.05 s, below 0.1.
                        curAction = null;
                        reDrawAll();
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 保存当前这一笔，发给其他成员，并写进位图
     */
    private void finishAction() {
        // The contains check keeps one action from being stored twice.
        if (!mActions.contains(curAction)) {
            mActions.add(curAction);
        }
        // what 0 with the action as obj; when no MutiCallActivity instance exists the stroke is
        // only kept locally.
        Message message = new Message();
        message.what = 0;
        message.obj = curAction;
        if (MutiCallActivity.getmIntance() != null) {
            MutiCallActivity.getmIntance().sendDrawViewMessage(message);
        }
        if (mCanvas != null) {
            curAction.draw(mCanvas, mPaint);
        }
        curAction = null;
        invalidate();
    }

    /**
     * type picks the action class; each starts at the touch point with the current colour and
     * brush size.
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
                curAction.type = ActionType.Polygon;
                break;
            case Eraser:
                // 白板上用背景色的曲线擦，课件画板上擦成透明；两者都按曲线发送
                if (mWhiteBoard) {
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
            // Start time in seconds, the same scale as mEndTime.
            curAction.mStartTime = System.currentTimeMillis() / 1000.0;
            if (curAction.type == ActionType.String) {
                // A text action is not ended by the touch up, which skips String; it ends in
                // oneIntOneString once the dialog returns.
                setStringData();
            }
        }
    }

    public void setStringData() {
        // A new dialog is made only when none is showing, so a second tap while one is open opens
        // no second dialog.
        if (mSetNameDialog == null || (!mSetNameDialog.isShowing())) {
            mSetNameDialog = new InputNameDialog((Activity) mContext, this, false, "", 1, R.string.jm_please_set_str);
        }
    }

    @Override
    public void oneIntOneString(int i, String str) {
        // Cleared first so the next text action builds a new dialog, even when the early return
        // below is taken.
        mSetNameDialog = null;
        if (curAction == null || mPaint == null) {
            return;
        }
        // The typed string becomes the action's data; finishAction then stores, sends and paints
        // it like any stroke.
        curAction.mDataString = str;
        curAction.mEndTime = System.currentTimeMillis() / 1000.0;
        finishAction();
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

    public void addAction(DrawAction action) {
        // For strokes from elsewhere: stored in the current page and painted at once; without a
        // bitmap it is only stored and shows at the next reDrawAll.
        mActions.add(action);
        if (mCanvas != null) {
            action.draw(mCanvas, mPaint);
            invalidate();
        }
    }

    /**
     * Drops the newest action of the current page whoever drew it, then repaints; returns false on
     * an empty page.
     */
    public boolean undo() {
        if (mActions.size() > 0) {
            mActions.remove(mActions.size() - 1);
            reDrawAll();
            return true;
        }
        return false;
    }

    public void clearCanvas() {
        mActions.clear();
        reDrawAll();
    }

    public void reDrawAll() {
        if (mCanvas == null || mPaint == null) {
            return;
        }
        Paint p = new Paint();
        // CLEAR mode wipes every pixel to transparent first, so undone or erased strokes do not
        // stay in the bitmap.
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mCanvas.drawPaint(p);
        // In whiteboard mode the background and frame go down before the strokes, so the strokes
        // lie on top.
        if (mWhiteBoard) {
            mCanvas.drawColor(mBackgroundColor);
            drawFrameLine();
        }
        for (DrawAction da : mActions) {
            da.draw(mCanvas, mPaint);
        }
        invalidate();
    }

    /**
     * No repaint happens here; the new mode shows at the next reDrawAll and changes the next
     * eraser stroke.
     */
    public void setWhiteBoard(boolean whiteBoard) {
        this.mWhiteBoard = whiteBoard;
    }
}
